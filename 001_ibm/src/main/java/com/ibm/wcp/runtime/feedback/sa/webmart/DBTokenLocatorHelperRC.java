package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Underlying class of type 2 DataLocator for the return codes table
 */
public abstract class DBTokenLocatorHelperRC extends DBTokenLocatorHelper
{
    /*****************************************************************************/
    //                          Members
    /*****************************************************************************/
    /**
     * The query string used to search for tokens.
     */
    private static String WHERE_CLAUSE_RETURNCODES = "RETURNCODES WHERE ID = ? "; //$NON-NLS-1$
    
    /**
     * The table used when searching for the latest key via SQL
     */
    private static final String TABLE_RETURNCODES = "RETURNCODES";
    
    /**
     * Array of tables to check to see if a table exists.
     */
    private static final String[] mTables = null;
    
    /**
     *The logger Object associated with this class
     */
    private static Logger mLogger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperRC", //$NON-NLS-1$
                                               "WebMart");
    /********************************************************************/
    //   Overridden superclass methods
    /********************************************************************/
    /**
     * Overridden method to return an array of tables we should
     * check in this database.
     *
     * @return The array of tables to check.
     */
    protected String[] getSQLTable()
    {
        // Always returns null, so no table list is given for the existence check.
        return mTables;
    }
    
    /**
     * Overridden method to return the  logger Object associated with this class
     *
     * @return The logger associated with this object
     */
    protected Logger getLogger()
    {
        return mLogger;
    }
     
    /********************************************************************/
    //  Individual methods
    /********************************************************************/
     /**
     * Method to return a sql Statement that will be used to search for the Token
     *
     * @return The sql Statement to search for the Token
     * @param aConnection The connection to the database
     * @exception SQLException if there is a SQLException
     */
    protected PreparedStatement getQueryStatement(Connection aConnection) throws SQLException
    {
    	if(mLogger.isEntryEnabled()) 
        {
	    	mLogger.entry("getQueryStatement()"); //$NON-NLS-1$
        }
		DBToken theToken = getToken();
		// The token object must be an Integer. Any other type throws ClassCastException before any
		// SQL runs. Return codes are looked up by their numeric value, not by name.
		long lID = ( (Integer)theToken.getTokenObject() ).longValue();
		// The query text is built once into mQuery. The code value is bound freshly on each call.
		if (mQuery == null)
        {
            mQuery = new StringBuffer(format("SELECT ID FROM ",
                                                                 getTokenLocator().getDataSource().getSchema(), 
                                                                 WHERE_CLAUSE_RETURNCODES));
        }

        if (mLogger.isDebugEnabled())
        {
            mLogger.debug("getQueryStatement sql = " + mQuery.toString()); //$NON-NLS-1$
        }
        PreparedStatement pStmt = aConnection.prepareStatement(mQuery.toString());
		// Example: a token holding 404 gives SELECT ID FROM the schema's RETURNCODES WHERE ID =
		// 404.
		pStmt.setLong(1, lID);
        if (mLogger.isEntryEnabled())
        {
        	mLogger.exit("getQueryStatement()"); //$NON-NLS-1$
        }
		return pStmt;
    }
	
	/**
     * Method to return the sql Insert Statement associated
     * with this class.
     *
     * @return The sql insert statement associated with this class
     */
    protected abstract String insertSQL();
    
    /**
     * DO NOT USE. This is a call intended for batch insert only.
     * Always returns null here.
     *
     * @param aConnection The Connection associated with this locator
     * @return null
     * @exception SQLException If there is a SQLException
     */
    protected PreparedStatement getInsertStatement(Connection aConnection) throws SQLException
    {
        return null;
    }
    
    /**
     * DO NOT USE. This is a call intended for batch insert only.
     * Always returns null here.
     *
     * @param aConnection The Connection associated with this locator
     * @param id The id for this token
     * @return null
     * @exception SQLException If there is a SQLException
     */
    protected PreparedStatement getInsertStatement(Connection aConnection, long id) throws SQLException
    {
        return null;
    }

      /**
     * This method searches for a token in the database and
     * sets the id of the token so they can be looked up as an int in the
     * future. If the token is not found, the default id 1 is used.</p>If this
     * locator has a DBCache associated with it, the token will be added to
     * that cache too.</p>
     *
     * @exception Exception if there is an SQLException while searching
     */
   public void doSearch() throws Exception
    {
		Logger logger = getLogger();
		PreparedStatement  pStmt = null;
		ResultSet rs = null;
		DBToken mToken = getToken();

        if(logger.isEntryEnabled()) { logger.entry("doSearch()"); } //$NON-NLS-1$
		try
		{

			pStmt = getQueryStatement(getConnection());
            rs = pStmt.executeQuery();
            // A row means the code is already in the table. The query selects ID where ID equals
            // the code, so the ID set here equals the code itself.
            if (rs.next())
            {

                setFoundToken(true);
                mToken.setID(rs.getLong(1));
    
                // A clone is cached rather than mToken itself. A full cache signals by throwing
                // IndexOutOfBoundsException from put.
                if (cache != null)
                {
                    try
                    {
                        cache.put((DBToken)mToken.clone());
                    }
                    catch (IndexOutOfBoundsException aOutOfBounds)
                    {
                        // The in-memory cache is full: run any pending batch,
                        // clear the cache and insert the token again.
                        if (batched)
                        {
                            // Any pending batch is run before the cache is cleared, and the token
                            // is then put again into the now empty cache.
                            runBatch();
                        }
                        cache.cleanCache();
                        cache.put((DBToken)mToken.clone());
                    }
                }
    
                if (logger.isDebugEnabled())
                {
                    logger.debug("doSearch() found token id = " + mToken.getID()); //$NON-NLS-1$
                }
            }
            else
            {
                //Since we don't have the token in our table let's
                // add this to the cache so we don't constantly query
                // the db for this token
                setFoundToken(true);
                // A code missing from the table gets the default ID 1 and is still marked found.
                // It is cached, so later lookups of the same code return 1 without querying.
                // Nothing is inserted.
                mToken.setID(1L);
    
                if (cache != null)
                {
                    try
                    {
                        cache.put((DBToken)mToken.clone());
                    }
                    catch (IndexOutOfBoundsException aOutOfBounds)
                    {
                        // The in-memory cache is full: run any pending batch,
                        // clear the cache and insert the token again.
                        if (batched)
                        {
                            runBatch();
                        }
                        cache.cleanCache();
                        cache.put((DBToken)mToken.clone());
                    }
                }
    
                if (logger.isDebugEnabled())
                {
                    logger.debug("doSearch() use default"); //$NON-NLS-1$
                }
            }
        }
        finally
        {
            // rs and pStmt can be null if getQueryStatement or executeQuery threw. The resulting
            // exceptions are swallowed, and each close is tried on its own.
            try { rs.close(); } catch (Exception ignoreMe) {}
            try { pStmt.close(); } catch (Exception ignoreMe) {}
            if(logger.isEntryEnabled()) { logger.exit("doSearch()"); } //$NON-NLS-1$
        }
    }

   /**
     * DO NOT USE. This is a call intended for batch insert only.
    *
    * @param connection The existing DataBase connection
    * @exception SQLException never thrown here
    */
   public void runBatch(Connection connection) throws SQLException
    {
        // do nothing since we are not batching for Returncodes
   }
    
    
    /**
    * This method returns the sql Statement associated with
    * finding the largest Id in the database table
	*
	* @return The Sql String capable of retrieving the largest
	* id from a given column in the database
    */
    public String getLargestIdSQL()
    {
        // Built once and cached in mGetLargestId. On an empty table MAX(ID) returns one row
        // holding SQL NULL, not an empty result.
        if (mGetLargestId == null)
        {
        mGetLargestId = format("SELECT MAX(ID) FROM ",
                                                     getTokenLocator().getDataSource().getSchema(), 
                                                    TABLE_RETURNCODES);
        }
        return mGetLargestId;
    }
    
	/*****************************************************************************/
    //                          End Class
    /*****************************************************************************/
}
