/*
 * Reuses the DB2 insert text and changes only the statement that reads back the last generated ID,
 * plus its own logger.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/***
 *  DBTokenLocatorHelperValueDB2390 - helper class for JDBCTokenLocator
 ***/

public class DBTokenLocatorHelperValueDB2390 extends DBTokenLocatorHelperValueDB2 {

    private static Logger mLogger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperValueDB2390", "WebMart");
    private static final String COPYRIGHT = "Licensed Materials - Property of Acme Software\n\n5724-B88\n\n\u00a9 Copyright Acme Software  2001, 2002";

    protected Logger getLogger()
    {
      return mLogger;
    }

    protected String getIDStmt()
    {
        // The ID query from getDB2390Id is fetched once per helper and cached in mID.
        if(mID==null)
        {
            mID = getDB2390Id();
        }
        return mID;
    }
}
