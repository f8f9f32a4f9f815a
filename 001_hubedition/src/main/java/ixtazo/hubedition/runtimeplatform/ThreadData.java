/*
 * Holds one debugged thread's state: its call stack, the breakpoint event it is stopped at, and a
 * queue through which the client's commands reach it. The running thread calls
 * sendBreakpointEventAndWaitForCommand, which publishes the event and blocks on commandsQueue. The
 * stop, step and continue methods, called from another thread while it is suspended, queue a
 * command and pulse that monitor. The command taken carries a clone of the stack, and a later
 * sendContinueEvent reports the resumption once.
 */
package ixtazo.hubedition.runtimeplatform;

import java.util.LinkedList;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

import ixtazo.hubedition.util.LogUtils;
import ixtazo.hubedition.util.Monitor;

public class ThreadData
{
	private String threadId;
	private String threadName;
	
	/**
	 * Total time of empty waits allowed: 1,800,000 / 5,000 gives 360 wake-ups without a command.
	 */
	private static final int MAX_SUSPEND_TIMEOUT = 30 * 60 * 1000; // 30min
	private static final int CHECK_DEBUG_SESSION_TIMEOUT = 5 * 1000; // 5sec

	private LinkedList commandsQueue = new LinkedList();
	
	private StackManager stackManager = new StackManager();
	private DebugCommand lastDebugCommand = null;
	private EventWithStack breakpointEvent;
	private boolean wasSuspended;
	private String runToBreakpoint;
	private ExceptionData lastExceptionThrown;
	
	private boolean generateContinueEventOnNextBreakpoint;

	
	public ThreadData(String threadId)
	{
		this.threadId = threadId;
	}
	
	public String getThreadId()
	{
		return threadId;
	}
	
	public String getThreadName()
	{
		return threadName;
	}
		
	public void setThreadName(String threadName)
	{
		this.threadName = threadName;
	}
	
	public EventWithStack getBreakpointEvent()
	{
		return breakpointEvent;
	}
	
	public StackManager getStack()
	{
		return stackManager;
	}
	
	public DebugCommand getLastDebugCommand()
	{
		return lastDebugCommand;
	}
	
	/**
	 * Suspended exactly while a breakpoint event is held, that is, between publishing it and
	 * taking a command or giving up.
	 */
	public boolean isIsSuspended()
	{
		return breakpointEvent != null;
	}
	
	public String getRunToBreakpoint()
	{
		return runToBreakpoint;
	}
	
	public void setRunToBreakpoint(String value)
	{
		runToBreakpoint = value;
	}
	
	public boolean isWasSuspended()
	{
		return wasSuspended;
	}
	
	public ExceptionData getLastExceptionThrown()
	{
		return this.lastExceptionThrown;
	}
	
	public void setLastExceptionThrown(ExceptionData value)
	{
		this.lastExceptionThrown = value;
	}	
	
	/**
	 * Evaluates against the stack captured with the last thrown exception when there is one,
	 * otherwise against the live stack. Any failure is logged, and its message becomes the
	 * element's text.
	 */
	public void evaluate(Element elem) throws DOMException
	{
		try
		{
			if (lastExceptionThrown != null)
				lastExceptionThrown.Stack.evaluate(elem);
			else
				stackManager.evaluate(elem);			
		}
		catch (Exception ex)
		{
			DebuggerDebugger.writeMsg("Error calling evaluate: " + ex.getMessage() + "\r\n" + LogUtils.getStackTrace(ex));			
			elem.setTextContent(ex.getMessage());
		}
	}
	
	/**
	 * Like the step and continue methods below, queues its command only while suspended; otherwise
	 * the call does nothing.
	 */
	public void stop()
	{
		if (isIsSuspended())
			sendCommand(new DebugCommand(DebugCommandType.Stop));
	}

	public void stepInto()
	{
		if (isIsSuspended())
			sendCommand(new DebugCommand(DebugCommandType.StepInto));
	}
	
	public void stepOver()
	{
		if (isIsSuspended())
			sendCommand(new DebugCommand(DebugCommandType.StepOver));
	}
	
	public void stepOut()
	{
		if (isIsSuspended())
			sendCommand(new DebugCommand(DebugCommandType.StepOut));
	}
	
	public void continueThread()
	{
		if (isIsSuspended())
			sendCommand(new DebugCommand(DebugCommandType.ContinueThread));
	}
	
	/**
	 * Records a Suspend command directly instead of through the queue, with a snapshot of the
	 * current stack.
	 */
	public void suspend()
	{
		lastDebugCommand = new DebugCommand(DebugCommandType.Suspend);
		lastDebugCommand.Stack = stackManager.cloneStack();
	}

	private void sendCommand(DebugCommand cmd)
	{
		synchronized (commandsQueue)
		{                   
			commandsQueue.addLast(cmd);
			Monitor.pulse(commandsQueue);
		}		
	}

	public void sendBreakpointEventAndWaitForCommand(EventWithStack evt, Object[] args
			) throws DebuggerException, Exception
	{
		sendBreakpointEventAndWaitForCommand(evt, args, null, null);
	}

	public void sendBreakpointEventAndWaitForCommand(EventWithStack evt, String varName, Object value
			) throws DebuggerException, Exception
	{
		sendBreakpointEventAndWaitForCommand(evt, null, varName, value);
	}

	/**
	 * Stores args or the single variable into the top frame and resets its visited-breakpoint
	 * count before blocking. Each wake-up that finds the queue empty counts as a full 5 s. If no
	 * client is connected, the debugger is stopped and the method returns with no new command. A
	 * Stop command or the 30-minute limit sends a thread end event and throws.
	 */
	public void sendBreakpointEventAndWaitForCommand(EventWithStack evt, Object[] args, String varName, Object value
			) throws DebuggerException, Exception
	{
		LocalState state = getStack().getTop();
		if (state != null)
		{
			state.store(args, varName, value);
			state.setVisitedBreakpoints(0);
		}

		synchronized (commandsQueue)
		{
			wasSuspended = true;

			breakpointEvent = evt;
			Debugger.queueEvent(evt);
				
			int timeout = 0;
			while (commandsQueue.size() == 0)
			{
				Monitor.wait(commandsQueue, CHECK_DEBUG_SESSION_TIMEOUT);
				if (commandsQueue.size() == 0)
				{
					if (!Debugger.hasConnectedClients())
					{
						//the debugger has died, exit and stop debugging
						Debugger.stop();
						breakpointEvent = null;
						return;
					}					
					
					timeout += CHECK_DEBUG_SESSION_TIMEOUT;
					if (timeout >= MAX_SUSPEND_TIMEOUT)
					{
						Debugger.sendThreadEndEvent(threadId);
						throw new DebuggerException("Waited too long for debug command");
					}
				}
			}
			lastDebugCommand = (DebugCommand)commandsQueue.removeFirst();
			breakpointEvent = null;
			// set the attached stack to the DebugCommand object, to be handled by the command implementation
			lastDebugCommand.Stack = stackManager.cloneStack();
			DebuggerDebugger.writeMsg("Received command " + lastDebugCommand);
			if (lastDebugCommand.Command == DebugCommandType.Stop)
			{
				Debugger.sendThreadEndEvent(threadId);
				throw new DebuggerException("Thread has been stopped");
			}
			// Set only after a non-Stop command arrives, so the next sendContinueEvent queues
			// exactly one ContinueEvent.
			generateContinueEventOnNextBreakpoint = true;
		}
	}

	public void sendContinueEvent() throws Exception
	{
		if (generateContinueEventOnNextBreakpoint)
		{
			generateContinueEventOnNextBreakpoint = false;
			Debugger.queueEvent(new ContinueEvent(this));
		}
	}	
}
