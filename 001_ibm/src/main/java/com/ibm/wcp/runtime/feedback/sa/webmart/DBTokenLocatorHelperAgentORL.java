/*
 * Supplies Oracle SQL for the USERAGENTS table and the cache value for agent tokens. The insert
 * text depends on the inherited batched flag, and the ID lookup reads the USERAGENTS_ID sequence.
 * Both are built on their first call and cached in mInsert and mID, so the flag must be set before
 * the first insert.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.datacollection.idmapper.IDAgentTokenObj;
import com.ibm.wcp.runtime.feedback.sa.logging.Logger;
import com.ibm.wcp.runtime.feedback.sa.util.CacheObject;

/**
 * Title: DBTokenLocatorHelperAgentORL.java
 * Description: Helper class for the DBTokenLocator.  This class handles Oracle specific implementation
 *    of the agent-related tables.
 */

public class DBTokenLocatorHelperAgentORL extends DBTokenLocatorHelperAgent
{
   private static final String NON_BATCHED_INSERT1 = "USERAGENTS(ID, NAME, PLATFORM_ID, BROWSER_ID) VALUES (";
   /**
    * Non-batched rows take their ID from the sequence's nextval, so only name, platform and
    * browser are bound.
    */
   private static final String NON_BATCHED_INSERT2 = ".USERAGENTS_ID.nextval, ?, ?, ?)";
   private static final String BATCHED_INSERT = "USERAGENTS(ID, NAME, PLATFORM_ID, BROWSER_ID) VALUES (?, ?, ?, ?)";
   /**
    * currval gives the value that nextval last returned in this session, which is the ID of the
    * row just inserted.
    */
   private static final String GET_ID = ".USERAGENTS_ID.currval";

   private static Logger mLogger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperAgentORL", "WebMart");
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
            mInsert = format(getTokenLocator().getDataSource().getSchema(), "INSERT INTO ",
                             NON_BATCHED_INSERT1, NON_BATCHED_INSERT2);
             
      }
      return mInsert;
   }

   /**
    * Uses the raw agent name bytes as the cache value.
    */
   protected CacheObject getTokenValue() 
   {
      // The token object must be an IDAgentTokenObj, or this cast throws ClassCastException.
      IDAgentTokenObj agent = (IDAgentTokenObj)getToken().getTokenObject();
      return new CacheObject( agent.agentName );    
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

   private static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-B88\n\n© Copyright IBM Corp.  2001, 2002";
}
