/*
 * Runs an in-process debugger for the runtime platform, kept as static state shared by every
 * request thread. Client calls such as startDebugSession, addBreakpoints, stepInto and
 * getDebugEvent check a session token, change shared breakpoint or thread state, and in clustered
 * mode forward work to other hosts. Instrumented code calls push and pop around each function, and
 * hasBreakpoint or handleBreakpoint at each possible stop. A thread that must stop posts an event
 * to the current EventQueue and waits for a command, and clients read that queue through
 * getDebugEvent. The threads map, the event queues and openESpaces are each locked on their own
 * object when used.
 */
package ixtazo.hubedition.runtimeplatform;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ixtazo.hubedition.util.ClassUtils;
import ixtazo.hubedition.util.DateTime;
import ixtazo.hubedition.util.LogUtils;
import ixtazo.hubedition.util.RandomGUID;
import ixtazo.hubedition.util.StringUtils;
import ixtazo.hubedition.util.XmlUtils;

public class Debugger
{
	//Set to true to activate additional Debugger logging (Method calls / Push / Pop, ...)
	private static boolean DEBUG_STACK_METHODS = false;

	public static final String DebuggerVersion = "1";

	public static final int MAX_STRING_LENGTH = 150;
	public static final int MAX_ROW_COUNT = 100;

	/**
	 * Read by handleException: a handled exception raises an event only when this mode is
	 * BreakOnAll, while unhandled ones are judged by stack depth alone.
	 */
	private static int ExceptionMode = HandleExceptionMode.BreakOnUnhandled;

	public static final int		INFINITE_LOOP_THRESHOLD = 100000;
	private static final int        INFINITE_LOOP_SLEEP = 1;

	/**
	 * Tick count at which the last client went away; 0 means a client is connected. addClient sets
	 * it to 0, removeClient and startDebugSession set it to the current ticks.
	 */
	private static long		removedLastClientAt = 0;
	/**
	 * 10 * 10000 * 2 = 200,000 ticks of grace, in DateTime tick units, during which
	 * hasConnectedClients still answers true after the last client left.
	 */
	private static final long	REMOVE_CLIENT_TOLERANCE = 10 * 10000 * 2;
	/**
	 * Wait in milliseconds, here 10,000, that getDebugEvent passes to EventQueue.dequeue before it
	 * returns null with no event.
	 */
	public static final int		GET_DEBUG_EVENT_TIMEOUT = 10 * 1000;
	/**
	 * 60 * 60 = 3600, passed to RuntimePlatformUtils.setScriptTimeout by push while a session is
	 * running.
	 */
	public static final int		REQUEST_TIMEOUT = 60 * 60;

	/**
	 * Set once in the static initializer from the local host address; stays null if that lookup
	 * throws. It is appended to thread ids in clustered mode and compared by isLocalThread.
	 */
	private static String machineId;

	private static String debugSessionToken;	//The current debug session token
	private static String loggedUserName;		//The name of the user under which the debugging session was started
	/**
	 * Keys and values are the same full breakpoint id. Null means no breakpoints, which
	 * hasBreakpointAux and isDebuggingCurrentThread both check for.
	 */
	private static Map    breakpoints;		//Breakpoints submitted by current user

	public static boolean isIsRunning() {
		return debugSessionToken != null;
	}

	/**
	 * A thread counts as debugged while a session exists and either some breakpoints are set or
	 * this thread has been suspended before.
	 */
	public static boolean isDebuggingCurrentThread() {
		if (!isIsRunning())			//Global debugging turned off
			return false;
		// Because of the short-circuit, getThreadData only runs when breakpoints is null. When it
		// does run it also creates and registers a ThreadData for the caller if none exists yet.
		return breakpoints != null || getThreadData().isWasSuspended();
	}

	public static String getDebugSessionToken() {
		return debugSessionToken;
	}
	//The threads being debugged, map with threadId as a key and ThreadData as an item
	private static Map   threads = new HashMap();

	//The queues holding debug events by debug session token (map with debugSessionToken as key and EventQueue as item)
	private static Map   eventQueues = new HashMap();

	//The event queue for the current session
	private static EventQueue   currentEventQueue;

	private static List  openESpaces = new ArrayList();			//Debugger clients currently connected

	private static ThreadLocal _threadData = new ThreadLocal();		//Thread-specific data. If set, the thread is being debugged
	/**
	 * Creates the caller's ThreadData on first use and registers it in the threads map under the
	 * threads lock. Later calls return the same object until pop or popAll clears it.
	 */
	public static ThreadData getThreadData() {
		if (_threadData.get() == null) {
			synchronized(threads) {
				// The id lives in its own ThreadLocal and is not cleared by pop or popAll, so a
				// thread keeps its id when it gets a new ThreadData. Ids count up from "T1" across
				// all threads.
				if (_threadId.get() == null) {
					_threadId.set("T" + ++nextThreadId);
					// In a cluster the id becomes "T3@" plus machineId, for example, which lets
					// getHostFromThreadId route commands back to the owning host.
					if (clustered)
						_threadId.set(_threadId.get() + "@" + machineId);
				}
				_threadData.set(new ThreadData((String)_threadId.get()));
				// getThreadData() is re-entered here, but _threadData is already set, so it
				// returns at once without recursing.
				threads.put(getThreadData().getThreadId(), _threadData.get());
				if (DEBUG_STACK_METHODS) 
					DebuggerDebugger.writeMsg("Created ThreadData for thread " + _threadId.get());
			}
		}
		return (ThreadData)_threadData.get();
	}

	public static void setThreadData(ThreadData value) {
		_threadData.set(value);
	}

	private static ThreadLocal _threadId = new ThreadLocal();
	private static int nextThreadId = 0;
	public static String getThreadId() {						//The Id of the current thread
		return (String)_threadId.get();
	}

	public static int getActiveThreadsCount() {
		synchronized (threads) {
			if (DEBUG_STACK_METHODS)
				DebuggerDebugger.writeMsg("ActiveThreadsCount = " + threads.size());
			return threads.size();
		}
	}

	static int requestCount = 0;
	/**
	 * Counter shared by all threads; it is raised under the threads lock so that concurrent
	 * callers never get the same value. The first call returns 1.
	 */
	public static int getRequestCount() {
		synchronized (threads) {
			return ++requestCount;
		}
	}

	//Token used by debug commands coming from the integrated debugger
	private static final String DebuggerToken = "Debugger";

//INTERNAL METHODS

	static boolean  clustered = false;
	
	static {
		// Any failure in the host lookup is logged and leaves machineId null, so class loading
		// does not fail for that reason.
		try {
			InetAddress localMachine = null;
			try {
				DebuggerDebugger.writeMsg("eSpaceName  = " + RunningInfo.EspaceName);
				DebuggerDebugger.writeMsg("ptaName     = " + RunningInfo.PAName);
				//establish the machine_id/IP to identify this machine
				localMachine = InetAddress.getByName(InetAddress.getLocalHost().getHostName());
				InetAddress[] hostAddresses = new InetAddress[] { localMachine };
				for (int i = 0; i < hostAddresses.length; i++)
					if (!StringUtils.equals(hostAddresses[i].toString(), "127.0.0.1"))
						machineId = hostAddresses[i].toString();
				
				DebuggerDebugger.writeMsg("machineId = " + machineId);
			} catch (Exception e) {
				DebuggerDebugger.writeMsg(e.getMessage() + "\r\n" + LogUtils.getStackTrace(e));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	//Timers being debugged (a map of timerName - timer class)
	static Map   timers = new HashMap();

	public static Map getTimers() {
		return timers;
	}

	//Java Class names of eSpaces used to register the hashcodes of local state functions.
	public static void registerESpaceHashes(String className) {
		try {
			DebuggerDebugger.writeMsg("RegisterESpaceHashes " + className);
			// Loads the class by name and calls its static RegisterHashes method with no
			// arguments. A missing class, a missing method or a failing call is only logged.
			Class type = Class.forName(className);
			Method eSpaceInitialization = ClassUtils.getMethod(type, "RegisterHashes");
			if (eSpaceInitialization == null) {
				DebuggerDebugger.writeMsg("Unable to locate method RegisterHashes in type " + type);
				return;
			}
			eSpaceInitialization.invoke(null, (Object[])null);
		} catch (Exception e) {
			DebuggerDebugger.writeMsg("Error calling RegisterESpaceHashes: " + e.getMessage());
		}
	}

	//Java Class names of timers used to debug their execution.
	public static void registerTimerClass(String timerName, String className) {
		try {
			// Registering the same timer name again replaces the class stored before. A class that
			// cannot be loaded is logged and not stored.
			timers.put(timerName, Class.forName(className));
		} catch (Exception e) {
			DebuggerDebugger.writeMsg("Error calling RegisterTimerClass: " + e.getMessage());
		}
	}

	//Map to keep breakpoints state
	static Map   breakpointsData = new HashMap();

//PUBLIC METHODS

	public String startDebugSession(String eSpaceUID, String loggedUserName, String permissionContext) {
		// Returns the session token on success, or "ERROR: " plus a code, with "|" and a detail
		// after some codes. The whole check-and-set runs under the class lock so two callers
		// cannot both create a session.
		try {
			synchronized(Debugger.class) {
				// An empty user name is treated like no user at all, so it fails both user checks
				// that follow.
				if (StringUtils.equals(loggedUserName, ""))
					loggedUserName = null;
				DebuggerDebugger.writeMsg("StartDebugSession eSpaceUID = " + eSpaceUID + ", userName=" + loggedUserName);
				removedLastClientAt = (new DateTime()).getTicks();
				// For a personal area, only the user whose name matches PAName, compared without
				// case, may debug; anyone else gets the area name back with the error.
				if ((RunningInfo.PAName != null) && ((loggedUserName == null) || !StringUtils.equals(loggedUserName.toLowerCase(), RunningInfo.PAName.toLowerCase())))
					return "ERROR: Debugger_WrongUserForPTA|" + RunningInfo.PAName;
				// For the public area, a second user is refused while another user owns the
				// session; the same user, compared without case, may join it.
				if ((RunningInfo.PAName == null) && (Debugger.loggedUserName != null) && ((loggedUserName == null) || !StringUtils.equals(loggedUserName.toLowerCase(), Debugger.loggedUserName.toLowerCase())))
					return "ERROR: Debugger_PublicAreaBusy|" + Debugger.loggedUserName;
				IntegratedDebugger integratedDebugger = new IntegratedDebugger();
				// Permission is checked for the requested eSpace, and also for the running eSpace
				// when the two ids differ.
				if (!integratedDebugger.checkPermission(permissionContext, loggedUserName, eSpaceUID))
					return "ERROR: Debugger_ProducerNoDebugPermission";
				if (!StringUtils.equals(eSpaceUID, RunningInfo.EspaceUID) && !integratedDebugger.checkPermission(permissionContext, loggedUserName, RunningInfo.EspaceUID))
					return "ERROR: Debugger_ConsumerNoDebugPermission";
				// An existing token is kept, so a user who joins again gets the same token and the
				// same owner.
				if (Debugger.debugSessionToken == null) {
					Debugger.debugSessionToken = RandomGUID.newGuid().toString();
					Debugger.loggedUserName = loggedUserName;
				}
				// A new queue replaces the current one for this token, so events already queued in
				// the old queue are no longer reachable through this token.
				currentEventQueue = new EventQueue(debugSessionToken);
				synchronized(eventQueues) {
					eventQueues.put(debugSessionToken, currentEventQueue);
				}
				// Threads already stopped at a point with a non-empty stack have their breakpoint
				// event queued again, so the new client sees them as suspended.
				synchronized(threads) {
					Iterator i = threads.values().iterator();
					while (i.hasNext()) {
						ThreadData td = (ThreadData)i.next();
						if (td.isIsSuspended() && td.getBreakpointEvent().getStack().getDepth() != 0)
							currentEventQueue.enqueue(td.getBreakpointEvent());
					}
				}
				DebuggerDebugger.writeMsg("StartDebugSession token = " + debugSessionToken);
				return debugSessionToken;		//Succesful termination
			}
		} catch (Exception e) {
			DebuggerDebugger.writeMsg(e.getMessage() + "\r\n" + LogUtils.getStackTrace(e));
			return "ERROR: Debugger_Exception|" + e.getMessage();
		}
	}

	public void stopDebugSession(String token) {
		try {
			DebuggerDebugger.writeMsg("StopDebugSession token = " + token);
			// Both the session token and the integrated-debugger token may stop the session; other
			// tokens only log.
			if (getCallerType(token) != CallerType.Unknown) {
				StopDebugSessionEvent e = new StopDebugSessionEvent();
				// The token is cleared before threads resume. A resumed thread that reaches
				// hasBreakpointAux then gets false, because that method returns at once when no
				// session token exists.
				debugSessionToken = null;
				loggedUserName = null;
				synchronized(threads) {
					Iterator i = threads.values().iterator();
					while (i.hasNext())
						{
						((ThreadData)i.next()).continueThread();
						}
				}
				breakpoints = null;
				synchronized (openESpaces) {
					openESpaces.clear();
				}
				// The queue is emptied first, so the stop event is the only event left for the
				// client to read.
				currentEventQueue.clear();
				currentEventQueue.enqueue(e);
			} else
				DebuggerDebugger.writeMsg("Session not stopped. Current token is " + debugSessionToken);
		} catch (Exception e) {
			DebuggerDebugger.writeMsg(e.getMessage() + "\r\n" + LogUtils.getStackTrace(e));
		}
	}

	public String setHandleExceptionMode(String token, String value) {
		try {
			// Any token other than the session or debugger token gets getCallerTypeError. Bad
			// input to HandleExceptionMode.parse is caught and logged, and "" is still returned.
			int callerType = getCallerType(token);
			if (callerType == CallerType.Unknown)
				return getCallerTypeError();

			DebuggerDebugger.writeMsg("SetHandleExceptionMode " + value);
			ExceptionMode = HandleExceptionMode.parse(value);
			// Only calls that come with the session token are passed on to the other cluster
			// nodes. The forwarded calls carry the same token.
			if (callerType == CallerType.ServiceStudio && clustered) {
				DebuggerClient[] ds = getDebuggerWebServices();
				for (int i = 0; i < ds.length; i++)
					ds[i].setHandleExceptionMode(token, value);
			}
		} catch (Exception e) {
			DebuggerDebugger.writeMsg(e.getMessage() + "\r\n" + LogUtils.getStackTrace(e));
		}
		return "";
	}

	public String addBreakpoints(String token, String breakpointsList) {
		try {
			int callerType = getCallerType(token);
			if (callerType == CallerType.Unknown)
				return getCallerTypeError();

			DebuggerDebugger.writeMsg("AddBreakpoints " + breakpointsList);
			if (breakpointsList == null)
				return "";
		
			// The map is created lazily, so the first add after clearBreakpoints sets up a fresh
			// map.
			if (breakpoints == null)
				breakpoints = new HashMap();

			// Input is a comma-separated list. "A:_1,A:_2" stores two keys, and adding an existing
			// id again only overwrites it.
			String[] keys = StringUtils.split(breakpointsList, ',');
			for (int i = 0; i < keys.length; i++) {
				String fullMethodName = keys[i];	//functionID + ":" + "_" + <id>
				breakpoints.put(fullMethodName, fullMethodName);
			}

			if (callerType == CallerType.ServiceStudio && clustered) {
				DebuggerClient[] ds = getDebuggerWebServices();
				for (int i = 0; i < ds.length; i++)
					ds[i].addBreakpoints(token, breakpointsList);
			}
		} catch (Exception e) {
			DebuggerDebugger.writeMsg(e.getMessage() + "\r\n" + LogUtils.getStackTrace(e));
			return "ERROR: Debugger_Exception|" + e.getMessage();
		}
		return "";
	}

	public String removeBreakpoint(String token, String breakpointName) {
		try {
			int callerType = getCallerType(token);
			if (callerType == CallerType.Unknown)
				return getCallerTypeError();

			DebuggerDebugger.writeMsg("RemoveBreakpoint " + breakpointName);
			if (breakpoints != null)
				breakpoints.remove(breakpointName);
			if (callerType == CallerType.ServiceStudio && clustered) {
				DebuggerClient[] ds = getDebuggerWebServices();
				for (int i = 0; i < ds.length; i++)
					ds[i].removeBreakpoint(token, breakpointName);
			}
		} catch (Exception e) {
			DebuggerDebugger.writeMsg(e.getMessage() + "\r\n" + LogUtils.getStackTrace(e));
		}
		return "";
	}

	public String clearBreakpoints(String token) {		
		try {
			int callerType = getCallerType(token);
			if (callerType == CallerType.Unknown)
				return getCallerTypeError();

			DebuggerDebugger.writeMsg("ClearBreakpoints");
			// Setting null instead of emptying the map also makes isDebuggingCurrentThread fall
			// back to each thread's own suspended flag.
			breakpoints = null;
			if (callerType == CallerType.ServiceStudio && clustered) {
				DebuggerClient[] ds = getDebuggerWebServices();
				for (int i = 0; i < ds.length; i++)
					ds[i].clearBreakpoints(token);
			}
		} catch (Exception e) {
			DebuggerDebugger.writeMsg(e.getMessage() + "\r\n" + LogUtils.getStackTrace(e));
		}
		return "";
	}

	public String suspendAllThreads(String token) {		
		try {
			int callerType = getCallerType(token);
			if (callerType == CallerType.Unknown)
				return getCallerTypeError();

			DebuggerDebugger.writeMsg("SuspendAllThreads");
			// A BeforeSuspendEvent is queued before each suspend call, under the threads lock, so
			// the client hears of every suspend in order.
			synchronized(threads) {
				Iterator i = threads.values().iterator();
				while (i.hasNext()) {
					ThreadData td = (ThreadData)i.next();
					queueEvent(new BeforeSuspendEvent(td));
					td.suspend();
				}
			}
			if (callerType == CallerType.ServiceStudio && clustered) {
				DebuggerClient[] ds = getDebuggerWebServices();
				for (int i = 0; i < ds.length; i++)
					ds[i].suspendAllThreads(token);
			}
		} catch (Exception e) {
			DebuggerDebugger.writeMsg(e.getMessage() + "\r\n" + LogUtils.getStackTrace(e));
		}
		return "";
	}

	public String continueThread(String token, String threadId) {		
		try {
			if (getCallerType(token) == CallerType.Unknown)
				return getCallerTypeError();

			// Without clustering every thread is local. Otherwise the host part after "@" must
			// equal machineId, or the command goes to that host's debugger service.
			if (isLocalThread(threadId)) {
				DebuggerDebugger.writeMsg("Continue " + threadId);
				ThreadData threadData = getThreadData(threadId);
				// An unknown id means the thread has already ended, so a ThreadEndEvent built from
				// a new ThreadData with that id tells the client to drop it.
				if (threadData != null)
					threadData.continueThread();
				else
					queueEvent(new ThreadEndEvent(new ThreadData(threadId)));
			} else {
				DebuggerDebugger.writeMsg("Forwarding Continue " + threadId);
				getDebuggerWebService(getHostFromThreadId(threadId)).continueThread(token, threadId);
			}
		} catch (Exception e) {
			DebuggerDebugger.writeMsg(e.getMessage() + "\r\n" + LogUtils.getStackTrace(e));
		}
		return "";
	}

	public String stop(String token, String threadId) {		
		try {
			if (getCallerType(token) == CallerType.Unknown)
				return getCallerTypeError();

			if (isLocalThread(threadId)) {
				DebuggerDebugger.writeMsg("Stop " + threadId);
				ThreadData threadData = getThreadData(threadId);
				if (threadData != null)
					threadData.stop();
				else
					queueEvent(new ThreadEndEvent(new ThreadData(threadId)));
			} else {
				DebuggerDebugger.writeMsg("Forwarding Stop " + threadId);
				getDebuggerWebService(getHostFromThreadId(threadId)).stop(token, threadId);
			}
		} catch (Exception e) {
			DebuggerDebugger.writeMsg(e.getMessage() + "\r\n" + LogUtils.getStackTrace(e));
		}
		return "";
	}

	public String runTo(String token, String threadId, String fileName) {		
		try {
			if (getCallerType(token) == CallerType.Unknown)
				return getCallerTypeError();
			
			if (isLocalThread(threadId)) {
				DebuggerDebugger.writeMsg("RunTo " + threadId + ", " + fileName + " called");
				ThreadData threadData = getThreadData(threadId);
				if (threadData != null) {
					// The target id is stored before the thread resumes; hasBreakpointAux then
					// stops only at that id and clears it once it is reached.
					threadData.setRunToBreakpoint(fileName);
					threadData.continueThread();
				} else {
					queueEvent(new ThreadEndEvent(new ThreadData(threadId)));
					// Unlike the step commands, an unknown thread here also returns an error
					// string to the caller.
					return "ERROR: Debugger_UnknownThread";
				}
			} else {
				DebuggerDebugger.writeMsg("Forwarding RunTo " + threadId + ", " + fileName);
				return getDebuggerWebService(getHostFromThreadId(threadId)).runTo(token, threadId, fileName);
			}
		} catch (Exception e) {
			DebuggerDebugger.writeMsg(e.getMessage() + "\r\n" + LogUtils.getStackTrace(e));
			return "ERROR: Debugger_Exception|" + e.getMessage();
		}
		return "";
	}

	public String stepInto(String token, String threadId) {		
		try {
			if (getCallerType(token) == CallerType.Unknown)
				return getCallerTypeError();
			
			if (isLocalThread(threadId)) {
				DebuggerDebugger.writeMsg("StepInto " + threadId + " called");
				ThreadData threadData = getThreadData(threadId);
				if (threadData != null)
					threadData.stepInto();
				else
					queueEvent(new ThreadEndEvent(new ThreadData(threadId)));
			} else {
				DebuggerDebugger.writeMsg("Forwarding StepInto " + threadId);
				getDebuggerWebService(getHostFromThreadId(threadId)).stepInto(token, threadId);
			}
		} catch (Exception e) {
			DebuggerDebugger.writeMsg(e.getMessage() + "\r\n" + LogUtils.getStackTrace(e));
		}
		return "";
	}

	public String stepOver(String token, String threadId) {		
		try {
			if (getCallerType(token) == CallerType.Unknown)
				return getCallerTypeError();

			if (isLocalThread(threadId)) {
				DebuggerDebugger.writeMsg("StepOver " + threadId + " called");
				ThreadData threadData = getThreadData(threadId);
				if (threadData != null)
					threadData.stepOver();
				else
					queueEvent(new ThreadEndEvent(new ThreadData(threadId)));
			} else {
				DebuggerDebugger.writeMsg("Forwarding StepOver " + threadId);
				getDebuggerWebService(getHostFromThreadId(threadId)).stepOver(token, threadId);
			}
		} catch (Exception e) {
			DebuggerDebugger.writeMsg(e.getMessage() + "\r\n" + LogUtils.getStackTrace(e));
		}
		return "";
	}

	public String stepOut(String token, String threadId) {		
		try {
			if (getCallerType(token) == CallerType.Unknown)
				return getCallerTypeError();

			if (isLocalThread(threadId)) {
				DebuggerDebugger.writeMsg("StepOut " + threadId + " called");
				ThreadData threadData = getThreadData(threadId);
				if (threadData != null)
					threadData.stepOut();
				else
					queueEvent(new ThreadEndEvent(new ThreadData(threadId)));
			} else {
				DebuggerDebugger.writeMsg("Forwarding StepOut " + threadId);
				getDebuggerWebService(getHostFromThreadId(threadId)).stepOut(token, threadId);
			}
		} catch (Exception e) {
			DebuggerDebugger.writeMsg(e.getMessage() + "\r\n" + LogUtils.getStackTrace(e));
		}
		return "";
	}

	public String getDebugEvent(String token, long lastSequenceNumber) {		
		try {
			// Only the session token may read events; the integrated-debugger token is refused
			// here, unlike the other commands.
			if (getCallerType(token) != CallerType.ServiceStudio)
				return getCallerTypeError();

			// Blocks up to GET_DEBUG_EVENT_TIMEOUT for an event after lastSequenceNumber. A null
			// result means none came in time, and a missing queue throws DebuggerException, which
			// turns into an error string.
			DebugEvent e = getDebugEvent(token, lastSequenceNumber, GET_DEBUG_EVENT_TIMEOUT);
			if (e == null)
				return null;
			return XmlUtils.getOuterXml(e.toXml());
		} catch (Exception e) {
			DebuggerDebugger.writeMsg(e.getMessage() + "\r\n" + LogUtils.getStackTrace(e));
			return "ERROR: Debugger_Exception|" + e.getMessage();
		}
	}

	public String evaluate(String token, String threadId, String xmldoc) {		
		try {
			if (getCallerType(token) == CallerType.Unknown)
				return getCallerTypeError();
			
			if (isLocalThread(threadId)) {
				ThreadData threadData = getThreadData(threadId);
				if (threadData != null) {
					DebuggerDebugger.writeMsg("Evaluate " + threadId + ", " + xmldoc);
					XmlUtils.newDocument();
					Document doc = XmlUtils.loadXml(xmldoc);
					// Each child element of the request root goes to ThreadData.evaluate, from the
					// last child to the first. The same document, serialized, is the reply.
					for (int i = XmlUtils.getChildNodes(doc.getDocumentElement()).getLength() - 1; i >= 0; i--) {
						Element element = (Element)XmlUtils.getChildNodes(doc.getDocumentElement()).item(i);
						threadData.evaluate(element);
					}
					DebuggerDebugger.writeMsg("  " + XmlUtils.getOuterXml(doc));
					return XmlUtils.getOuterXml(doc);
				} else {
					queueEvent(new ThreadEndEvent(new ThreadData(threadId)));
					return "";
				}
			} else {
				DebuggerDebugger.writeMsg("Forwarding Evaluate " + threadId + ", " + xmldoc);
				// Forwarded with DebuggerToken instead of the caller's token, so the remote node
				// treats the call as coming from the integrated debugger.
				return getDebuggerWebService(getHostFromThreadId(threadId)).evaluate(DebuggerToken, threadId, xmldoc);
			}
		} catch (Exception e) {
			DebuggerDebugger.writeMsg(e.getMessage() + "\r\n" + LogUtils.getStackTrace(e));
			return "";
		}
	}

//INTERNAL METHODS

	private static String getCallerTypeError() {
		// A caller is refused either because no session exists or because its token does not match
		// the one that does.
		return "ERROR: " + (debugSessionToken == null ? "Debugger_SessionEnded" : "Debugger_CannotJoinSession");
	}

	//Terminates the current session without queueing a stop event
	public static void stop() {
		// Clears the same session state as stopDebugSession but does not resume threads or queue a
		// stop event. A missing queue is caught and logged.
		try {
			DebuggerDebugger.writeMsg("Stop debugSessionToken=" + debugSessionToken);
			debugSessionToken = null;
			loggedUserName = null;
			breakpoints = null;
			synchronized(openESpaces) {
				openESpaces.clear();
			}
			currentEventQueue.clear();
		} catch (Exception e) {
			DebuggerDebugger.writeMsg(e.getMessage() + "\r\n" + LogUtils.getStackTrace(e));
		}
	}

	//Send thread-end event and service thread removal
	public static void sendThreadEndEvent(String threadId) throws Exception {
		// The event is queued and the entry removed under one lock, so getActiveThreadsCount never
		// sees them out of step. The event is built from the calling thread's data.
		synchronized (threads) {
			queueEvent(new ThreadEndEvent(getThreadData()));
			threads.remove(threadId);
		}
	}

	//Removes the event queue of the given session token
	public static void removeEventQueue(String token) {
		synchronized(eventQueues) {
			eventQueues.remove(token);
		}
	}

	//openESpaces and methods to add/remove debugger clients and get information about them (addClient, removeClient, isESpaceOpen)

	public static void addClient(DebuggerEventsData client) throws Exception {
		// Resetting the timestamp to 0 makes hasConnectedClients answer true at once.
		synchronized (openESpaces) {
			openESpaces.add(client);
			removedLastClientAt = 0;
		}
	}

	public static void removeClient(DebuggerEventsData client) {
		synchronized (openESpaces) {
			openESpaces.remove(client);
			if (openESpaces.size() == 0) {
				// The grace period only starts when the list becomes empty; removing one of
				// several clients leaves the timestamp as it is.
				removedLastClientAt = (new DateTime()).getTicks();
			}
		}
	}

	//Return true if there are already/still opened debugger clients
	public static boolean hasConnectedClients() {
		// Example: if the last client left at tick 1,000,000, the answer stays true up to tick
		// 1,200,000 and is false after that.
		if (removedLastClientAt == 0)
			return true;
		return ((new DateTime()).getTicks() - removedLastClientAt) <= REMOVE_CLIENT_TOLERANCE;
	}

	private static boolean isESpaceOpen(String eSpaceUID) {
		if (eSpaceUID == null)
			return false;
		synchronized (openESpaces) {
			// With no clients registered, every eSpace counts as open, so stepping is not cut
			// short; only a null id is refused.
			if (openESpaces.size() == 0)
				return true;
			Iterator i = openESpaces.iterator();
			while (i.hasNext()) {
				if (StringUtils.equals(((DebuggerEventsData)i.next()).geteSpaceUID(), eSpaceUID))
					return true;
			}
			return false;
		}
	}

	//1 - integrated debugger token, 0 - current session token, 2 - any other token
	private int getCallerType(String token) {
		// The integrated-debugger token is checked first, so it wins even if it were equal to the
		// session token.
		if (StringUtils.equals(token, DebuggerToken))
			return CallerType.Debugger;
		if (StringUtils.equals(token, debugSessionToken))
			return CallerType.ServiceStudio;
		return CallerType.Unknown;
	}

	private static ThreadData getThreadData(String threadId) {
		synchronized(threads) {
			return (ThreadData)threads.get(threadId);
		}
	}

	public static boolean hasBreakpoint(String name) throws Exception {		//name is a local-name
		return hasBreakpoint(name, false, BreakpointType.Normal, null);
	}

	public static boolean hasBreakpoint(String name, boolean isExitPoint) throws Exception {		//name is a local-name
		return hasBreakpoint(name, isExitPoint, BreakpointType.Normal, null);
	}

	public static boolean hasBreakpoint(String name, int breakpointType) throws Exception {		//name is a local-name
		return hasBreakpoint(name, false, breakpointType, null);
	}

	public static boolean hasBreakpoint(String name, int breakpointType, String extraInfo) throws Exception {		//name is a local-name
		return hasBreakpoint(name, false, breakpointType, extraInfo);
	}

	public static boolean hasBreakpoint(String name, boolean isExitPoint, int breakpointType, String extraInfo) throws Exception {		//name is a local-name
		// A miss still tells ThreadData to send its continue event, so every call through here
		// reports either a stop or a continue.
		boolean result = hasBreakpointAux(name, isExitPoint, breakpointType, extraInfo);
		if (!result)
			getThreadData().sendContinueEvent();
		return result;
	}

	private static boolean hasBreakpointAux(String name, boolean isExitPoint, int breakpointType, String extraInfo) {
		try {
			// Decides whether the current thread must stop at this point. The order of checks
			// below sets which rule wins: run-to target, then set breakpoints, then the last step
			// or suspend command.
			LocalState ls = getThreadData().getStack().getTop();
			if (ls == null)
				return false;

			//Prevent infinite loops in JAVA
			ls.setVisitedBreakpoints(ls.getVisitedBreakpoints() + 1);
			if (ls.getVisitedBreakpoints() >= INFINITE_LOOP_THRESHOLD) {
				ls.setVisitedBreakpoints(0);
				Thread.sleep(INFINITE_LOOP_SLEEP);
			}

			// No session means no stop, but only after the loop counter above has been updated.
			if ((debugSessionToken == null) || (ls == null))
				return false;
			String fullMethodName = fullBreakpointId(name);			//name is a local-name
			ls.setCurrentBreakpointId(fullMethodName);
			ls.setCurrentBreakpointExtraInfo(extraInfo);
			ls.setCurrentBreakpointType(breakpointType);
			// While a run-to target is set, only that exact id stops the thread: set breakpoints
			// and step commands are skipped until it is reached, and then the target is cleared.
			if (getThreadData().getRunToBreakpoint() != null) {
				if (StringUtils.equals(fullMethodName, getThreadData().getRunToBreakpoint())) {
					DebuggerDebugger.writeMsg("Reached RunTo breakpoint " + getThreadData().getRunToBreakpoint());
					getThreadData().setRunToBreakpoint(null);
					return true;
				}
				return false;
			}
			// Set breakpoints only match Normal points; other breakpoint types stop only through
			// step or suspend commands.
			if ((breakpoints != null) && (breakpointType == BreakpointType.Normal) && (breakpoints.get(fullMethodName) != null)) {
				return true;
			}
			// With no command yet recorded for this thread, nothing else can cause a stop.
			DebugCommand c = getThreadData().getLastDebugCommand();
			if (c == null)
				return false;
			int stackDepth = c.Stack.getDepth();
			// A point is related to the last command if the thread is at depth 1, or if either
			// stack holds the other's top frame. This keeps steps from stopping in unrelated call
			// chains.
			boolean isRelated = (getThreadData().getStack().getDepth() == 1) || c.Stack.contains(getThreadData().getStack().getTop()) || getThreadData().getStack().contains(c.Stack.getTop());
			// A pending suspend stops at the next point of any kind, even an exit point or one in
			// an eSpace with no open client.
			if (c.Command == DebugCommandType.Suspend)
				return true;
			// Exit points are skipped by every step command; only run-to targets, set breakpoints
			// and suspend can stop there.
			if (isExitPoint)
				return false;
			// Steps never stop in an eSpace that no connected client has open, using the prefix
			// before ":" of the full id.
			if (!isESpaceOpen(breakpointESpace(fullMethodName)))
				return false;
			if (c.Command == DebugCommandType.StepInto) {
				if (isRelated)
					return true;
				// An unrelated step-into still stops, but only when every frame on the stack
				// belongs to an open eSpace.
				Iterator i = getThreadData().getStack().getElements().iterator();
				while (i.hasNext()) {
					if (!isESpaceOpen(breakpointESpace(((LocalState)i.next()).getFunctionId())))
						return false;
				}
				return true;
			}
			// Example: a step-over given at depth 3 stops a Normal point at depth 3 or less when
			// related, stops any type only at depth 2 or less, and a deeper point at depth 4 falls
			// through to the checks below.
			if ((c.Command == DebugCommandType.StepOver) && (((getThreadData().getStack().getDepth() <= stackDepth) && (breakpointType == BreakpointType.Normal)) || (getThreadData().getStack().getDepth() < stackDepth)))
				return isRelated;
			// Step-out stops only once the stack is shallower than when the command was given, and
			// only if the point is related.
			if ((c.Command != DebugCommandType.StepOut) || !(getThreadData().getStack().getDepth() < stackDepth))
				return false;
			return isRelated;
		} catch (Exception e) {
			DebuggerDebugger.writeMsg(e.getMessage() + "\r\n" + LogUtils.getStackTrace(e));
			return false;
		}
	}

	private static boolean evaluateBreakpointCondition() {		//Breakpoint conditions are always met
		return true;
	}

	public static boolean handleBreakpoint(String id) throws DebuggerException, Exception {		//id is a local-name
		if (hasBreakpoint(id))
			handleBreakpoint();
		return true;
	}

	public static boolean handleBreakpoint(String id, boolean isExitPoint) throws DebuggerException, Exception {		//id is a local-name
		if (hasBreakpoint(id, isExitPoint))
			handleBreakpoint();
		return true;
	}

	public static boolean handleBreakpoint(String id, int breakpointType) throws DebuggerException, Exception {		//id is a local-name
		if (hasBreakpoint(id, breakpointType))
			handleBreakpoint();
		return true;
	}

	public static boolean handleBreakpoint(String id, int breakpointType, String extraInfo) throws DebuggerException, Exception {		//id is a local-name
		if (hasBreakpoint(id, breakpointType, extraInfo))
			handleBreakpoint();
		return true;
	}

	public static boolean handleBreakpoint() throws DebuggerException {
		return handleBreakpoint(null, null, null);
	}

	public static boolean handleBreakpoint(Object[] variables) throws DebuggerException {
		return handleBreakpoint(variables, null, null);
	}

	public static boolean handleFunctionExitBreakpoint(String functionName, Object variable) throws DebuggerException {
		return handleBreakpoint(null, functionName, variable);
	}

	private static boolean handleBreakpoint(Object[] functionArguments, String functionName, Object variable) throws DebuggerException {
		try {
			// The condition always passes, so every call here sends an AtBreakpointEvent and
			// blocks until a command arrives.
			if (!evaluateBreakpointCondition())
				return true;

			// A DebuggerException raised while waiting is rethrown to the instrumented code; any
			// other failure is logged and the method still returns true.
			AtBreakpointEvent e = new AtBreakpointEvent(getThreadData());
			getThreadData().sendBreakpointEventAndWaitForCommand(e, functionArguments, functionName, variable);
		} catch (DebuggerException de) {
			throw de;
		} catch (Exception e) {
			DebuggerDebugger.writeMsg(e.getMessage() + "\r\n" + LogUtils.getStackTrace(e));
		}
		return true;
	}

	public static void handleException(Exception exception, boolean isUnhandled) {
		handleException(exception, isUnhandled, null);
	}

	public static void handleException(Exception exception, boolean isUnhandled, Object[] args) {
		try {
			if (debugSessionToken == null)
				return;

			// Only the exact DebuggerException class is skipped; subclasses are treated like any
			// other exception.
			if (exception.getClass() == DebuggerException.class)
				return;
			
			// The same exception object keeps its first ExceptionData as it passes up through
			// frames. A new object replaces the stored data.
			if ((getThreadData().getLastExceptionThrown() == null) || (getThreadData().getLastExceptionThrown().Exception != exception))
				getThreadData().setLastExceptionThrown(new ExceptionData(exception, getThreadData(), args));
			boolean sendEvent;
			boolean removeLastException;

			// Example: an unhandled exception at depth 3 sends nothing and keeps the data; at
			// depth 1 it sends the event and clears the data. A handled one sends only in
			// BreakOnAll mode and is always cleared.
			if (isUnhandled) {
				sendEvent = getThreadData().getStack().getDepth() <= 1;
				removeLastException = sendEvent;		//Only remove the last exception if it is a leave point
			} else {
				sendEvent = ExceptionMode == HandleExceptionMode.BreakOnAll;
				removeLastException = true;
			}
			if (sendEvent)
				getThreadData().sendBreakpointEventAndWaitForCommand(new ExceptionThrownEvent(getThreadData().getLastExceptionThrown(), isUnhandled), null, null);
			if (removeLastException)
				getThreadData().setLastExceptionThrown(null);
		} catch (Exception e) {
			DebuggerDebugger.writeMsg(e.getMessage() + "\r\n" + LogUtils.getStackTrace(e));
		}
	}

	public static String fullBreakpointId(String name) {
		// A local name such as "_5" gets the top frame's function id put in front; other names, or
		// any name when the stack is empty, are returned as given.
		if (name.startsWith("_") && (getThreadData().getStack().getTop() != null))
			name = getThreadData().getStack().getTop().getFunctionId() + name;
		return name;
	}

	private static String breakpointESpace(String fullMethodName) {
		if (fullMethodName == null)
			return null;
		// The eSpace part is everything before the first ":"; an id without ":" is logged and
		// yields null, which isESpaceOpen treats as not open.
		int pos = fullMethodName.indexOf(":");
		if (pos == -1) {
			DebuggerDebugger.writeMsg("BreakpointESpace - breakpoint has unrecognized format: " + fullMethodName);
			return null;
		}
		return fullMethodName.substring(0, pos);
	}

	//Queue the event in the current session's queue
	public static void queueEvent(DebugEvent e) throws Exception {
			// Events go to the current session's queue. A client holding another token reads its
			// own queue from eventQueues.
			currentEventQueue.enqueue(e);
	}

	//Return a DebugEvent from the queue identified by the session token
	public static DebugEvent getDebugEvent(String token, long lastSequenceNumber, int ms) throws DebuggerException, IllegalAccessException, IllegalArgumentException, ParserConfigurationException, TransformerConfigurationException, TransformerException {
		// Only the lookup is locked; the possibly long wait in dequeue runs outside the
		// eventQueues lock, so other sessions are not blocked.
		EventQueue eq; 
		synchronized(eventQueues) {
			eq = (EventQueue)eventQueues.get(token);
		}
		if (eq != null)
			return eq.dequeue(lastSequenceNumber, ms);
		throw new DebuggerException("Session is no longer available");
	}

	////////////////////////////// Functions used for local state management //////////////////////////////

	//Constructs a new LocalState structure and pushes it to the Stack
	public static LocalState push(String eSpaceUID, String functionId, String functionName) throws Exception {
		return push(eSpaceUID, functionId, functionName, null, null, null, null, null);
	}

	public static LocalState push(String eSpaceUID, String functionId, String functionName, String description) throws Exception {
		return push(eSpaceUID, functionId, functionName, description, null, null, null, null);
	}

	public static LocalState push(String eSpaceUID, String functionId, String functionName, String[] values) throws Exception {
		return push(eSpaceUID, functionId, functionName, null, values, null, null, null);
	}

	public static LocalState push(String eSpaceUID, String functionId, String functionName, String description, String[] values) throws Exception {
		return push(eSpaceUID, functionId, functionName, description, values, null, null, null);
	}

	public static LocalState push(String eSpaceUID, String functionId, String functionName, Object inParameter, VarsBag vars, VarsBag classVars) throws Exception {
		return push(eSpaceUID, functionId, functionName, null, null, inParameter, vars, classVars);
	}

	public static LocalState push(String eSpaceUID, String functionId, String functionName, String description, Object inParameter, VarsBag vars, VarsBag classVars) throws Exception {
		return push(eSpaceUID, functionId, functionName, description, null, inParameter, vars, classVars);
	}

	public static LocalState push(String eSpaceUID, String functionId, String functionName, String[] values, Object inParameter, VarsBag vars, VarsBag classVars) throws Exception {
		return push(eSpaceUID, functionId, functionName, null, values, inParameter, vars, classVars);
	}

	public static LocalState push(String eSpaceUID, String functionId, String functionName, String description, String[] values, Object inParameter, VarsBag vars, VarsBag classVars) throws Exception {
		try {
			// While a session runs, each push extends the script timeout so a request paused in
			// the debugger is not cut off.
			if (isIsRunning())
				RuntimePlatformUtils.setScriptTimeout(REQUEST_TIMEOUT);
			// The variable-bag overload of Stack.push is used if any of the three bag arguments is
			// non-null; otherwise the description and values overload is used.
			if (inParameter != null || vars != null || classVars != null)
				return getThreadData().getStack().push(eSpaceUID, functionId, functionName, description, inParameter, vars, classVars);
			else
				return getThreadData().getStack().push(eSpaceUID, functionId, functionName, description, values);
		} finally {
			if (DEBUG_STACK_METHODS)
				DebuggerDebugger.writeMsg("Push(" + functionName + "); StackDepth=" + getThreadData().getStack().getDepth());
		}
	}

	public static void push(LocalState value) throws Exception {
		getThreadData().getStack().push(value);
	}

	//Pops the given state; when the stack empties the thread is released unless isInvoke is set
	public static void pop(LocalState value, boolean isInvoke) {
		try {
			// A thread that never created ThreadData has nothing to pop, and the check avoids
			// creating one just to pop it.
			if (_threadData.get() == null)
				return;
			getThreadData().getStack().pop(value);
			// When the stack empties, the thread's debug life ends unless isInvoke is set. The
			// ThreadData is removed and cleared, so the next getThreadData builds a fresh one with
			// the same id.
			if (getThreadData().getStack().getDepth() == 0) {
				if (DEBUG_STACK_METHODS)
					DebuggerDebugger.writeMsg("Pop(" + value.getFunctionName() + ", " + isInvoke + "); StackDepth=" + getThreadData().getStack().getDepth());
				synchronized(threads) {
					// A thread-end event goes out only for threads that were suspended at some
					// point during a running session.
					if (debugSessionToken != null && getThreadData().isWasSuspended() && !isInvoke)
						queueEvent(new ThreadEndEvent(getThreadData()));
					if (!isInvoke) {
						threads.remove(getThreadData().getThreadId());
						setThreadData(null);
					}
					if (DEBUG_STACK_METHODS)
						DebuggerDebugger.writeMsg("Number of active threads = " + threads.size());
				}
			}
		} catch (Exception e) {
			DebuggerDebugger.writeMsg(e.getMessage() + "\r\n" + LogUtils.getStackTrace(e));
		}
	}

	public static void popAll() {
		try {
			if (_threadData.get() == null)
				return;
			// Unlike pop, this always removes the thread and clears its ThreadData, whatever depth
			// the stack had.
			getThreadData().getStack().popAll();
			if (DEBUG_STACK_METHODS)
				DebuggerDebugger.writeMsg("PopAll(); StackDepth=" + getThreadData().getStack().getDepth());
			synchronized(threads) {
				if (debugSessionToken != null && getThreadData().isWasSuspended())
					queueEvent(new ThreadEndEvent(getThreadData()));
				threads.remove(getThreadData().getThreadId());
				setThreadData(null);
				if (DEBUG_STACK_METHODS)
					DebuggerDebugger.writeMsg("Number of active threads = " + threads.size());
			}
		} catch (Exception e) {
			DebuggerDebugger.writeMsg(e.getMessage() + "\r\n" + LogUtils.getStackTrace(e));
		}
	}

	//Returns the current element of the local stack
	public static LocalState getTop() {
		return getThreadData().getStack().getTop();
	}

	private boolean isLocalThread(String threadId) {
		// In a cluster, a thread id with no "@" gives back the whole id as host, which does not
		// match machineId, so the thread is treated as remote.
		return !clustered || StringUtils.equals(getHostFromThreadId(threadId), machineId);
	}

	private String getHostFromThreadId(String threadId) {
		// Returns the text after the first "@"; "T7@hostA" gives "hostA", and "T7" gives "T7",
		// because indexOf returns -1.
		return threadId.substring(threadId.indexOf("@") + 1);
	}

	private DebuggerClient[] getDebuggerWebServices() {
		return new DebuggerClient[0];
	}

	private DebuggerClient getDebuggerWebService(String hostName) {
		String debuggerUrl;
		// The service address is built from the host, the eSpace name and, for a personal area,
		// PAName, ending in "_debugger.asmx".
		if (RunningInfo.PAName != null)
			debuggerUrl = "http://" + hostName + "/" + RunningInfo.EspaceName + "/" + RunningInfo.PAName + "/_debugger.asmx";
		else
			debuggerUrl = "http://" + hostName + "/" + RunningInfo.EspaceName + "/_debugger.asmx";
		DebuggerClient debuggerProxy = null;
		debuggerProxy.setUrl(debuggerUrl);
		return debuggerProxy;
	}
}
