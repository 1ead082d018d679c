package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 * Title: DBTokenLocatorHelperHTTPDB2390.java
 * Description: Helper class for the DBTokenLocator.  This class handles DB2/390 specific implementation
 *    of the HTTP version table.
 */
public class DBTokenLocatorHelperHTTPDB2390 extends DBTokenLocatorHelperHTTPDB2
{
   private static Logger mLogger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperHTTPDB2390", "WebMart");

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
