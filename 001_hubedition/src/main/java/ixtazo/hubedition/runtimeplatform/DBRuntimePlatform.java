/*
 * Static data-access helpers over the ossys_ system tables: each method builds one parameterised
 * SQL command through DBHelper on the caller's DbTransaction, binds @-named values, and runs it as
 * a scalar query, a non-query or a reader. Several int lookups (getAreaId, getEspaceId, getUserId,
 * getAssemblyId) turn a null scalar into 0, while the Object-returning lookups hand back the raw
 * scalar for the caller to test. The area methods work as a set: getOrCreateArea or getAreaId find
 * an area id, resetArea empties its assemblies and entry points, and createAssembly,
 * createAssemblyDependency and createEntryPoint insert new rows against that id. The cyclic-job
 * methods read and update scheduler rows, and the row-locking queries change their SQL text
 * according to DBTransactionManager.getDatabaseKind(). Methods that read an OSResultSet themselves
 * close its statement before they return or throw, while methods that return an OSResultSet leave
 * it open for the caller.
 */
package ixtazo.hubedition.runtimeplatform;

import java.math.BigDecimal;
import java.sql.SQLException;

import ixtazo.hubedition.runtimeplatform.db.DbCommand;
import ixtazo.hubedition.runtimeplatform.db.DbTransaction;
import ixtazo.hubedition.runtimeplatform.db.OSResultSet;
import ixtazo.hubedition.util.DateTime;
import ixtazo.hubedition.util.StringUtils;

/**
 * Holds no state: every method is static, and all database work runs on the DbTransaction passed
 * in, so commit, rollback and connection lifetime belong to the caller.
 */
public class DBRuntimePlatform
{
	/**
	 * Counts ossys_User rows with the given id, so the scalar is 0 or more and never null for an
	 * aggregate; the caller reads the count from the returned Object.
	 */
	public static Object getNumUsersWithId(DbTransaction dbtx, int userId) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand (dbtx, "SELECT COUNT(*) FROM ossys_User WHERE Id=@userId");
		DBHelper.addParameter (cmd, "@userId", java.sql.Types.INTEGER, new Integer(userId));

		return DBHelper.executeScalar (cmd);
	}

	/**
	 * Looks for a sequence in user_sequences by name, comparing both sides upper-cased so "MySeq"
	 * and "MYSEQ" match; the scalar is the stored sequence_name, or null when no such sequence
	 * exists.
	 */
	public static Object getSequenceOracle(DbTransaction dbtx, String seqname) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand (dbtx, "select sequence_name from user_sequences where upper(sequence_name) = upper(@seqname)");
		DBHelper.addParameter (cmd, "@seqname", java.sql.Types.VARCHAR, seqname);

		return DBHelper.executeScalar (cmd);
	}

	/**
	 * Counts a user's permissions for one permission area found by eSpace id and SS_Key. If no
	 * ossys_Permission_Area row matches, the subquery yields NULL, the equality is never true, and
	 * the count is 0.
	 */
	public static Object getNumUserPermissions(DbTransaction dbtx, int userId, int tenantId, int espaceId, String permAreaSsKey) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand (dbtx, "SELECT count(*) FROM ossys_User_Permission WHERE User_Id=@userId AND Tenant_Id=@tenantId AND Permission_Area_Id = ( SELECT Id from ossys_Permission_Area where Espace_Id=@espaceId AND SS_Key=@permAreaSSKey )");
		DBHelper.addParameter (cmd, "@userId", java.sql.Types.INTEGER, new Integer(userId));
		DBHelper.addParameter (cmd, "@tenantId", java.sql.Types.INTEGER,  new Integer(tenantId));
		DBHelper.addParameter (cmd, "@espaceId", java.sql.Types.INTEGER,  new Integer(espaceId));
		DBHelper.addParameter (cmd, "@permAreaSSKey", java.sql.Types.VARCHAR, permAreaSsKey);

		return DBHelper.executeScalar (cmd);
	}

	/**
	 * Same count as the overload above, but for callers that already hold the permission area id,
	 * for example from getPermissionsAreaId, so no subquery is needed.
	 */
	public static Object getNumUserPermissions(DbTransaction dbtx, int userId, int tenantId, int permAreaId) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand (dbtx, "SELECT COUNT(*) FROM ossys_User_Permission WHERE User_Id=@userId AND Tenant_Id=@tenantId AND Permission_Area_Id=@permAreaId");
		DBHelper.addParameter (cmd, "@userId", java.sql.Types.INTEGER, new Integer(userId));
		DBHelper.addParameter (cmd, "@tenantId", java.sql.Types.INTEGER,  new Integer(tenantId));
		DBHelper.addParameter (cmd, "@permAreaId", java.sql.Types.INTEGER,  new Integer(permAreaId));

		return DBHelper.executeScalar (cmd);
	}

	/**
	 * Returns the permission area Id for an eSpace and SS_Key, or a null scalar when none exists;
	 * pairs with createUserPermission and the id-based getNumUserPermissions overload.
	 */
	public static Object getPermissionsAreaId(DbTransaction dbtx, int espaceId, String permAreaSsKey) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand (dbtx, "SELECT Id from ossys_Permission_Area where Espace_Id=@espaceId AND SS_Key=@permAreaSSKey");
		DBHelper.addParameter (cmd, "@espaceId", java.sql.Types.INTEGER,  new Integer(espaceId));
		DBHelper.addParameter (cmd, "@permAreaSSKey", java.sql.Types.VARCHAR, permAreaSsKey);

		return DBHelper.executeScalar (cmd);
	}

	/**
	 * Inserts one permission row with no check for an existing one; callers that must not
	 * duplicate a grant can test first with getNumUserPermissions.
	 */
	public static void createUserPermission(DbTransaction dbtx, int userId, int tenantId, int permAreaId) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand (dbtx, "INSERT INTO ossys_User_Permission (User_Id, Tenant_Id, Permission_Area_Id) VALUES (@userId, @tenantId, @permAreaId)");
		DBHelper.addParameter (cmd, "@userId", java.sql.Types.INTEGER, new Integer(userId));
		DBHelper.addParameter (cmd, "@tenantId", java.sql.Types.INTEGER,  new Integer(tenantId));
		DBHelper.addParameter (cmd, "@permAreaId", java.sql.Types.INTEGER,  new Integer(permAreaId));

		DBHelper.executeNonQuery (cmd);
	}

	/**
	 * Clears an area's contents but keeps the ossys_Area row itself, so getOrCreateArea and
	 * getAreaId still find the same id afterwards. Both deletes run on the same transaction, so a
	 * rollback restores both tables together.
	 */
	public static void resetArea(DbTransaction dbtx, int areaId) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx, "DELETE FROM ossys_Assembly WHERE Area_Id = @areaId");

		DBHelper.addParameter(cmd,"@areaId", new Integer(areaId));
		DBHelper.executeNonQuery(cmd);

		// A new command is created for the second delete; the @areaId binding is added again
		// because it belongs to the first command.
		cmd = DBHelper.createCommand(dbtx, "DELETE FROM ossys_Area_Entry_Point WHERE Area_Id = @areaId");

		DBHelper.addParameter(cmd,"@areaId", new Integer(areaId));
		DBHelper.executeNonQuery(cmd);
	}

	/**
	 * Returns the id of the area for an eSpace and user, inserting the row first if it is missing.
	 * A userId of 0 stands for the public area, stored as a NULL User_Id.
	 */
	public static int getOrCreateArea(DbTransaction dbtx, int espaceId, int userId) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		//check if it exists or not
		DbCommand cmd = DBHelper.createCommand(dbtx, "SELECT Id FROM ossys_Area " +
			" WHERE Espace_Id=@espaceId AND User_Id " +
			((userId == 0) ? "IS NULL" : "=@userId"));

		// The SQL text and the bindings follow the same userId test. With userId 7 the query ends
		// "User_Id =@userId" and both values are bound; with userId 0 it ends "User_Id IS NULL"
		// and only @espaceId is bound, since SQL "= NULL" would never match a row.
		DBHelper.addParameter(cmd,"@espaceId", new Integer(espaceId));
		if (userId != 0)
		{
			DBHelper.addParameter(cmd,"@userId", new Integer(userId));
		}

		//this should return : null or an int
		Object retObj = DBHelper.executeScalar(cmd);

		if ( retObj != null)
		{
			// The scalar is turned into text and trimmed before parsing, so it is read the same
			// way whatever numeric object the driver returns; for example an Integer 42 gives "42"
			// and then 42.
			return Integer.parseInt(retObj.toString().trim());
		}

		//otherwise it does not exist and needs creation

		//insert the info
		cmd = DBHelper.createCommand(dbtx, "INSERT INTO ossys_Area (Espace_Id, User_Id) VALUES(@espaceId, @userId)");

		DBHelper.addParameter(cmd,"@espaceId", new Integer(espaceId));
		if (userId != 0)
		{
			DBHelper.addParameter(cmd,"@userId", new Integer(userId));
		}
		else
		{
			// Unlike the SELECT, the INSERT always names @userId, so for the public area the value
			// is bound as null to write a NULL User_Id.
			DBHelper.addParameter (cmd, "@userId", null);
		}

		DBHelper.executeNonQuery(cmd);

		//return the id
		if (DBTransactionManager.getDatabaseKind() == DBKind.SqlServer)
		{
			cmd = DBHelper.createCommand(dbtx, "SELECT @@IDENTITY");
		}
		else
		{
			// Every kind other than DBKind.SqlServer asks the oshe_globals package for the id from
			// dual instead.
			cmd = DBHelper.createCommand(dbtx, "select oshe_globals.getidentity from dual");
		}

		retObj = DBHelper.executeScalar(cmd);

		return Integer.parseInt(retObj.toString().trim());
	}

	/**
	 * Read-only form of getOrCreateArea: it builds the same userId-dependent WHERE clause but
	 * returns 0 rather than inserting when no area matches.
	 */
	public static int getAreaId(DbTransaction dbtx, int espaceId, int userId) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		// If no user id is provided we are looking for the public area,
		// therefore the user id will be null

		DbCommand cmd = DBHelper.createCommand(dbtx, "SELECT Id FROM ossys_Area WHERE Espace_Id = @espaceId AND " +
			" User_Id " + ((userId == 0) ? "IS NULL" : " = @userId"));

		DBHelper.addParameter(cmd,"@espaceId", new Integer(espaceId));

		if (userId != 0)
		{
			DBHelper.addParameter(cmd,"@userId", new Integer(userId));
		}

		//this should return : null or an int
		Object obj = DBHelper.executeScalar(cmd);

		if (obj == null)
		{
			return 0;
		}

		return Integer.parseInt(obj.toString().trim());
	}

	/**
	 * Adds one assembly row to an area. isDebug is bound as a BIT, which isPublicAreaInDebugMode
	 * later reads back from In_Debug; the string values are bound with no explicit SQL type.
	 */
	public static void createAssembly(DbTransaction dbtx, int areaId, int espaceId, String assmHash, String assmSigMain, boolean isDebug, String debuggerVersion) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx, "INSERT INTO ossys_Assembly (Area_Id, Espace_Id, Hash, Signature, In_Debug, Debugger_Version) VALUES(@areaId, @espaceId, @hash, @signature, @inDebug, @debuggerVersion)");

		DBHelper.addParameter(cmd,"@areaId", new Integer(areaId));
		DBHelper.addParameter(cmd,"@espaceId", new Integer(espaceId));
		DBHelper.addParameter(cmd,"@hash", assmHash);
		DBHelper.addParameter(cmd,"@signature", assmSigMain);
		DBHelper.addParameter(cmd,"@inDebug", java.sql.Types.BIT, new Boolean(isDebug));
		DBHelper.addParameter(cmd,"@debuggerVersion", debuggerVersion);

		DBHelper.executeNonQuery(cmd);
	}

	/**
	 * Reads the stored Signature of the assembly for an area and eSpace and returns it as text
	 * through toString on the scalar.
	 */
	public static String getAssemblySignature(DbTransaction dbtx, int areaId, int espaceId) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx, "SELECT Signature FROM ossys_Assembly " +
			"WHERE Area_Id = @areaId AND Espace_Id = @espaceId");

		DBHelper.addParameter(cmd,"@areaId", new Integer(areaId));
		DBHelper.addParameter(cmd,"@espaceId", new Integer(espaceId));

		Object obj = DBHelper.executeScalar(cmd);

		return obj.toString();
	}

	/**
	 * Records that an assembly uses a given signature of the eSpace espaceId; assemblyId is the
	 * ossys_Assembly id, which getAssemblyId can supply.
	 */
	public static void createAssemblyDependency(DbTransaction dbtx, int assemblyId, int espaceId, String assmSignToUseMain) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx, "INSERT INTO ossys_Assembly_Dependency (Assembly_Id, Espace_Id, Signature_In_Use) VALUES(@assemblyId, @espaceId, @signatureInUse)");

		DBHelper.addParameter(cmd,"@assemblyId", java.sql.Types.INTEGER, new Integer (assemblyId));
		DBHelper.addParameter(cmd,"@espaceId", java.sql.Types.INTEGER, new Integer (espaceId));
		DBHelper.addParameter(cmd,"@signatureInUse", assmSignToUseMain);

		DBHelper.executeNonQuery(cmd);
	}

	/**
	 * Lists, as an open reader, every Signature_In_Use that any assembly in the area holds for the
	 * producer eSpace. The caller owns the OSResultSet and its statement.
	 */
	public static OSResultSet getAssemblyUse(DbTransaction dbtx, int areaId, int producer) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx, "SELECT Signature_In_Use FROM ossys_Assembly  "+
																	" INNER JOIN ossys_Assembly_Dependency ON "+
																	" ossys_Assembly.Id = ossys_Assembly_Dependency.Assembly_Id"+
																	" WHERE ossys_Assembly.Area_Id = @areaId AND  " +
																	" ossys_Assembly_Dependency.Espace_Id = @producerEspaceId");

		DBHelper.addParameter(cmd,"@areaId", java.sql.Types.INTEGER, new Integer (areaId));
		DBHelper.addParameter(cmd,"@producerEspaceId", java.sql.Types.INTEGER, new Integer (producer));

		return DBHelper.executeReader(cmd);
	}

	/**
	 * Narrows the query above to the one assembly of the consumer eSpace in the area, so a single
	 * signature is expected and returned as a String.
	 */
	public static String getAssemblyUse(DbTransaction dbtx, int areaId, int producer, int consumer) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx, "SELECT Signature_In_Use FROM ossys_Assembly  "+
																	" INNER JOIN ossys_Assembly_Dependency ON "+
																	" ossys_Assembly.Id = ossys_Assembly_Dependency.Assembly_Id"+
																	" WHERE ossys_Assembly.Area_Id = @areaId AND  " +
																	" ossys_Assembly.Espace_Id = @consumerEspaceId AND  " +
																	" ossys_Assembly_Dependency.Espace_Id = @producerEspaceId");
		DBHelper.addParameter(cmd,"@areaId", java.sql.Types.INTEGER, new Integer (areaId));
		DBHelper.addParameter(cmd,"@producerEspaceId", java.sql.Types.INTEGER, new Integer (producer));
		DBHelper.addParameter(cmd,"@consumerEspaceId", java.sql.Types.INTEGER, new Integer (consumer));

		return DBHelper.executeScalar(cmd).toString();
	}

	/**
	 * Tells whether the public area (User_Id IS NULL) of the named eSpace has its own assembly
	 * flagged In_Debug. The eSpace name is compared upper-cased on both sides, so the match
	 * ignores case.
	 */
	public static boolean isPublicAreaInDebugMode(DbTransaction dbtx, String ssKey) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx, "SELECT In_Debug FROM ossys_Area  "+
																	" INNER JOIN ossys_Assembly ON ossys_Assembly.Area_Id = ossys_Area.Id  "+
																	" INNER JOIN ossys_Espace ON ossys_Espace.Id = ossys_Area.Espace_Id" +
																	" WHERE ossys_Area.User_Id is NULL  "+
																	" AND ossys_Assembly.Espace_Id = ossys_Espace.Id  "+
																	" AND upper(ossys_Espace.Name) = @espaceName");

		DBHelper.addParameter(cmd,"@espaceName", (ssKey.toUpperCase()));

		Object obj = DBHelper.executeScalar(cmd);

		// No matching assembly means the public area has nothing deployed in debug, so the answer
		// is false.
		if (obj == null)
		{
			return false;
		}

		// The scalar is cast directly to Boolean, so this relies on In_Debug coming back from the
		// BIT column as a Boolean.
		return (Boolean) obj;
	}

	/**
	 * Inserts one entry point for an area; isDefault is bound as a BIT. resetArea removes these
	 * rows again.
	 */
	public static void createEntryPoint(DbTransaction dbtx, int areaId, String name, boolean isDefault) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx, "INSERT INTO ossys_Area_Entry_Point (Area_Id, Name, Is_Default) VALUES(@areaId, @name, @isDefault)");

		DBHelper.addParameter(cmd,"@areaId", new Integer(areaId));
		DBHelper.addParameter(cmd,"@name", name);
		DBHelper.addParameter(cmd,"@isDefault", java.sql.Types.BIT, new Boolean(isDefault));

		DBHelper.executeNonQuery(cmd);
	}

	/**
	 * Same query and binding as getNumUsersWithId: the count of ossys_User rows with this id.
	 */
	public static Object getNumUsers(DbTransaction dbtx, int userId) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand (dbtx, "SELECT COUNT(*) FROM ossys_User WHERE Id=@userId");
		DBHelper.addParameter (cmd, "@userId", java.sql.Types.INTEGER, new Integer(userId));

		return DBHelper.executeScalar (cmd);
	}

	/**
	 * Deletes the user's permission rows for one tenant and one permission area found by eSpace id
	 * and SS_Key. As in the matching count, an unknown area makes the subquery NULL and nothing is
	 * deleted.
	 */
	public static void deleteUserPermission(DbTransaction dbtx, int userId, int tenantId, int espaceId, String permAreaSsKey) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand (dbtx, "DELETE FROM ossys_User_Permission WHERE User_Id=@userId AND Tenant_Id=@tenantId AND Permission_Area_Id=(SELECT Id from ossys_Permission_Area where Espace_Id=@espaceId AND SS_Key=@permAreaSSKey)");
		DBHelper.addParameter (cmd, "@userId", java.sql.Types.INTEGER, new Integer(userId));
		DBHelper.addParameter (cmd, "@tenantId", java.sql.Types.INTEGER,  new Integer(tenantId));
		DBHelper.addParameter (cmd, "@espaceId", java.sql.Types.INTEGER,  new Integer(espaceId));
		DBHelper.addParameter (cmd, "@permAreaSSKey", java.sql.Types.VARCHAR, permAreaSsKey);

		DBHelper.executeNonQuery(cmd);
	}

	/**
	 * Writes one billing event. Each of the twenty columns gets exactly one @-named value;
	 * argument1 to argument9 are free-form VARCHAR slots, amount keeps its BigDecimal precision as
	 * DECIMAL, and the DateTime instant is bound with the TIME type code.
	 */
	public static void createBilling(DbTransaction dbtx, DateTime instant, String sessionId, int userId, int tenantId, int espaceId, String nodeKey, String msISDN, String eventName, String account, String description, BigDecimal amount, String argument1, String argument2, String argument3, String argument4, String argument5, String argument6, String argument7, String argument8, String argument9) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx, "INSERT INTO ossys_Billing (Instant, Session_Id, User_Id, Tenant_Id, Espace_Id, Node_Key, Msisdn, Event, Account, Description, Amount, Argument_1, Argument_2, Argument_3, Argument_4, Argument_5, Argument_6, Argument_7, Argument_8, Argument_9) VALUES(@instant, @sessionId, @userId, @tenantId, @espaceId, @nodeKey, @msISDN, @eventName, @account, @description, @amount, @argument1, @argument2, @argument3, @argument4, @argument5, @argument6, @argument7, @argument8, @argument9)");

		DBHelper.addParameter(cmd,"@instant", java.sql.Types.TIME, instant);
		DBHelper.addParameter(cmd,"@sessionId", java.sql.Types.VARCHAR, sessionId);
		DBHelper.addParameter(cmd,"@userId", java.sql.Types.INTEGER, new Integer(userId));
		DBHelper.addParameter(cmd,"@tenantId", java.sql.Types.INTEGER, new Integer(tenantId));
		DBHelper.addParameter(cmd,"@espaceId", java.sql.Types.INTEGER, new Integer(espaceId));
		DBHelper.addParameter(cmd,"@nodeKey", java.sql.Types.VARCHAR, nodeKey);
		DBHelper.addParameter(cmd,"@msISDN", java.sql.Types.VARCHAR, msISDN);
		DBHelper.addParameter(cmd,"@eventName", java.sql.Types.VARCHAR, eventName);
		DBHelper.addParameter(cmd,"@account", java.sql.Types.VARCHAR, account);
		DBHelper.addParameter(cmd,"@description", java.sql.Types.VARCHAR, description);
		DBHelper.addParameter(cmd,"@amount", java.sql.Types.DECIMAL, amount);
		DBHelper.addParameter(cmd,"@argument1", java.sql.Types.VARCHAR, argument1);
		DBHelper.addParameter(cmd,"@argument2", java.sql.Types.VARCHAR, argument2);
		DBHelper.addParameter(cmd,"@argument3", java.sql.Types.VARCHAR, argument3);
		DBHelper.addParameter(cmd,"@argument4", java.sql.Types.VARCHAR, argument4);
		DBHelper.addParameter(cmd,"@argument5", java.sql.Types.VARCHAR, argument5);
		DBHelper.addParameter(cmd,"@argument6", java.sql.Types.VARCHAR, argument6);
		DBHelper.addParameter(cmd,"@argument7", java.sql.Types.VARCHAR, argument7);
		DBHelper.addParameter(cmd,"@argument8", java.sql.Types.VARCHAR, argument8);
		DBHelper.addParameter(cmd,"@argument9", java.sql.Types.VARCHAR, argument9);

		DBHelper.executeNonQuery(cmd);
	}

	/**
	 * Returns the eSpace id for a name, matched case-insensitively by comparing upper(name) with
	 * the upper-cased key, or 0 when no eSpace has that name.
	 */
	public static int getEspaceId(DbTransaction dbtx, String ssKey) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx, "select id from ossys_espace where upper(name)=@espaceName");

		DBHelper.addParameter(cmd,"@espaceName", java.sql.Types.VARCHAR, ssKey.toUpperCase());

		Object obj = DBHelper.executeScalar(cmd);

		if (obj == null)
		{
			return 0;
		}

		return Integer.parseInt(obj.toString().trim());
	}

	/**
	 * Returns the user id for a username within one tenant, matched case-insensitively, or 0 when
	 * the tenant has no such user; the same username in another tenant is not found.
	 */
	public static int getUserId(DbTransaction dbtx, int tenantId, String username) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx, "select id from ossys_user where tenant_id = @tenantId and upper(username)=@username");

		DBHelper.addParameter(cmd,"@tenantId", java.sql.Types.INTEGER, new Integer(tenantId));
		DBHelper.addParameter(cmd,"@username", java.sql.Types.VARCHAR, username.toUpperCase());

		Object obj = DBHelper.executeScalar(cmd);

		if (obj == null)
		{
			return 0;
		}

		return Integer.parseInt(obj.toString().trim());
	}

	/**
	 * Returns the ossys_Assembly id for an area and eSpace pair, or 0 when no assembly has been
	 * created for it; createAssemblyDependency takes this id.
	 */
	public static int getAssemblyId(DbTransaction dbtx, int areaId, int espaceId) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx, "select id from ossys_assembly where area_id = @areaId and espace_id = @espaceId");

		DBHelper.addParameter(cmd,"@areaId",java.sql.Types.INTEGER, new Integer(areaId));
		DBHelper.addParameter(cmd,"@espaceId",java.sql.Types.INTEGER, new Integer(espaceId));

		Object obj = DBHelper.executeScalar(cmd);

		if (obj == null)
		{
			return 0;
		}

		return Integer.parseInt(obj.toString().trim());
	}

	/**
	 * Returns the site property definition Id for an SS_Key within one eSpace, or a null scalar;
	 * updateSiteProperty takes this id.
	 */
	public static Object getSitePropertyId(DbTransaction dbtx, String sitePropSSKey, int espaceId) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx
				, "select Id from ossys_site_property_definition where ss_key=@siteSSKey and espace_id=@espaceId");
		DBHelper.addParameter (cmd, "@siteSSKey", java.sql.Types.VARCHAR, sitePropSSKey);
		DBHelper.addParameter (cmd, "@espaceId", java.sql.Types.INTEGER, new Integer(espaceId));

		return DBHelper.executeScalar(cmd);
	}

	/**
	 * Reads a tenant's value for a site property, with property, eSpace and tenant all given by
	 * name. Unlike getEspaceId, these names are compared exactly, with no upper-casing, and the
	 * result is null when any of the joins fails to match.
	 */
	public static Object getSitePropertyByName(DbTransaction dbtx, String name, String espaceName, String tenantName) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx
				, "select sp.property_value from ossys_site_property_definition spd, ossys_site_property sp, ossys_espace espace, ossys_tenant tenant where spd.name=@propName and tenant.name = @tenantName and espace.name=@eSpaceName and spd.espace_id=espace.id and spd.id=sp.site_property_definition_id and sp.tenant_id = tenant.id");

		DBHelper.addParameter (cmd, "@propName", java.sql.Types.VARCHAR, name);
		DBHelper.addParameter (cmd, "@espaceName", java.sql.Types.VARCHAR, espaceName);
		DBHelper.addParameter (cmd, "@tenantName", java.sql.Types.VARCHAR, tenantName);

		return DBHelper.executeScalar(cmd);
	}

	/**
	 * Only updates an existing ossys_site_property row for the definition and tenant; when none
	 * exists no row is inserted, and the affected-row count is not checked.
	 */
	public static void updateSiteProperty(DbTransaction dbtx, int sitePropId, int tenantId, String newPropValue) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx
				, "update ossys_site_property set property_value=@sitePropValue where site_property_definition_id=@sitePropId and tenant_id=@tenantId");

		DBHelper.addParameter (cmd, "@sitePropId", java.sql.Types.INTEGER, new Integer(sitePropId));
		DBHelper.addParameter (cmd, "@tenantId", java.sql.Types.INTEGER, new Integer(tenantId));
		DBHelper.addParameter (cmd, "@sitePropValue", java.sql.Types.VARCHAR, newPropValue);

		DBHelper.executeNonQuery(cmd);
	}

	/**
	 * Reads the current time from the database server, so callers share the database's clock
	 * rather than the application server's; the scalar is cast straight to DateTime.
	 */
	public static DateTime getDbDatetime(DbTransaction dbtx) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		return (DateTime) DBHelper.executeScalar(DBHelper.createCommand(dbtx
				, "SELECT getdate() FROM dual"));
	}

	/**
	 * Returns the Last_Run of the tenant's cyclic job for the timer key in the eSpace. A missing
	 * job raises DataBaseException, while a job that exists but has no DateTime Last_Run gives
	 * BuiltInFunction.nullDate().
	 */
	public static DateTime getTimerLastRun(DbTransaction dbtx, int espaceId, int tenantId, String timerSSKey) throws DataBaseException, Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx
				, "SELECT last_run FROM ossys_Cyclic_Job, ossys_Meta_Cyclic_Job WHERE Espace_Id = @espaceid AND SS_Key = @timerkey AND ossys_Meta_Cyclic_Job.Id = Meta_cyclic_Job_Id AND tenant_id = @tenantid"
				);

		DBHelper.addParameter(cmd, "@tenantid", java.sql.Types.INTEGER, new Integer(tenantId));
		DBHelper.addParameter(cmd, "@espaceid", java.sql.Types.INTEGER, new Integer(espaceId));
		DBHelper.addParameter(cmd, "@timerkey", java.sql.Types.VARCHAR, timerSSKey);

		OSResultSet results = DBHelper.executeReader(cmd);

		if (!(results.next()))
		{
			// The statement is closed before throwing so the reader does not stay open on the
			// caller's transaction.
			java.sql.Statement st = results.getStatement();
			if (st != null)
			{
				st.close();
			}
			throw new DataBaseException("Unable to find cyclic job");
		}

		// The value is taken from the reader before the statement is closed, since closing it also
		// ends access to the reader's row.
		Object obj = results.getObject(1);

		java.sql.Statement st = results.getStatement();
		if (st != null)
		{
			st.close();
		}

		return (DateTime.class.isInstance(obj)) ? ((DateTime) obj) : BuiltInFunction.nullDate();
	}

	/**
	 * Like getTimerLastRun but for Next_Run, and read as a scalar: an unknown job does not throw
	 * but falls through the type test and gives nullDate().
	 */
	public static DateTime getTimerNextRun(DbTransaction dbtx, int espaceId, int tenantId, String timerSSKey) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx
				, "SELECT ossys_Cyclic_Job.Next_Run FROM ossys_Cyclic_Job, ossys_Meta_Cyclic_Job WHERE Espace_Id = @espaceid AND SS_Key = @timerkey AND ossys_Meta_Cyclic_Job.Id = Meta_cyclic_Job_Id AND Tenant_Id = @tenantid"
				);

		DBHelper.addParameter (cmd, "@tenantid", java.sql.Types.INTEGER, new Integer(tenantId));
		DBHelper.addParameter (cmd, "@espaceid", java.sql.Types.INTEGER, new Integer(espaceId));
		DBHelper.addParameter (cmd, "@timerkey", java.sql.Types.VARCHAR, timerSSKey);

		Object retObj = DBHelper.executeScalar(cmd);

		return (DateTime.class.isInstance(retObj)) ? ((DateTime) retObj) : BuiltInFunction.nullDate();
	}

	/**
	 * Reads one cyclic job row while taking a row lock on it, which the database holds until the
	 * caller's transaction ends, so a second caller locking the same row waits instead of reading
	 * it at the same time. It returns false when no row has the id, true otherwise, and fills
	 * outParams in both cases.
	 */
	public static boolean getCyclicJobForUpdate(DbTransaction dbtx, int cyclicJobId, DBRuntimePlatform_GetCyclicJobForUpdateOutParams outParams) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		// Defaults are set before the query so that a false return, or a column that fails to read
		// below, still leaves nullDate() or "" rather than an earlier value in outParams.
		outParams.isRunnSince = BuiltInFunction.nullDate();
		outParams.schedule = "";
		outParams.lastRun = BuiltInFunction.nullDate();
		outParams.nextRun = BuiltInFunction.nullDate();
		outParams.isRunnBy = "";

		// Oracle locks the row with FOR UPDATE instead of UPDLOCK
		boolean isOracle = (DBTransactionManager.getDatabaseKind() == DBKind.Oracle);
		// Oracle takes FOR UPDATE after the WHERE clause. Every other kind takes the WITH
		// (UPDLOCK) table hint, which must sit right after the table name.
		DbCommand cmd = DBHelper.createCommand(dbtx
				, "SELECT Is_Running_Since, Schedule, Last_Run, Next_Run, Is_Running_By FROM ossys_Cyclic_Job "
						+ ((isOracle)? "" : " WITH ( UPDLOCK) ")
						+ "WHERE id = @cyclicJobId"
						+ ((isOracle)? " FOR UPDATE" : "")
				);

		DBHelper.addParameter(cmd, "@cyclicJobId", java.sql.Types.INTEGER, new Integer(cyclicJobId));

		OSResultSet results = DBHelper.executeReader(cmd);

		if (!(results.next()))
		{
			java.sql.Statement st = results.getStatement();
			if (st != null)
			{
				st.close();
			}
			return false;
		}

		// Each column is read in its own try block, so a value that cannot be read, such as a NULL
		// date, keeps its default and does not stop the remaining columns from being read.
		try
		{
			outParams.isRunnSince = results.getDate(1);
		}
		catch (Exception e)
		{
		}

		try
		{
			outParams.schedule = results.getString(2);
		}
		catch (Exception e)
		{
		}

		try
		{
			outParams.lastRun = results.getDate(3);
		}
		catch (Exception e)
		{
		}

		try
		{
			outParams.nextRun = results.getDate(4);
		}
		catch (Exception e)
		{
		}

		try
		{
			outParams.isRunnBy = results.getString(5);
		}
		catch (Exception e)
		{
		}

		// The statement is closed once all five values are copied; the lock itself belongs to the
		// transaction and stays after the close.
		java.sql.Statement st = results.getStatement();
		if (st != null)
		{
			st.close();
		}

		return true;
	}

	/**
	 * Returns the id of the tenant's cyclic job for the timer key in the eSpace, parsed from the
	 * scalar text the same way as the area ids.
	 */
	public static int getCyclicJobId(DbTransaction dbtx, int espaceId, int tenantId, String timerSSKey) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx
				, "SELECT ossys_Cyclic_Job.id FROM ossys_Cyclic_Job, ossys_Meta_Cyclic_Job WHERE Espace_Id = @espaceid AND SS_Key = @timerkey AND ossys_Meta_Cyclic_Job.Id = Meta_cyclic_Job_Id AND Tenant_Id = @tenantid"
				);

		DBHelper.addParameter(cmd, "@tenantid", java.sql.Types.INTEGER, new Integer(tenantId));
		DBHelper.addParameter(cmd, "@espaceid", java.sql.Types.INTEGER, new Integer(espaceId));
		DBHelper.addParameter(cmd, "@timerkey", java.sql.Types.VARCHAR, timerSSKey);

		return Integer.parseInt(DBHelper.executeScalar(cmd).toString().trim());
	}

	/**
	 * Returns the tenant's schedule text for the timer passed through StringUtils.trimEnd; any
	 * non-String result, null included, gives "".
	 */
	public static String getTimerSchedule(DbTransaction dbtx, int espaceId, int tenantId, String timerSSKey) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx
				, "SELECT ossys_Cyclic_Job.schedule FROM ossys_Cyclic_Job, ossys_Meta_Cyclic_Job WHERE Espace_Id = @espaceid AND SS_Key = @timerkey AND ossys_Meta_Cyclic_Job.Id = Meta_cyclic_Job_Id AND Tenant_Id = @tenantid"
				);

		DBHelper.addParameter(cmd, "@tenantid", java.sql.Types.INTEGER, new Integer(tenantId));
		DBHelper.addParameter(cmd, "@espaceid", java.sql.Types.INTEGER, new Integer(espaceId));
		DBHelper.addParameter(cmd, "@timerkey", java.sql.Types.VARCHAR, timerSSKey);

		Object obj = DBHelper.executeScalar(cmd);

		return (String.class.isInstance(obj)) ?  (StringUtils.trimEnd(((String) obj))) : "";
	}

	/**
	 * Reads the schedule, the database's current time and next_run of one job in a single query,
	 * so the time and the schedule come from the same moment. An unknown id raises
	 * DataBaseException after the statement is closed.
	 */
	public static void getTimerScheduleNextRunAndDbDate(DbTransaction dbtx, int cyclicJobId, DBRuntimePlatform_GetTimerScheduleNextRunAndDbDateOutParams outParams) throws DataBaseException, Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx
				, "SELECT schedule , GETDATE(), next_run FROM ossys_Cyclic_Job WHERE id = @cyclicJobId"
				);

		DBHelper.addParameter(cmd, "@cyclicJobId", java.sql.Types.INTEGER, new Integer(cyclicJobId));

		OSResultSet results = DBHelper.executeReader(cmd);

		if (!(results.next()))
		{
			java.sql.Statement st = results.getStatement();
			if (st != null)
			{
				st.close();
			}
			throw new DataBaseException("Unable to find cyclic job with id " + cyclicJobId);
		}

		outParams.schedule = "";

		try
		{
			outParams.schedule = results.getString(1);
		}
		catch (Exception e)
		{
		}

		// The database time is read without a guard, so a failure here propagates to the caller,
		// unlike the schedule and next_run which keep their defaults.
		outParams.dbDate = results.getDate(2);

		outParams.nextRun = BuiltInFunction.nullDate();

		try
		{
			outParams.nextRun = results.getDate(3);
		}
		catch (Exception e)
		{
		}

		java.sql.Statement st = results.getStatement();
		if (st != null)
		{
			st.close();
		}
	}

	/**
	 * Sets the schedule of the tenant's cyclic job whose meta job matches the eSpace and timer
	 * key; when nothing matches, no row changes and no error is raised.
	 */
	public static void setTimerSchedule(DbTransaction dbtx, int espaceId, int tenantId, String timerSSKey, String schedule) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx
				, "UPDATE ossys_Cyclic_Job SET Schedule = @schedule WHERE Tenant_Id = @tenantid AND Meta_cyclic_Job_Id =(SELECT id FROM ossys_Meta_Cyclic_Job WHERE Espace_Id = @espaceid AND SS_Key = @timerkey)"
				);

		DBHelper.addParameter(cmd, "@tenantid", java.sql.Types.INTEGER, new Integer(tenantId));
		DBHelper.addParameter(cmd, "@espaceid", java.sql.Types.INTEGER, new Integer(espaceId));
		DBHelper.addParameter(cmd, "@timerkey", java.sql.Types.VARCHAR, timerSSKey);
		DBHelper.addParameter(cmd, "@schedule", java.sql.Types.VARCHAR, schedule);

		DBHelper.executeNonQuery(cmd);
	}

	/**
	 * Sets Next_Run by eSpace, tenant and timer key, and like setTimerSchedule does not check how
	 * many rows changed.
	 */
	public static void setTimerNextRun(DbTransaction dbtx, int espaceId, int tenantId, String timerSSKey, DateTime nextRun) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx
				, "UPDATE ossys_Cyclic_Job SET next_run = @nextrun WHERE Tenant_Id = @tenantid AND Meta_cyclic_Job_Id =(SELECT id FROM ossys_Meta_Cyclic_Job WHERE Espace_Id = @espaceid AND SS_Key = @timerkey)"
				);

		DBHelper.addParameter(cmd, "@tenantid", java.sql.Types.INTEGER, new Integer(tenantId));
		DBHelper.addParameter(cmd, "@espaceid", java.sql.Types.INTEGER, new Integer(espaceId));
		DBHelper.addParameter(cmd, "@timerkey", java.sql.Types.VARCHAR, timerSSKey);
		DBHelper.addParameter(cmd, "@nextrun", java.sql.Types.TIME, nextRun);

		DBHelper.executeNonQuery(cmd);
	}

	/**
	 * Sets Next_Run by job id; here a count of 0 updated rows is treated as a missing job and
	 * raises DataBaseException.
	 */
	public static void setTimerNextRun(DbTransaction dbtx, int cyclicJobId, DateTime nextRun) throws DataBaseException, Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx
				, "UPDATE ossys_Cyclic_Job SET next_run = @nextrun WHERE Id = @cyclicjobid"
				);

		DBHelper.addParameter(cmd, "@cyclicjobid", java.sql.Types.INTEGER, new Integer(cyclicJobId));
		DBHelper.addParameter(cmd, "@nextrun", java.sql.Types.TIME, nextRun);

		if (DBHelper.executeNonQuery(cmd) == 0)
		{
			throw new DataBaseException("Unable to find cyclic job with id " + cyclicJobId);
		}
	}

	/**
	 * Records a finished run: it stores the run time and duration and clears the running markers
	 * in the same statement, setting is_running_since to NULL and is_running_by to a single space.
	 * A count of 0 updated rows raises DataBaseException.
	 */
	public static void setTimerLastRun(DbTransaction dbtx, int cyclicJobId, DateTime lastRun, int duration) throws DataBaseException, Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx
				, "UPDATE ossys_Cyclic_Job SET last_run = @lastrun , last_duration = @duration , is_running_since = null, is_running_by = ' ' WHERE Id = @cyclicjobid"
				);

		DBHelper.addParameter(cmd, "@cyclicjobid", java.sql.Types.INTEGER, new Integer(cyclicJobId));
		DBHelper.addParameter(cmd, "@lastrun", java.sql.Types.TIME, lastRun);
		DBHelper.addParameter(cmd, "@duration", java.sql.Types.INTEGER, new Integer(duration));

		if (DBHelper.executeNonQuery(cmd) == 0)
		{
			throw new DataBaseException("Unable to find cyclic job with id " + cyclicJobId);
		}
	}

	/**
	 * Finds the tenant's cyclic job id and Is_Running_Since for an eSpace and timer key while
	 * locking the job row, and returns the open reader for the caller to consume and close.
	 */
	public static OSResultSet getCyclicJobInfo(DbTransaction dbtx, int espaceId, String timerSSKey, int tenantId) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		boolean isOracle = (DBTransactionManager.getDatabaseKind() == DBKind.Oracle);
		// The lock clause is placed around the join: on non-Oracle kinds "WITH (UPDLOCK)" sits
		// between ossys_Cyclic_Job and the comma so it applies to that table only; on
		// DBKind.Oracle " FOR UPDATE" is added after the last WHERE condition.
		DbCommand cmd = DBHelper.createCommand(dbtx
			 ,			  "SELECT ossys_Cyclic_Job.Id, Is_Running_Since FROM ossys_Cyclic_Job " + (
						((isOracle) ? "" : " WITH (UPDLOCK)")  + ", ossys_Meta_Cyclic_Job " +
			 		"WHERE Meta_Cyclic_Job_Id=ossys_Meta_Cyclic_Job.Id AND " +
			 		"eSpace_Id=@espaceId AND SS_Key=@timerSSKey AND " +
			 		"Tenant_Id=@tenantId" +  (
						((isOracle) ? " FOR UPDATE" : "")
					)
				)
		);

		DBHelper.addParameter (cmd, "@espaceId", java.sql.Types.INTEGER, new Integer(espaceId));
		DBHelper.addParameter (cmd, "@timerSSKey", java.sql.Types.VARCHAR, timerSSKey);
		DBHelper.addParameter (cmd, "@tenantId", java.sql.Types.INTEGER, new Integer(tenantId));

		return DBHelper.executeReader (cmd);
	}

	/**
	 * Marks a job as running by the given domain user, with is_running_since taken from the
	 * database clock by GETDATE(); a count of 0 updated rows means no job has the id and raises
	 * DataBaseException.
	 */
	public static void setTimerRunningBy(DbTransaction dbtx, int timerId, String domain_user) throws DataBaseException, Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx, "UPDATE ossys_Cyclic_Job SET is_running_since=GETDATE() , is_running_by = @isRunningBy WHERE Id=@timerId");

		DBHelper.addParameter (cmd, "@timerId", java.sql.Types.INTEGER, new Integer(timerId));
		DBHelper.addParameter (cmd, "@isRunningBy", java.sql.Types.VARCHAR, domain_user);

		if (0 == DBHelper.executeNonQuery (cmd))
		{
			throw new DataBaseException ("Unable to update timer. No rows affected");
		}
	}

	/**
	 * Clears the running markers by writing nullDate() and an empty string, where setTimerLastRun
	 * writes NULL and a single space; 0 updated rows raises DataBaseException.
	 */
	public static void clearTimerRunningBy(DbTransaction dbtx, int timerId) throws DataBaseException, Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx, "UPDATE ossys_Cyclic_Job SET is_running_since=@nulldate , is_running_by = @isRunningBy WHERE Id=@timerId");

		DBHelper.addParameter (cmd, "@timerId", java.sql.Types.INTEGER, new Integer(timerId));
		DBHelper.addParameter (cmd, "@isRunningBy", java.sql.Types.VARCHAR, "");
		DBHelper.addParameter (cmd, "@nulldate", java.sql.Types.TIME, BuiltInFunction.nullDate());

		if (0 == DBHelper.executeNonQuery (cmd))
		{
			throw new DataBaseException ("Unable to update timer. No rows affected");
		}
	}

	/**
	 * Sets Next_Run to the database's current time for one job; 0 updated rows raises
	 * DataBaseException.
	 */
	public static void updateCyclicJob(DbTransaction dbtx, int timerId) throws DataBaseException, Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx, "UPDATE ossys_Cyclic_Job SET Next_Run=GETDATE() WHERE Id=@timerId");

		DBHelper.addParameter(cmd, "@timerId", java.sql.Types.INTEGER, new Integer(timerId));

		if (0 == DBHelper.executeNonQuery (cmd))
		{
			throw new DataBaseException ("Unable to update timer. No rows affected");
		}
	}

	/**
	 * On every kind other than Oracle, TOP 1 limits the result to one row. With no ORDER BY, the tenant
	 * returned is not fixed when several tenants share the eSpace.
	 */
	public static Object getTenantId(DbTransaction dbtx, int espaceId) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		// The SQL text becomes "SELECT  TOP 1 id from ossys_tenant WHERE espace_id=@espaceId" on
		// non-Oracle kinds and "SELECT  id from ..." on DBKind.Oracle.
		boolean isOracle = (DBTransactionManager.getDatabaseKind() == DBKind.Oracle);
		DbCommand cmd = DBHelper.createCommand(dbtx
			 ,	"SELECT "  + ((isOracle)? ""   : " TOP 1")+" id from ossys_tenant WHERE espace_id=@espaceId"
		);

		DBHelper.addParameter(cmd, "@espaceId", java.sql.Types.INTEGER, new Integer(espaceId));

		return DBHelper.executeScalar(cmd);
	}

	/**
	 * Returns the tenant id for an eSpace name and tenant name, both compared exactly, or a null
	 * scalar when either name does not match.
	 */
	public static Object getTenantIdByName(DbTransaction dbtx, String espaceName, String tenantName) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		boolean isOracle = (DBTransactionManager.getDatabaseKind() == DBKind.Oracle);
		DbCommand cmd = DBHelper.createCommand(dbtx, "SELECT tenant.id from ossys_tenant tenant, ossys_espace espace WHERE espace.name=@espaceName and tenant.espace_id = espace.id and tenant.name=@tenantName" );

		DBHelper.addParameter(cmd, "@espaceName", java.sql.Types.VARCHAR, espaceName);
		DBHelper.addParameter(cmd, "@tenantName", java.sql.Types.VARCHAR, tenantName);

		return DBHelper.executeScalar(cmd);
	}

	/**
	 * Lists the active site property definitions of an eSpace with the tenant's value beside each.
	 * The correlated subquery makes Value NULL for a definition the tenant has no row for, while
	 * Default_Value is returned in the same row.
	 */
	public static OSResultSet getSitePropertiesInfo(DbTransaction dbtx, int espaceId, int tenantId) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx, "SELECT spd.Id, spd.SS_Key, spd.Name, spd.Data_Type, spd.Default_Value, (SELECT Property_Value FROM ossys_Site_Property WHERE Tenant_Id=@tenantId AND Site_Property_Definition_Id=spd.Id) AS Value, e.name as Espace_Name FROM ossys_Site_Property_Definition spd INNER JOIN ossys_espace e ON e.id=spd.espace_id WHERE spd.Is_Active=1 and spd.Espace_Id=@espaceId");

		DBHelper.addParameter(cmd, "@espaceId", java.sql.Types.INTEGER, new Integer(espaceId));
		DBHelper.addParameter(cmd, "@tenantId", java.sql.Types.INTEGER, new Integer(tenantId));

		return DBHelper.executeReader(cmd);
	}

	/**
	 * Lists site properties of every producer the consumer eSpace references, found through the
	 * consumer's version_id in ossys_espace_reference. Only active definitions of producers that
	 * are not multitenant are included, and the inner join to ossys_site_property drops
	 * definitions with no stored value, unlike getSitePropertiesInfo.
	 */
	public static OSResultSet getProducerSitePropertiesInfo(DbTransaction dbtx, int consumerEspaceId) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx, "select sp.id, spd.ss_key, spd.name, spd.data_type, spd.default_value, sp.property_value, spd.espace_id, esp.name as Espace_Name from ossys_espace esp \r\n" +
				"\t\t\t\t\tinner join ossys_site_property_definition spd on spd.espace_id = esp.id\r\n" +
				"\t\t\t\t\tinner join ossys_site_property sp on sp.site_property_definition_id = spd.id\r\n" +
				"\t\t\t\t\twhere\r\n" +
				"\t\t\t\t\tspd.IS_ACTIVE = 1 and\r\n" +
				"\t\t\t\t\tesp.IS_MULTITENANT != 1 and \r\n" +
				"\t\t\t\t\tesp.ss_key in (\r\n" +
				"\t\t\t\t\t\tselect producer_ss_key\r\n" +
				"\t\t\t\t\t\t\tfrom ossys_espace_reference\r\n" +
				"\t\t\t\t\t\t\twhere consumer_version_id = (select version_id from ossys_espace where id = @espaceId))");

		DBHelper.addParameter(cmd, "@espaceId", java.sql.Types.INTEGER, new Integer(consumerEspaceId));

		return DBHelper.executeReader(cmd);
	}

	/**
	 * Returns, as an open reader, the ids of all eSpaces whose ss_key is named as a producer by
	 * the current version of the consumer eSpace.
	 */
	public static OSResultSet getProducers(DbTransaction dbtx, int consumerEspaceId) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx, "select esp.id\r\n" +
				"\t\t\t\tfrom ossys_espace_reference osr inner join ossys_espace esp\r\n" +
				"\t\t\t\ton osr.producer_ss_key = esp.ss_key\r\n" +
				"\t\t\t\twhere consumer_version_id = (select version_id from ossys_espace where id = @espaceId)");

		DBHelper.addParameter(cmd, "@espaceId", java.sql.Types.INTEGER, new Integer(consumerEspaceId));

		return DBHelper.executeReader(cmd);
	}

	/**
	 * Returns an open reader of Name and Val pairs configured for one eSpace.
	 */
	public static OSResultSet getEspaceConfigInfo(DbTransaction dbtx, int espaceId) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx, "SELECT Name, Val from ossys_espace_configuration where Espace_Id=@espaceId");

		DBHelper.addParameter(cmd, "@espaceId", java.sql.Types.INTEGER, new Integer(espaceId));

		return DBHelper.executeReader( cmd);
	}

	/**
	 * Looks up a tenant of one eSpace by name, compared upper-cased on both sides, returning Id,
	 * Is_Active and Name as an open reader.
	 */
	public static OSResultSet getTenantInfo(DbTransaction dbtx, String ssKey, int espaceId) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx, "select Id, Is_Active, Name from ossys_Tenant where upper(Name)=@tenantName and Espace_id=@espaceId");
		DBHelper.addParameter(cmd, "@tenantName", java.sql.Types.VARCHAR, ssKey.toUpperCase());
		DBHelper.addParameter(cmd, "@espaceId", java.sql.Types.INTEGER, new Integer(espaceId));

		return DBHelper.executeReader(cmd);
	}

	/**
	 * Returns an open reader with the Is_Active column of one tenant; an unknown id gives a reader
	 * with no rows.
	 */
	public static OSResultSet getTenantActive(DbTransaction dbtx, int tenantId) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx, "SELECT Is_Active FROM ossys_Tenant WHERE Id=@tenantId");
		DBHelper.addParameter(cmd, "@tenantId", java.sql.Types.INTEGER, new Integer(tenantId));

		return DBHelper.executeReader(cmd);
	}

	/**
	 * Lists only the active SMS entries of an eSpace, as an open reader.
	 */
	public static OSResultSet getSMSEntriesInfo(DbTransaction dbtx, int espaceId) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx, "SELECT id, SS_Key, Name FROM ossys_sms_entry WHERE espace_id=@espaceId AND Is_Active = 1");
		DBHelper.addParameter(cmd, "@espaceId", java.sql.Types.INTEGER, new Integer(espaceId));

		return DBHelper.executeReader(cmd);
	}

	/**
	 * Returns the phone number of the physical number behind the tenant's virtual number for an
	 * SMS entry; both the virtual and the physical number must be active, otherwise the scalar is
	 * null.
	 */
	public static Object getPhoneNumber(DbTransaction dbtx, int entryId, int tenantId) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx
				, "select Phone_Number from ossys_Virtual_Number, ossys_Physical_Number where ossys_Virtual_Number.Smsentry_Id=@entryId AND ossys_Virtual_Number.Tenant_Id=@tenantId AND ossys_Virtual_Number.Physical_Number_Id=ossys_Physical_Number.Id AND ossys_Virtual_Number.Is_Active=1 AND ossys_Physical_Number.Is_Active=1"
				);

		DBHelper.addParameter(cmd, "@entryId", java.sql.Types.INTEGER, new Integer(entryId));
		DBHelper.addParameter(cmd, "@tenantId", java.sql.Types.INTEGER, new Integer(tenantId));

		return DBHelper.executeScalar(cmd);
	}

	/**
	 * Returns, as an open reader, the Id and Is_Multitenant of the eSpace whose name matches
	 * ignoring case.
	 */
	public static OSResultSet getEspaceInfo(DbTransaction dbtx, String eSpaceName) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		// Get Espace from eSpace Name
		DbCommand cmd = DBHelper.createCommand(dbtx, "select Id, Is_Multitenant from ossys_Espace where upper(Name)=@espaceName");
		DBHelper.addParameter(cmd,"@espaceName", java.sql.Types.VARCHAR, eSpaceName.toUpperCase());

		return DBHelper.executeReader( cmd);
	}

	/**
	 * Reads a parameter value by name, ignoring case, or a null scalar when no parameter has that
	 * name.
	 */
	public static Object getParameterValue(DbTransaction dbtx, String name) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx, "SELECT Val FROM ossys_Parameter Parameter where upper(Name)=@parmName");
		DBHelper.addParameter(cmd, "@parmName", java.sql.Types.VARCHAR, name.toUpperCase() );

		return DBHelper.executeScalar( cmd );
	}

	/**
	 * Stores the name exactly as given; the lookups compare upper(name), so a parameter created as
	 * "Foo" is still found by getParameterValue("foo").
	 */
	public static void createParameter(DbTransaction dbtx, String name, String value) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx, "INSERT INTO ossys_parameter (name, val) VALUES (@name, @val)");

		DBHelper.addParameter(cmd,"@name", java.sql.Types.VARCHAR, name);
		DBHelper.addParameter(cmd, "@val", java.sql.Types.VARCHAR,value);

		DBHelper.executeNonQuery(cmd);
	}

	/**
	 * Updates a parameter's value, matching the name ignoring case, and returns true only when at
	 * least one row changed, so false means the parameter does not exist and createParameter is
	 * needed.
	 */
	public static boolean updateParameter(DbTransaction dbtx, String name, String value) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx, "UPDATE ossys_parameter set val=@val where upper(name)=@name");

		DBHelper.addParameter(cmd,"@name", java.sql.Types.VARCHAR, (name.toUpperCase()));
		DBHelper.addParameter(cmd,"@val", java.sql.Types.VARCHAR, value);

		// Has the parameter been found? if it was, execute the nonQuery returns the # of rows affected. if it was not found, return false to state failure
		return DBHelper.executeNonQuery( cmd ) > 0;
	}

	/**
	 * Returns the version_id of an eSpace as a raw scalar, the value
	 * getActionAndBlockReferencesInfo takes as prodVersionId.
	 */
	public static Object getVersionIdFromEspaceId(DbTransaction dbtx, int espaceId) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx, "SELECT version_id from ossys_espace where id=@espaceId");
		DBHelper.addParameter(cmd, "@espaceId", java.sql.Types.INTEGER, new Integer(espaceId));

		return DBHelper.executeScalar(cmd);
	}

	/**
	 * Returns distinct eSpace id and version pairs whose published version the given consumer
	 * version references through Action, WebWidget or WapWidget references. The int is written
	 * into the SQL text rather than bound, and the rows come from DBHelper.createAndFillDataSet
	 * instead of an open reader.
	 */
	public static OSResultSet getActionAndBlockReferencesInfo(DbTransaction dbtx, int prodVersionId) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		//Returns a list of all the references to blocks and actions that the passed espace version contains
		DbCommand cmd = DBHelper.createCommand(dbtx, "SELECT distinct ossys_espace.id, version_id from ossys_espace inner join ossys_espace_reference on version_id = published_prod_version_id where consumer_version_id = " +prodVersionId + " " +
			"and (kind = 'Action' or kind = 'WebWidget' or kind = 'WapWidget')");

		return DBHelper.createAndFillDataSet(cmd);
	}

	/**
	 * Reads the Text stored under the 'Server Mode' entry of ossys_Activation and returns the raw
	 * scalar for the caller to interpret.
	 */
	public static Object getUncheckedServerMode(DbTransaction dbtx) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		DbCommand cmd = DBHelper.createCommand(dbtx, "Select Text From ossys_Activation Where Info = 'Server Mode'");

		return DBHelper.executeScalar(cmd);
	}
		
}
