/*
 * Supplies the Informix SQL for the BROWSERS table. The inherited batched flag chooses the insert,
 * and getInformixId builds the last-ID lookup from the table name; both are made on their first
 * call and cached in mInsert and mID.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 * Title: DBTokenLocatorHelperBrowserIFX.java
 * Description: Helper class for the DBTokenLocator.  This class handles Informix specific implementation
 *    of the browser tables.
 */

public class DBTokenLocatorHelperBrowserIFX extends DBTokenLocatorHelperBrowser
{
   /**
    * With 0 as the ID, only the name is bound, at index 1. The batched form binds the ID at 1 and
    * the name at 2.
    */
   private static String NON_BATCHED_INSERT = "BROWSERS(id, name) VALUES (0, ?)";
   private static String BATCHED_INSERT = "BROWSERS(id,name) VALUES (?, ?)";
   private byte[] maxBrowserString = new byte[250]; 

   private static String GET_ID = "BROWSERS";

   private static Logger logger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperBrowserDB2", "WebMart");

   /**
    * @MethodOverride
    */
   protected String insertSQL()
   {
      if (mInsert == null) {
         if (batched)
            mInsert = format("INSERT INTO ", getTokenLocator().getDataSource().getSchema(), BATCHED_INSERT);
         else
            mInsert = format("INSERT INTO ", getTokenLocator().getDataSource().getSchema(), NON_BATCHED_INSERT);
      }
      return mInsert;
   }

   /**
    * @MethodOverride
    */
   public String getIDStmt()
   {
      if (mID == null)
         mID = getInformixId(GET_ID);

      return mID;
   }
   private static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-B88\n\n© Copyright IBM Corp.  2001, 2002";
}
