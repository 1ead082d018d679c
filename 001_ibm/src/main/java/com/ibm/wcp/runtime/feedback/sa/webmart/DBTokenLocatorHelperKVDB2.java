/*
 * Builds the INSERT text for the KEY_VALUE_PAIR table and gives the base helper this class's
 * logger. Without batching, the ID column gets DEFAULT and only the key and value are bound. With
 * batching, the ID is bound too, as parameter 1.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

public class DBTokenLocatorHelperKVDB2 extends DBTokenLocatorHelperKV {

    private final static String NON_BATCHED_INSERT = "KEY_VALUE_PAIR(ID, KEY_ID, VALUE_ID) VALUES (DEFAULT, ?, ?)";

    private final static String BATCHED_INSERT = "KEY_VALUE_PAIR(ID, KEY_ID, VALUE_ID) VALUES (?, ?, ?)";

    /**
     * logger for the class
     */
    private static Logger mLogger = new Logger(DBTokenLocatorHelperKVDB2.class.getName(), "WebMart");

    /** Copyright. */
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n5724-B88\n\n© Copyright Example Corp.  2001, 2002";

    /**
     * @see com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperKV#insertSQL()
     */
    protected String insertSQL() {
        // The text is built once and cached in mInsert, so the batched setting seen on the first
        // call fixes the form used on every later call.
        if (mInsert == null) {
            if (batched) {
                mInsert = format("INSERT INTO ", getTokenLocator().getDataSource().getSchema(), BATCHED_INSERT);
            } else {
                mInsert = format("INSERT INTO ", getTokenLocator().getDataSource().getSchema(), NON_BATCHED_INSERT);
            }
        }
        return mInsert;
    }

    /**
     * @see com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperKV#getLogger()
     */
    protected Logger getLogger() {
        return mLogger;
    }
}
