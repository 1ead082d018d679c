package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The DBTokenLocatorHelperKeyCS perfoms <code>DBToken</code> key database
 * operations on a CloudScape database. It is a concrete subclass of 
 * <code>DBTokenLocatorHelperKey</code>. It handles the SQL and auto-generated 
 * key specifics for a CloudScape database. 
 * <p>
 * Refer to the <code>DBTokenLocatorHelper</code> class notes for information 
 * about automatically generated database ID numbers.
 * 
 * @see com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperKey
 * @see com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelper
 */
public class DBTokenLocatorHelperKeyCS extends DBTokenLocatorHelperKey
{

	/**
	 * Constant defining the SQL fragment for inserting a row into the
	 * table containing the <code>DBToken</code> key data.
	 */
	private final static String INSERT_SQL = "\"KEY\" (NAME) VALUES (?)";
	
	/**
	 * Constant defining the SQL statement for obtaining 
	 * the ID of the most recently inserted <code>DBToken</code> row.
	 */	
	private final static String GET_ID_SQL = "VALUES IDENTITY_VAL_LOCAL()";
	
	/**
	 * Constant defining the default database SQL statement for selecting 
	 * a <code>DBToken</code> row.
	 */	
	private final static String WHERE_SQL = "\"KEY\" WHERE NAME = ? ";
				
	/**
	 * Constant defining the SQL clause restricting the selection to the 
	 * database ID number of a <code>DBToken</code> object.
	 */	
	private final static String AND_ID_SQL = "AND ID = ?";
	/**
	 * Quoted table name on its own, used only to build the MAX(ID) query.
	 */
	private final static String TABLE_KEY_SQL = "\"KEY\"";
	
	/**
	 * The trace and log name of this class.
	 */
	private static String CLASSNAME = null;

	/**
	 * Constant defining the constructor method name for tracing purposes.
	 */
	private static final String METHOD_CTOR = "DBTokenLocatorHelperKeyCS";
	
	/**
	 * Constant defining the insertSQL method name for tracing purposes.
	 */
	private static final String METHOD_INSERT_SQL = "insertSQL";
	
	/**
	 * Constant defining the getQueryStatement method name for tracing purposes.
	 */
	private static final String METHOD_GET_QUERY_STATEMENT = "getQueryStatement";
		
	/**
	 * Constant defining the getIDStmt method name for tracing purposes.
	 */
	private static final String METHOD_GET_ID_STMT = "getIDStmt";
	
	/**
	 * Constant defining the getLatestID method name for tracing purposes.
	 */
	private static final String METHOD_GET_LATEST_ID = "getLatestID";
		
	/**
	 * Constant defining the getLargestId method name for tracing purposes.
	 */
	private static final String METHOD_GET_LARGEST_ID_SQL = "getLargestId";
		
	private static final Logger logger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperKeyCS","WebMart");

	
	/**
	 * Constructor.
	 */
	public DBTokenLocatorHelperKeyCS()
	{
		super();
		// This is static and set only once, by the first instance constructed. Later instances,
		// including subclass instances, reuse whichever class name was recorded first.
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
	 * Returns the logger object for this class.
	 *
	 * @return the logger object for this class
	 */
	protected Logger getLogger()
	{
		return logger;
	}
	
	/**
	 * Returns the SQL statement used to insert new <code>DBToken</code> rows 
	 * into the default database key table.
	 * 
	 * @return the SQL statement for inserting rows
	 */
	protected String insertSQL ()
	{
		if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.ENTRY))
		{
			com.ibm.wcm.utils.Logger.traceEntry(CLASSNAME,METHOD_INSERT_SQL);
		}
		
		// Not cached: the text is rebuilt from the current schema on every call.
		String insert = format("INSERT INTO ",getTokenLocator().getDataSource().getSchema(),INSERT_SQL);
		
		if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.EXIT))
		{
			com.ibm.wcm.utils.Logger.traceExit(CLASSNAME,METHOD_INSERT_SQL,insert);
		}
		
		return insert;
	}
	
	/**
	 * Gets a prepared statement used for selecting <code>DBToken</code> rows 
	 * from the default database key table.
	 * 
	 * @param aConnection the connection used in the query
	 * 
	 * @return the <code>PreparedStatement</code> to execute to query the rows
	 * 
	 * @throws SQLException
	 */
	protected PreparedStatement getQueryStatement(Connection aConnection) throws SQLException
	{
		if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.ENTRY))
		{
			com.ibm.wcm.utils.Logger.traceEntry(CLASSNAME,METHOD_GET_QUERY_STATEMENT);
		}
		
		// This is true when the current token has a database ID. Then the ID clause is appended
		// and parameter 2 is bound.
		boolean bHasID = false;
		DBToken theToken = getToken();
		long id = theToken.getID();
		
		// The name-only query text is built once per helper and reused. The ID clause is added
		// on each call, based on the ID of the current token.
		if (mQuery == null)
		{
			StringBuffer prefix = 
			  new StringBuffer(format("SELECT ID FROM ",getTokenLocator().getDataSource().getSchema(),WHERE_SQL));
			mQuery = prefix;
		}
		String query = mQuery.toString();
		// An ID of zero or less means the token has no database ID yet, so only the name is
		// matched.
		if (id > 0)
		{
		  query = query + AND_ID_SQL;
		  bHasID = true;
		}
	
		PreparedStatement stmt = aConnection.prepareStatement(query);
		// The name is always parameter 1; the ID, when present, is parameter 2.
		stmt = setStringColumn(stmt,1,theToken);
		if (bHasID)
		{
			stmt.setLong(2,id);
		}
		if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.EXIT))
		{
			com.ibm.wcm.utils.Logger.traceExit(CLASSNAME,METHOD_GET_QUERY_STATEMENT,stmt);
		}
		
		return stmt;
	}
	
	/**
	 * Does nothing. The ID is not part of the insert, so rows are never
	 * inserted batched on CloudScape.
	 *
	 * @param batch whether inserts should be batched (ignored)
	 */
	public void setBatched(boolean batch)
	{	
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
	 * @return the SQL statement for obtaining the most recent ID
	 */
	protected String getIDStmt ()
	{
		if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.ENTRY))
		{
			com.ibm.wcm.utils.Logger.traceEntry(CLASSNAME,METHOD_GET_ID_STMT);
		}
		
		// Built once and cached.
		if (mID == null)
		{
			mID = GET_ID_SQL;
		}
		
		if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.EXIT))
		{
			com.ibm.wcm.utils.Logger.traceExit(CLASSNAME,METHOD_GET_ID_STMT,mID);
		}
		
		return mID;
	}
	
	/**
	 * Determines the latest insert operation ID number for the default database table. 
	 * Returns <code>0</code> if no ID is returned. Refer to the {@link
	 * #getIDStmt getIDStmt} method for more information.  
	 * 
	 * @return the most recent key table insertion ID or 0 if none is returned
	 * 
	 * @throws SQLException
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
				// A true return from execute means the first result is a result set, not an update
				// count.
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
			// same catch also absorbs rs still being null when no result set was obtained.
			try {rs.close();} catch (Exception e){}
			try {stmt.close();} catch (Exception e){}
		}
		      			
		if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.EXIT))
		{
			// The exit trace is reached only when the query completed without an exception.
			com.ibm.wcm.utils.Logger.traceExit(CLASSNAME,METHOD_GET_LATEST_ID,new Long(lastIndex));
		}
		
		return lastIndex;
	}
	
	/**
	 * Returns the SQL statement for obtaining the maximum ID currently 
	 * stored in the key table.
	 *
	 * @return the SQL statement for obtaining the maximum ID
	 */
	public String getLargestIdSQL()
	{
		if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.ENTRY))
		{
			com.ibm.wcm.utils.Logger.traceEntry(CLASSNAME,METHOD_GET_LARGEST_ID_SQL);
		}
		
		// Built once per helper from the schema at first use, then reused.
		if (mGetLargestId == null)
		{
			mGetLargestId = format("SELECT MAX(ID) FROM ",
								   getTokenLocator().getDataSource().getSchema(),
								   TABLE_KEY_SQL); 			
		}
		
		if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.EXIT))
		{
			com.ibm.wcm.utils.Logger.traceExit(CLASSNAME,METHOD_GET_LARGEST_ID_SQL,mGetLargestId);
		}
		
		return mGetLargestId;
	}

}
