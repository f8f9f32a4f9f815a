/*
 * Exercises the DBRuntimePlatform catalogue queries: area lookup and creation, permission counting
 * by area key, and cyclic job next-run and schedule reads. Each test gets a private transaction in
 * begin() and does all its seeding and calls on it. Then end() rolls it back, so rows from one
 * test never reach another test or the database. The run helper executes raw SQL with @p
 * parameters on that same transaction.
 */
package ixtazo.hubedition.runtimeplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ixtazo.hubedition.runtimeplatform.db.DbCommand;
import ixtazo.hubedition.runtimeplatform.db.DbTransaction;
import ixtazo.hubedition.util.DateTime;

/**
 * The platform catalogue statements on the SQL Server stand-in. Each test seeds its rows on a
 * private transaction and rolls it back.
 */
public class DBRuntimePlatformTest
{
	/**
	 * Set anew before each test. Every helper and platform call here must use it so that the
	 * rollback removes what they wrote.
	 */
	private DbTransaction t;

	@Before
	public void begin() throws Exception
	{
		t = DBTransactionManager.getCurrent().getPrivateTransaction();
	}

	@After
	public void end() throws Exception
	{
		DBTransactionManager.getCurrent().rollbackTransaction(t);
	}

	private Object run(String sql, Object[] values) throws Exception
	{
		DbCommand cmd = DBHelper.createCommand(t, sql);
		for (int i = 0; i < values.length; i++)
			DBHelper.addParameter(cmd, "@p" + i, values[i]);
		return sql.startsWith("SELECT") ? DBHelper.executeScalar(cmd) : new Integer(DBHelper.executeNonQuery(cmd));
	}

	/**
	 * Inserts an eSpace whose name also serves as its SS_Key, then reads its id back through the
	 * platform lookup, so getEspaceId is exercised too.
	 */
	private int espace(String name) throws Exception
	{
		run("INSERT INTO ossys_Espace (Name, SS_Key, Version_Id, Is_Multitenant) VALUES (@p0, @p0, 1, 0)", new Object[] { name });
		return DBRuntimePlatform.getEspaceId(t, name);
	}

	@Test
	public void getOrCreateAreaCreatesOnceForThePublicAndEachUser() throws Exception
	{
		int espaceId = espace("DbAreaEspace");
		// Ids 0 and 7 must give different areas, and repeating either call must return the
		// existing id rather than create another row.
		int publicArea = DBRuntimePlatform.getOrCreateArea(t, espaceId, 0);
		int userArea = DBRuntimePlatform.getOrCreateArea(t, espaceId, 7);
		assertTrue(publicArea != userArea);
		assertEquals(publicArea, DBRuntimePlatform.getOrCreateArea(t, espaceId, 0));
		assertEquals(userArea, DBRuntimePlatform.getOrCreateArea(t, espaceId, 7));
		assertEquals(userArea, DBRuntimePlatform.getAreaId(t, espaceId, 7));
	}

	@Test
	public void userPermissionsAreCountedByAreaKey() throws Exception
	{
		int espaceId = espace("DbPermEspace");
		run("INSERT INTO ossys_Permission_Area (Espace_Id, SS_Key) VALUES (@p0, @p1)", new Object[] { new Integer(espaceId), "DbPermKey" });
		// The id comes back as an Object whose type depends on the driver, hence the toString and
		// parse.
		int areaId = Integer.parseInt(DBRuntimePlatform.getPermissionsAreaId(t, espaceId, "DbPermKey").toString());
		DBRuntimePlatform.createUserPermission(t, 41, 42, areaId);
		// The count is keyed by area SS_Key: the same pair of ids under an unknown key counts
		// zero.
		assertEquals("1", DBRuntimePlatform.getNumUserPermissions(t, 41, 42, espaceId, "DbPermKey").toString());
		assertEquals("0", DBRuntimePlatform.getNumUserPermissions(t, 41, 42, espaceId, "DbOtherKey").toString());
	}

	@Test
	public void cyclicJobNextRunAndDatabaseClockReadBackAsDateTime() throws Exception
	{
		int espaceId = espace("DbTimerEspace");
		run("INSERT INTO ossys_Meta_Cyclic_Job (Espace_Id, SS_Key) VALUES (@p0, @p1)", new Object[] { new Integer(espaceId), "DbTimerKey" });
		Object metaId = run("SELECT Id FROM ossys_Meta_Cyclic_Job WHERE SS_Key = @p0", new Object[] { "DbTimerKey" });
		run("INSERT INTO ossys_Cyclic_Job (Meta_Cyclic_Job_Id, Tenant_Id, Schedule) VALUES (@p0, 5, '[Daily]')", new Object[] { metaId });
		// The round trip compares ticks, so the next-run time must be stored and read back with no
		// loss at seconds precision.
		DateTime next = new DateTime(2030, 1, 2, 3, 4, 5);
		DBRuntimePlatform.setTimerNextRun(t, espaceId, 5, "DbTimerKey", next);
		assertEquals(next.getTicks(), DBRuntimePlatform.getTimerNextRun(t, espaceId, 5, "DbTimerKey").getTicks());

		DBRuntimePlatform_GetTimerScheduleNextRunAndDbDateOutParams out = new DBRuntimePlatform_GetTimerScheduleNextRunAndDbDateOutParams();
		DBRuntimePlatform.getTimerScheduleNextRunAndDbDate(t, DBRuntimePlatform.getCyclicJobId(t, espaceId, 5, "DbTimerKey"), out);
		assertEquals("[Daily]", out.schedule);
		assertEquals(next.getTicks(), out.nextRun.getTicks());
		long now = System.currentTimeMillis();
		// The database clock only has to lie within one minute of the local clock, which allows
		// for clock skew and test latency.
		assertTrue(Math.abs(out.dbDate.getCalendar().getTimeInMillis() - now) < 60000);
		assertTrue(Math.abs(DBRuntimePlatform.getDbDatetime(t).getCalendar().getTimeInMillis() - now) < 60000);
	}
}
