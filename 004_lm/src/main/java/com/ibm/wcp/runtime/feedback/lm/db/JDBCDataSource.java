/*
 * Reads and writes preference data over JDBC, using connection settings read from the "db."
 * configuration keys. init must run first: configure copies the settings into fields,
 * initConnections decides whether WebSphere naming is available, and a test connection then sets
 * the connected flag and the database type. Inside WebSphere, getConnection looks up a JNDI
 * DataSource chosen by the calling module's version. Outside it, getConnection keeps one
 * DriverManager connection per thread name in the connections table. Every query and update takes
 * a connection from getRequiredConnection, converts values between PrefField and JDBC by
 * java.sql.Types code, logs through logSQL, then closes its statement and calls releaseConnection.
 */
package com.ibm.wcp.runtime.feedback.lm.db;

import com.ibm.wcp.runtime.feedback.lm.LMStrings;
import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefFieldDescriptor;
import com.ibm.wcp.runtime.feedback.lm.share.PrefInfo;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRow;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRowSet;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;
import com.ibm.wcp.runtime.feedback.lm.util.PrefConfig;
import com.ibm.wcp.runtime.feedback.lm.util.Utilities;
import com.ibm.websphere.csi.EJBComponentMetaData;
import com.ibm.ws.runtime.metadata.ComponentMetaData;
import com.ibm.ws.runtime.metadata.ContainerComponentMetaData;
import com.ibm.ws.threadContext.ComponentMetaDataAccessorImpl;
import com.ibm.ws.webcontainer.metadata.WebModuleMetaData;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 *  A JDBC Implementation of Preference Data Source Server.
 *  This implementation will get Connections through JDBC.
 *  The Connection Info must be placed in the config database under the prefix given by
 *  "db.".
 */
public class JDBCDataSource extends PrefDataSource
{
    
    /**
     * Starts true and is cleared only by configNoWas, when the WebSphere naming factory class
     * cannot be loaded. It chooses the branch in getConnection and decides whether
     * releaseConnection closes the connection.
     */
    boolean m_boolWithinWAS = true; 

    /** Are we currently connected */
    boolean  m_boolConnected;

    /** Are we in Connect */
    boolean  m_boolInConnect;

    /** The JDBC Driver class name */
    String  m_dbDriver;

    /** The String username */
    String  m_dbUser;

    /** The String password */
    String  m_dbPassword;

    /** The String Host Name */
    String  m_dbHostname;

    /** The String Port */
    String  m_dbPort;

    /** The DataSourceName */
    String  m_strDataSourceName;

    /** The Database Name */
    String  m_strDBName;

    /** The URL */
    String  m_strDBURL;

    /** The Service Name */
    String  m_strServiceName;

    /**
     * Text that names the connection source in log messages and in the SQLException from
     * getRequiredConnection. It stays empty until initConnections or configNoWas fills it.
     */
    String connInfo = "";

    /** The Database Type */
    int   m_dbType;
    
    /**
     * Maps a thread name to that thread's DriverManager connection, and is used only outside
     * WebSphere. Single Hashtable calls lock the table itself, and termConnections takes the same
     * lock while it iterates.
     */
    Hashtable connections = new Hashtable();
    
    /**
     * context is created by initConnections. The two DataSource fields are set on the first lookup
     * in createV4Connection or createV5Connection and are reused after that, so later calls do not
     * look up the name passed in.
     */
    Context context = null;
    DataSource datasource4 = null;
    DataSource datasource5 = null;

    /** Constructor */
    public JDBCDataSource(String strConfigTbl, String strLogFile, int lMaxConnection)
    {
        super(strConfigTbl, strLogFile);
        // The object starts disconnected, and only init sets m_boolConnected to true.
        m_boolConnected = false;
        m_boolInConnect = false;
    }

    /** Init the PrefDataSource - Called right after the Contstructor */
    public boolean init()
    {
        // Locking on the inherited m_mutex keeps two threads that call init at the same time from
        // both running the setup and opening test connections.
        synchronized (m_mutex)
        {
            // When the object is already connected, init skips all setup and just reports true.
            if ( !isConnected() )
            {
                /* Init the Cache and Configure */
                 super.init();

                /* DB Specific Stuff */
                configure();
                // configure must run before this call, because configNoWas builds the driver URL
                // from the fields that configure fills. This call must also come before
                // getConnection, which branches on m_boolWithinWAS.
                initConnections();
            
                // Check and Determine DB Type.
                Connection conn = getConnection();
        
                try
                {
                    // The object counts as connected, and m_dbType is read, only when an open
                    // connection came back. If no connection came back or isClosed throws, the
                    // flag stays false and init returns false.
                    if ( conn != null && !conn.isClosed() )
                    {
                        m_boolConnected = true;
                        m_dbType = Utilities.determineDB( conn );
                    }
                }
                catch(SQLException ex)
                {
                    // Not much that can be done here.
                }
                finally 
                {
                    // Inside WebSphere this closes the test connection. Outside it, the connection
                    // stays in the per-thread table so that later calls on this thread reuse it.
                    releaseConnection(conn);
                }

                // onDBInit runs whenever a connection object was returned, even if the isClosed
                // check above threw.
                if ( conn != null )
                {
                    /* Start the Cache and any Background Threads */
                    super.onDBInit();
                }
            }

            // Reports the outcome of the test connection, so a false result means no open
            // connection could be obtained.
            return isConnected();

        } // end of synchronized
    }

    /** Get Connection Info String */
    public String getConnectionInfoString()
    {
        return connInfo;
    }

    /** Get the DB Type */
    public int  getDBType()
    {
        return m_dbType;
    }

    /** Terminate our connection */
    public boolean term()
    {
        // The connected flag is cleared first, so a later init performs the whole setup again.
        // termConnections closes only the connections of threads that have ended, so entries
        // belonging to live threads stay in the table.
        m_boolConnected = false;
        termConnections();
        super.term();
        return true;
    }

    /** Reinit our connection */
    public boolean reinit()
    {
        // The result of init is ignored, so reinit returns true even when the new connection
        // fails. Check isConnected to learn the real state.
        this.term();
        this.init();
        return true;
    }

    /** Get the Database User */
    public String getUserName()
    {
        // The return inside the try still passes through the finally, so the connection is
        // released after its metadata has been read. The method returns null when there is no
        // connection or when an SQLException occurs.
        Connection conn = getConnection();

        try
        {
            if ( conn != null )
            {
                return conn.getMetaData().getUserName();
            }
        }
        catch(SQLException ex)
        {
            Logger.getLogger("Server").error(ex);
        }
        finally
        {
            releaseConnection(conn);
        }

        return null;
    }

    /** Populate a PrefInfo object with this Data Source's info */
    public PrefInfo getInfo()
    {
        // All values are fixed, and no database access takes place.
        PrefInfo info = new PrefInfo("LPS-DB2",
            "LPS DB2 Driver",
            "5",
            "0",
            "SUBST_BUILD_LABEL",
            "");

        return info;
    }

    /** Are we currently connected */
    public boolean isConnected()
    {
        return m_boolConnected;
    }

    /** Configure the DB Connect Info */
    public boolean configure()
    {
        // Calling configure on its own marks the object as disconnected. The fields below can be
        // null when a key is missing, and configNoWas checks for that before it uses them.
        m_boolConnected   = false;
        m_boolInConnect   = false;

        m_strDBURL        = m_pConfig.getStringValue("db.dburl");
        m_strDBName       = m_pConfig.getStringValue("db.dbname");
        m_strServiceName  = m_pConfig.getStringValue("db.servicename");
        m_strDataSourceName = m_pConfig.getStringValue("db.dsname");
        m_dbUser          = m_pConfig.getStringValue("db.username");
        m_dbPassword      = m_pConfig.getStringValue("db.password");
        m_dbDriver        = m_pConfig.getStringValue("db.driver");
        m_dbHostname      = m_pConfig.getStringValue("db.hostname");
        m_dbPort          = m_pConfig.getStringValue("db.port");

        return true;
    }

    /** Load Config values with the prefix given from the given constants db table */
    public boolean loadConfig(String strPrefixList, PrefConfig configObj)
    {
        // Reads every name/value row of the configuration table into configObj. Keys are
        // lowercased, entries for this host override general ones, and each listed prefix is then
        // moved off its keys. The result is true when the query ran, even if it returned no rows.
        boolean    success    = false;
        String      strTable  = m_pConfig.getStringValue("lps.config");
        String      strName;
        String      strValue;

        // The table name falls back to the default when its key is null or empty, but the two
        // column names below fall back only when their keys are null.
        if ( strTable == null || strTable.equals("") )
        {
            strTable        = "lps_cfg";
        }

        strName             = m_pConfig.getStringValue("lps.config.name");
        if ( strName == null )
        {
            strName         = "name";
        }

        strValue = m_pConfig.getStringValue("lps.config.value");
        if ( strValue == null )
        {
            strValue        = "value";
        }

        // The table and column names are placed into the SQL text exactly as configured.
        String strSQL = "select " + strName + ", " + strValue + " from " + strTable;
        PrefConfig tempConfig = new PrefConfig();

        // Get the Prefix List from the DB
        PrefGetFieldsIterator pIter = getFields( strSQL );

        PrefRow        row               = new PrefRow();
        PrefField      strConfigKey      = null;
        String         strKey;

        // A failed query leaves pIter null, so the loop is skipped and success stays false.
        while ( pIter != null && pIter.hasMoreRows() )
        {
            // Get the name and value
            pIter.getRow( row );
            // The same PrefRow object is refilled on every pass, so the fields must be read before
            // the next getRow call.
            strConfigKey = row.getField(0);
            PrefField strVal  = row.getField(1);
            strKey = strConfigKey.getStringValue().toLowerCase();

            // A key that starts with the host prefix loses that prefix and is held back in
            // tempConfig. For example, with m_strConfigHost "web1.", the key "web1.db.port" is
            // stored as "db.port".
            if ( (!m_strConfigHost.equals("") ) && (strKey.indexOf(m_strConfigHost) == 0))
            {
                strKey = strKey.substring(m_strConfigHost.length(),strKey.length());
                tempConfig.addKeyValue(strKey, strVal.getStringValue());
            }
            else
            {
                configObj.addKeyValue(strKey, strVal.getStringValue());
            }
        }

        if ( pIter != null )
        {
            success = true;
        }
        
        // take out all configuration information for this host
        // so that it doesn't accidently get overwritten. 
        if ( !(m_strConfigHost.equals("")) )
        {
            // Host entries are copied in after all general rows have been read, so for the same
            // key they override the general value no matter what order the rows arrived in.
            Iterator pKeys = tempConfig.getKeys();
            while( pKeys.hasNext() )  
            {
                strKey = (String)pKeys.next();
                strValue = tempConfig.getStringValue(strKey);
                configObj.addKeyValue(strKey, strValue);
            }
        }

        // Strip each listed prefix from the keys that carry it
        while ( !strPrefixList.equals ("" ) )
        {
            // The list is comma separated, and each name is trimmed. "db, lps" yields "db" and
            // then "lps", and an empty list skips the loop entirely.
            int iIndex = strPrefixList.indexOf(',');
            if ( iIndex != -1)
            {
                strName = strPrefixList.substring(0,iIndex);
                strPrefixList = strPrefixList.substring(iIndex +1, strPrefixList.length() );
            }
            else
            {
                // The last name, or a list with no comma, empties strPrefixList, which ends the
                // loop.
                strName = strPrefixList;
                strPrefixList = "";
            }
            strName = strName.trim();

            // Only keys that begin with the prefix followed by a dot are moved.
            Iterator pKeys = configObj.getKeys( strName + "." );
            while( pKeys.hasNext() )
            {
                strKey = (String)pKeys.next();
                strValue = configObj.getStringValue( strKey );
                // The prefixed key is blanked rather than removed, and its value is stored under
                // the short key. With the prefix "db", the key "db.port" = "50000" becomes
                // "db.port" = "" and "port" = "50000".
                configObj.addKeyValue(strKey, "");
                strKey = strKey.substring( strName.length() + 1, strKey.length() );
                configObj.addKeyValue(strKey, strValue);
            }
        }

        // The outcome of the prefix step does not affect the result.
        return success;
    }

    public String getPlaceHolder( int iPos, String pstrPlaceHolder )
    {
        // The position and the suggested text are ignored, because JDBC always marks parameters
        // with "?".
        return "?";
    }

    /** Get the Min value of a database column */
    public boolean getMinValue(String strTable, String strField, PrefField minVal, String strWhere)
    {
        // The aggregate expression is passed as the field, and getField wraps it into "select ...
        // from table [where ...]" and reads the single value.
        String strMin = " MIN( " + getDBFieldName(strField) + " )";
        return getField( strTable, strMin, strWhere, minVal );
    }

    /** Get the Max Value of a database column */
    public boolean getMaxValue(String strTable, String strField, PrefField maxVal, String strWhere)
    {
        String strMax = " MAX( " + getDBFieldName(strField) + " )";
        return getField( strTable, strMax, strWhere, maxVal );
    }

    /** Get the number of Rows for a table */
    public Integer getNumRows(String strTable, String strWhere)
    {
        // Get the number of rows from the database
        PrefField count = new PrefField();
        // count(*) is read into a PrefField and converted with getIntValue. A table with 42
        // matching rows gives Integer 42, while a query error gives null.
        if ( getField(strTable, " count(*) ", strWhere, count) )
        {
            return new Integer( count.getIntValue() );
        }
        else
        {
            return null;
        }
    }

    /** Get a single field from the database. */
    public boolean getField(String strTable, String strField, String strWhere, PrefField value )
    {
        String strSQL;

        // strWhere is appended verbatim, and a null or empty value leaves the where clause out.
        strSQL = "select " + getDBFieldName(strField) + " from " + getDBTableName(strTable);
        if ( strWhere != null && !strWhere.equals("") )
        {
            strSQL += " where " + strWhere;
        }

        return getField( strSQL, value );
    }


    /** Get a Single field from the database with a complete SQL statement */
    public boolean getField(String strSQL, PrefField value)
    {
        boolean success = false;

        Statement stmt = null;
        SQLException lastError = null;
        Connection conn = null;
        
        try
        {
            // A missing connection arrives here as an SQLException, so it is logged and handled
            // like any query error.
            conn = getRequiredConnection();
            // Closing the statement in the finally also closes this ResultSet, as JDBC requires.
            stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);
            ResultSet res = stmt.executeQuery(strSQL);
            ResultSetMetaData metaData = res.getMetaData();
            // A result with more than one column is not an error, but nothing is loaded and false
            // is returned.
            if (metaData.getColumnCount() == 1)
            {
                int nSQLType = metaData.getColumnType(1);
                // Only the first row is read. When there are no rows, value is left untouched and
                // the result is false.
                if (res.next())
                {
                    loadValue( res, nSQLType, 1, value );
                    success = true;
                } 
            }
        }
        catch(SQLException sqlEx)
        {
            success = false;
            lastError = sqlEx;
        } 
        finally 
        {
            logSQL(strSQL, lastError);
            
            if (lastError != null)
                Logger.getLogger("Server").error(strSQL, lastError);                
            
            // Errors on close are swallowed so that the connection is still released and the
            // earlier result is returned.
            try { if (stmt != null) stmt.close(); } catch (Exception ignore) {}
            releaseConnection(conn);
        }
            
        return success;
    }

    private void loadValue( ResultSet res, int type, int index, PrefField value )
        throws SQLException
    {
        // The value is filled according to the column's java.sql.Types code. For any type not
        // listed, such as BIT or BLOB, the value is left unchanged.
        switch( type )
        {

            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
                value.setValue( res.getString( index ) );
                break;
            // BIGINT columns are read as BigDecimal, so their full 64-bit range fits.
            case Types.BIGINT:
                value.setValue( res.getBigDecimal( index ) );
                break;
            // NUMERIC and DECIMAL values are stored as double.
            case Types.NUMERIC:
            case Types.DECIMAL:
                value.setValue( res.getDouble( index ) );
                break;
            case Types.TINYINT:
                value.setValue( res.getShort( index ) );
                break;
            case Types.SMALLINT:
                value.setValue( res.getShort( index ) );
                break;
            // INTEGER is read as long, and TINYINT and SMALLINT are both read as short.
            case Types.INTEGER:
                value.setValue( res.getLong( index ) );
                break;
            case Types.REAL:
                value.setValue( res.getFloat( index ) );
                break;
            case Types.FLOAT:
                value.setValue( res.getFloat( index ) );
                break;
            case Types.DOUBLE:
                value.setValue( res.getDouble( index ) );
                break;
            case Types.DATE:
                value.setValue( res.getDate( index ) );
                break;
            case Types.TIME:
                value.setValue( res.getTime( index ) );
                break;
            case Types.TIMESTAMP:
                value.setValue( res.getTimestamp( index ) );
                break;
        }
    }

    /**
        Get Multiple fields from the Database with an entire SQL statement.
        The number of rows returned can be limited by lMax.
        This complete SQL statement doesn't have to have a where clause.
    */
    public boolean getFields(String strSQL, PrefRowSet results, int lMax)
    {
        boolean success = false;

        Statement stmt = null;
        SQLException lastError = null;
        Connection conn = null;
        
        // The loop below fills results with one PrefRow per result row, where each field is
        // converted by that column's SQL type. When lMax is negative, every row is read.
        try
        {
            conn = getRequiredConnection();
            stmt = conn.createStatement();
            ResultSet res = stmt.executeQuery( strSQL );

            // Get the Metadata to initiate our descriptor array
            // with the correct columns
            ResultSetMetaData metaData = res.getMetaData();
            // A result with no columns skips the copy, leaves results untouched, and still returns
            // true.
            int nResultCols = metaData.getColumnCount();

            // For each row in the result set
            if ( nResultCols != 0 )
            {
                ArrayList descriptors = new ArrayList();
                descriptors.ensureCapacity( nResultCols );

                // Column indexes in JDBC start at 1, while the slots in the descriptor list and
                // row set start at 0, so column col goes into slot col - 1.
                for(int col = 1; col <= nResultCols; col ++)
                {
                    String        strFieldName    = metaData.getColumnName(col);
                    int           nSQLType        = metaData.getColumnType(col);
                    int           length          = metaData.getColumnDisplaySize(col);
                    PrefFieldDescriptor desc      = new PrefFieldDescriptor("", strFieldName,
                                                    getPrefType(nSQLType), nSQLType, length,
                                                    false);
                    descriptors.add( desc );
                    results.setFieldDescriptor(col - 1, desc);
                }

                // Old rows are removed before any new row is added, after the column descriptors
                // have been set.
                results.clear();
                int rowsRead    = 0;

                // Pull all the rows
                while ( res.next() )
                {
                    PrefRow row = new PrefRow();
                    for ( int colIndex = 0; colIndex < nResultCols; colIndex ++ )
                    {
                        PrefField field = new PrefField();
                        loadValue( res,
                                   ((PrefFieldDescriptor) descriptors.get(colIndex)).getSQLType(),
                                   colIndex + 1,
                                   field );
                        row.add( field );
                    }

                    results.add(row);
                    // The count is checked after each add. With lMax = 3 the loop stops once the
                    // third row is added, and lMax = 0 still yields one row.
                    if ( lMax >= 0 )
                    {
                        rowsRead ++;
                        if ( rowsRead >= lMax )
                        {
                            break;
                        }
                    }
                }
            }
            // Success means the query ran, so an empty result is also true.
            success = true;
        }
        catch(SQLException sqlEx)
        {
            success = false;
            lastError = sqlEx;
        } 
        finally 
        {
            logSQL(strSQL, lastError);
            
            if (lastError != null)
                Logger.getLogger("Server").error(strSQL, lastError);                
            
            try { if (stmt != null) stmt.close(); } catch (Exception ignore) {}
            releaseConnection(conn);
        }

        return success;
    }

    /** Get all rows of a select whose ? placeholders take the fields of params, in order. */
    public boolean getFields(String strSQL, PrefRow params, PrefRowSet results)
    {
        boolean success = false;
        PreparedStatement stmt = null;
        SQLException lastError = null;
        Connection conn = null;

        try
        {
            conn = getRequiredConnection();
            stmt = conn.prepareStatement(strSQL);
            // The fields of params are bound in order to ?1, ?2 and so on, which means their count
            // and types must match the placeholders.
            setRowValues(stmt, params);
            ResultSet res = stmt.executeQuery();
            ResultSetMetaData metaData = res.getMetaData();
            int nResultCols = metaData.getColumnCount();
            results.clear();
            // Column types are read from the metadata for every row, and no row limit applies.
            while ( res.next() )
            {
                PrefRow row = new PrefRow();
                for ( int col = 1; col <= nResultCols; col ++ )
                {
                    PrefField field = new PrefField();
                    loadValue( res, metaData.getColumnType(col), col, field );
                    row.add( field );
                }
                results.add(row);
            }
            success = true;
        }
        catch(SQLException sqlEx)
        {
            lastError = sqlEx;
        }
        finally
        {
            logSQL(strSQL, params, lastError);

            if (lastError != null)
                Logger.getLogger("Server").error(strSQL, lastError);

            try { if (stmt != null) stmt.close(); } catch (Exception ignore) {}
            releaseConnection(conn);
        }

        return success;
    }

    /**
        Get Multiple fields from the Database.
        The number of rows returned can be limited by iMax.
        The where clause is optional.
    */
    public boolean getFields(String strTable, String strWhere, String[] pastrFields, int iCount, PrefRowSet results, int iMax)
    {
        String strSQL = "select ";
        // If Count is -1 calculate it
        if (iCount == -1)
        {
            // With iCount = -1 the count becomes the number of leading fields that are neither
            // null nor empty. For {"a", "b", "", "c"} that count is 2.
            for (iCount = 0; iCount < pastrFields.length && 
                pastrFields[iCount] != null && !pastrFields[iCount].equals(""); iCount ++);
        }

        // An explicit count larger than the array is clamped to the array length.
        if (iCount > pastrFields.length)
        {
            iCount = pastrFields.length;
        }

        // The list also stops at the first null entry, which makes the count an upper bound.
        for(int i = 0; i < iCount && pastrFields[i] != null; i ++)
        {
            if (i != 0)
            {
                strSQL += ", ";
            }
            strSQL += getDBFieldName(pastrFields[i]);
        }

        // Symbolic names pass through getDBTableName and getDBFieldName, but the where clause is
        // used as given.
        strSQL += " from " + getDBTableName(strTable);
        if ( strWhere != null && !strWhere.equals("") )
        {
            strSQL += " where " + strWhere;
        }

        return getFields(strSQL, results, iMax);
    }

    public PrefGetFieldsIterator getFields(String strSQL, int lMax)
    {
        PrefRowSet results = new PrefRowSet();

        if (getFields(strSQL, results, lMax))
        {
            // The rows are read completely before the iterator is returned, and a failed query
            // returns null.
            return new LocalGetFieldsIterator( results );
        }
        else
        {
            return null;
        }
    }

    public PrefGetFieldsIterator getFields(String strSQL)
    {
        // A limit of -1 means that every row is read.
        return getFields( strSQL, -1 );
    }

    /** 
        Takes a database column name and resolves from the table given to the
        correct PrefFieldDescriptor. Returns false if the field doesn't exist
        in the table
    */
    public boolean resolveField(String strTable, String strColumn, PrefFieldDescriptor desc)
    {
        boolean success = false;

        Statement stmt = null;
        SQLException lastError = null;
        Connection conn = null;
        String strSQL = null;

        try
        {
            // The always-false condition returns no rows yet still supplies the column metadata.
            strSQL = "select " + strColumn + " from " + strTable + " where 1 = 2";
            conn = getRequiredConnection();
            stmt = conn.createStatement();
            ResultSet res = stmt.executeQuery(strSQL);

            // Read the column's type and size from the metadata
            ResultSetMetaData metaData = res.getMetaData();
            // findColumn throws an SQLException when the column is absent, and that exception
            // produces the false result.
            int index = res.findColumn( strColumn );
            int nSQLType = metaData.getColumnType(index);
            int length = metaData.getColumnDisplaySize(index);
            boolean updatable = !(metaData.isReadOnly(index));
            // The caller's desc is overwritten with the table name, the column name, the type and
            // the display size.
            desc.copy( new PrefFieldDescriptor(strTable,
                strColumn,
                getPrefType(nSQLType), nSQLType, length, false) );
            
            success = true;
        }
        catch ( SQLException sqlEx )
        {
            success = false;
            lastError = sqlEx;
        } 
        finally 
        {
            logSQL(strSQL, lastError);
            
            if (lastError != null)
                Logger.getLogger("Server").error(strSQL, lastError);                
            
            try { if (stmt != null) stmt.close(); } catch (Exception ignore) {}
            releaseConnection(conn);
        }

        return success;
    }

    /** 
        Takes a non DataBase name and resolves it to a Database name,
        then calls resolveField to create the correct PrefFieldDescriptor
    */
    public boolean getFieldDescriptor(String strSymTableName, String strSymFieldName, PrefFieldDescriptor desc)
    {
        String strTableName = getDBTableName( strSymTableName );
        String strFieldName = getDBFieldName( strSymFieldName );
        return resolveField(strTableName, strFieldName, desc);
    }

    /** Take from DB Field Type to an Integer representing a later Pref Type */
    public int getPrefType(int iNativeType)
    {
        // Pref type codes are the java.sql.Types values themselves, which is why setFieldValue
        // switches on Types constants.
        return iNativeType;
    }

    /** Set the value of a field. */
    public boolean setField(String strTable, String strField, String strWhere, PrefField value)
    {
        boolean success = false;

        PreparedStatement stmt = null;
        SQLException lastError = null;
        String strSQL = null;
        Connection conn = null;

        try
        {
            // Get the SQL String
            strSQL = "update " + getDBTableName(strTable) + " set " +
                getDBFieldName(strField) + " = ? ";
            // The new value goes through the single ? parameter, while strWhere is appended
            // verbatim.
            if ( strWhere != null && !strWhere.equals("") )
            {
                strSQL += " where " + strWhere;
            }

            conn = getRequiredConnection();
            stmt = conn.prepareStatement(strSQL);
            setFieldValue( stmt, 1, value );
            // The update count is ignored, so the result is true even when no row matched.
            stmt.executeUpdate();
            success = true;
        }
        catch ( SQLException sqlEx )
        {
            success = false;
            lastError = sqlEx;
        } 
        finally 
        {
            logSQL(strSQL, lastError);
            
            if (lastError != null)
                Logger.getLogger("Server").error(strSQL, lastError);                
            
            try { if (stmt != null) stmt.close(); } catch (Exception ignore) {}
            releaseConnection(conn);
        }
        
        return success;
    }

    /** Execute the given delete statement */
    public boolean deleteRows( String strSQL )
    {
        PrefRow    row       = new PrefRow();

        // The empty row binds no parameters, so strSQL must contain no ? markers.
        return updateFields(strSQL, row);
    }

    private void setFieldValue( PreparedStatement stmt, int index, PrefField field )
        throws SQLException
    {
        // Only these type codes bind a value, and for any other code the parameter at index is
        // left as it was.
        switch ( field.getType() )
        {
            case Types.CHAR:
                stmt.setString( index, field.getStringValue() );
                break;
            case Types.BIGINT:
                stmt.setBigDecimal( index, field.getBigDecimalValue() );
                break;
            case Types.DECIMAL:
                stmt.setDouble( index, field.getDoubleValue() );
                break;
            case Types.TINYINT:
                stmt.setShort( index, field.getShortValue() );
                break;
            case Types.INTEGER:
                stmt.setInt( index, field.getIntValue() );
                break;
            case Types.FLOAT:
                stmt.setFloat( index, field.getFloatValue() );
                break;
            case Types.DATE:
                stmt.setDate( index, field.getDateValue() );
                break;
            case Types.TIME:
                stmt.setTime( index, field.getTimeValue() );
                break;
            case Types.TIMESTAMP:
                stmt.setTimestamp( index, field.getTimestampValue() );
                break;
        }
    }

    private void setRowValues( PreparedStatement stmt, PrefRow row )
        throws SQLException
    {
        // Field i of the row goes to parameter i + 1, so a row of three fields binds ?1 through
        // ?3.
        for(int count = 1; count <= row.getSize(); count ++)
        {
            PrefField field = row.getField(count - 1);
            setFieldValue( stmt, count, field );
        }
    }

    /** Updates the fields represented in strSQL */
    public boolean updateFields(String strSQL, PrefRow row)
    {
        boolean success = false;

        PreparedStatement stmt = null;
        SQLException lastError = null;
        Connection conn = null;

        try
        {
            conn = getRequiredConnection();
            stmt = conn.prepareStatement(strSQL);
            setRowValues(stmt, row);
            // The update count is not returned, and success only means the statement ran.
            stmt.executeUpdate();
            success = true;
        }
        catch ( SQLException sqlEx )
        {
            success = false;
            lastError = sqlEx;
        } 
        finally 
        {
            logSQL(strSQL, lastError);
            
            if (lastError != null)
                Logger.getLogger("Server").error(strSQL, lastError);                
            
            try { if (stmt != null) stmt.close(); } catch (Exception ignore) {}
            releaseConnection(conn);
        }

        return success;
    }

    public boolean updateFields(String strSQL)
    {
        // Errors are logged by default.
        return updateFields( strSQL, true );
    }

    public boolean updateFields(String strSQL, boolean printErrors)
    {
        boolean success = false;

        Statement stmt = null;
        SQLException lastError = null;
        Connection conn = null;

        try
        {
            conn = getRequiredConnection();
            stmt = conn.createStatement();
            stmt.executeUpdate(strSQL);
            success = true;
        }
        catch ( SQLException sqlEx )
        {
            success = false;
            lastError = sqlEx;
        } finally {
            // With printErrors false, both the SQL log and the error log are skipped, but a
            // failure still returns false.
            if ( printErrors )
            {
                logSQL(strSQL, lastError);
                
                if (lastError != null)
                    Logger.getLogger("Server").error(strSQL, lastError);                
            }
            
            try { if (stmt != null) stmt.close(); } catch (Exception ignore) {}
            releaseConnection(conn);
        }

        return success;
    }

    public boolean updateFields(String strSQL, PrefRowSet rowSet)
    {
        boolean success = false;

        PreparedStatement stmt = null;
        SQLException lastError = null;
        PrefRow row = null;
        Connection conn = null;

        try
        {
            conn = getRequiredConnection();
            // One prepared statement is reused for every row.
            stmt = conn.prepareStatement(strSQL);

            // For each row
            Iterator rows = rowSet.getRows();
            // Each row is bound and queued with addBatch, so all rows must match the same
            // placeholders.
            while ( rows.hasNext() )
            {
                row = (PrefRow)rows.next();
                setRowValues(stmt, row);
                stmt.addBatch();
            }

            // All queued rows are sent in one executeBatch call, and the per-row counts are
            // ignored.
            stmt.executeBatch();
            success = true;
        }
        catch ( SQLException sqlEx )
        {
            success = false;
            lastError = sqlEx;
        } 
        finally 
        {
            logSQL(strSQL, lastError);
            
            if (lastError != null)
                Logger.getLogger("Server").error(strSQL, lastError);                
            
            try { if (stmt != null) stmt.close(); } catch (Exception ignore) {}
            releaseConnection(conn);
        }

        return success;
    }

    /** Get a connection from the WebSphere data source, or a per-thread
     * JDBC connection when running outside WebSphere. */
    private Connection getConnection()
    {
        Connection conn = null;
        
        boolean useV4Conn = true;
        
        Connection conn5 = null;
        Connection conn4 = null;
        
        // A null data source name selects a default JNDI name further down, which depends on which
        // data source is chosen.
        String dsname = m_strDataSourceName;
            
        // Internal WebsphereV51 Method Call
        //if we're in WebSphere then we will ALWAYS use a datasource
        //otherwise, use a JDBC Connection
        try
        {
            if ( m_boolWithinWAS )
            {
            	// The metadata describes the component running on the current thread. When there
            	// is none, useV4Conn stays true and the V4 data source is used.
            	ContainerComponentMetaData componentMetaData = (ContainerComponentMetaData) ComponentMetaDataAccessorImpl.getComponentMetaDataAccessor().getComponentMetaData();
            	if ( componentMetaData != null )
            	{
            		Object obj = ((ComponentMetaData)componentMetaData).getModuleMetaData();
            		if ( obj != null && obj instanceof WebModuleMetaData)
            		{
            			// Web modules at Servlet 2.3 or higher use the V5 data source, and older
            			// ones use V4.
            			useV4Conn = !((WebModuleMetaData)obj).isServlet23OrHigher();

            		}
            		else if ( obj != null && obj instanceof EJBComponentMetaData)
            		{
            			// EJB 1.x modules use the V4 data source
            			useV4Conn = ((EJBComponentMetaData)obj).getEJBModuleVersion() == 1;
            		}
            		
            		// Module metadata that is neither web nor EJB leaves useV4Conn true.
            		if ( !useV4Conn )
            		{
		            
            			// "jdbc/lm5DS" is used only when no name is configured.
            			if ( dsname == null )
		                    dsname = "jdbc/lm5DS";
						
            			try
            			{
            				// If the isClosed check throws, one more attempt to create the
            				// connection is made.
            				if ( conn5 == null || conn5.isClosed() )
                				conn5 = createV5Connection( dsname );
            			}
		                catch ( SQLException ex)
		                {
		                	ex.printStackTrace();
		                    conn5 = createV5Connection( dsname );
		                }
		            
						conn = conn5;
            		}
            	}
	            
	            // This branch also covers threads with no component metadata.
	            if ( useV4Conn )
	            {
	                if ( dsname == null )
	                    dsname = "jdbc/lmDS";
					
					try
					{
						if ( conn4 == null || conn4.isClosed() )
	                		conn4 = createV4Connection( dsname );
					}
	                catch ( SQLException ex)
	                {
	                	ex.printStackTrace();
	                    conn4 = createV4Connection( dsname );
	                }
	            
					conn = conn4;
	            }
            
            }
            else
            {        
                // Look for the connection they made when they came in
                conn = (Connection)connections.get( Thread.currentThread().getName());
				// A missing or closed connection for this thread name is replaced by a new one,
				// which createJDBCConnection records in the table.
				try
                {
                    if ( conn == null || conn.isClosed() )
                    {
						conn = createJDBCConnection();
                    }
                }
				catch ( SQLException ex)
                {
					ex.printStackTrace();
                    conn = createJDBCConnection();
                }
            }
        }
        catch (Exception e)
        {
            // Every failure to get a connection, whether naming, SQL or casting, ends here and
            // returns null.
            Logger.getLogger("Server").error( "Could not obtain a database connection (" + connInfo + ")", e);
            return null;
        }

        // Informix: wait up to 10 seconds for locks instead of failing at once
        if (m_dbType == 4)
        {
            Statement stmt = null;

            try
            {
                // The lock mode is set each time a connection is handed out, including per-thread
                // connections that are being reused. A failure is only logged, and the connection
                // is still returned.
                stmt = conn.createStatement();
                stmt.execute("set lock mode to wait 10");
            }
            catch (Exception ex)
            {
                Logger.getLogger("Server").error(ex);                
            }
            finally
            {
                try { if (stmt != null) stmt.close(); } catch (Exception ignore) {}
            }
        }

        return conn;
    }

    /** getConnection for the queries and updates: no connection is an SQLException, which they
     * handle as any other database error. */
    private Connection getRequiredConnection() throws SQLException
    {
        Connection conn = getConnection();
        // Every query and update obtains its connection here, so when there is no connection,
        // releaseConnection in their finally blocks receives null and does nothing.
        if (conn == null)
            throw new SQLException("No database connection (" + connInfo + ")");
        return conn;
    }

	private Connection createV4Connection(String dsname) 
			throws NamingException, SQLException 
	{
        // The lookup uses the context created by initConnections.
        if ( datasource4 == null )
            datasource4 =  (DataSource) context.lookup( dsname );


        // A new Connection is requested on every call, and releaseConnection closes it afterwards.
        return datasource4.getConnection();
	}
	
	private Connection createV5Connection(String dsname) 
		throws NamingException, SQLException 
	{
        if ( datasource5 == null )
            datasource5 =  (DataSource) context.lookup( dsname );


        return datasource5.getConnection();
	}
	
	private Connection createJDBCConnection()
		throws SQLException
	{
	    Connection conn = null;
	    
		// The URL is either the db.dburl value or the one that configNoWas built.
		conn = DriverManager.getConnection( m_strDBURL, m_dbUser, m_dbPassword );
		// Entries are keyed by thread name, so a new connection replaces any earlier one for that
		// name, and two threads with the same name share one entry. Those of ended threads are
		// closed here, so short-lived threads do not leave their connections open.
		termConnections();
		// The put takes the table's own lock, which is the same lock termConnections holds while
		// it iterates.
		connections.put( Thread.currentThread().getName(), conn ); 
		return conn;
	}
	
	private void initConnections()
	{
	        try
	        {
		        // Once both data sources have been cached, a later call leaves context and
		        // connInfo as they are.
		        if ( (datasource4 == null) || (datasource5 == null))
		        {
					Properties props = new Properties();
					// Loading the WebSphere naming factory class by name is what tells the two
					// environments apart. When the load fails, the code branches to configNoWas.
					props.setProperty( Context.INITIAL_CONTEXT_FACTORY, Class.forName( "com.ibm.websphere.naming.WsnInitialContextFactory" ).getName() );
					context = new InitialContext( props );
		            connInfo = "Type = DataSource, Name = ";
		            if ( m_strDataSourceName == null )
		                connInfo += "Default lmDS";
		            else
		                connInfo += m_strDataSourceName;
		        }
	        }
	        catch ( ClassNotFoundException ex1)
            {
	            // Both the checked and the linkage failure to load the class lead to the
	            // DriverManager setup.
	            configNoWas();
            }
	        catch ( NoClassDefFoundError ex2)
	        {
	            configNoWas();
	        }
		    catch (Exception e)
            {
		        e.printStackTrace();
	            Logger.getLogger("Server").error( LMStrings.getText(LMStrings.IDS_LMMAIN_ERROR_GETTING_CONNECTION), e);
	            // Any other failure is logged, and m_boolWithinWAS stays true, so getConnection
	            // still takes the WebSphere path.
	            return;
            }
	}

    /**
     * The "jcc" and "db2j" driver branches in configNoWas set this to false.
     */
    boolean connectionShareable = true;
    private void configNoWas()
    {
        // After this point, getConnection uses per-thread DriverManager connections, and
        // releaseConnection no longer closes them.
        m_boolWithinWAS = false;
    	// This will attempt to get config info from general properties
		// or will get the necessary info for JDBC from simple properties
		if (m_strDBURL == null || m_strDBURL.equals(""))
		{
			// A URL is built only when db.dburl is absent and a driver is configured, and each
			// branch also sets m_dbType from the matched driver name.
			if (m_dbDriver != null)
	        {
		        // The driver name is matched by substring. A name containing "jcc" gets a network
		        // URL with the host, the port if given, and the quoted database name, falling back
		        // to localhost.
		        if (m_dbDriver.indexOf("jcc") != -1)
		        {
					if ( m_dbHostname != null && !m_dbHostname.equals("") 
						&& m_dbPort != null && !m_dbPort.equals(""))
					{
						m_strDBURL = "jdbc:db2j:net://" + m_dbHostname + ":" + m_dbPort + 
							"/" + "\"" + m_strDBName + "\"";
					}
					else if ( m_dbHostname != null && !m_dbHostname.equals("") )
					{
						m_strDBURL = "jdbc:db2j:net://" + m_dbHostname +  
										"/" + "\"" + m_strDBName + "\"";
					}
					else
					{
						m_strDBURL = "jdbc:db2j:net://localhost/" + "\"" + m_strDBName + "\"";
					}
					m_dbType = 3;
					connectionShareable = false;
		        }
				// This check is separate from the "jcc" one, so a driver name containing "db2j"
				// replaces any URL built above with a local one.
				if (m_dbDriver.indexOf("db2j") != -1)
		        {
					// We will always assume local connection to CloudScape 
					m_strDBURL = "jdbc:db2j:" + m_strDBName;
					m_dbType = 3;
		            connectionShareable = false;
		        }
		        // This chain is also independent of the two checks above. A name that contains
		        // both "db2" and "net" gets a host, optional port and database URL.
		        if (m_dbDriver.indexOf("db2") != -1 && m_dbDriver.indexOf("net") != -1)
		        {
					if (m_dbPort != null && !m_dbPort.equals(""))
					{
						m_strDBURL = "jdbc:db2://" + m_dbHostname + ":" + m_dbPort + "/" +
										m_strDBName;
					}
					else
					{
						m_strDBURL = "jdbc:db2://" + m_dbHostname + "/" + m_strDBName;
					}
		            m_dbType = 0;
		        }
		        else if (m_dbDriver.indexOf("db2") != -1 && m_dbDriver.indexOf("app") != -1)
		        {
		            m_strDBURL = "jdbc:db2:" + m_strDBName;
		            m_dbType = 0;
		        }
		        else if (m_dbDriver.indexOf("ibm.as400") != -1)
		        {
		            m_strDBURL = "jdbc:as400://" + m_dbHostname + "/" + m_strDBName;
		            m_dbType = 0;
		        }
		        else if (m_dbDriver.indexOf("oracle") != -1)
		        {
					// The thin URL needs both a host and a port. Without them, the database name
					// is used as the OCI connection alias.
					if ( m_dbHostname != null && !m_dbHostname.equals("") 
						&& m_dbPort != null && !m_dbPort.equals(""))
					{
						m_strDBURL = "jdbc:oracle:thin:@" + m_dbHostname + ":" + m_dbPort + 
										":" + m_strDBName;
					}
					else
					{
						m_strDBURL = "jdbc:oracle:oci8:@" + m_strDBName;
					}
		            m_dbType = 1;
		        }
		        else if (m_dbDriver.indexOf("sqlserver") != -1)
		        {
		            m_strDBURL = "jdbc:microsoft:sqlserver://" + m_dbHostname +
		                ":" + m_dbPort + ";DatabaseName=" + m_strDBName;
		            m_dbType = 2;
		        }
				else if (m_dbDriver.indexOf("informix") != -1)
				{
					m_strDBURL = "jdbc:informix-sqli://" + m_dbHostname + ":" + m_dbPort + "/" + m_strDBName + 
									":INFORMIXSERVER=" +  m_strServiceName;
					m_dbType = 4;
				}     
		    }
		} 
 
		// connInfo is set whether the URL came from the configuration or was built here.
		try
		{
		    // This is just so we have the connection info around for log messages        
		    connInfo = "Type = Driver Manager, URL = " + m_strDBURL + ", Driver = " + m_dbDriver;
			// Loading the driver class lets DriverManager find it later. A failure is only logged,
			// and the problem then appears when createJDBCConnection runs.
			Class.forName(m_dbDriver);
		}
		catch (ClassNotFoundException ex)
		{
		    Logger.getLogger("Server").error("Could not load DB Driver ( " + connInfo + " )", ex);
		}
		
    
    }

    /** Release a connection that was obtained from getConnection. Inside
     * WebSphere the connection is closed; outside it is kept for reuse by the thread. */
    public void releaseConnection(Connection conn)
    {
        try
        {
            // A null connection is ignored, and close errors are swallowed. Outside WebSphere
            // nothing is closed here, and the connection stays in the table until termConnections
            // finds that its thread has ended.
            if (m_boolWithinWAS && conn != null)
            {
                conn.close();
            }
        } catch (Exception ex)
        {
	        // Not much you can do here can you
        }
    }

    /** Connection cleanup hook; closes and removes the per-thread JDBC connections of threads
     * that have ended. A live thread may still be using its connection, so it is kept. */
    public boolean termConnections()
    {
        synchronized (connections)
        {
            // The live thread names are a snapshot, so a thread that is started later under an
            // ended thread's name finds that connection already gone.
            HashSet liveNames = new HashSet();
            Iterator threads = Thread.getAllStackTraces().keySet().iterator();
            while ( threads.hasNext() )
                liveNames.add( ((Thread)threads.next()).getName() );
            Iterator it = connections.keySet().iterator();
            while ( it.hasNext() )
            {
                Object name = it.next();
                // Only entries whose name matches no live thread are closed and removed, and the
                // removal goes through the iterator so that the iteration stays valid.
                if ( !liveNames.contains( name ) )
                {
                    try { ((Connection)connections.get( name )).close(); } catch (Exception ignore) {}
                    it.remove();
                }
            }
        }
		return true;
    }

}
