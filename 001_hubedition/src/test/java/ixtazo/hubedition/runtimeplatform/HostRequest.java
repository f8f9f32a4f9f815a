package ixtazo.hubedition.runtimeplatform;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import ixtazo.hubedition.runtimeplatform.listeners.FileMonitor;
import ixtazo.hubedition.util.Settings;

/**
 * Does for a test what the host (the generated application in its servlet container) does around
 * each request of one application: the same application Map on every setHttpContext, the request
 * attributes osCurrentTenantName/osCurrentPTAName/osIsLoadingScreen, a "UserID" session default,
 * the AppInfo made inside a request, freeupResources(true) at the end. Request and session are
 * java.lang.reflect.Proxy doubles of the servlet API; seed rows go in with parameterised SQL.
 */
class HostRequest
{
	final Map application = new HashMap();
	final String eSpaceName;

	HostRequest(String eSpaceName)
	{
		this.eSpaceName = eSpaceName;
	}

	static HttpSession newSession()
	{
		return (HttpSession) servletDouble(HttpSession.class, new HashMap(), new HashMap(), null);
	}

	/** Begins a request of the tenant in the session; headers are name, value pairs. */
	HeContext begin(HttpSession session, String tenantName, String... headers) throws Exception
	{
		Map headerMap = new HashMap();
		for (int i = 0; i < headers.length; i += 2)
			headerMap.put(headers[i].toLowerCase(), headers[i + 1]);
		HttpServletRequest request = (HttpServletRequest) servletDouble(HttpServletRequest.class, new HashMap(), headerMap, session);
		HttpContext.setHttpContext(application, request, null);
		request.setAttribute("osCurrentTenantName", tenantName);
		request.setAttribute("osCurrentPTAName", "");
		request.setAttribute("osIsLoadingScreen", Boolean.FALSE);
		SessionDefaults.addSessionDefault("UserID", new Integer(0));
		if (AppInfo.getAppInfo() == null)
			new AppInfo(eSpaceName, 0);
		return AppInfo.getAppInfo().getOsContext();
	}

	static void end() throws Exception
	{
		DBTransactionManager.getCurrent().freeupResources(true);
		HttpContext.clearHttpContext();
	}

	/** Stops the application's file monitor (after its current nap). */
	void stop()
	{
		if (application.get("fileMonitor") != null)
			((FileMonitor) application.get("fileMonitor")).cleanFileMonitor();
	}

	private static Object servletDouble(Class type, final Map attributes, final Map headers, final HttpSession session)
	{
		final String id = "CtxSession" + System.nanoTime();
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method m, Object[] args)
			{
				String name = m.getName();
				if (name.equals("getAttribute"))
					return attributes.get(args[0]);
				if (name.equals("setAttribute"))
					return attributes.put(args[0], args[1]);
				if (name.equals("getHeader"))
					return headers.get(((String) args[0]).toLowerCase());
				if (name.equals("getSession"))
					return session;
				if (name.equals("getId"))
					return id;
				return null;
			}
		});
	}

	/** Runs parameterised SQL on the platform database: the generated key of an insert, else the update count or the first value. */
	static Object sql(String sql, Object... args) throws Exception
	{
		try (Connection c = DriverManager.getConnection(Settings.get("IxtaZo.HubEdition.SQLDBConnectionString"));
			PreparedStatement st = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS))
		{
			for (int i = 0; i < args.length; i++)
				st.setObject(i + 1, args[i]);
			ResultSet rs = st.execute() ? st.getResultSet() : st.getGeneratedKeys();
			return rs.next() ? rs.getObject(1) : (st.getUpdateCount() < 0 ? null : new Integer(st.getUpdateCount()));
		}
	}

	static int num(String sql, Object... args) throws Exception
	{
		return ((Number) sql(sql, args)).intValue();
	}
}
