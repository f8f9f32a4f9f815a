/*
 * Sends a timer execution request over SOAP. Each executeTimer call builds a new stub from the
 * current url and timeout, cleans the name, and returns the integer the service writes into an
 * out-holder.
 */
package ixtazo.hubedition.runtimeplatform;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.rpc.holders.IntHolder;

import ixtazo.hubedition.runtimeplatform.timerhandler.TimerHandlerSoapBindingStub;

public class TimerHandler
{
    public static int DefaultTimerTimeout = 20 * 60;
    /**
     * Holds milliseconds: the default of 1200 seconds becomes 1,200,000. It is read from
     * DefaultTimerTimeout when each instance is created.
     */
    private int timeout = DefaultTimerTimeout * 1000;
    private String url = "http://localhost:8080/eSpace/TimerHandler";
    
    public int executeTimer(String name, int id) throws Exception {
        
        TimerHandlerSoapBindingStub stub = new TimerHandlerSoapBindingStub(new URL(getUrl()), null);
        stub.setTimeout(getTimeout());
        
        // Matches control characters that are not whitespace, so tab, newline and carriage return
        // are kept while a BEL character inside a name is removed.
        Pattern p = Pattern.compile("[\\p{Cntrl}&&[^\\s]]");
        Matcher m = p.matcher("");
        m.reset(name);
        name = m.replaceAll("");
        
        IntHolder n = new IntHolder();
        stub.executeTimer(name, id, n);
        return n.value;
    }
    public void setTimeout(int aTimeout) {
        timeout  = aTimeout;
    }
    
    public int getTimeout() {
        return timeout;
    }
    
    public void setUrl(String aUrl) {
        url  = aUrl;
    }
    
    public String getUrl() {
        return url;
    }
}
