/*
 * Checks that the built-in request functions read what a host-style request carries: the
 * User-Agent header, the locale set through GenericExtendedActions, the database provider name,
 * the loading-screen flag and the personal area name on the request. The HostRequest begins the
 * request before these calls, and the finally block ends it, so the request context and pooled
 * transactions are cleared even when an assertion fails.
 */
package ixtazo.hubedition.runtimeplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The built-ins that read the current request, session and settings, in a request set up as the host does. */
public class BuiltInRequestInfoTest
{
	/**
	 * Shared by every test. The stop() call at class end halts the file monitor that the
	 * application Map may hold.
	 */
	static final HostRequest host = new HostRequest("CtxInfo");

	@BeforeClass
	public static void seed() throws Exception
	{
		// Seeded once, directly over JDBC, before any request begins, so the tenant name passed to
		// begin() has a stored row.
		HostRequest.sql("INSERT INTO ossys_Espace (Name, SS_Key, Version_Id, Is_Multitenant) VALUES (?, ?, ?, ?)", "CtxInfo", "ctx-info", 48103, false);
	}

	@AfterClass
	public static void stop()
	{
		host.stop();
	}

	@Test
	public void requestInfo() throws Exception
	{
		HeContext ctx = host.begin(HostRequest.newSession(), "CtxInfo", "User-Agent", "CtxAgent/1.0 (X11)");
		try
		{
			assertEquals("CtxAgent/1.0 (X11)", BuiltInFunction.getUserAgent());
			GenericExtendedActions.setCurrentLocale(ctx, "pt-PT");
			assertEquals("pt-PT", BuiltInFunction.getCurrentLocale());
			assertEquals("SqlServer", BuiltInFunction.getDatabaseProvider());
			assertFalse(BuiltInFunction.isLoadingScreen());
			ctx.getAppInfo().setIsLoadingScreen(true);
			assertTrue(BuiltInFunction.isLoadingScreen());
			String url = "http://127.0.0.1:18089/CtxInfo/Screen.jsf?a=1";
			// With the area attribute still empty from begin(), the URL comes back unchanged.
			assertEquals(url, BuiltInFunction.addPersonalAreaToURLPath(url));
			ctx.getContext().getRequest().setAttribute("osCurrentPTAName", "Mobile");
			assertEquals("http://127.0.0.1:18089/CtxInfo/Mobile/Screen.jsf?a=1", BuiltInFunction.addPersonalAreaToURLPath(url));
			// A bare application path gets the area appended, while a path that already contains
			// the area is left as is.
			assertEquals("/CtxInfo/Mobile", BuiltInFunction.addPersonalAreaToURLPath("/CtxInfo"));
			assertEquals("/CtxInfo/Mobile/Screen.jsf", BuiltInFunction.addPersonalAreaToURLPath("/CtxInfo/Mobile/Screen.jsf"));
		}
		finally
		{
			HostRequest.end();
		}
	}
}
