package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 * Title: DBTokenLocatorHelperUseridDB2.java
 * Description: Helper class for the DBTokenLocator.  This class handles DB2 specific implementation
 *    of the user id table.
 */
public class DBTokenLocatorHelperUseridDB2 extends DBTokenLocatorHelperUserid
{
   private static String NON_BATCHED_INSERT = "USERIDS(ID, NAME) VALUES (DEFAULT, ?)";
   private static String BATCHED_INSERT = "USERIDS(ID, NAME) VALUES (?, ?)";

   private static Logger mLogger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperUseridDB2", "WebMart");

   /**
    * @MethodOverride
    */
   protected Logger getLogger()
   {
      return mLogger;
   }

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
}
