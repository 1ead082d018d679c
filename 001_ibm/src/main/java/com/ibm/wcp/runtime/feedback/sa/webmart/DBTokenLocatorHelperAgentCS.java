/*
 * Cloudscape variant of the user-agent helper. It builds a three-column insert with no ID column
 * and ignores setBatched, so doInsert always inserts at once and then calls getLatestID. The
 * generated ID is read back with a VALUES IDENTITY_VAL_LOCAL() query on the same connection. Entry
 * and exit tracing goes through the wcm Logger under this class's name.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DBTokenLocatorHelperAgent for use with Locator for Cloudscape.
 */
public class DBTokenLocatorHelperAgentCS extends DBTokenLocatorHelperAgent {

    /**
     * format puts "INSERT INTO " and the schema with a dot in front of this text, giving for
     * example INSERT INTO S.USERAGENTS (NAME, PLATFORM_ID, BROWSER_ID) VALUES (?, ?, ?).
     */
    private static final String INSERT_SQL = "USERAGENTS (NAME, PLATFORM_ID, BROWSER_ID) VALUES (?, ?, ?)";
    /**
     * Reads the identity value of the last insert on this connection.
     */
    private static final String GET_ID_SQL = "VALUES IDENTITY_VAL_LOCAL()";
    /**
     * Set by the first constructor call and then used as the class name in every trace entry and
     * exit.
     */
    private static String       CLASSNAME = null;
    private static final String METHOD_CTOR = "DBTokenLocatorHelperAgentCS";
    private static final String METHOD_INSERT_SQL = "insertSQL";
    private static final String METHOD_GET_ID_STMT = "getIDStmt";
    private static final String METHOD_GET_LATEST_ID = "getLatestID";
    private static final Logger logger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperAgentCS", "WebMart");
   
    /**
     * Only records the class name and traces; all state comes from the inherited fields.
     */
    public DBTokenLocatorHelperAgentCS() {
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
	 * Rebuilt on each call from the current data source schema rather than cached in mInsert.
	 */
	protected String insertSQL() {
        if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.ENTRY)) {
            com.ibm.wcm.utils.Logger.traceEntry(CLASSNAME, METHOD_INSERT_SQL);
        }
        String insert = format("INSERT INTO ", getTokenLocator().getDataSource().getSchema(), INSERT_SQL);
        if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.EXIT)) {
            com.ibm.wcm.utils.Logger.traceExit(CLASSNAME, METHOD_INSERT_SQL, insert);
        }
        return insert;
    }

	public void setBatched(boolean batch) {
    	// Intentionally empty: the ID is not part of the insert, so rows are never inserted batched
    }

    protected String getIDStmt() {
        if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.ENTRY)) {
            com.ibm.wcm.utils.Logger.traceEntry(CLASSNAME, METHOD_GET_ID_STMT);
        }
        // Cached in the inherited mID field until resetCache clears it.
        if (mID == null) {
            mID = GET_ID_SQL;
        }
        if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.EXIT)) {
            com.ibm.wcm.utils.Logger.traceExit(CLASSNAME, METHOD_GET_ID_STMT, mID);
        }
        return mID;
    }

    /**
     * Runs the identity query through execute() and reads a result set only if one is returned,
     * taking the first column as a long. Returns 0 when there is no result set or no row.
     */
    protected long getLatestID() throws SQLException {
        if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.ENTRY)) {
            com.ibm.wcm.utils.Logger.traceEntry(CLASSNAME, METHOD_GET_LATEST_ID);
        }
        long lastIndex = 0;

        PreparedStatement stmt = getConnection().prepareStatement(getIDStmt());
        ResultSet rs = null;
        try {
            if (stmt.execute()) {
                rs = stmt.getResultSet();
                if (rs.next()) {
                    lastIndex = rs.getLong(1);
                }
            }
        } finally {
            try { rs.close(); } catch (Exception e) { }
            try { stmt.close(); } catch (Exception e) { }
        }

        if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.EXIT)) {
            com.ibm.wcm.utils.Logger.traceExit(CLASSNAME, METHOD_GET_LATEST_ID, new Long(lastIndex));
        }
        return lastIndex;
    }

}
