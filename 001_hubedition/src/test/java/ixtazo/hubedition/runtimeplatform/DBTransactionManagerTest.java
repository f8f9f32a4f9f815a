package ixtazo.hubedition.runtimeplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import ixtazo.hubedition.runtimeplatform.db.DbCommand;
import ixtazo.hubedition.runtimeplatform.db.DbTransaction;
import ixtazo.hubedition.runtimeplatform.db.OSResultSet;
import ixtazo.hubedition.runtimeplatform.db.RecordList;
import ixtazo.hubedition.util.DateTime;

/**
 * J1: application SQL through DBTransactionManager and DBHelper, as generated code runs it, on the
 * SQL Server stand-in that the test machine.conf names.
 */
public class DBTransactionManagerTest
{
	private static final DateTime PLACED = new DateTime(2024, 2, 29, 13, 45, 10);

	@BeforeClass
	public static void createTable() throws Exception
	{
		DbTransaction t = DBTransactionManager.getCurrent().getPrivateTransaction();
		DBHelper.executeNonQuery(DBHelper.createCommand(t, "CREATE TABLE DbTest_Order (Id INT IDENTITY(1,1) PRIMARY KEY, Name NVARCHAR(50), Placed DATETIME)"));
		DBTransactionManager.getCurrent().commitTransaction(t);
	}

	private static void insert(DbTransaction t, String name) throws Exception
	{
		DbCommand cmd = DBHelper.createCommand(t, "INSERT INTO DbTest_Order (Name, Placed) VALUES (@name, @placed)");
		DBHelper.addParameter(cmd, "@name", Types.VARCHAR, name);
		DBHelper.addParameter(cmd, "@placed", Types.TIME, PLACED);
		assertEquals(1, DBHelper.executeNonQuery(cmd));
	}

	private static int count(String name) throws Exception
	{
		DbTransaction t = DBTransactionManager.getCurrent().getTransaction();
		try
		{
			DbCommand cmd = DBHelper.createCommand(t, "SELECT COUNT(*) FROM DbTest_Order WHERE Name = @name");
			DBHelper.addParameter(cmd, "@name", name);
			return ((Number) DBHelper.executeScalar(cmd)).intValue();
		}
		finally
		{
			DBTransactionManager.getCurrent().releaseTransaction(t);
		}
	}

	@Test
	public void privateTransactionCommitsAfterItsReaderIsClosedAndRollsBack() throws Exception
	{
		DBTransactionManager tm = DBTransactionManager.getCurrent();
		DbTransaction t = tm.getPrivateTransaction();
		insert(t, "DbKept");
		DbCommand cmd = DBHelper.createCommand(t, "SELECT Placed FROM DbTest_Order WHERE Name = @name");
		DBHelper.addParameter(cmd, "@name", "DbKept");
		OSResultSet rs = DBHelper.executeReader(cmd);
		assertTrue(rs.next());
		assertEquals(PLACED.getTicks(), rs.getDate("Placed").getTicks());
		rs.getStatement().close();
		tm.commitTransaction(t);
		assertEquals(1, count("DbKept"));

		t = tm.getPrivateTransaction();
		insert(t, "DbDropped");
		tm.rollbackTransaction(t);
		assertEquals(0, count("DbDropped"));
	}

	@Test
	public void releaseClosesOpenReadersAndSkipsClosedOnes() throws Exception
	{
		DBTransactionManager tm = DBTransactionManager.getCurrent();
		DbTransaction t = tm.getTransaction();
		int busy = tm.getPooledBusyTransactionCount();
		OSResultSet read = DBHelper.executeReader(DBHelper.createCommand(t, "SELECT Name FROM DbTest_Order"));
		while (read.next())
			;
		read.getStatement().close();
		OSResultSet open = DBHelper.executeReader(DBHelper.createCommand(t, "SELECT Name FROM DbTest_Order"));
		tm.releaseTransaction(t);
		assertTrue(open.getResultSet().isClosed());
		assertEquals(busy - 1, tm.getPooledBusyTransactionCount());
	}

	@Test
	public void recordListReadsAReaderAndReleasesItsTransaction() throws Exception
	{
		DBTransactionManager tm = DBTransactionManager.getCurrent();
		DbTransaction t = tm.getPrivateTransaction();
		insert(t, "DbListB");
		insert(t, "DbListA");
		tm.commitTransaction(t);

		t = tm.getTransaction();
		int busy = tm.getPooledBusyTransactionCount();
		final List names = new ArrayList();
		RecordList list = new RecordList(t)
		{
			public void read() throws Exception { names.add(_reader.getString(1)); }
			public Object getCurrent() { return null; }
			public RecordList duplicate() { return null; }
			public void internalRecursiveSave() { }
			public void recursiveReset() { }
		};
		DbCommand cmd = DBHelper.createCommand(t, "SELECT Name FROM DbTest_Order WHERE Name LIKE @prefix ORDER BY Name");
		DBHelper.addParameter(cmd, "@prefix", "DbList%");
		DBHelper.executeSimpleQuery(list, cmd, "DbTest list");
		while (list.moveNext())
			list.read();
		assertEquals(Arrays.asList(new String[] { "DbListA", "DbListB" }), names);
		assertEquals(busy - 1, tm.getPooledBusyTransactionCount());
	}

	@Test
	public void connectionStringForTheConfiguredKind() throws Exception
	{
		assertEquals("user id=app; password=secret; data source=dbhost:1433; initial catalog=Shop;", DBHelper.createConnectionString("dbhost:1433", "Shop", "app", "secret"));
	}

	@Test
	public void unknownParameterIsReported() throws Exception
	{
		DbTransaction t = DBTransactionManager.getCurrent().getTransaction();
		try
		{
			DbCommand cmd = DBHelper.createCommand(t, "SELECT Name FROM DbTest_Order WHERE Name = @name AND Id = @id");
			DBHelper.addParameter(cmd, "@name", "DbKept");
			DBHelper.executeScalar(cmd);
			fail("executed without @id");
		}
		catch (SQLException e)
		{
			assertEquals("Parameter @id has not been created", e.getMessage());
		}
		finally
		{
			DBTransactionManager.getCurrent().releaseTransaction(t);
		}
	}
}
