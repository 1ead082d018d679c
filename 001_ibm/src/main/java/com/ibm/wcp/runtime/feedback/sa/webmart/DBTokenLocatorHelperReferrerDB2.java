/*
 * Builds and caches the DB2 insert SQL for the REFERRER table, qualified by the data source
 * schema, in a batched or an unbatched form.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 * Title: DBTokenLocatorHelperReferrerDB2.java
 * Description: Helper class for the DBTokenLocator.  This class handles DB2 specific implementation
 *    of the referrer table.
 */
public class DBTokenLocatorHelperReferrerDB2 extends DBTokenLocatorHelperReferrer
{
   /**
    * DEFAULT lets DB2 supply the ID, leaving host ID and URL ID as parameters 1 and 2.
    */
   private static String NON_BATCHED_INSERT = "REFERRER(ID, REFERRERHOST_ID, REFERRERURL_ID) VALUES (DEFAULT, ?, ?)";
   /**
    * Batched order is ID, host ID, URL ID as parameters 1 to 3, the order getInsertStatement
    * binds.
    */
   private static String BATCHED_INSERT = "REFERRER(ID, REFERRERHOST_ID, REFERRERURL_ID) VALUES (?, ?, ?)";

   private static Logger mLogger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperReferrerDB2", "WebMart");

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
      // The SQL is built once per instance. batched is read only on this first call, so it must be
      // set beforehand.
      if (mInsert == null) {
         if (batched)
            mInsert = format("INSERT INTO ", getTokenLocator().getDataSource().getSchema(), BATCHED_INSERT);
         else
            mInsert = format("INSERT INTO ", getTokenLocator().getDataSource().getSchema(), NON_BATCHED_INSERT);
      }
      return mInsert;
   }
}
