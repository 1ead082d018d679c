package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The <code>DBTokenLocatorHelperPlatform</code> class provides database 
 * services for platform tokens. 
 * <p>
 * Platform-specific subclasses supply the insert SQL statement; the
 * statements support default and non-default database schema naming. 
 */
public abstract class DBTokenLocatorHelperPlatform extends DBTokenLocatorHelper
{
	/**
	 * Constant defining the SQL clause for selecting a row by name
	 * from the platforms table.
	 */
	private static String WHERE_CLAUSE_PLATFORMS = "PLATFORMS WHERE NAME = ? ";

	/**
	 * Constant defining the default database table name for the table
	 * containing the <code>DBToken</code> name string data.
	 */
	private static final String TABLE_PLATFORMS = "PLATFORMS";
	
	/**
	 * The array of names of all the database tables used when accessing the
	 * platform token.
	 */
	private static final String[] mTables = {TABLE_PLATFORMS} ;

	// maximum size of platform String that can be persisted.
	private byte[] maxPlatformString = new byte[250];
	
	/**
	 * The single default logger instance for this class.
	 * 
	 * @see com.ibm.wcp.runtime.feedback.sa.logging.Logger
	 */
	private static Logger mLogger = new Logger(
			"com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperPlatform","WebMart");

	/**
	 * Constructor.
	 */
	public DBTokenLocatorHelperPlatform(){}
		
	/**
	 * Returns the database tables of the token class.
	 * 
	 * @return the database table names that contain the token data
	 */
	protected String[] getSQLTable()
	{
		// This returns the shared static array itself, so a caller that alters it affects every
		// instance.
		return mTables;
	}
	
	/**
	 * Returns the logging object of this class.
	 *
	 * @return the logging object of this class
	 */
	protected Logger getLogger()
	{
		return mLogger;
	}

	/**
	 * Gets a PreparedStatement used for selecting <code>DBToken</code> rows 
	 * from the default database table. If the token has a database ID,
	 * the ID is also used in the where clause.
	 * 
	 * @return the <code>PreparedStatement</code> to execute
	 */
	protected PreparedStatement getQueryStatement(Connection aConnection) throws SQLException
	{	
		if (mLogger.isEntryEnabled())
		{
			mLogger.entry("getQueryStatement()");
		}
				
		boolean bHasID = false;		
		DBToken theToken = getToken();
		long lID = theToken.getID();
		bHasID = lID > 0;
				
		// The query text is built once per helper and reused. It is rebuilt when the current
		// token's ID needs the ID clause added or dropped.
		if (mQuery == null || bHasID != mQuery.toString().endsWith(" AND id = ?"))
		{
			StringBuffer prefix = 
			  new StringBuffer(format("SELECT ID FROM ",getTokenLocator().getDataSource().getSchema(),WHERE_CLAUSE_PLATFORMS));
			mQuery = prefix;
			if (lID > 0)
			{
			  mQuery.append(" AND id = ?");
			  bHasID = true;
			}
		}
		
		if (mLogger.isDebugEnabled())
		{
			mLogger.debug(new StringBuffer().append("getQueryStatement sql = ").append(mQuery.toString()).toString());
		}
		
		PreparedStatement pStmt = aConnection.prepareStatement(mQuery.toString());
		// The name is always parameter 1; the ID, when present, is parameter 2.
		pStmt = setStringColumn(pStmt,1,theToken);
		
		if (bHasID)
		{
			pStmt.setLong(2,lID);
		}
		
		if (mLogger.isEntryEnabled())
		{
			mLogger.exit("getQueryStatement()");
		}
		
		return pStmt;
	}	
	
	/**
	 * Returns the SQL statement used to insert new <code>DBToken</code> rows 
	 * into the default database table. A <code>PreparedStatement</code> for 
	 * this SQL will be used for all insert and batch insert operations. 
	 * 
	 * @return the SQL statement for inserting rows
	 */
	protected abstract String insertSQL ();

	/**
	 * Gets a prepared statement used for inserting new
	 * <code>DBToken</code> rows into the default database table, using
	 * an ID of 0.
	 * 
	 * @param aConnection the connection used in the insert
	 * 
	 * @return the <code>PreparedStatement</code> to execute to insert the row
	 * 
	 * @exception <code>SQLException</code> 
	 * @see #getInsertStatement
	 */
	protected PreparedStatement getInsertStatement(Connection aConnection) throws SQLException
	{
		return getInsertStatement(aConnection, 0);
	}
	
	/**
	 * Gets a prepared statement used for inserting new
	 * <code>DBToken</code> rows into the default database table.
	 * 
	 * @param aConnection the connection used in the insert
	 * @param lID the default database ID for the SQL insert operation
	 * 
	 * @return the <code>PreparedStatement</code> to execute to insert the row
	 * 
	 * @exception <code>SQLException</code> 
	 * @see #getInsertStatement
	 */
	protected PreparedStatement getInsertStatement(Connection aConnection, long lID) throws SQLException
	{
		if (mLogger.isEntryEnabled())
		{
			mLogger.entry("getInsertStatement()");
		}
		
		// This counts parameter indexes for this call and restarts at 0 on every call.
		int iCount = 0;
	
		DBToken theToken = getToken();
		if (mLogger.isDebugEnabled())
		{
			mLogger.debug(new StringBuffer().append("getInsertStatement sql = ").append(insertSQL()).toString());
		}
		  
		PreparedStatement pStmt = null;
	   // The batched path reuses one cached statement for every row. The subclass's batched SQL
	   // must therefore take the ID first and the name second.
	   if (batched)
	   {
		   if (insertStatement == null)
		   {
			   insertStatement = aConnection.prepareStatement(insertSQL());
		   }
		   pStmt = insertStatement;
		   // Example: batched binds the ID at index 1 and the name at index 2. Non-batched binds
		   // only the name, at index 1.
		   iCount++;
		   setBatchId(pStmt, iCount, lID);
		   // This records that the shared statement has been used for batching.
		   addedToBatch = true;
	   } else
	   {
		   // The non-batched path prepares a new statement on every call.
		   pStmt = aConnection.prepareStatement(insertSQL());
	   }
	   
	   iCount++;
	   pStmt = setStringColumn(pStmt,iCount,theToken);
	   
	   if (mLogger.isEntryEnabled())
	   {	   
		   mLogger.exit("getInsertStatement()");
	   }
	  
	   return pStmt;
	}
	
	/**
	 * Sets the explicit ID value of a batched insert operation.
	 * Can be overriden by specific platform handlers.
	 *  
	 * @param pStmt the prepared statement used to insert a new row
	 * @param iCount the parameter index of the ID column
	 * @param lID the database ID of the new row
	 *  
	 * @exception <code>SQLException</code> if there is an SQL DB error
	 */
	protected void setBatchId(PreparedStatement pStmt, int iCount, long lID) throws SQLException
	{
		pStmt.setLong(iCount, lID);
	}

	/**
	 * Sets the platform string of the token on the prepared statement,
	 * truncated to 250 characters.
	 *
	 * @param stmt the <code>PreparedStatement</code> to set the string on
	 * @param index the parameter index of the string column
	 * @param theToken the <code>DBToken</code> object containing the platform string
	 *
	 * @return the <code>PreparedStatement</code>
	 *
	 * @exception SQLException
	 */
   protected PreparedStatement setStringColumn(PreparedStatement stmt, int index, DBToken theToken) throws SQLException
   {
		Logger logger = getLogger();
		if (logger.isEntryEnabled())
		{
			logger.entry("Entry::DBTokenLocatorHelperPlatform.setStringColumn()");
		}

		// The token object must be a non-null String; otherwise the cast or the length call throws
		// before anything is bound.
		String platformString = (String)theToken.getTokenObject();
		// A 300-character string is bound as its first 250 characters (substring(0,250) keeps
		// indexes 0 to 249). Strings of 250 characters or fewer are bound unchanged.
		if (platformString.length() <= 250)
		{
			stmt.setString(index,platformString);
		} else
		{
			stmt.setString(index, platformString.substring(0,250));
		}
	
		if (logger.isEntryEnabled())
		{
			logger.exit(new StringBuffer().append("Exit::DBTokenLocatorHelperPlatform.setStringColumn(); stmt = ").append(stmt).toString());
		}

		return stmt;
   }	
	
	/**
	 * Gets the SQL statement for obtaining the largest 
	 * ID number in the platforms table. 
	 *
	 * @return the SQL <code>SELECT</code> for obtaining the largest ID 
	 */
   public String getLargestIdSQL()
   {
	   // Built once per helper from the schema at first use, then reused.
	   if (mGetLargestId == null)
	   {
		   mGetLargestId = format("SELECT MAX(ID) FROM ",getTokenLocator().getDataSource().getSchema(),TABLE_PLATFORMS);			
	   }
	   return mGetLargestId;
   }
	
}
