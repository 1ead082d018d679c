package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 * Title: DBTokenLocatorHelperResourceDB2390.java
 * Description: Helper class for the DBTokenLocator.  This class handles DB2/390 specific implementation
 *    of the resource table.
 */
public class DBTokenLocatorHelperResourceDB2390 extends DBTokenLocatorHelperResourceDB2
{
   private static Logger mLogger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperResourceDB2390", "WebMart");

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
