/*
 * Reacts to a failure on the queue connection by logging it, tearing down Logger's static queue
 * state and closing the connection it was registered on, swallowing any error from that close.
 */
package ixtazo.hubedition.runtimeplatform.log;

import javax.jms.Connection;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;

import org.jboss.mq.SpyJMSException;

import ixtazo.hubedition.util.LogUtils;

public class OSJmsExceptionListener implements ExceptionListener
{
    Connection _connection;

    public OSJmsExceptionListener(Connection connection)
    {
      _connection = connection;
    }

    public void onException(JMSException jmse)
    {
        // Only the exact SpyJMSException class is kept out of the server log; its subclasses are
        // still logged.
        if(!jmse.getClass().equals(SpyJMSException.class))
        {
            ServerLog.writeError("Error on Message Queue: " + jmse);
            ServerLog.writeError(LogUtils.getStackTrace(jmse));
        }
        
      Logger.stopLogger();
      try
      {
        _connection.setExceptionListener(null);
        _connection.close();
      } catch (Exception e ) 
      {
          
      }
    }
}
