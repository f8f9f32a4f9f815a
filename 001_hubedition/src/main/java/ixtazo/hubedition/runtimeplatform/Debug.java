/*
 * Prints debug lines to standard output; failed assertions throw an Error, which escapes catch
 * (Exception) blocks.
 */
package ixtazo.hubedition.runtimeplatform;

public class Debug {
  
  public static void writeLine(String msg) {
    System.out.println(msg);
  }
  
  public static void assertTrue(boolean expr, String failedMessage) {
    if(!expr)
      fail(failedMessage);
  }
  
  public static void fail(String msg) {
    throw new Error(msg);
  }
}
