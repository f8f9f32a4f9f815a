/*
 * Offers one static encrypt method, which ignores its plain-text argument.
 */
package ixtazo.hubedition.runtimeplatform;

public class BuiltInFunctionBase {

	/**
	 * Always returns null.
	 */
	public static String encrypt(String plainText){
		
		return null;
	}
	
	
}
