/*
 * Supplies the DB2 insert statement for the BROWSERS table, picked by the inherited batched flag
 * and cached in mInsert. The query, the insert binding and the name truncation come from the
 * browser base class.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 * Title: DBTokenLocatorHelperBrowserDB2.java
 * Description: Helper class for the DBTokenLocator.  This class handles DB2 specific implementation
 *    of the browser tables.
 */

public class DBTokenLocatorHelperBrowserDB2 extends DBTokenLocatorHelperBrowser
{
   /**
    * DEFAULT leaves the ID to DB2, so the base class binds only the name, at index 1. The batched
    * form binds the ID first.
    */
   private static String NON_BATCHED_INSERT = "BROWSERS(id, name) VALUES (DEFAULT, ?)";
   private static String BATCHED_INSERT = "BROWSERS(id,name) VALUES (?, ?)";
   private byte[] maxBrowserString = new byte[250];

   private static Logger mLogger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperBrowserDB2", "WebMart");

   /**
    * @MethodOverride
    */
   protected String insertSQL()
   {
      if (mInsert == null) {
         if (batched)
            mInsert = format("INSERT INTO ", getTokenLocator().getDataSource().getSchema(), BATCHED_INSERT);
         else
            mInsert = format("INSERT INTO ", getTokenLocator().getDataSource().getSchema(), NON_BATCHED_INSERT);
      }
      return mInsert;
   }

   private static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-B88\n\n© Copyright IBM Corp.  2001, 2002";
}
