/*
 * Oracle variant for the RETURNCODES token table; it takes its identity query from getORLId, built
 * on the RETURNCODES_ID sequence's currval.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

//-------------
public class DBTokenLocatorHelperRCORL 
extends DBTokenLocatorHelperRC
{
  private static final String GET_ID = ".RETURNCODES_ID.currval";

  // Logging
  private static Logger mLogger = new Logger( DBTokenLocatorHelperRCORL.class.getName(),
                                                "WebMart" );

    //-------------
    protected Logger getLogger() { return mLogger; }

    // ------------- 
    protected String insertSQL() 
    {
        return null;
    }

    // ------------- 
  protected String getIDStmt() 
  {
    // Computed on the first call and kept in mID for later calls.
    if (mID==null) {
      mID=getORLId(GET_ID);
    }
    return mID;
  }

}
