/*
 * Supplies the Informix SQL for the user-id table: an insert statement and an id statement. Each
 * is built on its first request, stored in the inherited mInsert or mID field and then reused.
 * Which insert form is built depends on the inherited batched flag.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 * Title: DBTokenLocatorHelperUseridIFX.java
 * Description: Helper class for the DBTokenLocator.  This class handles Informix specific implementation
 *    of the user id table.
 */
public class DBTokenLocatorHelperUseridIFX extends DBTokenLocatorHelperUserid
{
   /**
    * The non-batched insert writes the literal 0 into ID and binds only NAME. The batched form
    * binds both columns, so the caller must supply every id.
    */
   private static String NON_BATCHED_INSERT = "USERIDS(ID, NAME) VALUES (0, ?)";
   private static String BATCHED_INSERT = "USERIDS(ID, NAME) VALUES (?, ?)";
   private static String GET_ID = "USERIDS";

   private static Logger mLogger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperUseridIFX", "WebMart");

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
      // batched is read only while mInsert is still null, so changing it after the first call
      // leaves the cached statement as it was.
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
      // getInformixId is given the table name USERIDS, and its result is cached for later calls.
      if (mID == null)
         mID = getInformixId(GET_ID);
      return mID;
   }
}
