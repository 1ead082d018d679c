package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The <code>DBTokenLocatorHelperName</code> class provides database 
 * services for tokens kept by their name string in a single table, named
 * by the subclass. 
 * <p>
 * Database-specific subclasses supply the insert SQL statement; the
 * statements support default and non-default database schema naming. 
 */
public abstract class DBTokenLocatorHelperName extends DBTokenLocatorHelper
{
	/**
	 * The database table containing the <code>DBToken</code> name string data.
	 */
	private String mTable;

	/**
	 * The SQL clause for selecting a row by name from the table.
	 */
	private String mWhereClause;

	/**
	 * The array of names of all the database tables used when accessing the token.
	 */
	private String[] mTables;

	/**
	 * The logger of the subclass.
	 */
	private Logger mLogger;

	/**
	 * Constructor.
	 *
	 * @param aTable the table holding the token
	 * @param aColumn the column holding the token's name string
	 * @param aLogger the logger of the subclass
	 */
	protected DBTokenLocatorHelperName(String aTable, String aColumn, Logger aLogger)
	{
		mTable = aTable;
		mWhereClause = aTable + " WHERE " + aColumn + " = ? ";
		mTables = new String[] {aTable};
		mLogger = aLogger;
	}

	/**
	 * Returns the database tables of the token class.
	 * 
	 * @return the database table names that contain the token data
	 */
	protected String[] getSQLTable()
	{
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
			mQuery = new StringBuffer(format("SELECT ID FROM ",getTokenLocator().getDataSource().getSchema(),mWhereClause));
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
		   iCount++;
		   setBatchId(pStmt, iCount, lID);
		   addedToBatch = true;
	   } else
	   {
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
	 * Can be overriden by specific database handlers.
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
	 * Gets the SQL statement for obtaining the largest 
	 * ID number in the table. 
	 *
	 * @return the SQL <code>SELECT</code> for obtaining the largest ID 
	 */
   public String getLargestIdSQL()
   {
	   // Built once per helper from the schema at first use, then reused.
	   if (mGetLargestId == null)
	   {
		   mGetLargestId = format("SELECT MAX(ID) FROM ",getTokenLocator().getDataSource().getSchema(),mTable);			
	   }
	   return mGetLargestId;
   }
	
}
