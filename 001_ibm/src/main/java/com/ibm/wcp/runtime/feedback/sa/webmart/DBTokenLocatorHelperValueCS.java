package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *  DBTokenLocatorHelperValueCS - helper class for JDBCTokenLocatorCS tables
 **/

public class DBTokenLocatorHelperValueCS extends DBTokenLocatorHelperValue {

    /**
     * Only VALUE is inserted and the database fills ID. The ID is read back through getLatestID,
     * and rows are never inserted batched.
     */
    private final static String INSERT_SQL = "\"VALUE\" (\"VALUE\") VALUES (?)";

    /**
     * Reads the identity value of the last insert on this connection.
     */
    private final static String GET_ID_SQL = "VALUES IDENTITY_VAL_LOCAL()";
    private final static String WHERE_SQL      = "\"VALUE\" WHERE VALUE = ? ";
    private final static String AND_ID_SQL     = "AND ID = ?";
    private final static String TABLE_VALUE_SQL = "\"VALUE\"";

    /**
     * Static and set by the first instance constructed. If a subclass is built first, its class
     * name labels the traces of every instance.
     */
    private static String CLASSNAME  = null; 
    
    private final static String METHOD_CTOR                  = "DBTokenLocatorHelperValueCS";
    private final static String METHOD_INSERT_SQL            = "insertSQL";
    private final static String METHOD_GET_QUERY_STATEMENT   = "getQueryStatement";
    private final static String METHOD_GET_ID_STMT           = "getIDStmt";
    private final static String METHOD_GET_LATEST_ID         = "getLatestID";
    private final static String METHOD_GET_LARGEST_ID_SQL    = "getLargestId";

    private final static Logger logger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperValueCS", "WebMart");

    private static final String COPYRIGHT = "Licensed Materials - Property of Acme Software\n\n5724-B88\n\n\u00a9 Copyright Acme Software  2001, 2002";

    /**
     *  DBTokenLocatorHelperValueCS - constructor
     **/

    public DBTokenLocatorHelperValueCS(){
        if (CLASSNAME == null) {
            CLASSNAME = this.getClass().getName();
        }

        if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.ENTRY)) {
            com.ibm.wcm.utils.Logger.traceEntry(CLASSNAME, METHOD_CTOR);
            com.ibm.wcm.utils.Logger.traceExit(CLASSNAME, METHOD_CTOR);
        }
    }

    protected Logger getLogger() {
      return logger;
    }

    /**
     *  insertSQL - gets INSERT statement
     *
     *  @return  String - insert statement
     **/

    protected String insertSQL(){
        if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.ENTRY)) {
            com.ibm.wcm.utils.Logger.traceEntry(CLASSNAME, METHOD_INSERT_SQL);
        }

        String insert = format("INSERT INTO ",getTokenLocator().getDataSource().getSchema(), INSERT_SQL);

        if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.EXIT)) {
            com.ibm.wcm.utils.Logger.traceExit(CLASSNAME, METHOD_INSERT_SQL, insert);
        }

        return insert;
    }

    /**
     *  getQueryStatement - builds the statement that looks up the ID of a value
     *
     *  @return java.sql.PreparedStatement
     *  @exception java.sql.SQLException
     **/

    protected PreparedStatement getQueryStatement(Connection conn) throws SQLException {
        if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.ENTRY)) {
            com.ibm.wcm.utils.Logger.traceEntry(CLASSNAME, METHOD_GET_QUERY_STATEMENT);
        }

        boolean hasId = false;
        DBToken theToken = getToken();
        long id = theToken.getID();
        // The base query text is built once and kept in mQuery. The ID filter is added on each
        // call when the token carries a positive ID.
        if(mQuery==null)
        {
            mQuery = new StringBuffer(format("SELECT ID FROM ", getTokenLocator().getDataSource().getSchema(),WHERE_SQL));
        }
        String query = mQuery.toString();
        if(id>0)
        {
            query = query + AND_ID_SQL;
            hasId = true;
        }
        PreparedStatement stmt = conn.prepareStatement(query);
        // Parameter 1 is always the token's value.
        stmt = setStringColumn(stmt,1,theToken);
        if(hasId)
        {
            stmt.setLong(2,id);
        }

        if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.EXIT)) {
          com.ibm.wcm.utils.Logger.traceExit(CLASSNAME, METHOD_GET_QUERY_STATEMENT, stmt);
        }

        return stmt;
    }

    /**
     *  setBatched - NOP method: the ID is not part of the insert, so rows are never inserted batched
     *
     *  @return void
     **/

    public void setBatched(boolean batch) {

    }



    /**
     *  getIDStmt - gets the statement returning the last autoincremented ID
     *
     *  @return java.lang.String statement
     **/

    protected String getIDStmt(){
        if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.ENTRY)) {
            com.ibm.wcm.utils.Logger.traceEntry(CLASSNAME, METHOD_GET_ID_STMT);
        }

        // Built once per helper and reused.
        if(mID==null)
        {
            mID = GET_ID_SQL;
        }

        if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.EXIT)) {
            com.ibm.wcm.utils.Logger.traceExit(CLASSNAME, METHOD_GET_ID_STMT, mID);
        }

        return mID;
    }


    /***
     *  getLatestID - obtain latest autoincremented id
     *
     *  @return long
     *  @exception java.sql.SQLException
     ***/

    protected long getLatestID() throws SQLException {
        if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.ENTRY)) {
            com.ibm.wcm.utils.Logger.traceEntry(CLASSNAME, METHOD_GET_LATEST_ID);
        }

	    // Stays 0 when the statement returns no result set or no row.
	    long lastIndex = 0;
	    PreparedStatement stmt = getConnection().prepareStatement(getIDStmt());
	    ResultSet rs = null;
	    try {
	        if (stmt.execute()) {
	            rs = stmt.getResultSet();
	            if (rs.next())
		            lastIndex = rs.getLong(1);
	        }

	    } finally {
            // Close failures are swallowed so they cannot replace an exception thrown by the
            // query. Closing a still-null rs is caught the same way.
            try {
                rs.close();
            } catch(Exception e){}
            try {
                stmt.close();
            } catch(Exception e){}
	    }

        if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.EXIT)) {
            com.ibm.wcm.utils.Logger.traceExit(CLASSNAME, METHOD_GET_LATEST_ID, new Long(lastIndex));
        }

        return lastIndex;
    }


    /***
     *  getLargestIdSQL - get SQL to return the largest ID (sequence)
     *                    in a table
     *  @return java.lang.String
     ***/

   public String getLargestIdSQL(){
       if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.ENTRY)) {
           com.ibm.wcm.utils.Logger.traceEntry(CLASSNAME, METHOD_GET_LARGEST_ID_SQL);
       }

       // Cached after the first call, like mID.
       if(mGetLargestId==null)
       {
           mGetLargestId = format("SELECT MAX(ID) FROM ",getTokenLocator().getDataSource().getSchema(),TABLE_VALUE_SQL);
       }

       if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.EXIT)) {
           com.ibm.wcm.utils.Logger.traceExit(CLASSNAME, METHOD_GET_LARGEST_ID_SQL, mGetLargestId);
       }

       return mGetLargestId;
   }
}
