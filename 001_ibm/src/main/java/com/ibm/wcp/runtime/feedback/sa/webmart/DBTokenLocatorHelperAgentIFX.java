/*
 * Supplies the Informix SQL for the USERAGENTS table. The inherited batched flag chooses the
 * insert statement, and a second statement reads back the last ID; each is built on its first call
 * and cached in mInsert or mID.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 * Title: DBTokenLocatorHelperAgentIFX.java
 * Description: Helper class for the DBTokenLocator.  This class handles Informix specific implementation
 *    of the agent tables.
 */

public class DBTokenLocatorHelperAgentIFX extends DBTokenLocatorHelperAgent
{
   private static Logger logger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperAgentDB2", "WebMart");

   /**
    * @MethodOverride
    */
   protected Logger getLogger()
   {
      return logger;
   }

   /**
    * The ID is given as the literal 0, so only name, platform and browser are bound.
    */
   private static final String NON_BATCHED_INSERT = "USERAGENTS(ID, NAME, PLATFORM_ID, BROWSER_ID) VALUES (0, ?, ?, ?)";
   
   /**
    * Batched rows carry their own ID in the first placeholder, ahead of name, platform and
    * browser.
    */
   private static final String BATCHED_INSERT = "USERAGENTS(ID, NAME, PLATFORM_ID, BROWSER_ID) VALUES (?, ?, ?,?)";
   private byte[] maxAgentString = new byte[250];

   /**
    * @MethodOverride
    */
   public String insertSQL()
   {
      if (mInsert == null) {
         if (batched)
            mInsert = format("INSERT INTO ", getTokenLocator().getDataSource().getSchema(), BATCHED_INSERT);
         else
            mInsert = format("INSERT INTO ", getTokenLocator().getDataSource().getSchema(), NON_BATCHED_INSERT);
      }
      return mInsert;
   }

   private static final String GET_ID = "USERAGENTS";
   
   public String getIDStmt()
   {
      // getInformixId builds the lookup from the table name; it is done once, and the result is
      // reused.
      if (mID == null)
         mID = getInformixId(GET_ID);

      return mID;
   }

   private static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-B88\n\n© Copyright IBM Corp.  2001, 2002";
}
