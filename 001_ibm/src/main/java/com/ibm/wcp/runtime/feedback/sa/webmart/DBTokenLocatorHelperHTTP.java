package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Looks up HTTPVERSION tokens by name, and optionally by ID, and assigns the found or default ID
 * to the current token.
 */
public abstract class DBTokenLocatorHelperHTTP extends DBTokenLocatorHelper
{    
	private static String WHERE_CLAUSE_HTTPVERSION                  = "HTTPVERSION WHERE NAME = ? ";       
	private static final String HTTPVERSION = "HTTPVERSION";
	
 	private static final  String [] mTables =  null;
         	

    private static Logger mLogger = new Logger( "com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperHTTP", "WebMart" );
	private static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-B88\n\n\u00a9 Copyright IBM Corp.  2001, 2002";
      
    /**
     * Returns the sql table used by this class
     *
     * @return  sql table array
     */
     protected String[] getSQLTable()
    {
       return mTables;
    }

    /**
     * Returns the logger used by this class
     *
     * @return  logger
     */
    protected Logger getLogger()
    {
    	return mLogger;
    }

    /**
     * Creates the prepared statement used to query the database for a token
     *
     * @param aConnection - the connection to query against
     *
     * @return  prepared statement
     */
 	protected PreparedStatement getQueryStatement( Connection aConnection ) throws SQLException
    {
    	if (mLogger.isEntryEnabled())
    		mLogger.entry("getQueryStatement()");
    	
    	boolean bHasID = false;
    	PreparedStatement pStmt = null;
    	DBToken theToken = getToken();
        long lID = theToken.getID();
     
        
        		
		// The base query text is built once per helper and kept in mQuery; later calls reuse it
		// unchanged.
		if (mQuery == null) 
		{
		    mQuery = new StringBuffer( format("SELECT ID FROM ", getTokenLocator().getDataSource().getSchema(), WHERE_CLAUSE_HTTPVERSION));
	        
        }
		String sQuery = mQuery.toString();
		// The id clause is added on each call, only when the current token carries a positive ID.
		if (lID > 0)
		{
			sQuery += " AND id = ?";
			bHasID = true;
		}

	    
	    if (mLogger.isDebugEnabled())
		    	mLogger.debug("getQueryStatement sql = " +  sQuery);

        pStmt = aConnection.prepareStatement( sQuery );
        
       
        /* Set the column names in the prepared statement */
        pStmt = setStringColumn( pStmt, 1, theToken );
		// Parameter 2 is bound only when this call appended the id clause, so the bound count
		// matches the placeholders in the text just built.
		if (bHasID)
		{
		    pStmt.setLong( 2, lID );
		}
                        	
    	if (mLogger.isEntryEnabled())
    		mLogger.exit("getQueryStatement()");

    	return pStmt;
    }

   /**
    * The SQL statement to insert a new token into the database.
    * This depends on if the token is being batched
    *
    * @return SQL string
    */
    protected abstract String insertSQL();

    /**
     * Creates the prepared statement used to insert a new token into the database
     *
     * @param aConnection - the connection to add the token to
     *
     * @return  prepared statement
     */
    protected PreparedStatement getInsertStatement( Connection aConnection ) throws SQLException
    {
         // Non-batched callers pass 0; the id is only bound when batched is set.
         return getInsertStatement(aConnection, 0);
    }

     /**
      * Creates the prepared statement for an insert for a connection using a batch ID.
      *
      * @param  aConnection the connection to use
      * @param  id to place at the front of the insert
      * @return preapred statement to use
      * @exception SQLException  thrown by java.sql classes
      */
    protected PreparedStatement getInsertStatement( Connection aConnection, long id ) throws SQLException
    {

    	if (mLogger.isEntryEnabled())
    		mLogger.entry("getInsertStatement()");
    	        
        // Parameter positions shift with batching: batched inserts take the id as parameter 1 and
        // the name as 2, while non-batched inserts take the name as 1.
        int count = 0;
    	DBToken theToken = getToken();
    	        
	    if (mLogger.isDebugEnabled())
		    	mLogger.debug("getInsertStatement sql = " +  insertSQL());
        PreparedStatement pStmt = null;
        // if batched, need gotta add the ID to this insert and add it to the current insert statement.
        // if not batched then just get a prepared statement
        if (batched) {
            // One prepared statement is kept and reused for every row added to the batch.
            if ( insertStatement == null )
                insertStatement = aConnection.prepareStatement( insertSQL() );
            pStmt = insertStatement;
            count++;    // count 1st param
            this.setBatchId( pStmt, count, id);
            // set our 'flag' that says we have added something to be batched
            addedToBatch = true;
        } else
            pStmt = aConnection.prepareStatement( insertSQL() );

        /* Set the column names in the prepared statement */

        count++ ;
        pStmt = setStringColumn( pStmt, count, theToken );
    	

    	if (mLogger.isEntryEnabled())
    		mLogger.exit("getInsertStatement()");

    	return pStmt;
    }


	/**
	 * set the batch id number in the prepared statement so that places the id at the correct place
	 *
	 *  @param pStmt - prpared statement to be filled in
	 *  @param count - insert param number to add the id to (id is put in front of all the other parameter sin a batch insert)
	 *  @param id number to add
	 */
	protected void setBatchId( PreparedStatement pStmt, int count, long id) throws SQLException
	{
		pStmt.setLong(count, id);
	}
    
    /**
     * do the actual database query for the token
     * and if its not in the database create an default one
     */
    public void doSearch() throws Exception 
    {
    	final Logger      logger = getLogger();
		PreparedStatement pStmt  = null;
    	ResultSet         rs     = null;
    	DBToken 		  mToken = getToken();
		

    	if (logger.isEntryEnabled())
    		logger.entry("doSearch()");

 		try
 		{
		    pStmt = getQueryStatement( getConnection() );

            rs = pStmt.executeQuery();
            	
	        // A matching row supplies the ID from column 1.
	        if (rs.next())
	        {
                // the cache may run out of bounds on a put; in that case we clean
                // the cache and put the token again.
	    	    setFoundToken( true );		    
	    	    mToken.setID(rs.getLong( 1 ));
	    	    if (cache != null) {
                    try {
                        cache.put( (DBToken) mToken.clone());
                    } catch (java.lang.IndexOutOfBoundsException e) {
                        // If the cache put fails because the cache is full, the pending batch is
                        // run before the cache is cleaned, and the put is retried once. A second
                        // failure propagates to the caller.
                        if (batched) runBatch();
                        cache.cleanCache();
                        cache.put( (DBToken) mToken.clone());
                    }
		        }		  

			    if (logger.isDebugEnabled())
                    logger.debug("doSearch() found token id = " + mToken.getID() );
            } else {
            	// A missing row still counts as found; the token gets the fixed ID 99 and is
            	// cached like a real hit.
            	setFoundToken( true );
            	// token does not exist, so use the default
            	mToken.setID(99L);
	    	    if (cache != null) {
                    try {
                        cache.put( (DBToken) mToken.clone());
                    } catch (java.lang.IndexOutOfBoundsException e) {
                        if (batched) runBatch();
                        cache.cleanCache();
                        cache.put( (DBToken) mToken.clone());
                    }
		        }		 
			    if (logger.isDebugEnabled())
                    logger.debug("doSearch() use default");
            } 
	    } finally {
			// rs or pStmt may still be null if the query failed; the empty catches swallow that
			// and any close error, so the original exception is the one the caller sees.
			try { rs.close(); } catch (Exception e) { }
		    try { pStmt.close(); } catch (Exception e) { }
		    if (logger.isEntryEnabled())
		        logger.exit("doSearch()");
	    }
    }
    
    /**
     * return the largest id value in this table.
     * @return largest ID in this table
     */
    public String getLargestIdSQL()
	{
	  // Built on first use and cached for later calls.
	  if(mGetLargestId == null){
	  	mGetLargestId = format("SELECT MAX(ID) FROM ", getTokenLocator().getDataSource().getSchema(), HTTPVERSION );
	  }
		
	  return mGetLargestId;		
	}

   /**
    * Batching is not supported here, so it always stays switched off.
    *
    * @param b ignored
    *
    */
    public void setBatched( boolean b ) { batched = false;  } //  we can't batch these thing.
}
