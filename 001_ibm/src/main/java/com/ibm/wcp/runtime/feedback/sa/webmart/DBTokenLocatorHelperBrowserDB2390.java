package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 * Title: DBTokenLocatorHelperBrowserDB2390.java
 * Description: Helper class for the DBTokenLocator.  This class handles DB2/390 specific implementation
 *    of the browser tables.
 */

public class DBTokenLocatorHelperBrowserDB2390 extends DBTokenLocatorHelperBrowserDB2
{
   private static Logger mLogger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperBrowserDB2390", "WebMart");

   /**
    * @MethodOverride
    */
   public Logger getLogger()
   {
      return mLogger;
   }

   /**
    * @MethodOverride
    */
   protected String getIDStmt()
   {
      // Built once by getDB2390Id() and reused for every later ID lookup on this instance.
      if (mID == null)
         mID = getDB2390Id();

      return mID;
   }
   private static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-B88\n\n© Copyright IBM Corp.  2001, 2002";
}
