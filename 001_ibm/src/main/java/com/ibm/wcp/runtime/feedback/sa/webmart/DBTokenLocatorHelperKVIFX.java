/*
 * Builds and caches the INSERT text for KEY_VALUE_PAIR and logs it at debug level on every call.
 * It builds the ID query through getInformixId from the table name. Without batching, ID is given
 * the literal 0 and only the key and value are bound. With batching, all three are parameters.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

public class DBTokenLocatorHelperKVIFX extends DBTokenLocatorHelperKV {

    private final static String NON_BATCHED_INSERT = "KEY_VALUE_PAIR(ID, KEY_ID, VALUE_ID) VALUES (0, ?, ?)";

    private final static String BATCHED_INSERT = "KEY_VALUE_PAIR(ID, KEY_ID, VALUE_ID) VALUES (?, ?, ?)";

    private final static String GET_ID = "KEY_VALUE_PAIR";

    /**
     * logger for the class
     */
    private static Logger mLogger = new Logger(DBTokenLocatorHelperKVIFX.class.getName(), "WebMart");

    /** Copyright. */
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n5724-B88\n\n© Copyright Example Corp.  2001, 2002";

    /**
     * @see com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperKV#insertSQL()
     */
    protected String insertSQL() {
        if (mInsert == null) {
            if (batched) {
                mInsert = format("INSERT INTO ", getTokenLocator().getDataSource().getSchema(), BATCHED_INSERT);
            } else {
                mInsert = format("INSERT INTO ", getTokenLocator().getDataSource().getSchema(), NON_BATCHED_INSERT);
            }
        }
        // This logging comes after the cache check, so the SQL is written to the debug log on each
        // call, not only when it is first built.
        if (mLogger.isDebugEnabled()) {
            mLogger.debug("DBTokenLocatorHelperKVIFX.insertSQL():" + mInsert);
        }
        return mInsert;
    }

    /**
     * @see com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperKV#getLogger()
     */
    protected Logger getLogger() {
        return mLogger;
    }

    /**
     * @see com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelper#getIDStmt()
     */
    public String getIDStmt() {
        // The query is built from GET_ID on the first call and cached in mID. This override is
        // public, while the other helpers here keep getIDStmt protected.
        if (mID == null) {
            mID = getInformixId(GET_ID);
        }
        return mID;
    }
}
