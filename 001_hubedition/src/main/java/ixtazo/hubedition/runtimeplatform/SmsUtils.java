/*
 * Static helpers with no behaviour of their own. BuildMsgFromRequest reads nothing from the
 * request and returns null on every call, so callers get no message object.
 */
package ixtazo.hubedition.runtimeplatform;

import javax.servlet.http.HttpServletRequest;

public class SmsUtils {
	public static MobileOriginatedMessage BuildMsgFromRequest(HttpServletRequest argRequest) { return null; }
	
	/**
	 * No-op overloads that accept and ignore a value.
	 */	
	public static void eval(int x) { }
	public static void eval(double x) { }
	public static void eval(float x) { }
	public static void eval(long x) { }
	public static void eval(byte x) { }
	public static void eval(Object x) { }
	public static void eval(boolean x) { }
	public static void eval(char x) { }	
}
