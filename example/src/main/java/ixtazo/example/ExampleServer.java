package ixtazo.example;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis.transport.http.AxisServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.resource.Resource;

import ixtazo.hubedition.runtimeplatform.AppInfo;
import ixtazo.hubedition.runtimeplatform.BuiltInFunction;
import ixtazo.hubedition.runtimeplatform.DBHelper;
import ixtazo.hubedition.runtimeplatform.DBTransactionManager;
import ixtazo.hubedition.runtimeplatform.Debugger;
import ixtazo.hubedition.runtimeplatform.DebuggerEvents;
import ixtazo.hubedition.runtimeplatform.GenericExtendedActions;
import ixtazo.hubedition.runtimeplatform.HeContext;
import ixtazo.hubedition.runtimeplatform.HttpContext;
import ixtazo.hubedition.runtimeplatform.LocalState;
import ixtazo.hubedition.runtimeplatform.RunningInfo;
import ixtazo.hubedition.runtimeplatform.SessionDefaults;
import ixtazo.hubedition.runtimeplatform.db.DbCommand;
import ixtazo.hubedition.runtimeplatform.db.DbTransaction;
import ixtazo.hubedition.runtimeplatform.log.Logger;
import ixtazo.hubedition.util.Settings;
import ixtazo.stubs.AxisHost;
import ixtazo.stubs.CompilerServiceStandIn;
import ixtazo.stubs.IntegratedDebuggerService;

/**
 * The host of one example eSpace, "Example", doing what a servlet container and generated code do
 * around the runtime: its page, the debugger's SOAP service and event stream, and the stand-ins it
 * needs (see the README): ServiceCenter's IntegratedDebugger service grants the user "admin".
 */
public class ExampleServer
{
	/**
	 * The same value serves as the eSpace name, the tenant name, the context path and the tenant
	 * request attribute, so all of these match the seeded rows.
	 */
	public static final String ESPACE = "Example";
	/**
	 * Passed to HttpContext.setHttpContext on every request, so all requests share this one
	 * application map.
	 */
	static final Map application = new HashMap();

	public static void main(String[] args) throws Exception
	{
		// join() keeps main blocked until Jetty stops.
		start(Integer.parseInt(Settings.get("ApplicationServerPort"))).join();
	}

	/** Seeds the database, starts the stand-ins and serves on the given port. */
	public static Server start(int port) throws Exception
	{
		seed();
		RunningInfo.EspaceUID = "example-uid";
		RunningInfo.EspaceName = ESPACE;
		SessionDefaults.addSessionDefault("UserID", new Integer(0));
		Logger.setupQueue("queue/Logs", false);
		CompilerServiceStandIn.start();

		Server server = new Server(port);
		// Gives in-flight requests 500 ms when stop() is called.
		server.setStopTimeout(500);
		ServletContextHandler app = new ServletContextHandler(ServletContextHandler.SESSIONS);
		app.setContextPath("/" + ESPACE);
		app.setBaseResource(Resource.newClassPathResource("/webapp"));
		app.addServlet(AxisServlet.class, "/services/*");
		app.addServlet(DebuggerEvents.class, "/DebuggerEvents");
		app.addServlet(PageServlet.class, "/Page");
		ContextHandlerCollection contexts = new ContextHandlerCollection();
		contexts.addHandler(app);
		// Mounted on this same server, which is why the test points ApplicationServerPort at the
		// server's own port.
		contexts.addHandler(AxisHost.context("/ServiceCenter", AxisHost.rpcService("IntegratedDebugger", IntegratedDebuggerService.class, new String[] { "users", "admin" })));
		server.setHandler(contexts);
		server.start();
		return server;
	}

	/** The eSpace, its tenant and user, and the rows the runtime expects, unless they are there. */
	static void seed() throws Exception
	{
		DBTransactionManager manager = DBTransactionManager.getCurrent();
		// A private transaction, committed at the end whether or not any row was inserted.
		DbTransaction t = manager.getPrivateTransaction();
		// Rows are inserted only when the Example eSpace is missing, so a second start on the same
		// database adds nothing.
		if (((Number) execute(t, "SELECT COUNT(*) FROM ossys_Espace WHERE Name = @name", ESPACE, null)).intValue() == 0)
		{
			for (String name : new String[] { ESPACE, "ServiceCenter" })
			{
				execute(t, "INSERT INTO ossys_Espace (Name, SS_Key, Version_Id, Is_Multitenant) VALUES (@name, @name, 1, 0)", name, null);
				// INSERT ... SELECT picks up the generated Id of the eSpace row just inserted,
				// matched by name; @name appears twice but is bound once.
				execute(t, "INSERT INTO ossys_Tenant (Name, Espace_Id, Is_Active) SELECT @name, Id, 1 FROM ossys_Espace WHERE Name = @name", name, null);
			}
			// The only user of the Example tenant, so the page's count reads "users: 1".
			execute(t, "INSERT INTO ossys_User (Tenant_Id, Username) SELECT Id, @user FROM ossys_Tenant WHERE Name = @name", ESPACE, "admin");
			// "Development" goes in as @name, because execute binds only @name and @user.
			execute(t, "INSERT INTO ossys_Activation (Info, Text) VALUES ('Server Mode', @name)", "Development", null);
		}
		manager.commitTransaction(t);
	}

	private static Object execute(DbTransaction t, String sql, String name, String user) throws Exception
	{
		// Binds @name always and @user only when one is given. SQL starting with SELECT returns
		// its scalar, for example the Number that seed() reads from COUNT(*). Any other statement
		// returns its affected row count as an Integer.
		DbCommand cmd = DBHelper.createCommand(t, sql);
		DBHelper.addParameter(cmd, "@name", java.sql.Types.VARCHAR, name);
		if (user != null)
			DBHelper.addParameter(cmd, "@user", java.sql.Types.VARCHAR, user);
		return sql.startsWith("SELECT") ? DBHelper.executeScalar(cmd) : new Integer(DBHelper.executeNonQuery(cmd));
	}

	/** One page, run the way generated code runs a screen action. */
	public static class PageServlet extends HttpServlet
	{
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
		{
			// Makes this request the current HttpContext that HeContext reads below; the outer
			// finally clears it.
			HttpContext.setHttpContext(application, request, response);
			request.setAttribute("osCurrentTenantName", ESPACE);
			request.setAttribute("osCurrentPTAName", "");
			request.setAttribute("osIsLoadingScreen", Boolean.FALSE);
			try
			{
				// Created on the first request only; later requests find it through getAppInfo().
				if (AppInfo.getAppInfo() == null)
					new AppInfo(ESPACE, 0);
				HeContext heContext = new HeContext(HttpContext.getCurrent());
				// The inner finally pops this frame even when the query or the audit throws.
				LocalState state = Debugger.push(RunningInfo.EspaceUID, RunningInfo.EspaceUID + ":Page", "Page");
				try
				{
					// A missing name becomes empty, giving "Hello  (0 letters)".
					String name = request.getParameter("name") == null ? "" : request.getParameter("name");
					Debugger.handleBreakpoint("_1");
					// Uses the request's current transaction, not seed's private one; the outer
					// finally frees its resources.
					DbCommand cmd = DBHelper.createCommand(DBTransactionManager.getCurrent().getTransaction(), "SELECT COUNT(*) FROM ossys_User WHERE Tenant_Id = @tenantId");
					DBHelper.addParameter(cmd, "@tenantId", java.sql.Types.INTEGER, heContext.getAppInfo().getTenant().getId());
					Object users = DBHelper.executeScalar(cmd);
					Debugger.handleBreakpoint("_2");
					// Example: name a<b gives toUpper A<B, then encodeHtml A&lt;B, while length
					// counts the raw 3 letters: "Hello A&lt;B (3 letters); users: 1".
					String greeting = "Hello " + BuiltInFunction.encodeHtml(BuiltInFunction.toUpper(name)) + " (" + BuiltInFunction.length(name) + " letters); users: " + users;
					GenericExtendedActions.audit(heContext, "Page viewed", name);
					response.setContentType("text/plain; charset=UTF-8");
					response.getWriter().print(greeting);
				}
				finally
				{
					Debugger.pop(state, false);
				}
			}
			catch (Exception e)
			{
				// Any failure, runtime exceptions included, leaves doGet as an IOException.
				throw new IOException(e);
			}
			finally
			{
				try
				{
					// A failure while freeing is swallowed so that clearHttpContext still runs.
					DBTransactionManager.getCurrent().freeupResources(true);
				}
				catch (Exception e)
				{
				}
				HttpContext.clearHttpContext();
			}
		}
	}
}
