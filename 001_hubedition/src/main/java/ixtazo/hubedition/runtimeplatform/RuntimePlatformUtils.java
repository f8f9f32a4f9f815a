package ixtazo.hubedition.runtimeplatform;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ixtazo.hubedition.runtimeplatform.db.DbTransaction;
import ixtazo.hubedition.runtimeplatform.db.OSResultSet;

public class RuntimePlatformUtils
{
	/**
	 * The separator between the names of a path, "/" here.
	 */
	public static String getPathSeparator()
	{
		return File.separator;
	}

	public static char getPathSeparatorChar()
	{
		return File.separatorChar;
	}

	public static boolean isJava()
	{
		return true;
	}

	/**
	 * Oracle stores an empty text as a single space: " " becomes "", anything else is unchanged.
	 */
	public static String trimOracleSingleSpace(String s)
	{
		return " ".equals(s) ? "" : s;
	}

	/**
	 * Creates an empty temporary file and returns its path.
	 */
	public static String getTemporaryFile() throws IOException
	{
		return File.createTempFile("tmp", ".tmp").getAbsolutePath();
	}

	/**
	 * The eSpace id as given, and the id of a tenant of that eSpace.
	 */
	public static void getRunningIDs(int espaceId, RuntimePlatformUtils_GetRunningIDsOutParams outParams) throws Exception
	{
		DbTransaction tran = DBTransactionManager.getCurrent().getMainTransaction();
		Object tenantId = DBRuntimePlatform.getTenantId(tran, espaceId);
		outParams.eSpaceId = espaceId;
		outParams.tenantId = tenantId == null ? 0 : ((Number) tenantId).intValue();
	}

	/**
	 * Ids (Integer) of the eSpaces whose actions or blocks the eSpace's current version references.
	 */
	public static List getActionAndBlockReferencesEspaceIds(int espaceId) throws Exception
	{
		List ids = new ArrayList();
		DbTransaction tran = DBTransactionManager.getCurrent().getTransaction();
		try
		{
			Object versionId = DBRuntimePlatform.getVersionIdFromEspaceId(tran, espaceId);
			if (versionId == null)
				return ids;
			OSResultSet rs = DBRuntimePlatform.getActionAndBlockReferencesInfo(tran, ((Number) versionId).intValue());
			try
			{
				while (rs.next())
					ids.add(new Integer(rs.getInt(1)));
			}
			finally
			{
				rs.close();
			}
		}
		finally
		{
			DBTransactionManager.getCurrent().releaseTransaction(tran);
		}
		return ids;
	}

	/**
	 * A request has no script timeout in a servlet container: nothing to do.
	 */
	public static void setScriptTimeout(int seconds)
	{
	}
}
