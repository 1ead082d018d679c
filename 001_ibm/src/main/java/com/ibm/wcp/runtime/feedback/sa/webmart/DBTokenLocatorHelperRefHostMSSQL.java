/*
 * SQL Server referrer host helper: the insert names only ISLOCAL and NAME, so SQL Server assigns
 * the ID, and getLatestID then reads it back with SELECT @@IDENTITY. getInsertStatement replaces
 * the base class's version, so batching and the passed ID play no part. The base one-argument
 * getInsertStatement also reaches this override through dynamic dispatch. The identity is read on
 * getConnection(), so it is the new row's ID only if the insert ran on that connection and no
 * other identity-generating insert ran there in between. Tracing goes through the wcm utils logger
 * and is skipped when its level is off.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

//-------------
public class DBTokenLocatorHelperRefHostMSSQL 
extends DBTokenLocatorHelperRefHost
{
    private static final String    INSERT_SQL = "REFERRERHOST(ISLOCAL, NAME) VALUES (?, ?)";
    private static final String    GET_ID_SQL = "SELECT @@IDENTITY AS LAST_ID";

    /**
     * Set by the first constructed instance to its runtime class name and shared afterward as the
     * trace class name.
     */
    private static String          CLASSNAME= null;

    private static final String METHOD_CTOR                   = "DBTokenLocatorHelperRefHostMSSQL";
    private static final String METHOD_INSERT_SQL             = "insertSQL";
    private static final String METHOD_GET_INSERT_STATEMENT   = "getInsertStatement";
    private static final String METHOD_GET_ID_STMT            = "getIDStmt";
    private static final String METHOD_GET_LATEST_ID          = "getLatestID";


  // Logging
  private static final Logger logger = new Logger( DBTokenLocatorHelperRefHostMSSQL.class.getName(),
                                                   "WebMart" );


    // -------------
    public DBTokenLocatorHelperRefHostMSSQL()
    { 
        if (CLASSNAME == null)
            CLASSNAME = getClass().getName();

        if (com.ibm.wcm.utils.Logger.isTraceEnabled( com.ibm.wcm.utils.Logger.ENTRYEXIT ))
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

        String insert = format("INSERT INTO ",
                             getTokenLocator().getDataSource().getSchema(), 
                             INSERT_SQL);

        if (com.ibm.wcm.utils.Logger.isTraceEnabled( com.ibm.wcm.utils.Logger.EXIT))
        {
            com.ibm.wcm.utils.Logger.traceExit( CLASSNAME, METHOD_INSERT_SQL, insert );
        }
        return insert;
    }

    // -------------
    protected PreparedStatement getInsertStatement(Connection conn, long id) throws SQLException
    {
        if (com.ibm.wcm.utils.Logger.isTraceEnabled( com.ibm.wcm.utils.Logger.ENTRY))
        {
            com.ibm.wcm.utils.Logger.traceEntry( CLASSNAME, METHOD_GET_INSERT_STATEMENT );
        }

      // A new statement is prepared on every call and owned by the caller; the schema is read anew
      // through insertSQL each time.
      PreparedStatement stmt = conn.prepareStatement( insertSQL() );

      DBToken token = getToken();
      // Example: a token of type 36 gives ISLOCAL 0, and a token of any other type gives 1.
      int refType = (token.getTokenType() == 36)?0:1;
      // 1st parm is ISLOCAL
      stmt.setInt(1, refType);

      // 2nd parm is NAME
      stmt = setStringColumn(stmt, 2, token);

        if (com.ibm.wcm.utils.Logger.isTraceEnabled( com.ibm.wcm.utils.Logger.EXIT))
        {
            com.ibm.wcm.utils.Logger.traceExit( CLASSNAME, METHOD_GET_INSERT_STATEMENT, stmt );
        }
        return stmt;
    }

    // -------------
    protected String getIDStmt()
    {
      if (com.ibm.wcm.utils.Logger.isTraceEnabled( com.ibm.wcm.utils.Logger.ENTRYEXIT))
        {
            com.ibm.wcm.utils.Logger.traceEntry( CLASSNAME, METHOD_GET_ID_STMT );
            com.ibm.wcm.utils.Logger.traceExit( CLASSNAME, METHOD_GET_ID_STMT, GET_ID_SQL );
        }

      return GET_ID_SQL;
    }

    // -------------
    protected long getLatestID() throws SQLException
    {
        if (com.ibm.wcm.utils.Logger.isTraceEnabled( com.ibm.wcm.utils.Logger.ENTRY))
        {
            com.ibm.wcm.utils.Logger.traceEntry( CLASSNAME, METHOD_GET_LATEST_ID );
        }

        long lastIndex = 0L;
        PreparedStatement stmt = getConnection().prepareStatement( getIDStmt() );
        ResultSet rs = null;
        try
        {
            // If the first result is an update count rather than a result set, rs stays null and 0
            // is returned.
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
            // The empty catches absorb the NullPointerException from a null rs and any close
            // failure, so both closes run and an exception from execute() still reaches the
            // caller.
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
