/*
 * Runs application SQL through DBHelper on transactions from DBTransactionManager, as generated
 * code does, against the database the test configuration names. One table, DbTest_Order, is
 * created once and shared. Tests seed it on private transactions that they commit or roll back,
 * and they read it through pooled transactions that must be released. Other tests check that
 * release closes readers still open and lowers the busy count, and that RecordList reads its rows
 * and gives back its transaction. Further tests cover a failed commit still closing its
 * connection, exact long binding, the Oracle user parse, the connection string format and the
 * error for an unbound parameter.
 */
package ixtazo.hubedition.runtimeplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import oracle.jdbc.pool.OracleDataSource;

import ixtazo.hubedition.runtimeplatform.db.DbCommand;
import ixtazo.hubedition.runtimeplatform.db.DbParameter;
import ixtazo.hubedition.runtimeplatform.db.DbTransaction;
import ixtazo.hubedition.runtimeplatform.db.OJDBCPool;
import ixtazo.hubedition.runtimeplatform.db.OSResultSet;
import ixtazo.hubedition.runtimeplatform.db.RecordList;
import ixtazo.hubedition.util.DateTime;

/**
 * Application SQL through DBTransactionManager and DBHelper, as generated code runs it, on the
 * SQL Server stand-in that the test machine.conf names.
 */
public class DBTransactionManagerTest
{
	/**
	 * A leap day with a non-zero time of day, so the round trip shows that both the date and the
	 * time survive.
	 */
	private static final DateTime PLACED = new DateTime(2024, 2, 29, 13, 45, 10);

	@BeforeClass
	public static void createTable() throws Exception
	{
		DbTransaction t = DBTransactionManager.getCurrent().getPrivateTransaction();
		// IDENTITY and NVARCHAR are SQL Server syntax. The table is committed at once so that
		// every later private or pooled transaction sees it.
		DBHelper.executeNonQuery(DBHelper.createCommand(t, "CREATE TABLE DbTest_Order (Id INT IDENTITY(1,1) PRIMARY KEY, Name NVARCHAR(50), Placed DATETIME)"));
		DBTransactionManager.getCurrent().commitTransaction(t);
	}

	private static void insert(DbTransaction t, String name) throws Exception
	{
		// Parameters are bound by their @ names, and the insert must report exactly one affected
		// row.
		DbCommand cmd = DBHelper.createCommand(t, "INSERT INTO DbTest_Order (Name, Placed) VALUES (@name, @placed)");
		DBHelper.addParameter(cmd, "@name", Types.VARCHAR, name);
		DBHelper.addParameter(cmd, "@placed", Types.TIME, PLACED);
		assertEquals(1, DBHelper.executeNonQuery(cmd));
	}

	private static int count(String name) throws Exception
	{
		// Reads on a pooled transaction rather than the writer's private one, so the count shows
		// only committed rows. Releasing it in finally returns it to the pool.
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
		// Closing the reader's statement first leaves the private transaction with no open reader
		// when commitTransaction runs.
		rs.getStatement().close();
		tm.commitTransaction(t);
		assertEquals(1, count("DbKept"));

		t = tm.getPrivateTransaction();
		insert(t, "DbDropped");
		// The rollback must discard the insert, so the committed read that follows finds zero
		// rows.
		tm.rollbackTransaction(t);
		assertEquals(0, count("DbDropped"));
	}

	@Test
	public void releaseClosesOpenReadersAndSkipsClosedOnes() throws Exception
	{
		DBTransactionManager tm = DBTransactionManager.getCurrent();
		DbTransaction t = tm.getTransaction();
		// Taken after getTransaction, so the release is expected to lower the busy count by
		// exactly one.
		int busy = tm.getPooledBusyTransactionCount();
		OSResultSet read = DBHelper.executeReader(DBHelper.createCommand(t, "SELECT Name FROM DbTest_Order"));
		// This reader is drained and its statement closed, so the release must pass over it
		// without failing.
		while (read.next())
			;
		read.getStatement().close();
		// Left open so that releaseTransaction has a live reader to close.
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
		// Taken while t is busy. The RecordList, not the test, must give t back once its rows are
		// read.
		int busy = tm.getPooledBusyTransactionCount();
		final List names = new ArrayList();
		// Only read() does work: it collects the first column of the current row from _reader. The
		// other overrides are empty because this test never saves, copies or resets.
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
		VarValue byIndex = new VarValue(null, 0);
		// Evaluating the index path [0] on this list must leave the VarValue marked as not found.
		list.evaluateFields(byIndex, null, null, "[0]");
		assertFalse(byIndex.isFound());
		// By the time moveNext reports no more rows, the list must have released its transaction,
		// which the busy count then shows.
		while (list.moveNext())
			list.read();
		// ORDER BY Name gives DbListA before DbListB, even though DbListB was inserted first.
		assertEquals(Arrays.asList(new String[] { "DbListA", "DbListB" }), names);
		assertEquals(busy - 1, tm.getPooledBusyTransactionCount());
	}

	@Test
	public void inMemoryRecordListReadsEachRowItMovesOnto() throws Exception
	{
		final List rows = new ArrayList(Arrays.asList(new String[] { "a", "b", "c" }));
		RecordList list = new RecordList((DbTransaction) null)
		{
			String current;
			{ _data = rows; }
			// Takes the row at _currentRowNumber, so getCurrent only changes when read() runs for
			// the row moved onto.
			public void read() { current = (String) _data.get(_currentRowNumber); }
			public Object getCurrent() { return current; }
			public RecordList duplicate() { return null; }
			// Writes the current row back in place. The final assertion on rows checks that
			// iterating leaves the data unchanged.
			public void internalRecursiveSave() { if (current != null) _data.set(_currentRowNumber, current); }
			public void recursiveReset() { }
		};
		List seen = new ArrayList();
		for (list.startIteration(); !list.isEof(); list.advance())
			seen.add(list.getCurrent());
		list.endIteration();
		assertEquals(Arrays.asList(new String[] { "a", "b", "c" }), seen);
		assertEquals(Arrays.asList(new String[] { "a", "b", "c" }), rows);
	}

	@Test
	public void longParameterBindsExactly() throws Exception
	{
		DbTransaction t = DBTransactionManager.getCurrent().getTransaction();
		try
		{
			DbCommand cmd = DBHelper.createCommand(t, "SELECT CAST(@big AS BIGINT)");
			DbParameter big = cmd.createParameter();
			big.setName("@big");
			// 9007199254740993 is 2^53 + 1, the first long that a double cannot hold. An exact
			// result shows the value was bound as a long and not through a floating-point type.
			big.setValue(9007199254740993L);
			cmd.addParameter(big);
			assertEquals(9007199254740993L, ((Number) DBHelper.executeScalar(cmd)).longValue());
		}
		finally
		{
			DBTransactionManager.getCurrent().releaseTransaction(t);
		}
	}

	@Test
	public void failedCommitStillClosesTheConnection() throws Exception
	{
		// A one-element array, so the anonymous handler can record that close was called.
		final boolean[] closed = new boolean[1];
		// A Connection double: commit throws, close is recorded, and every call returns null.
		final Connection lost = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Connection.class }, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method m, Object[] args) throws SQLException
			{
				if (m.getName().equals("commit"))
					throw new SQLException("link lost");
				closed[0] |= m.getName().equals("close");
				return null;
			}
		});
		// A Driver double that hands out the failing connection only for its own URL and returns
		// null for any other, so other registered drivers keep serving their URLs.
		Driver driver = (Driver) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Driver.class }, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method m, Object[] args)
			{
				return m.getName().equals("connect") && "jdbc:dbtest:lost".equals(args[0]) ? lost : null;
			}
		});
		DriverManager.registerDriver(driver);
		// The configured string is saved here and restored in finally, so later tests reach the
		// real database again.
		String connectionString = DBTransactionManager.getConnectionString();
		DBTransactionManager.setConnectionString("jdbc:dbtest:lost");
		try
		{
			DbTransaction t = DBTransactionManager.getCurrent().getPrivateTransaction();
			try
			{
				// The commit's SQLException must reach the caller unchanged, message included.
				DBTransactionManager.getCurrent().commitTransaction(t);
				fail("committed");
			}
			catch (SQLException e)
			{
				assertEquals("link lost", e.getMessage());
			}
			// The connection must be closed even though the commit failed.
			assertTrue(closed[0]);
		}
		finally
		{
			DBTransactionManager.setConnectionString(connectionString);
			DriverManager.deregisterDriver(driver);
		}
	}

	@Test
	public void oracleUrlGivesItsUser() throws Exception
	{
		// The inner class is private and is reached by reflection. Its constructor takes the outer
		// OJDBCPool instance.
		Class aux = Class.forName("ixtazo.hubedition.runtimeplatform.db.OJDBCPool$OJDBCPoolAux");
		Constructor create = aux.getDeclaredConstructor(OJDBCPool.class);
		create.setAccessible(true);
		Object pool = create.newInstance(new OJDBCPool());
		Field ods = aux.getDeclaredField("ods");
		ods.setAccessible(true);
		Method config = aux.getDeclaredMethod("configDSConnection", String.class);
		config.setAccessible(true);
		// Three thin URL forms: a SID after a colon, a service name after a slash, and the //
		// form. Each carries user/password before the @.
		String[] urls = { "jdbc:oracle:thin:app/secret@dbhost:1521:orcl", "jdbc:oracle:thin:app/secret@dbhost:1521/orcl", "jdbc:oracle:thin:app/secret@//dbhost:1521/orcl" };
		for (int i = 0; i < urls.length; i++)
		{
			// A fresh data source for each URL, so a user set from one form cannot satisfy the
			// next.
			ods.set(pool, new OracleDataSource());
			config.invoke(pool, urls[i]);
			assertEquals(urls[i], "app", ((OracleDataSource) ods.get(pool)).getUser());
		}
	}

	@Test
	public void connectionStringForTheConfiguredKind() throws Exception
	{
		// For the configured SQL Server kind, the string lists user id, password, data source and
		// initial catalog, each ending in a semicolon.
		assertEquals("user id=app; password=secret; data source=dbhost:1433; initial catalog=Shop;", DBHelper.createConnectionString("dbhost:1433", "Shop", "app", "secret"));
	}

	@Test
	public void unknownParameterIsReported() throws Exception
	{
		DbTransaction t = DBTransactionManager.getCurrent().getTransaction();
		try
		{
			// @id appears in the SQL but is never bound, so execution must fail with a message
			// naming it.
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
