/*
 * Informix referrer host helper. Its insert binds the ID first when batching and otherwise writes
 * a literal 0 for ID. Its identity query comes from getInformixId for the REFERRERHOST table.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

public class DBTokenLocatorHelperRefHostIFX 
extends DBTokenLocatorHelperRefHost
{

  private static String NON_BATCHED_INSERT = "REFERRERHOST(ID, ISLOCAL, name) VALUES (0, ?, ?)";
  private static String BATCHED_INSERT = "REFERRERHOST(ID, ISLOCAL, name) VALUES (?, ?, ?)";

  private static String GET_ID="REFERRERHOST";

  private byte[] maxRefHostString = new byte[250];

  // Logging
  private static Logger mLogger = new Logger( DBTokenLocatorHelperRefHostIFX.class.getName(),
                                                "WebMart" );

  //----------------
  protected Logger getLogger() { return mLogger; }

    //----------------
    protected String insertSQL()
    {
      // Chosen and cached on the first call, so later changes to batching do not change the text.
      if ( mInsert == null ) {
        if (batched) {
          mInsert =format("INSERT INTO ",
                           getTokenLocator().getDataSource().getSchema(), 
                           BATCHED_INSERT);
        } else {
          mInsert =format("INSERT INTO ",
                           getTokenLocator().getDataSource().getSchema(), 
                           NON_BATCHED_INSERT);
        }   
      }
      if (mLogger.isDebugEnabled()) {
        mLogger.debug("DBTokenLocatorHelperRefHostIFX.insertSQL():"+mInsert);
      }
      return mInsert;
    }
  
  // ---------------
  public String getIDStmt()
  {
    // Computed on the first call and kept in mID.
    if (mID==null) {
      mID=getInformixId(GET_ID);
    }
    return mID;
  }

}
