package ixtazo.hubedition.runtimeplatform;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.holders.StringHolder;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

import ixtazo.hubedition.runtimeplatform.web.RtWidget;
import ixtazo.hubedition.util.Settings;
import ixtazo.hubedition.util.XmlUtils;
import ixtazo.stubs.AxisHost;
import ixtazo.stubs.IntegratedDebuggerService;

public class DebuggerTest
{
	static final String UID = "4f1c2a9e-0b7d-4c55-9e3a-6d2f8b1a7c30";
	static Server serviceCenter, app;
	static String appUrl;

	@BeforeClass
	public static void start() throws Exception
	{
		serviceCenter = IntegratedDebuggerService.start(Integer.parseInt(Settings.get("ApplicationServerPort")), "alice");
		app = AxisHost.start(0, "/app", AxisHost.rpcService("Debugger", DebuggerImpl.class, new String[0]));
		((ServletContextHandler)app.getHandler()).addServlet(DebuggerEvents.class, "/DebuggerEvents");
		appUrl = "http://127.0.0.1:" + AxisHost.port(app) + "/app/";
		RunningInfo.EspaceUID = UID;
	}

	@AfterClass
	public static void stop() throws Exception
	{
		app.stop();
		serviceCenter.stop();
	}

	@Test
	public void permissionComesFromServiceCenter() throws Exception
	{
		assertTrue(IntegratedDebugger.checkPermission("ctx", "ali\u0001ce", UID));
		assertFalse(IntegratedDebugger.checkPermission("ctx", "mallory", UID));
	}

	interface Body { void run() throws Exception; }
	static volatile Throwable ended;

	/** A request thread running generated-code-like calls. */
	static Thread request(Body body)
	{
		Thread t = new Thread(() -> { try { body.run(); } catch (Throwable e) { ended = e; } });
		t.start();
		return t;
	}

	static void bp(String id, Object value) throws Exception
	{
		if (Debugger.hasBreakpoint(id))
			Debugger.handleBreakpoint(new Object[] { value });
	}

	/** The IDE's side of the DebuggerEvents stream. */
	static class Events
	{
		BufferedReader in;
		Events(String token) throws Exception
		{
			in = new BufferedReader(new InputStreamReader(new URL(appUrl + "DebuggerEvents?debugSessionToken=" + token + "&eSpaceUID=" + UID + "&lastEventReceived=0").openStream(), "UTF-8"));
		}
		String next(String type) throws Exception
		{
			String chunk = "";
			for (String line; !chunk.contains("<") && (line = in.readLine()) != null; )
				for (; !line.equals("<end/>"); line = in.readLine())
					chunk += line;
			assertTrue(chunk, chunk.contains("<" + type + " "));
			return chunk;
		}
	}

	static String threadId(String event)
	{
		Matcher m = Pattern.compile("threadId=\"([^\"]+)\"").matcher(event);
		assertTrue(event, m.find());
		return m.group(1);
	}

	@Test
	public void debugSessionFromTheIde() throws Exception
	{
		Call call = (Call)new Service().createCall();
		call.setTargetEndpointAddress(appUrl + "Debugger");
		call.setOperationName(new QName("startDebugSession"));
		call.addParameter("eSpaceUID", XMLType.XSD_STRING, ParameterMode.IN);
		call.addParameter("userName", XMLType.XSD_STRING, ParameterMode.IN);
		call.addParameter("S", XMLType.XSD_STRING, ParameterMode.IN);
		call.addParameter("debugSessionToken", XMLType.XSD_STRING, ParameterMode.INOUT);
		call.setReturnType(XMLType.AXIS_VOID);
		call.invoke(new Object[] { UID, "alice", "ctx", "" });
		String token = (String)call.getOutputValues().get(0);
		assertEquals(36, token.length());

		DebuggerImpl ide = new DebuggerImpl();
		StringHolder h = new StringHolder();
		ide.startDebugSession(UID, "bob", "ctx", h);
		assertEquals("ERROR: Debugger_PublicAreaBusy|alice", h.value);
		Events events = new Events(token);
		ide.addBreakpoints(token, UID + ":f1_1," + UID + ":g_2", h);

		request(() -> {
			LocalState f1 = Debugger.push(UID, UID + ":f1", "F1", new String[] { "count" });
			bp("_1", 41);
			LocalState f2 = Debugger.push(UID, UID + ":f2", "F2", new String[] { "x" });
			bp("_1", "in");
			Debugger.pop(f2, false);
			bp("_2", 42);
			bp("_3", 43);
			Debugger.pop(f1, false);
		});
		String e = events.next("AtBreakpointEvent");
		String a = threadId(e);
		assertTrue(e, e.contains("breakpoint=\"" + UID + ":f1_1\""));
		ide.getDebugEvent(token, 0, h);			// polling with the session token
		assertTrue(h.value, h.value.contains("<AtBreakpointEvent eventId=\"1\""));
		ide.evaluate(token, a, "<watch><local name=\"count\" level=\"0\"/></watch>", h);
		assertTrue(h.value, h.value.contains("41"));
		ide.stepInto(token, a, h);
		assertTrue(events.next("AtBreakpointEvent").contains("breakpoint=\"" + UID + ":f2_1\""));
		ide.stepOut(token, a, h);
		assertTrue(events.next("AtBreakpointEvent").contains("breakpoint=\"" + UID + ":f1_2\""));
		ide.continueThread(token, a, h);
		events.next("ContinueEvent");
		assertEquals(a, threadId(events.next("ThreadEndEvent")));

		ide.setHandleExceptionMode(token, "BreakOnAll", h);
		CountDownLatch resumed = new CountDownLatch(1);
		Thread b = request(() -> {
			LocalState g = Debugger.push(UID, UID + ":g", "G", new String[] { "y" });
			try
			{
				Debugger.handleException(new IllegalStateException("boom"), false);
				bp("_1", 1);
				resumed.await();
				bp("_2", 2);
			}
			finally
			{
				Debugger.pop(g, false);
			}
		});
		e = events.next("ExceptionThrownEvent");
		assertTrue(e, e.contains("boom"));
		String tb = threadId(e);
		ide.continueThread(token, tb, h);
		events.next("ContinueEvent");
		ide.stop(token, tb, h);			// the thread runs: nothing to stop yet
		resumed.countDown();
		assertTrue(events.next("AtBreakpointEvent").contains("breakpoint=\"" + UID + ":g_2\""));
		ide.stop(token, tb, h);
		b.join(10000);
		assertTrue(String.valueOf(ended), ended instanceof DebuggerException);
		events.next("ThreadEndEvent");
		events.next("ThreadEndEvent");
		ide.stepInto(token, tb, h);		// a thread that has ended
		assertEquals(tb, threadId(events.next("ThreadEndEvent")));
		ide.setHandleExceptionMode(token, "BreakOnUnhandled", h);

		ide.stopDebugSession(token);
		events.next("StopDebugSessionEvent");
		assertTrue(new Events(token).next("StopDebugSessionEvent").contains("msgId=\"Debugger_SessionEnded\""));
	}

	public static class Bag extends VarsBag
	{
		public Object a = "A", b = "B", rec;
		public Bag() { init(new String[] { "blk.a", "blk.b", "rec" }, new String[] { "a", "b", "rec" }); }
	}

	@Test
	public void watchedValues() throws Exception
	{
		Bag bag = new Bag();
		LocalState ls = new LocalState(UID, UID + ":h", "H", null, null, bag, null);
		ls.store(null);
		CaseInsensitiveHashtable blk = (CaseInsensitiveHashtable)ls.getVariable("blk");
		assertEquals("A", blk.get("a"));
		assertEquals("B", blk.get("b"));

		bag.rec = new CaseInsensitiveHashtable();
		((CaseInsensitiveHashtable)bag.rec).put("name", "Ann");
		RtWidget w = new RtWidget();
		w.Control = bag;
		VarValue v = new VarValue(null, 0);
		v.setValue(w);
		v.evaluateFields(null, null, "rec.name");
		assertTrue(v.isFound());
		assertEquals("Ann", v.getValue());

		StackManager stack = new StackManager();
		ExceptionData ed = new ExceptionData(new Exception("x"), new ThreadData("T0"), null);
		assertNull(ed.BreakpointId);
		stack.push(new LocalState(UID, UID + ":k", "K", null, new String[] { "x" }));
		stack.getTop().store(new Object[] { 5 });
		Element watch = XmlUtils.loadXml("<watch><local name=\"x\"/></watch>").getDocumentElement();
		stack.evaluate((Element)watch.getFirstChild());
		assertEquals("-unavailable in current context-", watch.getTextContent());
	}
}
