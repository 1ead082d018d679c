package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The DBTokenLocatorHelperKeyMSSQL perfoms <code>DBToken</code> key database
 * operations on a MicrosoftTM SQL Server database. It is a concrete subclass
 * of <code>DBTokenLocatorHelperKey</code>. It handles the SQL and 
 * auto-generated key specifics for a MicrosoftTM SQL Server database.
 * <p>
 * Refer to the <code>DBTokenLocatorHelper</code> class notes for information 
 * about automatically generated database ID numbers. 
 * <p>
 * Inserts are always performed with a new, non-batched statement.
 * 
 * @see com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperKey
 * @see com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelper
 */
public class DBTokenLocatorHelperKeyMSSQL extends DBTokenLocatorHelperKey
{
	/**
	 * Constant defining the SQL fragment for inserting a row into the
	 * table containing the <code>DBToken</code> key data.
	 */
	private final static String INSERT_SQL = "[KEY] (NAME) VALUES (?)";
	
	/**
	 * Constant defining the default database SQL statement for obtaining 
	 * the ID of the most recently inserted <code>DBToken</code> row.
	 */	
	private final static String GET_ID_SQL = "SELECT @@IDENTITY AS LAST_ID";
	
	/**
	 * Square brackets make KEY a delimited identifier in SQL Server, so it is not parsed as a
	 * keyword.
	 */
	private final static String WHERE_CLAUSE = "[KEY] WHERE NAME = ? ";
	private final static String ID_CLAUSE = " AND ID = ?";
	private final static String TABLE_KEY = "[KEY]";
	
	/**
	 * The trace and log name of this class.
	 */
	private static String CLASSNAME = null;

	/**
	 * Constant defining the constructor method name for tracing purposes.
	 */
	private static final String METHOD_CTOR = "DBTokenLocatorHelperKeyMSSQL";
	
	/**
	 * Constant defining the getQueryStatement method name for tracing purposes.
	 */
	private static final String METHOD_GET_QUERY_STATEMENT = "getQueryStatement";
		
	/**
	 * Constant defining the insertSQL method name for tracing purposes.
	 */
	private static final String METHOD_INSERT_SQL = "insertSQL";
	
   /**
	* Constant defining the getInsertStatement method name for tracing purposes.
	*/
   private static final String METHOD_GET_INSERT_STATEMENT = "getInsertStatement";
   
   /**
	* Constant defining the getIDStmt method name for tracing purposes.
	*/
   private static final String METHOD_GET_ID_STMT = "getIDStmt";
   
   /**
	* Constant defining the getLatestID method name for tracing purposes.
	*/
   private static final String METHOD_GET_LATEST_ID = "getLatestID";
   
   private static final Logger logger = 
	   new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperKeyMSSQL","WebMart");
   
	
	/**
	 * Constructor.
	 */
	public DBTokenLocatorHelperKeyMSSQL()
	{
		super();
		// This is static and set only once, by the first instance constructed. Later instances
		// reuse that name.
		if (CLASSNAME == null)
		{
			CLASSNAME = this.getClass().getName();
		}
		if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.ENTRY))
		{
			com.ibm.wcm.utils.Logger.traceEntry(CLASSNAME,METHOD_CTOR);
			com.ibm.wcm.utils.Logger.traceExit(CLASSNAME,METHOD_CTOR);
		}	
	}
	
	/**
	 * Gets the logger object for this class.
	 *
	 * @return the logger object for this class
	 */
	protected Logger getLogger()
	{
		return logger;
	}


	/**
	 * Gets a prepared statement used for selecting <code>DBToken</code> rows 
	 * from the default database key table.
	 * 
	 * @param connection the connection used in the query
	 * @return the <code>PreparedStatement</code> to execute to query the rows
	 * 
	 * @throws SQLException
	 */
	protected PreparedStatement getQueryStatement(Connection connection) throws SQLException
	{
		if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.ENTRY))
		{
			com.ibm.wcm.utils.Logger.traceEntry(CLASSNAME,METHOD_GET_QUERY_STATEMENT);
		}
		
		DBToken token = getToken();
		long id = token.getID();
		
		// The query text is built once and reused. It is rebuilt when the current token's ID
		// requires the ID clause to be added or dropped.
		if (mQuery == null || (id > 0) != mQuery.toString().endsWith(ID_CLAUSE))
		{
			StringBuffer prefix = 
			  new StringBuffer(format("SELECT ID FROM ",getTokenLocator().getDataSource().getSchema(),WHERE_CLAUSE));
			mQuery = prefix;
			if (id > 0)
			{
			  mQuery.append(ID_CLAUSE);
			}
		}

		PreparedStatement stmt = connection.prepareStatement(mQuery.toString());
		stmt = setStringColumn(stmt,1,token);
		// The ID is bound whenever the current token's ID is positive, matching the ID clause in
		// mQuery.
		if (id > 0)
		{
			stmt.setLong(2,id);
		}
		if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.EXIT))
		{
			// This traces the query text rather than the statement object.
			com.ibm.wcm.utils.Logger.traceExit(CLASSNAME,METHOD_GET_QUERY_STATEMENT,mQuery.toString());
		}
		
		return stmt;
	}	
	
	/**
	 * Returns the SQL statement used to insert new <code>DBToken</code> rows 
	 * into the default database key table. Only the name column is given;
	 * the ID is generated by the database.
	 * 
	 * @return the SQL statement for inserting rows
	 */
	protected String insertSQL ()
	{
		if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.ENTRY))
		{
			com.ibm.wcm.utils.Logger.traceEntry(CLASSNAME,METHOD_INSERT_SQL);
		}
		
		// Not cached: rebuilt from the current schema on every call.
		String insert = format("INSERT INTO ",getTokenLocator().getDataSource().getSchema(),INSERT_SQL);
		
		if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.EXIT))
		{
			com.ibm.wcm.utils.Logger.traceExit(CLASSNAME,METHOD_INSERT_SQL,insert);
		}
		
		return insert;
	}

   /**
    * Gets a new, non-batched prepared statement for inserting a
    * <code>DBToken</code> row. The given ID is not used.
    */
   protected PreparedStatement getInsertStatement(Connection aConnection, long id) throws SQLException
   {
	  if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.ENTRY))
	  {
		com.ibm.wcm.utils.Logger.traceEntry(CLASSNAME,METHOD_GET_INSERT_STATEMENT);
	  }
	  PreparedStatement pStmt = null;
	  DBToken theToken = getToken();
		  
	  // Each call prepares a new statement and ignores the batched flag. The id argument is
	  // therefore never bound, and the name is parameter 1.
	  pStmt = aConnection.prepareStatement(insertSQL());
	  pStmt = setStringColumn(pStmt,1,theToken);
	  if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.EXIT))
	  {
		com.ibm.wcm.utils.Logger.traceExit(CLASSNAME,METHOD_GET_INSERT_STATEMENT,pStmt);
	  }
	  return pStmt;
   }
	 
	/**
	 * Return the SQL statement for obtaining the most recently inserted ID number 
	 * of the key table. The ID number must have been reported by the underlying 
	 * database JDBC driver as a record of all changes to the database for the 
	 * duration of the database connection. 
	 * <p>
	 * The default insertion methods perform this task automatically and this method should not be responsible for causing 
	 * any change to a database since that would prematurely terminate a 
	 * database ID generation operation.
	 * 
	 * This implementation for this subclass retrieves the latest SQL Server
	 * identity value.
	 * 
	 * @return the SQL statement for obtaining the most recent ID
	 */
	protected String getIDStmt()
	{		
		// Entry and exit are traced together under the single ENTRYEXIT level.
		if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.ENTRYEXIT))
		{
			com.ibm.wcm.utils.Logger.traceEntry(CLASSNAME,METHOD_GET_ID_STMT);
			com.ibm.wcm.utils.Logger.traceExit(CLASSNAME,METHOD_GET_ID_STMT,GET_ID_SQL);
		}

		// @@IDENTITY is the last identity value generated on this connection for any table. It
		// must be read on the same connection, right after the insert, before anything else
		// generates an identity.
		return GET_ID_SQL;
	}

	/**
	 * Determines the last autoincrement ID value in the database.
	 * 
	 * @return the last autoincrement ID in the database or 0 if none is returned
	 */
	protected long getLatestID() throws SQLException
	{
		if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.ENTRY))
		{
			com.ibm.wcm.utils.Logger.traceEntry(CLASSNAME,METHOD_GET_LATEST_ID);
		}
		
		// This stays 0 when the statement produces no result set or no row.
		long lastIndex = 0;
		
		// Prepared outside the try, so if preparing fails there is nothing for the finally block
		// to close.
		PreparedStatement stmt = getConnection().prepareStatement(getIDStmt());
		
		ResultSet rs = null;
		
		try
		{
			// runs on the same connection as the insert that generated the ID
			if (stmt.execute() == true)
			{
				rs = stmt.getResultSet();
				
				if (rs.next())
				{
					lastIndex = rs.getLong(1);
				}
			}
		}
		finally
		{
			// Close failures are ignored so they cannot replace an exception from the query. The
			// catch also absorbs rs still being null when no result set was obtained.
			try {rs.close();} catch (Exception e){}
			try {stmt.close();} catch (Exception e){}
		}
		      			
		if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.EXIT))
		{
			com.ibm.wcm.utils.Logger.traceExit(CLASSNAME,METHOD_GET_LATEST_ID,new Long(lastIndex));
		}
		
		return lastIndex;
	}
	
}
