/*
 * Looks up and stores user-agent rows, each of which carries a platform ID and a browser ID.
 * Before an insert, getInsertStatement resolves the platform and browser through their own
 * DBTokenLocator commands, which find or insert those rows and return tokens with IDs. It then
 * binds the agent name and both IDs. The two locators get this helper's batching mode and
 * connection, and resetCache, resetBlock and runBatch pass down to their helpers before acting
 * here. Subclasses provide the insert SQL text.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.datacollection.idmapper.IDAgentTokenObj;
import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * This has common methods for storage of User Agents for database types.
 *
 */

public abstract class DBTokenLocatorHelperAgent extends DBTokenLocatorHelper {
    private static  Logger mLogger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperAgent", "WebMart");
    /**
     * Appended after the schema and a dot by format, so the query reads SELECT ID FROM
     * schema.USERAGENTS where NAME = ?.
     */
    private static final String WHERE_CLAUSE = "USERAGENTS where NAME = ?";
    private static final String USERAGENTS_TABLENAME = "USERAGENTS";
    private static final String[] mTables = { USERAGENTS_TABLENAME, "BROWSERS", "PLATFORMS" };
    
    private byte[] maxAgentString = new byte[250];
    /**
     * Reused for every insert: reset and refilled from the agent before each platform lookup, then
     * replaced by the token the locator returns.
     */
    private DBTokenPlatform mPlatformToken = new DBTokenPlatform();
    private DBTokenBrowser mBrowserToken = new DBTokenBrowser();
    /**
     * Created on the first insert and kept until resetCache, so later inserts reuse the same
     * command objects.
     */
    private DBTokenLocator browserLocator = null;
    private DBTokenLocator platformLocator = null;
    protected abstract String insertSQL();

    protected String[] getSQLTable() {
       return mTables;
    }

    protected Logger getLogger() {
        return mLogger;
    }
    

    /**
     * The helpers are reset before the locators are dropped, because they are reached through the
     * tokens that those locators returned.
     */
    public void resetCache() {
        if ((this.getPlatformToken() != null) && (this.getPlatformToken().getHelper() != null))
            this.getPlatformToken().getHelper().resetCache();
        if ((this.getBrowserToken() != null) && (this.getBrowserToken().getHelper() != null))
            this.getBrowserToken().getHelper().resetCache();
        browserLocator = null;
        platformLocator = null;
        super.resetCache();
    }

    protected PreparedStatement getQueryStatement(Connection aConnection) throws SQLException {

        if (mLogger.isEntryEnabled()) mLogger.entry("Entry::DBTokenLocatorHelperAgent.getQueryStatement()");
        boolean bHasID = false;
        //Add the ID piece if possible
        DBToken theToken = getToken();
        long lID = theToken.getID();
        // Only a positive ID counts; zero or a negative ID means the lookup goes by name alone.
        bHasID = lID > 0;
        // The query text is built once per resetCache and then reused. It is rebuilt when the
        // current token's ID needs the ID condition added or dropped.
        if (mQuery == null || bHasID != mQuery.toString().endsWith(" AND id = ?")) {
            // For example, schema S and token ID 7 give SELECT ID FROM S.USERAGENTS where NAME = ?
            // AND id = ?, with the name bound at 1 and 7 at 2.
            mQuery = new StringBuffer(format("SELECT ID FROM ", getTokenLocator().getDataSource().getSchema(), WHERE_CLAUSE));
            if (lID > 0) {
            	mQuery.append(" AND id = ?");
                bHasID = true;
            }
        }

        if (mLogger.isDebugEnabled()) mLogger.debug("DBTokenLocatorHelperAgent.getQueryStatement() querySQL = "+mQuery.toString());
        PreparedStatement pStmt = aConnection.prepareStatement(mQuery.toString());                  
        pStmt = setStringColumn(pStmt, 1, getToken());
        if (bHasID)
            pStmt.setLong(2, lID);
        if (mLogger.isEntryEnabled()) mLogger.exit("Exit::DBTokenLocatorHelperAgent.getQueryStatement()");
        return pStmt;
    }

    protected PreparedStatement getInsertStatement(Connection aConnection) throws SQLException {
        return getInsertStatement(aConnection, 0L);
    }

    /**
     * Resolves the platform and browser IDs first, then returns a statement with every parameter
     * bound. In batched mode the ID passed in is also bound and the row is flagged as queued; the
     * caller then adds it to the batch.
     */
    protected PreparedStatement getInsertStatement(Connection aConnection, long id) throws SQLException {
        if (mLogger.isEntryEnabled()) mLogger.entry("Entry::DBTokenLocatorHelperAgent.getInsertStatement()");
        int count = 0;
        DBToken theToken = getToken();
        DBSQLCmdFactory cmdFactory = getTokenLocator().getCmdFactory();
        IDAgentTokenObj theAgent = (IDAgentTokenObj)theToken.getTokenObject();
        mBrowserToken.reset();
        // Setting ID 0 before each lookup ensures that no ID from the previous agent carries over
        // into the new search.
        mBrowserToken.setID(0);
        mBrowserToken.setTokenType(10);
        mBrowserToken.setTokenObject(theAgent.browserCategory);
        mBrowserToken.setObjectDataType(1);
        
        mPlatformToken.reset();
        mPlatformToken.setID(0);
        mPlatformToken.setTokenType(9);
        mPlatformToken.setTokenObject(theAgent.platformCategory);
        mPlatformToken.setObjectDataType(1);
        
        try {
            if (mLogger.isDebugEnabled()) mLogger.debug("DBTokenLocatorHelperAgent.getInsertStatement() - go find Browser and Platform");
            if (browserLocator == null)
                browserLocator = (DBTokenLocator)cmdFactory.newSQLCmd(1);
            browserLocator.setBatched(batched);
            browserLocator.setConnection(getConnection());
            browserLocator.setValue(mBrowserToken);
            if (platformLocator == null)
                platformLocator = (DBTokenLocator)cmdFactory.newSQLCmd(1);
            platformLocator.setBatched(batched);
            platformLocator.setConnection(getConnection());
            platformLocator.setValue(mPlatformToken);
            // Each lookup finds or inserts its row and returns the token carrying its ID. If
            // anything fails, the error is passed on as an SQLException.
            platformLocator.execute();
            mPlatformToken = (DBTokenPlatform)platformLocator.getValue();
            browserLocator.execute();
            mBrowserToken = (DBTokenBrowser)browserLocator.getValue();
        } catch (Exception e){
            if (e instanceof SQLException)
                throw (SQLException)e;
            throw new SQLException(e.toString());
        }

        if (mLogger.isDebugEnabled()) mLogger.debug("DBTokenLocatorHelperAgent.getInsertStatement() sql = "+insertSQL());

        PreparedStatement pStmt = null;
        if (batched) {
            // In batched mode the shared statement is reused and the generated ID takes parameter
            // 1, so the name, platform ID and browser ID go to 2, 3 and 4; unbatched, a new
            // statement takes them at 1, 2 and 3.
            if (insertStatement == null) {
                insertStatement = aConnection.prepareStatement(insertSQL());
            }
            pStmt = insertStatement;
            count++;
            setBatchId(pStmt, count, id);
            addedToBatch = true;
        } else {
            pStmt = aConnection.prepareStatement(insertSQL());
        }

        count++;        
        pStmt = setStringColumn(pStmt, count, theToken);
        count++;
        pStmt.setInt(count, (int)mPlatformToken.getID());
        count++;
        pStmt.setInt(count, (int)mBrowserToken.getID());
        if (mLogger.isDebugEnabled()) mLogger.debug("DBTokenLocatorHelperAgent.getInsertStatement() - ID = "+id+", platformID = "+mPlatformToken.getID()+", browserID = "+mBrowserToken.getID());
        
        
        if (mLogger.isEntryEnabled()) mLogger.exit("Exit::DBTokenLocatorHelperAgent.getInsertStatement()");
        return pStmt;
    }

    /**
     * Binds the generated ID as a long at the given index; subclasses can override how that value
     * is bound.
     */
    protected void setBatchId(PreparedStatement pStmt, int count, long id) throws SQLException {
        pStmt.setLong(count, id);
    }
    
    /**
     * Binds the agent's name instead of decoding the token object as bytes, keeping at most the
     * first 250 characters.
     */
    protected PreparedStatement setStringColumn(PreparedStatement stmt, int index, DBToken theToken) throws SQLException {
        Logger logger = getLogger();
        if (logger.isEntryEnabled()) logger.entry("Entry::DBTokenLocatorHelperAgent.setStringColumn()");
        
        String agentName = new String(((IDAgentTokenObj)theToken.getTokenObject()).agentName);
        	
        if (agentName.length() <= 250) {
            stmt.setString(index, agentName);
        } else {
            stmt.setString(index, agentName.substring(0, 250));
        }
        if (logger.isEntryEnabled()) logger.exit("Exit::DBTokenLocatorHelperAgent.setStringColumn(); stmt = "+stmt);
        return stmt;
    }
    
    /**
     * Retrieve the browser token
     */
    public DBTokenBrowser getBrowserToken() { return mBrowserToken; }

    /**
     * Retrieve the platform token
     */
    public DBTokenPlatform getPlatformToken() { return mPlatformToken; }

    /**
     * Built once and cached until resetCache; with schema S it reads SELECT MAX(ID) FROM
     * S.USERAGENTS.
     */
    public String getLargestIdSQL() {
        if (mGetLargestId == null) {
            mGetLargestId = format("SELECT MAX(ID) FROM ", getTokenLocator().getDataSource().getSchema(), USERAGENTS_TABLENAME);
        }
        return mGetLargestId;
    }

    /**
     * Each helper reset is wrapped on its own, so a missing token or helper on one side does not
     * stop the other side or the base reset.
     */
    public void resetBlock() {
        try {
            getPlatformToken().getHelper().resetBlock();
        } catch (Exception e) {}
        try {
            getBrowserToken().getHelper().resetBlock();
        } catch (Exception e) {}
        super.resetBlock(); 
    }

    /**
     * Platform and browser batches run first, so their queued rows are sent before the user-agent
     * rows that carry their IDs; nothing runs unless this helper queued a row.
     */
    public void runBatch() throws SQLException
    {
        if (addedToBatch) {
            getPlatformToken().getHelper().runBatch();
            getBrowserToken().getHelper().runBatch();
            super.runBatch();
        }
    }

}
