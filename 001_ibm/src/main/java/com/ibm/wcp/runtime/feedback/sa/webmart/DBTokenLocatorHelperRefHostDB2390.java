/*
 * DB2 variant that keeps the DB2 insert texts and takes its identity query from getDB2390Id.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

public class DBTokenLocatorHelperRefHostDB2390
extends DBTokenLocatorHelperRefHostDB2
{


    private static Logger mLogger = new Logger( DBTokenLocatorHelperRefHostDB2390.class.getName(),
                                                "WebMart" );



    //----------------
    protected Logger getLogger() { return mLogger; }

    // ------------- 
  protected String getIDStmt() 
  { 
    // Fetched once and kept in mID for later calls.
    if (mID==null) {
      mID=getDB2390Id();
    }
    return mID;
  }

}
