/*
 * Builds the INSERT text for KEY_VALUE_PAIR and an ID query on the KEY_VALUE_PAIR_ID sequence.
 * Without batching, the ID comes from the sequence's nextval inside the INSERT; with batching, all
 * three values are bound. The ID query reads currval through getORLId. In Oracle, currval gives
 * the value last drawn by nextval in the same session, so it only holds after such an insert.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

public class DBTokenLocatorHelperKVORL extends DBTokenLocatorHelperKV {

    private final static String NON_BATCHED_INSERT1 = "KEY_VALUE_PAIR(ID, KEY_ID, VALUE_ID) VALUES (";

    private final static String NON_BATCHED_INSERT2 = ".KEY_VALUE_PAIR_ID.nextval, ?, ?)";

    private final static String BATCHED_INSERT = "KEY_VALUE_PAIR(ID, KEY_ID, VALUE_ID) VALUES (?,?,?)";

    private final static String GET_ID = ".KEY_VALUE_PAIR_ID.currval";

    /**
     * logger for the class
     */
    private static Logger mLogger = new Logger(DBTokenLocatorHelperKVORL.class.getName(), "WebMart");

    /** Copyright. */
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n5724-B88\n\n© Copyright Example Corp.  2001, 2002";

    /**
     * @see com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperKV#getLogger()
     */
    protected Logger getLogger() {
        return mLogger;
    }

    /**
     * @see com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperKV#insertSQL()
     */
    protected String insertSQL() {
        if (mInsert == null) {
            if (batched) {
                mInsert = format("INSERT INTO ", getTokenLocator().getDataSource().getSchema(), BATCHED_INSERT);
            } else {
                // This four-argument call passes the schema first, then the two fragments that sit
                // on either side of the sequence reference. Like the batched form, it is built
                // once and cached in mInsert.
                mInsert =
                    format(
                        getTokenLocator().getDataSource().getSchema(),
                        "INSERT INTO ",
                        NON_BATCHED_INSERT1,
                        NON_BATCHED_INSERT2);
            }
        }
        return mInsert;
    }

    /**
     * @see com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelper#getIDStmt()
     */
    protected String getIDStmt() {
        if (mID == null) {
            mID = getORLId(GET_ID);
        }
        return mID;
    }
}
