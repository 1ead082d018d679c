package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Title: DBTokenLocatorHelperBrowser.java
 * Description: Helper class for the DBTokenLocator.  This class handles generic (all DBs) implementation
 *    of the browser-related tables.
 */

public abstract class DBTokenLocatorHelperBrowser extends DBTokenLocatorHelper
{
   // Table and where clause for looking up a browser by name.
   private static String WHERE_CLAUSE_BROWSERS = "BROWSERS WHERE NAME = ? ";

   // Browsers table name.
   private static final String   TABLE_BROWSERS = "BROWSERS";

   private static final String[] mTables = { TABLE_BROWSERS};

   protected String[] getSQLTable()
   {
      return mTables;
   }

   /**
    * Returns the database-specific insert statement; it
    * MUST be implemented by the concrete subclasses for each database.
    * @PlatformDependency
    */
   protected abstract String insertSQL();

   private byte[] maxBrowserString = new byte[250];

   /**
    * @MethodOverride
    */
   protected Logger getLogger()
   {
      return mLogger;
   }

   private static Logger mLogger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperBrowser", "WebMart");

   /**
    * @MethodOverride
    */
   protected PreparedStatement getQueryStatement(Connection aConnection) throws SQLException
   {
      if (mLogger.isEntryEnabled())
         mLogger.entry("Entry::DBTokenLocatorHelperBrowser.getQueryStatement()");

      PreparedStatement pStmt = null;
      boolean bHasID          = false;
      DBToken theToken        = getToken();
      long    lID             = theToken.getID();

      // Rebuilt whenever the cached query's ID clause does not match this token; the ID clause is
      // added only if the current token has an ID above 0.
      bHasID = lID > 0;
      if (mQuery == null || bHasID != mQuery.toString().endsWith(" AND id = ?")) {
         mQuery = new StringBuffer(format("SELECT ID FROM ",
                     getTokenLocator().getDataSource().getSchema(), WHERE_CLAUSE_BROWSERS));
         if (lID > 0) {
            mQuery.append(" AND id = ?");
            bHasID = true;
         }
      }

      if (mLogger.isDebugEnabled())
         mLogger.debug("DBTokenLocatorHelperBrowser.getQueryStatement sql = "
                       + mQuery.toString());

      // Parameter 1 is always the browser name. Parameter 2 is bound only when bHasID was set
      // during this same call.
      pStmt = aConnection.prepareStatement(mQuery.toString());
      pStmt = setStringColumn(pStmt, 1, theToken);

      if (bHasID) {
         pStmt.setLong(2, lID);
      }
      if (mLogger.isEntryEnabled()) 
         mLogger.exit("Exit::DBTokenLocatorHelperBrowser.getQueryStatement()");
      
      return pStmt;
   }

   /**
    * @MethodOverride
    */
   protected PreparedStatement getInsertStatement(Connection aConnection) throws SQLException
   {
      // Delegates with ID 0, which becomes the bound ID value in batched mode.
      return getInsertStatement(aConnection, 0);
   }

   /**
    * @MethodOverride
    */
   protected PreparedStatement getInsertStatement(Connection aConnection, long id)
              throws SQLException
   {
      if (mLogger.isEntryEnabled())
         mLogger.entry("getInsertStatement()");

      int count = 0;
      DBToken       theToken    = getToken();
      PreparedStatement pStmt   = null;

      if (mLogger.isDebugEnabled())
         mLogger.debug("getInsertStatement sql = " + insertSQL());

      // Batched inserts reuse one shared statement and bind the ID first, so the name moves to
      // parameter 2. Unbatched inserts prepare a new statement each call, and the name is
      // parameter 1.
      if (batched) {
         if (insertStatement == null)
            insertStatement = aConnection.prepareStatement(insertSQL());
         pStmt = insertStatement;

         setBatchId(pStmt, ++count, id);
         addedToBatch = true;
      }
      else {
         pStmt = aConnection.prepareStatement(insertSQL());
      }
      pStmt = setStringColumn(pStmt, ++count, theToken);
      
      if (mLogger.isEntryEnabled()) 
         mLogger.exit("getInsertStatement()");
      
      return pStmt;
   }

  /**
    * Sets the ID column of a batched insert.
    */

   protected void setBatchId( PreparedStatement pStmt, int count, long id ) throws SQLException
   {
      pStmt.setLong( count, id);
   }

   protected PreparedStatement setStringColumn(PreparedStatement stmt, int index, DBToken theToken)
                throws SQLException
    {
       Logger logger=getLogger();
       if (logger.isEntryEnabled())
          logger.entry("Entry::DBTokenLocatorHelperBrowser.setStringColumn()");
       // The token object must be a String; a null value makes length() throw.
       String browserString = (String)theToken.getTokenObject();
       // Names over 250 characters are cut to the first 250. For example, a 300-character name is
       // stored as characters 0 to 249. The count is in Java chars, not bytes.
       if (browserString.length() <= 250)
          stmt.setString(index, browserString);
       else
          stmt.setString(index, browserString.substring(0,250));
       if (logger.isEntryEnabled()) 
          logger.exit("Exit::DBTokenLocatorHelperBrowser.setStringColumn(); stmt = " + stmt);
    
       return stmt;
    }

   private static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-B88\n\n© Copyright IBM Corp.  2001, 2002";

   /**
    * This returns the SQL to find the largest ID in a table.
    * @return String
    * @MethodOverride
    */
   public String getLargestIdSQL()
   {
      // Built once on first use and reused afterwards.
      if (mGetLargestId == null)
         mGetLargestId = format("SELECT MAX(ID) FROM ", getTokenLocator().getDataSource().getSchema(), TABLE_BROWSERS);

      return mGetLargestId;
   }
}
