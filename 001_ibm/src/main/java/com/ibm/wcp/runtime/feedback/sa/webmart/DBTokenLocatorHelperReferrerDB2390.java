package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 * Title: DBTokenLocatorHelperReferrerDB2390.java
 * Description: Helper class for the DBTokenLocator.  This class handles DB2/390 specific implementation
 *    of the referrer table.
 */
public class DBTokenLocatorHelperReferrerDB2390 extends DBTokenLocatorHelperReferrerDB2
{
   private static Logger mLogger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperReferrerDB2390", "WebMart");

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
   protected String getIDStmt()
   {
      if (mID == null)
         mID = getDB2390Id();
      return mID;
   }
}
