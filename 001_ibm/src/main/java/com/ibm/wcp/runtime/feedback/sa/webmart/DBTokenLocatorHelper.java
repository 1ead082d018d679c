/*
 * Finds or stores one token row per call on a JDBC connection and keeps the row ID on the current
 * DBToken. Subclasses supply the query and insert statements, the table names and the logger.
 * doSearch runs the query. doInsert either runs the insert at once and reads back the generated
 * ID, or, when batched, assigns the next ID itself and queues the row until runBatch. Found or
 * inserted tokens are copied into an optional TokenCache. Callers set the token locator,
 * connection and token before searching or inserting.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;
import com.ibm.wcp.runtime.feedback.sa.util.TokenCache;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This is an abstract class for all the tokens that are stored in different table in the database.
 *
 */

public abstract class DBTokenLocatorHelper {

    private Connection  mConn = null;
    private DBToken     mToken = null;
    private DBUtilities mDBUtil = null;
    private boolean     mFound = false;
    /**
     * Stays null until getCache or a subclass sets it; while it is null, searches and inserts skip
     * caching entirely.
     */
    protected TokenCache cache = null;
    private DBTokenLocator mTokenLocator=null;
    
    /**
     * Holds the queued rows in batched mode; runBatch executes it and resetBlock closes it and
     * sets it back to null.
     */
    protected PreparedStatement insertStatement = null;
    
    /**
     * Set when a row is queued and cleared by runBatch, so runBatch only executes the statement
     * when something was added.
     */
    protected boolean addedToBatch = false;
  
    /* Variables for storing SQL statements */
    protected String mInsert = null;  // Insert SQL statement
    protected String mID = null;  // Get token.id SQL statement
    protected StringBuffer mQuery = null;  // Select SQL statement
    protected String mGetLargestId = null;

    /**
     * Last ID handed out by nextId; zero means the table maximum has not been read yet, which is
     * also what resetCache sets it back to.
     */
    private long currentId = 0;
    protected boolean batched = false;

    protected abstract PreparedStatement getQueryStatement(Connection aConnection) throws SQLException;
    protected abstract PreparedStatement getInsertStatement(Connection aConnection) throws SQLException;
    protected abstract PreparedStatement getInsertStatement(Connection aConnection, long id) throws SQLException;
    protected abstract String getLargestIdSQL();
    protected abstract String[] getSQLTable();
    protected abstract Logger getLogger();

    /**
     * Clears the found flag, since doSearch only ever sets it to true and never back to false.
     */
    public void cleanUp() {
        setFoundToken(false);
    }

    /**
     * Store tokenID locator
     */
    public void setTokenLocator(DBTokenLocator aTokenLocator) { mTokenLocator = aTokenLocator; }
    public DBTokenLocator getTokenLocator() { return mTokenLocator; }

    /**
     * Retrieve the token type, or -1 if there is no token
     */
    public int getType() {
        int iType = -1;
        if (mToken != null) {
            iType = mToken.getTokenType();
        }
        return iType;
    }

    public void setToken(DBToken aToken) {
        mToken = aToken;
    }

    /**
     * Retrieve a token value from the helper
     */
    public DBToken getToken() {
        return mToken;
    }

    public boolean foundToken() {
        return mFound;
    }

    protected void setFoundToken(boolean aBoolean) {
        mFound = aBoolean;
    }

    public void setConnection(Connection connection) throws Exception {
        mConn = connection;
    }

    protected DBUtilities getDBUtils() {
        return mDBUtil;
    }

    public Connection getConnection() {
        return mConn;
    }

    /**
     * Runs the subclass query and, for each returned row, marks the token found and copies the
     * first column into its ID. If several rows match, the last one's ID is kept. If none match,
     * the found flag keeps its earlier value.
     */
    public void doSearch() throws Exception {
        Logger logger = getLogger();
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        if (logger.isEntryEnabled()) logger.entry("Entry::DBTokenLocatorHelper.doSearch()");
        try {
        	pStmt = getQueryStatement(getConnection());
        	rs = pStmt.executeQuery();
            
            while (rs.next()) {
                setFoundToken(true);

                mToken.setID(rs.getLong(1));
                if (cache != null) {
                    try {
                        // A clone is cached rather than mToken, because this helper keeps reusing
                        // mToken for later tokens.
                        cache.put((DBToken)mToken.clone());
                    } catch (IndexOutOfBoundsException e) {
                        //Try to make room in the cache
                        if (batched)
                            runBatch();
                        // When the cache is full, queued batch rows are sent first, then the cache
                        // is emptied and the put is retried once; a second failure propagates.
                        cache.cleanCache();
                        cache.put((DBToken)mToken.clone());
                    }
                }
                if (logger.isDebugEnabled()) logger.debug("DBTokenLocatorHelper.doSearch() - found token id = "+mToken.getID());

            }
        } finally {
            // Close failures are ignored, including a null result set or statement when an earlier
            // step threw, so the original exception is the one that surfaces.
            try { rs.close(); } catch (Exception e) { }
            try { pStmt.close(); } catch (Exception e) { }
            if (logger.isEntryEnabled()) logger.exit("Exit::DBTokenLocatorHelper.doSearch()");
        }
    } 

    /**
     * Inserts the current token and sets its ID. In batched mode the ID comes from nextId and the
     * row is only queued. Otherwise the insert runs at once and getLatestID reads the generated ID
     * on the same connection, so no other insert may run on it in between.
     */
    public void doInsert() throws SQLException {
        
        Logger logger = getLogger();
        PreparedStatement pStmt = null;
        if (logger.isEntryEnabled()) logger.entry("Entry::DBTokenLocatorHelper.doInsert()");
        try {
            if (batched) {
                //Generate the ID here; there won't be an autoincrement value afterwards.
                long rID = nextId();
                pStmt = getInsertStatement(getConnection(), rID);
                mToken.setID(rID);
                pStmt.addBatch();
            } else {
                pStmt = getInsertStatement(getConnection());
                pStmt.executeUpdate();
                mToken.setID(getLatestID()); //Get the ID generated.					
            }

            if (cache != null) {
                try {
                    cache.put((DBToken)mToken.clone());
                } catch (IndexOutOfBoundsException e) {
                    //Try to make room in the cache
                    if (batched)
                        runBatch();
                    cache.cleanCache();
                    cache.put((DBToken)mToken.clone());
                }
            }
            if (logger.isDebugEnabled()) logger.debug("DBTokenLocatorHelper.doInsert() - Token id = "+mToken.getID());
        } catch (SQLException e) {
            int iCode = e.getErrorCode();
            if (logger.isDebugEnabled()) logger.debug("DBTokenLocatorHelper.doInsert() - errorCode ="+iCode);
    	    // Either code is handled as a duplicate row, as the code marks it; doSearch then loads
    	    // the existing row's ID into the token. Any other SQL error is rethrown unchanged.
    	    if ((iCode == -803) || (iCode == 1)) { // found duplicate
        		if (logger.isDebugEnabled()) logger.debug("DBTokenLocatorHelper.doInsert() - found duplicate");
        		try {
            	    doSearch();
        		} catch(Exception ee) {
            		// doSearch declares Exception, so its failure is wrapped to fit this method's
            		// SQLException signature.
            		throw new SQLException(ee.toString());
            	}
       	    }
       	    else throw e;
        } finally {
            // In batched mode the statement holds the queued rows and stays open for runBatch.
            if (!batched) {
                try { pStmt.close(); } catch (Exception e) { }
            }
            if (logger.isEntryEnabled()) logger.exit("Exit::DBTokenLocatorHelper.doInsert()");                 
        }        
    }

    public void doLocks()
    	throws IllegalAccessException, InstantiationException, SQLException {
	return;
    }

    /**
     * Obtain the token.id that has just been inserted
     */
    protected String getIDStmt() {
        return "SELECT IDENTITY_VAL_LOCAL() FROM SYSIBM.SYSDUMMY1 AS SATEMPSA";
    }

    /**
     * Runs the statement from getIDStmt and returns the first column converted through BigDecimal
     * to long; returns 0 when no row comes back.
     */
    protected long getLatestID() throws SQLException {

        long      lID = 0;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        Connection conn = getConnection();
        Logger logger = getLogger();

        if (logger.isEntryEnabled()) logger.entry("Entry::DBTokenLocatorHelper.getLatestID()");
        try {
            String s = getIDStmt();
            if (logger.isDebugEnabled()) logger.debug("DBTokenLocatorHelper.getLatestID() - getIDStmt() = "+s);
            pStmt = conn.prepareStatement(s);
            rs = pStmt.executeQuery();
            if (rs.next()) 
                lID = rs.getBigDecimal(1).longValue();
        } finally {
            try { rs.close(); } catch (Exception e) { }
            try { pStmt.close(); } catch (Exception e) { }
            if (logger.isEntryEnabled()) logger.exit("DBTokenLocatorHelper.getLatestID() - id = "+lID);
        }
        return lID;
    }  

    /*
      * @Return exact one formatted string
      */
    String format(String part1, String schema, String part2) {
        // Puts schema and part2 after part1 with a dot between them; for example ("SELECT ID FROM
        // ", "S", "T") gives "SELECT ID FROM S.T".
        StringBuffer str = new StringBuffer(part1);
        str.append(schema).append(".").append(part2);
        return str.toString();
    }

    /**
     * Uses the schema twice; for example schema "S", part1 "A ", part2 "T1 x ", part3 ".T2" gives
     * "A S.T1 x S.T2".
     */
    protected String format(String schema, String part1, String part2, String part3) {
        StringBuffer str = new StringBuffer(part1);
        str.append(schema).append(".").append(part2).append(schema).append(part3);
        return str.toString();
    }

    protected String getORLId(String aSequence) {
        // No dot is inserted between schema and sequence, so aSequence must carry its own
        // separator.
        StringBuffer str = new StringBuffer("SELECT ");

        str.append(getTokenLocator().getDataSource().getSchema()).append(aSequence).append(" FROM DUAL");
        return str.toString();
    }

    protected String getInformixId(String tableName) {
        // With schema "S" and table "T" this yields "SELECT MAX(ID) FROM S.T".
        StringBuffer str = new StringBuffer("SELECT MAX(ID) FROM ");
        str.append(getTokenLocator().getDataSource().getSchema()).append(".").append(tableName);
        return str.toString();
    }

    protected String getDB2390Id() {
        return "SELECT IDENTITY_VAL_LOCAL() FROM SYSIBM.SYSDUMMY1 AS SATEMPSA";
    }

    public TokenCache getCache() {
        // Creates the cache lazily for the token's type, except when mToken is exactly the base
        // DBToken class, where it stays null; mToken must already be set.
        if ((cache == null) && !(mToken.getClass().getName().equals("com.ibm.wcp.runtime.feedback.sa.webmart.DBToken"))) {
            cache = TokenCache.getInstance(mToken.getTokenType());
        }
        return cache;
    }

    public void resetCache() {
        // Drops the cache reference, every cached SQL text and the ID counter, so the next use
        // rebuilds the SQL and nextId reads the table maximum again.
        this.cache = null;
        this.mInsert = null;
        this.mID = null;
        this.mQuery = null;
        this.mGetLargestId = null;
        this.currentId = 0;
    }

    public void resetBlock() {
        // Closes the shared batched insert statement and forgets the connection; a new connection
        // must be set before the next search or insert.
        if (insertStatement != null) {
            try {
                insertStatement.close();
            } catch (Exception e) {}
            insertStatement = null;
        }
        this.mConn = null;
    }


    public void runBatch() throws SQLException {
        // Executes only when a row was queued since the last run, and empties the cache
        // afterwards.
        if (addedToBatch) {
            addedToBatch = false;
            insertStatement.executeBatch();
            if (cache != null)
                cache.cleanCache();
        }
    }

    public void setBatched(boolean b) {
        this.batched = b;
    }
  

    /**
     * Reads the table's largest ID once, then counts up in memory. For example, if MAX(ID) is 41,
     * the first call returns 42 and the next 43. If the query returns no row or zero, the count
     * starts at 1 and the table is queried again on the next call.
     */
    protected synchronized long nextId() throws SQLException {
        if (currentId == 0) {
            PreparedStatement stmt = null;
            ResultSet rs = null;

            String sql = getLargestIdSQL();
            try {
                stmt = getConnection().prepareStatement(sql);
                rs = stmt.executeQuery();
                if (rs.next()) {
                    currentId = rs.getLong(1);
                }
            } finally {
                try { rs.close(); } catch (Exception e) { }
                try { stmt.close(); } catch (Exception e) { }
            }
        }

        currentId++;
        
        return currentId;
    }
    
    /**
     * Decodes the token bytes as UTF-8 and binds at most the first 250 characters; a 300-character
     * value is bound as characters 0 to 249.
     */
    protected PreparedStatement setStringColumn(PreparedStatement stmt, int index, DBToken dbToken) throws SQLException {
        Logger logger = getLogger();
        if (logger.isEntryEnabled()) logger.entry("Entry::DBTokenLocatorHelperBrowser.setStringColumn()");
        
        String token = null;
        try {
        	token = new String((byte [])dbToken.getTokenObject(), "UTF8");
        } catch (UnsupportedEncodingException e) {

        }
       
        if (token.length() <= 250) {
            stmt.setString(index, token);
        } else {
            stmt.setString(index, token.substring(0, 250));
        }
        if (logger.isEntryEnabled()) logger.exit("Exit::DBTokenLocatorHelperBrowser.setStringColumn(); stmt = "+stmt);
        return stmt;
    }
    
}
