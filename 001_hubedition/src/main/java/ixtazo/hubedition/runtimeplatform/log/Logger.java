package ixtazo.hubedition.runtimeplatform.log;

import java.io.Serializable;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.naming.Context;
import javax.naming.InitialContext;

import ixtazo.hubedition.util.DateTime;
import ixtazo.hubedition.util.LogUtils;

/**
 * All JMS state is static and shared by every caller: one connection, a non-transacted send
 * session with its producer, and a transacted receive session on the same queue.
 */
public class Logger
{
   /// <summary>
   /// Necessary objects to work with JMS API
   /// </summary>
   private static QueueSession _sessionReceive;
   private static QueueSession _sessionSend;
   private static QueueConnection _connection;
   private static Queue _queue;

   private static QueueReceiver _receiver = null;

   /// <summary>
   /// Starts listening on the queue.
   /// A new receiver is only created when there is none yet (or no queue).
   /// </summary>
   private static void startListening() throws JMSException
   {
      // The connection is started only here, so sending works after setup but nothing is delivered
      // to the receiver until the first peek, remove or keep.
      if ((_receiver == null) || (_queue == null))
      {
         _receiver = _sessionReceive.createReceiver(_queue);
         _connection.start();
      }
   }

   /// <summary>
   /// Stops the listening to the queue
   /// Closes the receiver, producer, sessions and connection and removes the references.
   /// </summary>
   public static void stopLogger()
   {
      // Teardown runs only while a connection is held. Each close has its own try, so a failure in
      // one step does not keep the later objects open.
      if (_connection != null)
      {
         try
         {
            // The listener is cleared first so a failure while closing cannot re-enter stopLogger
            // through OSJmsExceptionListener.
            _connection.setExceptionListener(null);
         }
         catch (Exception e)
         {
            ServerLog.writeError("Failed to set MQ setExceptionListener");
            ServerLog.writeError("Exception was: " + e.getClass().toString() + " " + e.getMessage());
         }
         
         try
         {
            if (_receiver != null)
            {
               _receiver.close();
            }
         }
         catch (Exception e)
         {
            ServerLog.writeError("Failed to stop _receiver");
            ServerLog.writeError("Exception was: " + e.getClass().toString() + " " + e.getMessage());
         }
         _receiver = null;
         try
         {
            if (_mq != null)
            {
               _mq.close();
            }
         }
         catch (Exception e)
         {
            ServerLog.writeError("Failed to stop _mq");
            ServerLog.writeError("Exception was: " + e.getClass().toString() + " " + e.getMessage());
         }
         
         // With _mq null, the next sendLog, peekLog, removeLog or keepMessage calls setupQueue
         // again.
         _mq = null;
         try
         {
            if (_sessionReceive != null)
            {
               _sessionReceive.close();
            }
         }
         catch (Exception e)
         {
         }
         _sessionReceive = null;
         
         try
         {
            if (_sessionSend != null)
            {
               _sessionSend.close();
            }
         }
         catch (Exception e)
         {
            ServerLog.writeError("Failed to stop _sessionSend");
            ServerLog.writeError("Exception was: " + e.getClass().toString() + " " + e.getMessage());
         }
         _sessionSend = null;
         
         try
         {
            if (_connection != null)
            {
               _connection.close();
            }
         }
         catch (Exception e)
         {
            ServerLog.writeError("Failed to stop _connection");
            ServerLog.writeError("Exception was: " + e.getClass().toString() + " " + e.getMessage());
         }
         // _queuePath and _create are kept, which is what lets restart and the lazy reconnects
         // rebuild the queue.
         _queue = null;
         _connection = null;
      }
   }

   /**
    * Rebuilds only after a full teardown, using the last saved path and flag.
    */
   public static void restart()
   {
      if(_connection == null)
         setupQueue(_queuePath, _create);
   }

   /// <summary>
   /// Handles all the configuration necessary to write on remote MQ
   /// </summary>
   /// <param name="queuePath">the remote queue path</param>
   /// <param name="create">flag kept for later reconnections</param>
   private static MessageProducer _mq = null;
   /**
    * The weekly slots in calculateIndex are counted from this date.
    */
   private static DateTime _referenceDate = new DateTime(2000, 1, 1, 0, 0, 0);
   private static String _queuePath = null;
   private static boolean _create = false;

   /**
    * Does nothing while a producer exists. On any failure everything is torn down and _mq is left
    * null, so the next call tries again.
    */
   public static void setupQueue(String queuePath, boolean create)
   {
      if (_mq != null)
      {
         // configuration is already made
         return;
      }

      try
      {
         // Saved before the lookups so a later retry uses them even if this attempt fails.
         _queuePath = queuePath;
         _create = create;

         Properties props = new Properties();
         props.put(Context.INITIAL_CONTEXT_FACTORY, "org.jboss.naming.NamingContextFactory");
         props.put(Context.PROVIDER_URL, "jnp://localhost:1099");

         Context ctx = new InitialContext(props);
         QueueConnectionFactory factory = null;

         try
         {
            factory = (QueueConnectionFactory)ctx.lookup("ConnectionFactory");
            _queue = (Queue)ctx.lookup(queuePath);
         }
         catch (Exception e)
         {
            ServerLog.writeError("\nError on Message Queue setup: " + queuePath + "\n" + "Exception: " + e.toString());
            _mq = null;
            stopLogger();
            return;
         }

         _connection = factory.createQueueConnection();
         // Any connection error reported to this listener tears down all of the static state.
         _connection.setExceptionListener(new OSJmsExceptionListener(_connection));

         // The receive session is transacted, so messages taken by peekLog stay pending until
         // removeLog commits or keepMessage rolls back. The send session is not, so each send goes
         // out at once.
         _sessionReceive = _connection.createQueueSession(true, QueueSession.AUTO_ACKNOWLEDGE);
         _sessionSend = _connection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
         
         // create a sender for the remote queue
         _mq = _sessionSend.createProducer(_queue);
      }
      catch (Exception e)
      {
         ServerLog.writeError("\nError on Message Queue setup: " + queuePath + "\n" + "Exception: " + e.toString());
         _mq = null;
         stopLogger();
      }
   }

   /// <summary>
   /// Send an object to _mq
   /// </summary>
   /// <param name="objectToSend">The object that needs to be sent</param>
   public static void sendLog(Object objectToSend, String type, int priority)
   {
      // Never throws. On failure it logs and tears everything down. With no queue path ever set,
      // the object is dropped without a log entry.
      try
      {
         if (_mq == null && _queuePath != null)
         {
            setupQueue(_queuePath, _create);
         }
         
         if (_mq != null)
         {
            // The object must be Serializable; a failed cast is caught below like any other error.
            ObjectMessage message = _sessionSend.createObjectMessage((Serializable)objectToSend);
            message.setJMSType(type);
            message.setJMSPriority(priority);
            _mq.send(message, _mq.getDeliveryMode(), priority, _mq.getTimeToLive());
         }
      }
      catch (Exception e)
      {
         ServerLog.writeError("\nError on using Message Queue: " + _mq + "\n" + "Exception: " + e.getMessage() + "\r\n" + LogUtils.getStackTrace(e));
         _mq = null;
         stopLogger();
      }
   }

   /// <summary>
   /// Receives the next message from the transacted receiving session;
   /// it is only removed from the queue once removeLog commits
   /// </summary>
   /// <returns>The received message, or null if it is not an ObjectMessage</returns>
   public static Message peekLog() throws JMSException
   {
      // receive() has no timeout, so this blocks until a message arrives. A non-object message
      // returns null but still belongs to the open transaction. JMS errors tear everything down
      // and are rethrown.
      try
      {
         if (_mq == null && _queuePath != null)
         {
            setupQueue(_queuePath, _create);
         }
         
         if (_mq == null)
         {
            return null;
         }
         
         startListening();
         Message msg = _receiver.receive();
         return (msg instanceof ObjectMessage) ? msg : null;
      }
      catch (javax.jms.JMSException e)
      {
         _mq = null;
         stopLogger();
         ServerLog.writeError("\nError on using Message Queue (PeekLog): " + _mq + "\n" + "Exception: " + e.toString() + "\n" + LogUtils.getStackTrace(e));
         throw e;
      }
   }

   /// <summary>
   /// Commits the receiving session, removing the received messages from the queue
   /// </summary>
   /// <param name="id">Not used</param>
   public static void removeLog(String id) throws JMSException
   {
      // The id is ignored. The commit removes every message received since the last commit or
      // rollback.
      try
      {
         if (_mq == null && _queuePath != null)
         {
            setupQueue(_queuePath, _create);
         }
         
         if (_mq != null)
         {
            startListening();
            _sessionReceive.commit();
         }
      }
      catch (javax.jms.JMSException e)
      {
         _mq = null;
         stopLogger();
         ServerLog.writeError("\nError on using Message Queue (RemoveLog): " + _mq + "\n" + "Exception: " + e.toString() + "\n" + LogUtils.getStackTrace(e));
         throw e;
      }
   }

   /**
    * The rollback returns every message received since the last commit or rollback to the queue
    * for redelivery.
    */
   public static void keepMessage() throws JMSException
   {
      try
      {
         if (_mq == null && _queuePath != null)
         {
            setupQueue(_queuePath, _create);
         }
         
         if (_mq != null)
         {
            startListening();
            _sessionReceive.rollback();
         }
      }
      catch (javax.jms.JMSException e)
      {
         _mq = null;
         stopLogger();
         ServerLog.writeError("\nError on using Message Queue (RemoveLog): " + _mq + "\n" + "Exception: " + e.toString() + "\n" + LogUtils.getStackTrace(e));
         throw e;
      }
   }

   public static int calculateIndex(DateTime date, int seriesLength)
   {
      // Counts whole weeks since the reference date, e.g. 2000-01-15 is 14 days, week 2, index 2
      // when seriesLength is 4. Earlier dates give zero or negative indexes, since Java's % keeps
      // the dividend's sign. A seriesLength of 0 throws ArithmeticException.
      return (date.subtract(_referenceDate).getDays() / 7) % seriesLength;
   }

   /**
    * Steps back from the current slot, wrapping around, e.g. with seriesLength 4 and lastDirty 3:
    * index 1 gives 2, index 3 gives 0, index 0 gives 1.
    */
   public static int calculateLastDirtyIndex(int seriesLength, int lastDirty)
   {
      DateTime now = new DateTime();
      int index = calculateIndex(now, seriesLength);
      // Same result as the wrap branch, except when lastDirty is 0: this returns seriesLength, not
      // 0.
      if (index == 0)
      {
         // It's the first timeslot of the series.
         return seriesLength - lastDirty;
      }
      else if (index >= lastDirty)
      {
         // The current timeslot has already awaken the last dirty.
         return index - lastDirty;
      }
      else
      {
         // The current timeslot is going to be before the last dirty.
         return (seriesLength + index) - lastDirty;
      }
   }
}
