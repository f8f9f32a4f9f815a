// Not a stand-in itself: serves the stand-in SOAP services of this folder through Axis 1.4's AxisServlet
// in an embedded Jetty 9.4 on 127.0.0.1, deployed by the same WSDD a web app keeps in
// WEB-INF/server-config.wsdd.
package ixtazo.stubs;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.server.AxisServer;
import org.apache.axis.transport.http.AxisServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class AxisHost
{
	/** Serves the WSDD <service> elements under http://127.0.0.1:port/contextPath/<service name>; port 0 picks a free one. */
	public static Server start(int port, String contextPath, String services) throws Exception
	{
		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		server.setStopTimeout(500);
		server.setHandler(context(contextPath, services));
		server.start();
		return server;
	}

	/** The web app context that serves the services, to add to a server of one's own. */
	public static ServletContextHandler context(String contextPath, String services) throws Exception
	{
		ServletContextHandler context = new ServletContextHandler(null, contextPath);
		ServletHolder axis = context.addServlet(AxisServlet.class, "/*");
		AxisServer engine = new AxisServer(new FileProvider(new ByteArrayInputStream(serverConfig(services).getBytes("UTF-8"))));
		engine.setName(axis.getName());
		context.setAttribute("AxisEngine", engine);
		return context;
	}

	public static int port(Server server)
	{
		return ((ServerConnector)server.getConnectors()[0]).getLocalPort();
	}

	/** A server-config.wsdd holding the given services, with the http transport mapping URLs to services. */
	public static String serverConfig(String services)
	{
		return "<deployment xmlns=\"http://xml.apache.org/axis/wsdd/\" xmlns:java=\"http://xml.apache.org/axis/wsdd/providers/java\">"
			+ "<handler name=\"URLMapper\" type=\"java:org.apache.axis.handlers.http.URLMapper\"/>" + services
			+ "<transport name=\"http\"><requestFlow><handler type=\"URLMapper\"/></requestFlow></transport></deployment>";
	}

	/** A java:RPC service of the given class; each extra parameter is a name/value pair the class reads as a service option. */
	public static String rpcService(String name, Class type, String[] parameters)
	{
		String s = "<service name=\"" + name + "\" provider=\"java:RPC\"><parameter name=\"className\" value=\"" + type.getName()
			+ "\"/><parameter name=\"allowedMethods\" value=\"*\"/>";
		for (int i = 0; i < parameters.length; i += 2)
			s += "<parameter name=\"" + parameters[i] + "\" value=\"" + parameters[i + 1] + "\"/>";
		return s + "</service>";
	}
}
