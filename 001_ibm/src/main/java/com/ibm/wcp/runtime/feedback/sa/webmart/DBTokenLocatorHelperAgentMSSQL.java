package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Title:        DBTokenLocatorHelperAgentMSSQL
 * Description:  Helper class for the DBTokenLocator.  This class handles MSSQL specific
 *               implementation of the agent table.
 */
public class DBTokenLocatorHelperAgentMSSQL extends DBTokenLocatorHelperAgent 
{
   /*---------------------------------------------------------------*
    |                         CONSTANTS                             |
    *---------------------------------------------------------------*/
   // Insert SQL statement, we don't have to insert the ID,
   // the DB will generate it automatically (IDENTITY).
   private static final String INSERT_SQL = "USERAGENTS (NAME, PLATFORM_ID, BROWSER_ID) VALUES (?, ?, ?)";
   
   // SQL statement to retrieve the last ID inserted.
   private static final String GET_ID_SQL = "SELECT @@IDENTITY AS LAST_ID";

   /*---------------------------------------------------------------*
    |                      STATIC MEMBERS                           |
    *---------------------------------------------------------------*/
   private static String CLASSNAME = null;
   private static final String METHOD_CTOR = "DBTokenLocatorHelperAgentMSSQL";
   private static final String METHOD_INSERT_SQL = "insertSQL";
   private static final String METHOD_GET_ID_STMT = "getIDStmt";
   private static final String METHOD_GET_LATEST_ID = "getLatestID";

   private static final Logger logger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperAgentMSSQL", "WebMart");
   
   /*---------------------------------------------------------------*
    |                      CONSTRUCTORS                             |
    *---------------------------------------------------------------*/
   public DBTokenLocatorHelperAgentMSSQL() 
   {
      // CLASSNAME is static, so the first instance created sets it for every later instance, using
      // its own runtime class name even if that is a subclass.
      if (CLASSNAME == null) {
         CLASSNAME = this.getClass().getName();
      }
      if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.ENTRY)) {
         com.ibm.wcm.utils.Logger.traceEntry(CLASSNAME, METHOD_CTOR);
         com.ibm.wcm.utils.Logger.traceExit(CLASSNAME, METHOD_CTOR);
      }
   }

   /*---------------------------------------------------------------*
    |                        OVERRIDING METHODS                     |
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

      // Rebuilt on every call. The ID column is left out, so the same statement serves both
      // batched and unbatched use, and setBatched() can ignore its flag.
      String insert = format("INSERT INTO ", getTokenLocator().getDataSource().getSchema(), INSERT_SQL);

      if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.EXIT)) {
         com.ibm.wcm.utils.Logger.traceExit(CLASSNAME, METHOD_INSERT_SQL, insert);
      }
      
      return insert;
   }

   /**
    * @MethodOverride
    * This method overrides the setBatched() method in the base class.
    *
    * Batching is not used for MSSQL.
    */
   public void setBatched(boolean batch)
   {
      // The flag is ignored, so nothing is done here.
   }
   
   /**
    * @MethodOverride
    * This method overrides the getIDStmt() method in the base class.
    */
   protected String getIDStmt()
   {
      if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.ENTRYEXIT)) {
         com.ibm.wcm.utils.Logger.traceEntry  (CLASSNAME, METHOD_GET_ID_STMT);
         com.ibm.wcm.utils.Logger.traceExit(CLASSNAME, METHOD_GET_ID_STMT, GET_ID_SQL);
      }

      // @@IDENTITY is scoped to the session, so this must run on the same connection as the insert
      // and before any other insert on it.
      return GET_ID_SQL;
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
      // Stays 0 when the query gives no result set or no row.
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
         // rs is still null when execute() returned false. That exception is swallowed along with
         // any close failure, so the statement below is still closed.
         try {rs.close();} catch (Exception ignoredException) { };
         try {stmt.close();} catch (Exception ignoredException) { };
      }

      if (com.ibm.wcm.utils.Logger.isTraceEnabled(com.ibm.wcm.utils.Logger.EXIT)) {
         com.ibm.wcm.utils.Logger.traceExit(CLASSNAME, METHOD_GET_LATEST_ID, new Long(lastIndex));
      }
      
      return lastIndex;
   }
   
}
