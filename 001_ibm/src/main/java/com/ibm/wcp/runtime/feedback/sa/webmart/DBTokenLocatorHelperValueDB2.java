/*
 * Supplies the INSERT text for value tables on DB2, letting the database fill ID unless rows are
 * batched, in which case the caller binds ID itself.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/***
 *  DBTokenLocatorHelperValueDB2 - helper class for JDBCTokenLocator
 ***/

public class DBTokenLocatorHelperValueDB2 extends DBTokenLocatorHelperValue {

    private static String NON_BATCHED_INSERT = "VALUE(ID, VALUE) VALUES (DEFAULT, ?)";
    private static String BATCHED_INSERT = "VALUE(ID, VALUE) VALUES (?, ?)" ;
    private static Logger mLogger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperValue", "WebMart");
    private byte[] maxValueName = new byte[250];
    private static final String COPYRIGHT = "Licensed Materials - Property of Acme Software\n\n5724-B88\n\n\u00a9 Copyright Acme Software  2001, 2002";

    protected Logger getLogger()
    {
      return mLogger;
    }

    protected String insertSQL()
    {
        // The text is built on the first call and cached in mInsert, so the batched flag is read
        // only then; changing it later does not switch the statement.
        if(mInsert==null)
        {
            if(batched)
            {
                mInsert = format("INSERT INTO ",getTokenLocator().getDataSource().getSchema(), BATCHED_INSERT);
            }
            else
            {
                mInsert = format("INSERT INTO ",getTokenLocator().getDataSource().getSchema(), NON_BATCHED_INSERT);
            }
        }

        return mInsert;
    }
}
