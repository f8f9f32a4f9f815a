package ixtazo.hubedition.util;

public class BooleanUtils {
	 /**
	  * Only "1", "true" and "yes", in any case, are true. Null and anything else, such as "0" or
	  * "on", are false.
	  */
	 public static boolean toBoolean(Object boolStringOrBit) {
	        
		 	if (boolStringOrBit == null) return false;

	        String boolValue = boolStringOrBit.toString().toUpperCase();
	        
	        // Determine if the string should be converted to true or false.
	        if (boolValue.equals("1")
	            || boolValue.equals("TRUE")
	            || boolValue.equals("YES")) {
	            return true;
	        } else {
	            return false;
	        }
	 }
	
}
