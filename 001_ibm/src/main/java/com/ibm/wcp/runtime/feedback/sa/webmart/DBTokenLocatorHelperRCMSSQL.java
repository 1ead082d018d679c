/*
 * Supplies the SQL Server specifics for storing a token in the RETURNCODES table: the insert text,
 * a prepared insert that binds only the token as NAME, and a read of the identity the database
 * assigned. A caller inserts through getInsertStatement and then calls getLatestID. getLatestID
 * runs SELECT @@IDENTITY on getConnection(), so the value read is the new row's ID only when that
 * insert ran on the same connection. Entry and exit tracing goes through the wcm utils logger and
 * is skipped unless its trace level is on.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

//-------------
public class DBTokenLocatorHelperRCMSSQL 
extends DBTokenLocatorHelperRC
{
    /**
     * Table and column part of the insert; insertSQL puts INSERT INTO and the data source schema
     * in front of it through format. ID is not listed, so its value is left for the database to
     * supply.
     */
    private static final String    INSERT_SQL = "RETURNCODES(NAME) VALUES (?)";
    private static final String    GET_ID_SQL = "SELECT @@IDENTITY AS LAST_ID";

    /**
     * Set once, by the first instance constructed, to that instance's runtime class name, and then
     * shared by every instance as the trace class name.
     */
    private static String          CLASSNAME= null;

    private static final String METHOD_CTOR                   = "DBTokenLocatorHelperRCMSSQL";
    private static final String METHOD_INSERT_SQL             = "insertSQL";
    private static final String METHOD_GET_INSERT_STATEMENT   = "getInsertStatement";
    private static final String METHOD_GET_ID_STMT            = "getIDStmt";
    private static final String METHOD_GET_LATEST_ID          = "getLatestID";


  // Logging
  private static final Logger logger = new Logger( DBTokenLocatorHelperRCMSSQL.class.getName(),
                                                   "WebMart" );


    // -------------
    public DBTokenLocatorHelperRCMSSQL()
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

        // Built anew on each call rather than cached, so the schema is read from the data source
        // every time.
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

      // The id argument is not used: only NAME is bound. A fresh statement is prepared on each
      // call and returned open, so the caller owns it and must close it.
      PreparedStatement stmt = conn.prepareStatement( insertSQL() );

      // 1st parm is NAME
      stmt = setStringColumn(stmt, 1, getToken());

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

        // Stays 0 when the query yields no result set or no row, so a 0 return means no identity
        // was read.
        long lastIndex = 0L;
        PreparedStatement stmt = getConnection().prepareStatement( getIDStmt() );
        ResultSet rs = null;
        try
        {
            // execute() returns true only when the first result is a result set; otherwise rs
            // stays null.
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
            // Both closes run even if the query threw. rs.close() on a null rs throws
            // NullPointerException, which the empty catch absorbs, so a failed close does not
            // replace the query's own exception.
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
