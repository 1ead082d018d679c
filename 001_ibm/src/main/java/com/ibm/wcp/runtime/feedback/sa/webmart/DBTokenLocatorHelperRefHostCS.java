/*
 * Referrer host helper whose insert lists only ISLOCAL and NAME, leaving ID to the database, and
 * whose identity read uses VALUES IDENTITY_VAL_LOCAL(). Batching cannot be switched on through
 * setBatched. getLatestID runs the identity query on getConnection(), so it reports the new row's
 * ID only when the insert ran on that same connection. Tracing uses the wcm utils logger and costs
 * only the level check when it is off.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

//-------------
public class DBTokenLocatorHelperRefHostCS 
extends DBTokenLocatorHelperRefHost
{
    /**
     * Column order matches the base class's unbatched binding: ISLOCAL at 1 and the name at 2.
     */
    private static final String    INSERT_SQL = "REFERRERHOST (ISLOCAL,NAME) VALUES (?,?)";

    /**
     * Reads the identity value of the last insert on this connection.
     */
    private static final String    GET_ID_SQL = "VALUES IDENTITY_VAL_LOCAL()";

    /**
     * Filled by the first constructor call with the runtime class name and shared by all instances
     * for tracing.
     */
    private static String          CLASSNAME= null;

    private static final String METHOD_CTOR                   = "DBTokenLocatorHelperRefHostCS";
    private static final String METHOD_INSERT_SQL             = "insertSQL";
    private static final String METHOD_GET_ID_STMT            = "getIDStmt";
    private static final String METHOD_GET_LATEST_ID          = "getLatestID";


  // Logging
  private static final Logger logger = new Logger( DBTokenLocatorHelperRefHostCS.class.getName(),
                                                   "WebMart" );


    // -------------
    public DBTokenLocatorHelperRefHostCS()
    { 
        if (CLASSNAME == null)
            CLASSNAME = getClass().getName();

        if (com.ibm.wcm.utils.Logger.isTraceEnabled( com.ibm.wcm.utils.Logger.ENTRY))
        {
            com.ibm.wcm.utils.Logger.traceEntry( CLASSNAME, METHOD_CTOR );
            com.ibm.wcm.utils.Logger.traceExit( CLASSNAME, METHOD_CTOR );
        }

    }

    // -------------
    protected Logger getLogger() { return logger; }

    // -------------
    protected String insertSQL()
    {
        if (com.ibm.wcm.utils.Logger.isTraceEnabled( com.ibm.wcm.utils.Logger.ENTRY))
        {
            com.ibm.wcm.utils.Logger.traceEntry( CLASSNAME, METHOD_INSERT_SQL );
        }

        // Not cached: the schema is read and the text rebuilt on each call.
        String insert=format("INSERT INTO ",
                            getTokenLocator().getDataSource().getSchema(), 
                            INSERT_SQL);

        if (com.ibm.wcm.utils.Logger.isTraceEnabled( com.ibm.wcm.utils.Logger.EXIT))
        {
            com.ibm.wcm.utils.Logger.traceExit( CLASSNAME, METHOD_INSERT_SQL, insert );
        }
        return insert;
    }

  //-------------
  /**
   * Does nothing; the insert leaves the ID to the database, so rows are never inserted batched.
   */
  public void setBatched(boolean batch)
  {
  }

    // -------------
 protected String getIDStmt()
    { 
      if (com.ibm.wcm.utils.Logger.isTraceEnabled( com.ibm.wcm.utils.Logger.ENTRY))
        {
            com.ibm.wcm.utils.Logger.traceEntry( CLASSNAME, METHOD_GET_ID_STMT );
        }

        // Built once at first use.
        if (mID==null) {
          mID = GET_ID_SQL;
        }

        if (com.ibm.wcm.utils.Logger.isTraceEnabled( com.ibm.wcm.utils.Logger.EXIT))
        {
            com.ibm.wcm.utils.Logger.traceExit( CLASSNAME, METHOD_GET_ID_STMT, mID );
        }
      return mID;
    }

    // -------------
    protected long getLatestID() throws SQLException
    {
        if (com.ibm.wcm.utils.Logger.isTraceEnabled( com.ibm.wcm.utils.Logger.ENTRY))
        {
            com.ibm.wcm.utils.Logger.traceEntry( CLASSNAME, METHOD_GET_LATEST_ID );
        }

        // Left at 0 if execute() yields no result set or the result has no row.
        long lastIndex = 0L;
        // A new statement is prepared on each call and closed in the finally block below.
        PreparedStatement stmt = getConnection().prepareStatement( getIDStmt() );
        ResultSet rs = null;
        try
        {
            if (stmt.execute())
            {
                rs = stmt.getResultSet();
                if (rs.next())
                {
                    lastIndex = rs.getLong(1);
                }
            }
        }
        finally
        {
            // rs is still null when execute() returned false or threw, so this close can throw
            // NullPointerException. The empty catches keep cleanup from masking the query's own
            // exception and let stmt.close() run regardless.
            try
            {
                rs.close();
            }
            catch (Exception e)// Catches both SQLExceptions and NullPointers
            {
            }
            try
            {
                stmt.close();
            }
            catch (Exception e)// Catches both SQLExceptions and NullPointers
            {
            }
        }

        if (com.ibm.wcm.utils.Logger.isTraceEnabled( com.ibm.wcm.utils.Logger.EXIT))
        {
            com.ibm.wcm.utils.Logger.traceExit( CLASSNAME, METHOD_GET_LATEST_ID, new Long( lastIndex ) );
        }

        // Return the token table id
        return lastIndex;
    }

}
