/*
 * Supplies the DB2 insert statement for the USERAGENTS table. The inherited batched flag picks one
 * of two column lists, and the result is cached in mInsert for all later calls.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 * Title: DBTokenLocatorHelperAgentDB2.java
 * Description: Helper class for the DBTokenLocator.  This class handles DB2 specific implementation
 *    of the agent tables.
 */

public class DBTokenLocatorHelperAgentDB2 extends DBTokenLocatorHelperAgent
{                                    
   private static Logger mLogger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperAgentDB2", "WebMart");

   /**                        
    * @MethodOverride
    */
   protected Logger getLogger()
   {
      return mLogger;
   }

   /**
    * DEFAULT lets DB2 fill in the ID, so only name, platform and browser are bound.
    */
   private static final String NON_BATCHED_INSERT = "USERAGENTS(ID, NAME, PLATFORM_ID, BROWSER_ID) VALUES (DEFAULT, ?, ?, ?)";
    
   private static final String BATCHED_INSERT = "USERAGENTS(ID, NAME, PLATFORM_ID, BROWSER_ID) VALUES (?, ?, ?,?)";
   private byte[] maxAgentString = new byte[250]; 

   public String insertSQL()
   {
      // The statement is built on the first call only. The batched flag must be set before then,
      // because a later change keeps the earlier text.
      if (mInsert == null)
         mInsert = format("INSERT INTO ", getTokenLocator().getDataSource().getSchema(), batched ?
                      BATCHED_INSERT : NON_BATCHED_INSERT);
      return mInsert;
   }

   private static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-B88\n\n© Copyright IBM Corp.  2001, 2002";
}
