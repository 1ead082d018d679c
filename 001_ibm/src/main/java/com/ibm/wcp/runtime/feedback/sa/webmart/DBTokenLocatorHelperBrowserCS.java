package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Title:        DBTokenLocatorHelperBrowserCS
 * Description:  Helper class for the DBTokenLocator.  This class handles CloudScape specific
 *               implementation of the browser table.
 */
public class DBTokenLocatorHelperBrowserCS extends DBTokenLocatorHelperBrowser 
{
   /*---------------------------------------------------------------*
    |                         CONSTANTS                             |
    *---------------------------------------------------------------*/
   // Insert SQL statement; the ID is not inserted.
   private static final String INSERT_SQL = "BROWSERS (NAME) VALUES (?)";

   // SQL statement to retrieve the last ID inserted.
   private static final String GET_ID_SQL = "VALUES IDENTITY_VAL_LOCAL()";

   /*---------------------------------------------------------------*
    |                      STATIC MEMBERS                           |
    *---------------------------------------------------------------*/
   private static String CLASSNAME = null;
   private static final String METHOD_CTOR = "DBTokenLocatorHelperBrowserCS";
   private static final String METHOD_INSERT_SQL = "insertSQL";
   private static final String METHOD_GET_ID_STMT = "getIDStmt";
   private static final String METHOD_GET_LATEST_ID = "getLatestID";

   private static final Logger logger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperBrowserCS", "WebMart");
   
   /*---------------------------------------------------------------*
    |                         CONSTRUCTORS                          |
    *---------------------------------------------------------------*/
   public DBTokenLocatorHelperBrowserCS()
   {
      // CLASSNAME is static, so the first instance created sets it for all later instances.
      if (CLASSNAME == null) {
         CLASSNAME = this.getClass().getName();
      }
      if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.ENTRY)) {
         com.ibm.wcm.utils.Logger.traceEntry(CLASSNAME, METHOD_CTOR);
         com.ibm.wcm.utils.Logger.traceExit(CLASSNAME, METHOD_CTOR);
      }
   }

   /*---------------------------------------------------------------*
    |                   OVERRIDING METHODS                          |
    *---------------------------------------------------------------*/

   /**
    * @MethodOverride
    * This method overrides the one from the DBTokenLocatorHelper.
    */
   protected Logger getLogger()
   {
      return logger;
   }
   
   /**
    * @MethodOverride
    * This method overrides the insertSQL() method in the base class.
    */
   protected String insertSQL()
   {
      if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.ENTRY)) {
         com.ibm.wcm.utils.Logger.traceEntry(CLASSNAME, METHOD_INSERT_SQL);
      }

      // Rebuilt on every call. There is no ID column, so the database generates the ID, and
      // batching is never on.
      String insert = format("INSERT INTO ", getTokenLocator().getDataSource().getSchema(), INSERT_SQL);

      if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.EXIT)) {
         com.ibm.wcm.utils.Logger.traceExit(CLASSNAME, METHOD_INSERT_SQL, insert);
      }
      
      return insert;
   }


   /**
    * The ID is not part of the insert, so rows are never inserted batched.
    */
   public void setBatched(boolean batch) {}

     /**
    * @MethodOverride
    * This method overrides the getIDStmt() method in the base class.
    */
   protected String getIDStmt()
   {
      if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.ENTRY)) {
         com.ibm.wcm.utils.Logger.traceEntry  (CLASSNAME, METHOD_GET_ID_STMT);
      }

      // Built once and reused for every later lookup.
      if (mID == null) {
         mID = GET_ID_SQL;
      }
      if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.EXIT)) {
        com.ibm.wcm.utils.Logger.traceExit(CLASSNAME, METHOD_GET_ID_STMT, mID);
      }
      
      return mID;
   }

   /**
    * @MethodOverride
    * This method overrides the getLatestID() method in the base class.
    */
   protected long getLatestID() throws SQLException
   {
      if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.ENTRY)) {
         com.ibm.wcm.utils.Logger.traceEntry(CLASSNAME, METHOD_GET_LATEST_ID);
      }
      // Stays 0 when the query returns no result set or no row.
      long lastIndex = 0;

      // A new statement is prepared on each call and closed in the finally block.
      PreparedStatement stmt = getConnection().prepareStatement(getIDStmt());
      ResultSet rs = null;
      try {
         if (stmt.execute()) {
            rs = stmt.getResultSet();
            if (rs.next())
               lastIndex = rs.getLong(1);
         }
      }
      finally {
         // rs is still null when execute() returned false; that exception is swallowed, so stmt is
         // still closed below.
         try {rs.close();} catch (Exception ignoredException) { };
         try {stmt.close();} catch (Exception ignoredException) { };
      }

      if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.EXIT)) {
         com.ibm.wcm.utils.Logger.traceExit(CLASSNAME, METHOD_GET_LATEST_ID, new Long(lastIndex));
      }
      
      return lastIndex;
   }   
}
