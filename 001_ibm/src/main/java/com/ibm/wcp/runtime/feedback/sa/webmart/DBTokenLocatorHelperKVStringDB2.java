package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 * Title: DBTokenLocatorHelperKVStringDB2.java
 * Description: Helper class for the DBTokenLocator.  This class handles DB2 specific implementation
 *    of the parameter set (PARMS) table.
 */
public class DBTokenLocatorHelperKVStringDB2 extends DBTokenLocatorHelperKVString
{
   private static String NON_BATCHED_INSERT = "PARMS(ID, KVCOUNT, NAME) VALUES (DEFAULT, ?, ?)";
   private static String BATCHED_INSERT = "PARMS(ID, KVCOUNT, NAME) VALUES (?, ?, ?)";

   private static Logger mLogger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperKVStringDB2", "WebMart");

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
