/*
 * Builds and caches the Oracle insert SQL for the PLATFORMS table and the ID read-back statement,
 * both tied to the PLATFORMS_ID sequence.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 * Title: DBTokenLocatorHelperPlatformORL.java
 * Description: Helper class for the DBTokenLocator.  This class handles Oracle specific implementation
 *    of the platforms table.
 */
public class DBTokenLocatorHelperPlatformORL extends DBTokenLocatorHelperPlatform
{
   /**
    * The unbatched insert comes in two fragments split just before the sequence reference, and its
    * ID comes from PLATFORMS_ID.nextval instead of being bound.
    */
   private static String NON_BATCHED_INSERT1 = "PLATFORMS(ID, NAME) VALUES (";
   private static String NON_BATCHED_INSERT2 = ".PLATFORMS_ID.nextval, ?)";
   private static String BATCHED_INSERT = "PLATFORMS(ID, NAME) VALUES (?, ?)";
   /**
    * Oracle's currval returns the value nextval last produced in the same session, so it only
    * works after an unbatched insert there.
    */
   private static final String GET_ID = ".PLATFORMS_ID.currval";

   private static Logger mLogger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperPlatformORL", "WebMart");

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
            mInsert = format(getTokenLocator().getDataSource().getSchema(), "INSERT INTO ", NON_BATCHED_INSERT1, NON_BATCHED_INSERT2);
      }
      return mInsert;
   }

   /**
    * @MethodOverride
    */
   protected String getIDStmt()
   {
      if (mID == null)
         mID = getORLId(GET_ID);
      return mID;
   }
}
