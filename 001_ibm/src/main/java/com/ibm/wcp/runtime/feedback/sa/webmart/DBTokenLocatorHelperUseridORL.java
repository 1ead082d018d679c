/*
 * Supplies the Oracle SQL for the user-id table: an insert statement and an id statement. Both are
 * built lazily into the inherited mInsert and mID fields and then reused. A non-batched insert
 * takes its ID from the USERIDS_ID sequence, and the id statement reads that sequence's currval.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 * Title: DBTokenLocatorHelperUseridORL.java
 * Description: Helper class for the DBTokenLocator.  This class handles Oracle specific implementation
 *    of the user id table.
 */
public class DBTokenLocatorHelperUseridORL extends DBTokenLocatorHelperUserid
{
   /**
    * The non-batched insert is split in two so that format can receive the schema separately,
    * ahead of the INSERT INTO prefix. Only NAME is bound; ID comes from nextval.
    */
   private static String NON_BATCHED_INSERT1 = "USERIDS(ID, NAME) VALUES (";
   private static String NON_BATCHED_INSERT2 = ".USERIDS_ID.nextval, ?)";
   private static String BATCHED_INSERT = "USERIDS(ID, NAME) VALUES (?, ?)";
   private static final String GET_ID = ".USERIDS_ID.currval";

   private static Logger mLogger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperUseridORL", "WebMart");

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
         // The statement is fixed on the first call, so a later change to batched has no effect.
         if (batched)
            mInsert = format("INSERT INTO ", getTokenLocator().getDataSource().getSchema(), BATCHED_INSERT);
         else
            mInsert = format(getTokenLocator().getDataSource().getSchema(), "INSERT INTO ", NON_BATCHED_INSERT1, NON_BATCHED_INSERT2);
      }
      return mInsert;
   }

   /**
    * @MethodOverride
    */
   protected String getIDStmt()
   {
      // Oracle's currval returns the value nextval last produced in the same session. This
      // statement therefore only makes sense after a non-batched insert on that connection.
      if (mID == null)
         mID = getORLId(GET_ID);
      return mID;
   }
}
