/*
 * Inserts key/value pairs without an ID column, then reads the generated ID back with SELECT
 * @@IDENTITY on the helper's connection. insertSQL rebuilds the text on every call.
 * getInsertStatement prepares that text and binds the key and value token IDs, and getLatestID
 * runs the ID query. Entry and exit tracing goes through com.ibm.wcm.utils.Logger under CLASSNAME,
 * separately from the WebMart logger returned by getLogger.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DBTokenLocatorHelperKVMSSQL extends DBTokenLocatorHelperKV {

    private static final String INSERT_SQL = "KEY_VALUE_PAIR (KEY_ID, VALUE_ID) VALUES (?, ?)";

    private static final String GET_ID_SQL = "SELECT @@IDENTITY AS LAST_ID";

    /**
     * This is set from the runtime class of the first instance constructed. If a subclass is
     * created first, its name labels the trace output of every instance.
     */
    private static String CLASSNAME = null;

    private static final String METHOD_CTOR = "DBTokenLocatorHelperKVMSSQL";

    private static final String METHOD_INSERT_SQL = "insertSQL";

    private static final String METHOD_GET_INSERT_STATEMENT = "getInsertStatement";

    private static final String METHOD_GET_ID_STMT = "getIDStmt";

    private static final String METHOD_GET_LATEST_ID = "getLatestID";

    /** Logger. */
    private static final Logger logger = new Logger(DBTokenLocatorHelperKVMSSQL.class.getName(), "WebMart");

    /** Copyright. */
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n5724-B88\n\n© Copyright Example Corp.  2001, 2002";

    /**
     * CTOR; traces entry and exit.
     */
    public DBTokenLocatorHelperKVMSSQL() {
        if (CLASSNAME == null)
            CLASSNAME = this.getClass().getName();

        // Entry and exit are traced back to back, and only when the ENTRYEXIT level is on.
        if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.ENTRYEXIT) == true) {
            com.ibm.wcm.utils.Logger.traceEntry(CLASSNAME, METHOD_CTOR);
            com.ibm.wcm.utils.Logger.traceExit(CLASSNAME, METHOD_CTOR);
        }
    }

    /**
     * @see com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelper#getLogger()
     */
    protected Logger getLogger() {
        return logger;
    }

    /**
     * @see com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelper#insertSQL()
     */
    protected String insertSQL() {
        if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.ENTRY) == true) {
            com.ibm.wcm.utils.Logger.traceEntry(CLASSNAME, METHOD_INSERT_SQL);
        }
        String insert;
        // Nothing is cached here and there is no batched form. ID is left out of the column list,
        // so the database fills it in.
        insert = format("INSERT INTO ", getTokenLocator().getDataSource().getSchema(), INSERT_SQL);

        if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.EXIT) == true) {
            com.ibm.wcm.utils.Logger.traceExit(CLASSNAME, METHOD_INSERT_SQL, insert);
        }

        return insert;
    }

    /**
     * @see com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelper#getInsertStatement()
     */
    protected PreparedStatement getInsertStatement(Connection conn, long parentID) throws SQLException {
        if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.ENTRY) == true) {
            com.ibm.wcm.utils.Logger.traceEntry(CLASSNAME, METHOD_GET_INSERT_STATEMENT);
        }

        // The statement is returned open, so closing it falls to the caller.
        PreparedStatement stmt = conn.prepareStatement(insertSQL());

        // Parameter 1 is the key token's ID and parameter 2 the value token's, matching the
        // KEY_ID, VALUE_ID column order in INSERT_SQL.
        stmt.setLong(1, getKeyToken().getID());
        stmt.setLong(2, getValueToken().getID());

        if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.EXIT) == true) {
            com.ibm.wcm.utils.Logger.traceExit(CLASSNAME, METHOD_GET_INSERT_STATEMENT, stmt);
        }
        return stmt;
    }

    /**
     * @see com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperKV#getIDStmt()
     */
    protected String getIDStmt() {
        if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.ENTRYEXIT) == true) {
            com.ibm.wcm.utils.Logger.traceEntry(CLASSNAME, METHOD_GET_ID_STMT);
            com.ibm.wcm.utils.Logger.traceExit(CLASSNAME, METHOD_GET_ID_STMT, GET_ID_SQL);
        }
        // @@IDENTITY gives the last identity value produced in the same session, so this query has
        // to run on the connection that did the insert.
        return GET_ID_SQL;
    }

    /**
     * @see com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperKV#getLatestID()
     */
    protected long getLatestID() throws SQLException {
        if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.ENTRY) == true) {
            com.ibm.wcm.utils.Logger.traceEntry(CLASSNAME, METHOD_GET_LATEST_ID);
        }

        // This stays 0 when the query yields no result set or no row, so 0 means no ID was read.
        long lastIndex = 0L;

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
            // Each close has its own try. A failure closing the result set, including when rs is
            // still null because execute returned false, does not stop the statement from being
            // closed.
            try {
                rs.close();
            } catch (Exception e) {}
            try {
                stmt.close();
            } catch (Exception e) {}
        }

        if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.EXIT) == true) {
            com.ibm.wcm.utils.Logger.traceExit(CLASSNAME, METHOD_GET_LATEST_ID, new Long(lastIndex));
        }

        return lastIndex;
    }
}
