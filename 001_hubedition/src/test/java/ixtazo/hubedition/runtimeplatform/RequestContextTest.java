/*
 * Seeds one multi-tenant app, a library it references, a tenant, a user, permission areas and
 * typed site properties into the database once, then drives host requests through HostRequest and
 * checks what each request sees. Every test pairs host.begin with HostRequest.end, mostly in a
 * finally, so no open request carries over into the next test. Session values, grants and revokes,
 * billing rows and site property changes are checked across several requests in a row, so the
 * begin, act, end, begin again order matters. stop() shuts the compiler service and the host after
 * the last test.
 */
package ixtazo.hubedition.runtimeplatform;

import static ixtazo.hubedition.runtimeplatform.HostRequest.newSession;
import static ixtazo.hubedition.runtimeplatform.HostRequest.num;
import static ixtazo.hubedition.runtimeplatform.HostRequest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javax.jms.ObjectMessage;
import javax.servlet.http.HttpSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ixtazo.hubedition.runtimeplatform.log.GeneralLog;
import ixtazo.hubedition.runtimeplatform.log.GeneralLogType;
import ixtazo.hubedition.runtimeplatform.log.Logger;
import ixtazo.hubedition.util.Cache;
import ixtazo.hubedition.util.DateTime;
import ixtazo.stubs.CompilerServiceStandIn;

/** Site properties, request context, permissions, audit, tenants, cache and browser capabilities in requests set up as the host does (HostRequest), over the SQL Server and compiler stand-ins. */
public class RequestContextTest
{
	/**
	 * One host for the whole class, named after the multi-tenant app seeded below.
	 */
	static final HostRequest host = new HostRequest("CtxApp");
	static CompilerServiceStandIn compiler;
	/**
	 * Ids returned by the seeding inserts; mode is the CtxMode definition id that
	 * auditBillingAndSitePropertyChange reads back from the database.
	 */
	static int app, tenant, user, mode, lib;

	@BeforeClass
	public static void seed() throws Exception
	{
		// The reference row below repeats the library key and both version ids used in these two
		// inserts, so changing a version here means changing it there too.
		lib = num("INSERT INTO ossys_Espace (Name, SS_Key, Version_Id, Is_Multitenant) VALUES (?, ?, ?, ?)", "CtxLib", "ctx-lib", 48102, false);
		app = num("INSERT INTO ossys_Espace (Name, SS_Key, Version_Id, Is_Multitenant) VALUES (?, ?, ?, ?)", "CtxApp", "ctx-app", 48101, true);
		sql("INSERT INTO ossys_Espace_Reference VALUES (?, ?, ?, ?)", "ctx-lib", 48101, 48102, "Action");
		tenant = num("INSERT INTO ossys_Tenant (Name, Espace_Id, Is_Active) VALUES (?, ?, ?)", "CtxTenant", app, true);
		user = num("INSERT INTO ossys_User (Tenant_Id, Username) VALUES (?, ?)", tenant, "CtxUser");
		// CtxGranted is granted to the user below, while CtxLater gets no grant row, so
		// permissions() can grant and revoke it at run time.
		int area = num("INSERT INTO ossys_Permission_Area (Espace_Id, SS_Key) VALUES (?, ?)", app, "CtxGranted");
		sql("INSERT INTO ossys_Permission_Area (Espace_Id, SS_Key) VALUES (?, ?)", app, "CtxLater");
		sql("INSERT INTO ossys_User_Permission VALUES (?, ?, ?)", user, tenant, area);
		// The library area is granted as well, but the checks expect it only when asked against
		// the library's id, not the app's.
		sql("INSERT INTO ossys_User_Permission VALUES (?, ?, ?)", user, tenant, num("INSERT INTO ossys_Permission_Area (Espace_Id, SS_Key) VALUES (?, ?)", lib, "CtxLibGranted"));
		// A null value inserts no tenant row, so CtxInt must fall back to its default of 7; the
		// other properties have tenant values that override their defaults.
		property(app, "CtxInt", "rtInteger", "7", null);
		property(app, "CtxDec", "rtDecimal", "0", "2.25");
		property(app, "CtxBool", "rtBoolean", "false", "true");
		property(app, "CtxText", "rtText", "", "hello");
		mode = property(app, "CtxMode", "rtText", "", "test");
		property(lib, "CtxLibText", "rtText", "", "from lib");
		// These shared rows may already exist, so each is inserted only when the count is zero,
		// which keeps the seed repeatable.
		if (num("SELECT COUNT(*) FROM ossys_Espace WHERE Name = ?", "ServiceCenter") == 0)
			sql("INSERT INTO ossys_Espace (Name, SS_Key, Version_Id) VALUES (?, ?, ?)", "ServiceCenter", "ServiceCenter", 1);
		if (num("SELECT COUNT(*) FROM ossys_Tenant WHERE Name = ?", "ServiceCenter") == 0)
			sql("INSERT INTO ossys_Tenant (Name, Espace_Id) SELECT ?, Id FROM ossys_Espace WHERE Name = ?", "ServiceCenter", "ServiceCenter");
		if (num("SELECT COUNT(*) FROM ossys_Activation WHERE Info = ?", "Server Mode") == 0)
			sql("INSERT INTO ossys_Activation (Info, Text) VALUES (?, ?)", "Server Mode", "Production");
		compiler = CompilerServiceStandIn.start();
	}

	/**
	 * Inserts a definition keyed name + "Key" for the given eSpace and, when value is non-null, a
	 * value for the class's tenant, returning the definition id; it must run after tenant is
	 * assigned in seed().
	 */
	static int property(int eSpace, String name, String type, String defaultValue, String value) throws Exception
	{
		int id = num("INSERT INTO ossys_Site_Property_Definition (SS_Key, Name, Espace_Id, Data_Type, Default_Value) VALUES (?, ?, ?, ?, ?)", name + "Key", name, eSpace, type, defaultValue);
		if (value != null)
			sql("INSERT INTO ossys_Site_Property (Site_Property_Definition_Id, Tenant_Id, Property_Value) VALUES (?, ?, ?)", id, tenant, value);
		return id;
	}

	@AfterClass
	public static void stop() throws Exception
	{
		compiler.stop();
		host.stop();
	}

	@Test
	public void requestContext() throws Exception
	{
		HttpSession session = newSession();
		HeContext ctx = host.begin(session, "CtxTenant");
		try
		{
			AppInfo appInfo = ctx.getAppInfo();
			assertEquals(app, appInfo.geteSpaceId());
			assertEquals("CtxApp", appInfo.geteSpaceName());
			assertEquals("CtxApp/CtxTenant", appInfo.getTenantPath());
			assertEquals(ServerModes.parse((String) sql("SELECT Text FROM ossys_Activation WHERE Info = ?", "Server Mode")), appInfo.getServerMode());
			// Setting the same parameter twice keeps the last value, and the lookup in upper case
			// still finds it, so names match without regard to case.
			AppInfo.setParameter("CtxParam", "one");
			AppInfo.setParameter("CtxParam", "two");
			assertEquals("two", AppInfo.getParameter("CTXPARAM"));
			// The default added here shows up in the current session; the value put after it
			// replaces it.
			SessionDefaults.addSessionDefault("CtxColour", "blue");
			assertEquals("blue", ctx.getSession().get("CtxColour"));
			ctx.getSession().put("CtxColour", "red");
		}
		finally
		{
			HostRequest.end();
		}
		// Same HttpSession, new request: the value put before end() must survive instead of the
		// default coming back.
		assertEquals("red", host.begin(session, "CtxTenant").getSession().get("CtxColour"));
		HostRequest.end();
	}

	@Test
	public void unknownTenantIsReported() throws Exception
	{
		host.begin(newSession(), "NoSuchTenant");
		try
		{
			// begin() accepts the unknown tenant; the failure is expected only when the tenant is
			// fetched.
			AppInfo.getAppInfo().getTenant();
			fail("found a tenant that is not there");
		}
		catch (Exception e)
		{
			assertTrue(e.getMessage(), e.getMessage().startsWith("Could not fetch Tenant Info from DB for tenant named 'NoSuchTenant'"));
		}
		finally
		{
			HostRequest.end();
		}
	}

	@Test
	public void serverModeWithoutTenantIsTheDefault() throws Exception
	{
		host.begin(newSession(), null);
		// Saved so the finally can put back the request's own AppInfo after a separate one is
		// built.
		AppInfo shared = AppInfo.getAppInfo();
		try
		{
			AppInfo appInfo = new AppInfo("CtxApp", 0);
			// Counting busy pooled transactions before and after shows that finding the server
			// mode without a tenant returns 0 and leaves no pooled transaction busy.
			int busy = DBTransactionManager.getCurrent().getPooledBusyTransactionCount();
			assertEquals(0, appInfo.getServerMode());
			assertEquals(busy, DBTransactionManager.getCurrent().getPooledBusyTransactionCount());
		}
		finally
		{
			AppInfo.setAppInfo(null, shared);
			HostRequest.end();
		}
	}

	@Test
	public void permissions() throws Exception
	{
		HeContext ctx = login();
		// A directly granted area, a library area checked against the app's id, and an area not
		// yet granted.
		assertTrue(GenericExtendedActions.check(ctx, "CtxGranted", 0, app));
		assertFalse(GenericExtendedActions.check(ctx, "CtxLibGranted", 0, app));
		assertFalse(GenericExtendedActions.check(ctx, "CtxLater", 0, app));
		// destroyOnLogout true: for this session only
		GenericExtendedActions.grant(ctx, "CtxLater", true, 0, app);
		assertTrue(GenericExtendedActions.check(ctx, "CtxLater", 0, app));
		HostRequest.end();
		// A fresh session no longer sees the session-only grant; the grant with false that follows
		// is expected to last into later sessions.
		ctx = login();
		assertTrue(GenericExtendedActions.check(ctx, "CtxLibGranted", 0, lib));
		assertFalse(GenericExtendedActions.check(ctx, "CtxLater", 0, app));
		GenericExtendedActions.grant(ctx, "CtxLater", false, 0, app);
		HostRequest.end();
		ctx = login();
		assertTrue(GenericExtendedActions.check(ctx, "CtxLater", 0, app));
		// Revoking with true hides the area only in this session; the next login still sees it
		// until the revoke with false removes it for good.
		GenericExtendedActions.revoke(ctx, "CtxLater", true, 0, app);
		assertFalse(GenericExtendedActions.check(ctx, "CtxLater", 0, app));
		HostRequest.end();
		ctx = login();
		assertTrue(GenericExtendedActions.check(ctx, "CtxLater", 0, app));
		GenericExtendedActions.revoke(ctx, "CtxLater", false, 0, app);
		HostRequest.end();
		assertFalse(GenericExtendedActions.check(login(), "CtxLater", 0, app));
		HostRequest.end();
	}

	/**
	 * Opens a request for the seeded tenant in a new session and marks the seeded user as logged
	 * in through the UserID session key; the caller must end the request.
	 */
	private static HeContext login() throws Exception
	{
		HeContext ctx = host.begin(newSession(), "CtxTenant");
		ctx.getSession().put("UserID", new Integer(user));
		return ctx;
	}

	@Test(timeout = 20000)
	public void auditBillingAndSitePropertyChange() throws Exception
	{
		HeContext ctx = login();
		Logger.stopLogger(); // a queue another test left set up would take the record
		// The audit record is read back from this queue, then removed, and the logger is stopped
		// again so later tests do not receive it.
		Logger.setupQueue("queue/CtxAudit", false);
		GenericExtendedActions.audit(ctx, "CtxAudited", "CtxParameters");
		ObjectMessage audit = (ObjectMessage) Logger.peekLog();
		Logger.removeLog(audit.getJMSMessageID());
		Logger.stopLogger();
		assertEquals("CtxAudited", ((GeneralLog) audit.getObject()).Message);
		assertEquals(GeneralLogType.toString(3), ((GeneralLog) audit.getObject()).MessageType);
		// The billing row and the changed CtxMode value are read from the database only after
		// end(); the amount is compared with compareTo so a different stored scale still matches
		// 2.5.
		GenericExtendedActions.billing(ctx, "CtxCharge", "instance", "details", "origin", new BigDecimal("2.50"), "EUR", "a1", "a2", "a3", "a4", "a5", "a6", "a7", "a8");
		// Site property keys are the eSpace name and the property name joined by a dot.
		ctx.getAppInfo().getTenant().getSiteProperties().put("CtxApp.CtxMode", "live");
		HostRequest.end();
		assertEquals(0, new BigDecimal("2.5").compareTo((BigDecimal) sql("SELECT Amount FROM ossys_Billing WHERE Node_Key = ? AND User_Id = ? AND Tenant_Id = ? AND Espace_Id = ?", "CtxCharge", user, tenant, app)));
		assertEquals("live", sql("SELECT Property_Value FROM ossys_Site_Property WHERE Site_Property_Definition_Id = ? AND Tenant_Id = ?", mode, tenant));
	}

	@Test
	public void tenantAdministration() throws Exception
	{
		HeContext ctx = host.begin(newSession(), "CtxTenant");
		try
		{
			// createTenant returns the new tenant's id; deploying id + 1, which the test takes to
			// be unused, must fail with the message checked below.
			int id = GenericExtendedActions.createTenant(ctx, "CtxNewTenant", "new");
			GenericExtendedActions.tenantDeploy(ctx, id);
			try
			{
				GenericExtendedActions.tenantDeploy(ctx, id + 1);
				fail();
			}
			catch (Exception e)
			{
				assertEquals("Tenant " + (id + 1) + " does not exist: Only created tenants can be deployed", e.getMessage());
			}
			// The cache control file is named after the seeded tenant's id; deleting it first
			// shows that tenantRedeploy writes it again.
			File control = new File(AppInfo.getCacheControlPath(), "cacheFile_t" + tenant + ".osc");
			control.delete();
			GenericExtendedActions.tenantRedeploy(ctx, 0);
			assertTrue(control.exists());
			// An empty compiler service URI must make createTenant fail; the finally clears the
			// property so it does not carry over to later tests.
			System.setProperty("CompilerService.Uri", "");
			try
			{
				GenericExtendedActions.createTenant(ctx, "CtxOtherTenant", "other");
				fail();
			}
			catch (Exception e)
			{
				assertEquals("Invalid or missing CompilerService.Uri in machine.conf", e.getMessage());
			}
		}
		finally
		{
			System.clearProperty("CompilerService.Uri");
			HostRequest.end();
		}
	}

	@Test
	public void siteProperties() throws Exception
	{
		SitePropertiesInfo properties = host.begin(newSession(), "CtxTenant").getAppInfo().getTenant().getSiteProperties();
		// Values come back typed by Data_Type, the lowercase key for the decimal still matches,
		// and the library's property is reached through the library name.
		assertEquals(new Integer(7), properties.get("CtxApp.CtxInt"));
		assertEquals(0, new BigDecimal("2.25").compareTo((BigDecimal) properties.get("ctxapp.ctxdec")));
		assertEquals(Boolean.TRUE, properties.get("CtxApp.CtxBool"));
		assertEquals("hello", properties.get("CtxApp.CtxText"));
		assertEquals("from lib", properties.get("CtxLib.CtxLibText"));
		HostRequest.end();
		// Changes the stored decimal behind the value the host already read, so only a reload can
		// show 3.5.
		sql("UPDATE ossys_Site_Property SET Property_Value = ? WHERE Property_Value = ? AND Tenant_Id = ?", "3.5", "2.25", tenant);
		File control = new File(AppInfo.getCacheControlPath(), "cacheFile_t" + tenant + ".osc");
		control.getParentFile().mkdirs();
		// If the file already existed, its modification time is moved forward 2000 ms so the
		// change is seen as new.
		if (!control.createNewFile())
			control.setLastModified(control.lastModified() + 2000);
		Object value = null;
		// Polls every 250 ms for up to 15 s, opening and ending a fresh request each time, and
		// returns as soon as 3.5 is seen.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(250))
		{
			value = host.begin(newSession(), "CtxTenant").getAppInfo().getTenant().getSiteProperties().get("CtxApp.CtxDec");
			HostRequest.end();
			if (new BigDecimal("3.5").compareTo((BigDecimal) value) == 0)
				return;
		}
		fail("not reloaded: " + value);
	}

	@Test
	public void perTenantCache() throws Exception
	{
		HeContext ctx = host.begin(newSession(), "CtxTenant");
		try
		{
			int id = ctx.getAppInfo().getTenant().getId();
			Cache cache = ctx.getContext().getCache();
			// The entry expires 300 ms from now and is keyed by tenant id, so id + 1 finds
			// nothing, and after the 400 ms sleep the entry is gone.
			cache.put(id, "CtxCached", "kept", DateTime.getNow().addMilliseconds(300));
			assertEquals("kept", cache.get(id, "CtxCached"));
			assertNull(cache.get(id + 1, "CtxCached"));
			Thread.sleep(400);
			assertNull(cache.get(id, "CtxCached"));
		}
		finally
		{
			HostRequest.end();
		}
	}

	@Test
	public void browserAndWebReference() throws Exception
	{
		// The User-Agent header given to begin decides getBrowserType; each of the two agent
		// strings is expected to give the type asserted after it.
		host.begin(newSession(), "CtxTenant", "User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; .NET CLR 1.1.4322)");
		assertEquals("IE6", BuiltInFunction.getBrowserType());
		HostRequest.end();
		HeContext ctx = host.begin(newSession(), "CtxTenant", "User-Agent", "Mozilla/5.0 (X11; Linux x86_64; rv:115.0) Gecko/20100101 Firefox/115.0");
		try
		{
			assertEquals("Netscape7", BuiltInFunction.getBrowserType());
			Map overrides = new HashMap();
			overrides.put("CtxService", new WSEnhancementsElement("CtxService", "http://127.0.0.1:18089/override"));
			// Overrides are read from this request attribute, keyed by service name; a service
			// without an entry gets the default URL passed in.
			ctx.getContext().getRequest().setAttribute("WSEnhancementsHashtable", overrides);
			assertEquals("http://127.0.0.1:18089/override", WSEnhancementsElement.getWSUrl(ctx, "CtxService", "http://127.0.0.1:18089/default"));
			assertEquals("http://127.0.0.1:18089/default", WSEnhancementsElement.getWSUrl(ctx, "CtxOther", "http://127.0.0.1:18089/default"));
		}
		finally
		{
			HostRequest.end();
		}
	}
}
