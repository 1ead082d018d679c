package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

import java.sql.Connection;
import java.util.Hashtable;

import javax.sql.DataSource;

/**
 * Database helpers of the web mart: tells which kind of database a data
 * source reaches (a WebMartConstants key).
 */
public class DBUtilities
{
	private static Logger logger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBUtilities", "WebMart");

	private static Hashtable instances = new Hashtable();

	private int mDBKey;

	private DBUtilities(int dbKey)
	{
		mDBKey = dbKey;
	}

	/**
	 * @return the utilities of one database kind
	 */
	public static synchronized DBUtilities getInstance(int dbKey)
	{
		Integer key = new Integer(dbKey);
		DBUtilities utils = (DBUtilities) instances.get(key);
		if (utils == null)
		{
			utils = new DBUtilities(dbKey);
			instances.put(key, utils);
		}
		return utils;
	}

	/**
	 * Looks the JDBC driver name up in WebMartConstants.DRIVERS_TO_DB, else
	 * guesses from parts of the name; DB2 when nothing matches (DB2/390 when
	 * the DB2 server's version is a DSN one).
	 *
	 * @return the database key
	 */
	public static Integer determineDB(DataSource aDataSource)
	{
		Integer iDB = null;
		Connection conn = null;
		try
		{
			conn = aDataSource.getConnection();
			String driverName = conn.getMetaData().getDriverName().toUpperCase();
			iDB = (Integer) WebMartConstants.DRIVERS_TO_DB.get(driverName);
			if (iDB == null)
			{
				if (driverName.indexOf("ORACLE") >= 0)
					iDB = new Integer(WebMartConstants.KEY_ORL);
				else if (driverName.indexOf("SQL SERVER") >= 0)
					iDB = new Integer(WebMartConstants.KEY_MSSQL);
				else if (driverName.indexOf("INFORMIX") >= 0)
					iDB = new Integer(WebMartConstants.KEY_INFORMIX);
				else if (driverName.indexOf("DERBY") >= 0 || driverName.indexOf("CLOUDSCAPE") >= 0)
					iDB = new Integer(WebMartConstants.KEY_CLOUDSCAPE);
				else
					iDB = new Integer(WebMartConstants.KEY_DB2);
			}
			// DB2 for OS/390 and z/OS reports a product version starting with DSN
			if (iDB.intValue() == WebMartConstants.KEY_DB2
				&& conn.getMetaData().getDatabaseProductVersion().toUpperCase().startsWith("DSN"))
				iDB = new Integer(WebMartConstants.KEY_DB2390);
			if (logger.isDebugEnabled())
				logger.debug("DBUtilities.determineDB() driver = " + driverName + ", key = " + iDB);
		}
		catch (Exception e)
		{
			if (logger.isDebugEnabled())
				logger.debug("DBUtilities.determineDB() exception " + e.toString(), e);
			iDB = new Integer(WebMartConstants.KEY_DB2);
		}
		finally
		{
			try { conn.close(); } catch (Exception e) { }
		}
		return iDB;
	}
}
