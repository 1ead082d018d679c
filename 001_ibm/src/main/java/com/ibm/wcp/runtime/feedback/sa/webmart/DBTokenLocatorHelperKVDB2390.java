/*
 * Reuses the inherited INSERT text and supplies its own logger and ID query. The query comes from
 * getDB2390Id and is cached in mID after the first call.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

public class DBTokenLocatorHelperKVDB2390 extends DBTokenLocatorHelperKVDB2 {

    /**
     * logger for the class
     */
    private static Logger mLogger = new Logger(DBTokenLocatorHelperKVDB2390.class.getName(), "WebMart");

    /** Copyright. */
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n5724-B88\n\n© Copyright Example Corp.  2001, 2002";

    /**
     * @see com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperKV#getLogger()
     */
    protected Logger getLogger() {
        return mLogger;
    }

    /**
     * @see com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelper#getIDStmt()
     */
    protected String getIDStmt() {
        // A null mID means the query has not been built yet; later calls return the same string.
        if (mID == null) {
            mID = getDB2390Id();
        }
        return mID;
    }
}
