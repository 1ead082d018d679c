/*
 * DB2 referrer host helper that chooses its insert text by batching mode. With batching, the ID is
 * bound as the first parameter, matching the base class's setBatchId; without it, DEFAULT lets the
 * database assign the ID.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

public class DBTokenLocatorHelperRefHostDB2
extends DBTokenLocatorHelperRefHost
{

  private static String NON_BATCHED_INSERT = "REFERRERHOST(ID, ISLOCAL, name) VALUES "+
                                              "(DEFAULT, ?, ?)";

  private static String BATCHED_INSERT = "REFERRERHOST(ID, ISLOCAL, name) VALUES "+
                                              "(?, ?, ?)";
                                              
  private byte[] maxRefHostString = new byte[250];


  // Logging
  private static Logger mLogger = new Logger( DBTokenLocatorHelperRefHostDB2.class.getName(),
                                                "WebMart" );



    //----------------
    protected Logger getLogger() { return mLogger; }

    //----------------
    protected String insertSQL()
    {
      // Cached on the first call, so the batching mode must be set before the first insert;
      // changing it later keeps the old text.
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
      return mInsert;
    }

}
