/*
 * Starts the example server on a free port and checks the page over plain HTTP: its greeting with
 * the name upper-cased and HTML-escaped, and its user count. It then calls the Debugger SOAP
 * service through Axis dynamic calls to start a session for admin. It stops that session with the
 * token the first call returned.
 */
package ixtazo.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;
import org.eclipse.jetty.server.Server;
import org.junit.Test;

import ixtazo.hubedition.runtimeplatform.RunningInfo;

public class ExampleServerTest
{
	@Test
	public void servesThePageAndTheDebuggerService() throws Exception
	{
		int port;
		// Binding port 0 picks a free port, and closing the socket right away leaves that port for
		// Jetty.
		try (ServerSocket free = new ServerSocket(0))
		{
			port = free.getLocalPort();
		}
		// The runtime reaches ServiceCenter on ApplicationServerPort, read when IntegratedDebugger loads.
		System.setProperty("ApplicationServerPort", Integer.toString(port));
		Server server = ExampleServer.start(port);
		try
		{
			String base = "http://127.0.0.1:" + port + "/Example/";
			// %3C decodes to '<', so the page sees the name a<b.
			try (InputStream in = new URL(base + "Page?name=a%3Cb").openStream())
			{
				assertEquals("Hello A&lt;B (3 letters); users: 1", new String(in.readAllBytes(), "UTF-8"));
			}

			Call call = (Call) new Service().createCall();
			call.setTargetEndpointAddress(base + "services/Debugger");
			call.setOperationName(new QName("Debugger", "startDebugSession"));
			call.addParameter("eSpaceUID", XMLType.XSD_STRING, ParameterMode.IN);
			call.addParameter("userName", XMLType.XSD_STRING, ParameterMode.IN);
			call.addParameter("S", XMLType.XSD_STRING, ParameterMode.IN);
			// INOUT: the session token comes back among the output parameters, since the call's
			// return type is void.
			call.addParameter("debugSessionToken", XMLType.XSD_STRING, ParameterMode.INOUT);
			call.setReturnType(XMLType.AXIS_VOID);
			call.invoke(new Object[] { RunningInfo.EspaceUID, "admin", "", "" });
			Map out = call.getOutputParams();
			String token = (String) out.values().iterator().next();
			// Only the token's length is checked; the token is then handed back unchanged to stop
			// the session.
			assertEquals(36, token.length());
			call = (Call) new Service().createCall();
			call.setTargetEndpointAddress(base + "services/Debugger");
			call.setOperationName(new QName("Debugger", "stopDebugSession"));
			call.addParameter("debugSessionToken", XMLType.XSD_STRING, ParameterMode.IN);
			call.setReturnType(XMLType.AXIS_VOID);
			call.invoke(new Object[] { token });
		}
		finally
		{
			// Runs even when an assertion fails, so the port is released.
			server.stop();
		}
	}
}
