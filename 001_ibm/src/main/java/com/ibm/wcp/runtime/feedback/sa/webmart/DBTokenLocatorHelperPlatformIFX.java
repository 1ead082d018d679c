/*
 * Builds and caches the Informix insert SQL for the PLATFORMS table, along with the statement that
 * reads back a new ID, which getInformixId derives from the table name.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 * Title: DBTokenLocatorHelperPlatformIFX.java
 * Description: Helper class for the DBTokenLocator.  This class handles Informix specific implementation
 *    of the platforms table.
 */
public class DBTokenLocatorHelperPlatformIFX extends DBTokenLocatorHelperPlatform
{
   /**
    * The unbatched insert passes the literal 0 for ID instead of binding it, so only the name is a
    * parameter.
    */
   private static String NON_BATCHED_INSERT = "PLATFORMS(ID, NAME) VALUES (0, ?)";
   private static String BATCHED_INSERT = "PLATFORMS(ID, NAME) VALUES (?, ?)";
   /**
    * This is a bare table name, not SQL; getIDStmt hands it to getInformixId.
    */
   private static String GET_ID = "PLATFORMS";

   private static Logger mLogger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperPlatformIFX", "WebMart");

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
      // Cached on first call, so batched must already be set and later changes to it are not seen.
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
   protected String getIDStmt()
   {
      if (mID == null)
         mID = getInformixId(GET_ID);
      return mID;
   }
}
