/*
 * Asks a local web service whether a user may debug a given service and eSpace, and returns that
 * answer as a boolean. A static initializer reads the application server port once, before any
 * call, and turns it into the ":port" part of the URL. checkPermission then builds a SOAP stub
 * against localhost with that port. It sets a timeout, strips control characters from its three
 * arguments and reads the reply from an out-parameter holder. Any failure along this path is
 * logged and reported as a denial.
 */
package ixtazo.hubedition.runtimeplatform;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.rpc.holders.BooleanHolder;

import ixtazo.hubedition.runtimeplatform.scclient.IntegratedDebuggerSoapBindingStub;
import ixtazo.hubedition.util.LogUtils;
import ixtazo.hubedition.util.Settings;

public class IntegratedDebugger
{
    /**
     * Holds "" when the setting is missing or empty, otherwise ":" plus the value, so "8080"
     * becomes ":8080" and can be appended directly after the host name.
     */
    static private String serverPort;

    static
    {
        try
        {
            serverPort = Settings.get("ApplicationServerPort");

            if(serverPort == null)
            {
                serverPort = "";
            }
            else
            {
                if(!serverPort.equals(""))
                {
                    serverPort = ":" + serverPort;
                }
            }
        }
        catch (Exception ex)
        {
            DebuggerDebugger.writeMsg(ex.toString());               
        }
    }

    public static String getServerPort()
    {
        return serverPort;
    }

    /**
     * Returns false whenever any exception occurs, including a network or timeout failure, so
     * callers get a denial rather than an exception despite the throws clause.
     */
    public static boolean checkPermission(String serviceName, String userName, String espaceName) throws Exception
    {
        try
        {            
            IntegratedDebuggerSoapBindingStub stub = new IntegratedDebuggerSoapBindingStub(new URL("http://localhost" + serverPort + "/ServiceCenter/IntegratedDebugger"), null);

            // The default of 100000 ms stays in force when the setting is absent or not an
            // integer, because the parse failure is swallowed below.
            int webReferenceTimeoutMs = 100000;
            try
            {
                webReferenceTimeoutMs = Integer.parseInt(Settings.get("IxtaZo.HubEdition.DefaultWebReferenceTimeoutMs"));
            }
            catch (Exception ex){}
            
            stub.setTimeout(webReferenceTimeoutMs);

            // Clean control characters from each string before sending them to the web service.
            Pattern controlPattern = Pattern.compile("[\\p{Cntrl}&&[^\\s]]");
            // One matcher is created on an empty input and re-pointed at each argument with reset.
            // The class matches control characters that are not whitespace, so a NUL byte is
            // removed while tab and newline survive.
            Matcher controlMatcher = controlPattern.matcher("");
            controlMatcher.reset(serviceName);
            serviceName = controlMatcher.replaceAll("");
            controlMatcher.reset(userName);
            userName = controlMatcher.replaceAll("");
            controlMatcher.reset(espaceName);
            espaceName = controlMatcher.replaceAll("");

            // The stub writes its answer into this holder instead of returning it.
            BooleanHolder result = new BooleanHolder();
            stub.checkPermission(serviceName, userName, espaceName, result);

            return result.value;
        }
        catch (Exception ex)
        {
            DebuggerDebugger.writeMsg("CheckPermission exception: " + ex.getMessage() + "\r\n" + LogUtils.getStackTrace(ex));
            return false;
        }    
    }
}
