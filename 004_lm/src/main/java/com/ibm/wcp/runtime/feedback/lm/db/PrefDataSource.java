/*
 * Abstract base for database access. It maps symbolic table and column names to the names the
 * installed database uses, keeps named lists of field descriptors, and appends SQL traces to a log
 * file; subclasses do the actual queries and updates. createDataSource always returns a
 * JDBCDataSource. init builds the PrefConfig and copies DB.SETENV. entries into the environment
 * map. onDBInit then reads the host prefix, calls loadConfig, fills the table and field maps from
 * defaults and db.table.name. / db.field.name. keys, and resolves the SQL log path. onDBInit
 * dereferences m_pConfig, so init must run first. Writes to the name maps, and all use of the
 * descriptor lists, lock m_mutex.
 */
package com.ibm.wcp.runtime.feedback.lm.db;

import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefFieldDescriptor;
import com.ibm.wcp.runtime.feedback.lm.share.PrefInfo;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRow;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRowSet;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;
import com.ibm.wcp.runtime.feedback.lm.util.PrefConfig;
import com.ibm.wcp.runtime.feedback.lm.util.Utilities;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public abstract class PrefDataSource
{
    String          m_strLogFile;
    /**
     * Stays -1 unless onDBInit finds an integer under db.log.maxsize in the configuration.
     */
    int m_lMaxLogFileSize;
    boolean         m_boolLogOverflow;
    int          m_pid;
    /**
     * Keys are lowercased symbolic table names and values are physical table names, with their
     * case kept; only addTable writes here.
     */
    HashMap         m_tableNameMap;
    /**
     * Keys are lowercased symbolic field names and values are column names; on database type 3 a
     * column named year is stored wrapped in double quotes.
     */
    HashMap         m_fieldNameMap;
    /**
     * Maps a list key to an ArrayList of PrefFieldDescriptor; getFieldDescriptorList creates each
     * list on first request.
     */
    HashMap         m_customFields;

    /**
     * Always builds a JDBCDataSource; until init and onDBInit have run, the name maps are empty
     * and every lookup returns its input unchanged.
     */
    public static PrefDataSource createDataSource(String pstrConfigFilter, String pstrLogFile, int lMaxConnections)
    {
        return new JDBCDataSource(pstrConfigFilter, pstrLogFile, lMaxConnections);
    }

    public abstract String getPlaceHolder(int lIndex, String strName);
    /**
     * Guards the writes to both name maps and every read or write of m_customFields; the
     * constructor replaces this object with a new one.
     */
    Object m_mutex=new Object();
    
    /**
     * Null until init runs; onDBInit and the config helpers all dereference it.
     */
    PrefConfig m_pConfig;
    String m_strConfigFilter;
    /**
     * Lowercased host id with a trailing dot, or empty when lps.host_id is not set; for example,
     * host id Node1 becomes node1.
     */
    String m_strConfigHost;
    boolean m_bEnableSqlLogging;
    /**
     * Stays empty unless db.enable_sql_logging is true, and while it is empty every logSQL
     * overload writes nothing and returns false.
     */
    String m_strSqlLogFile;
    

    /**
     * TD_ names serve both as symbolic table names and as default physical names; FD_ names are
     * the default column names that onDBInit registers under its own symbolic keys.
     */
    public static final String FD_TIME_STAMP = "time_stamp";
    
    public static final String TD_USER_DATA = "user_data";
    /**
     * Each _UPDATE table defaults to the name configured for its base table, so reads and updates
     * reach the same table unless an _update entry is configured separately.
     */
    public static final String TD_USER_DATA_UPDATE = "user_data_update";
        public static final String FD_UID = "user_id";
        public static final String FD_NAME = "name";
        public static final String FD_PASSWORD = "passwd";
        public static final String FD_AGE = "age";
        public static final String FD_SEX = "sex";
        public static final String FD_EMAIL = "email";
        public static final String FD_ITEMS_RATED = "num_item";
        public static final String FD_FLAGS = "flags";
        public static final String FD_MENTOR_TYPE = "mentor_type";
        public static final String FD_SIFTER_PRIORITY = "sift_pri";
        public static final String FD_RESOURCE_ID = "resource_id";
        public static final String FD_RESOURCE_COLLECTION = "resource_collection";

    public static final String TD_USER_RATING = "user_rating";
    public static final String TD_USER_RATING_UPDATE = "user_rating_update";

        public static final String FD_RATING = "rating";

        public static final String TD_USER_GENRE_SELECTOR = "user_selector";
        public static final String TD_USER_GENRE_SELECTOR_UPDATE = "user_selector_update";

        public static final String FD_GENRE_OPTION = "op";

    public static final String TD_ITEM_DATA = "item_data";
    public static final String TD_ITEM_DATA_UPDATE = "item_data_update";
        public static final String FD_ITEM_ID = "item_id";
        public static final String FD_TITLE = "title";
        public static final String FD_YEAR = "year";
        public static final String FD_AUTHOR_PRODUCER = "author_producer";
        public static final String FD_EXTRA_INFO = "extra_info";
        public static final String FD_NUM_RATING = "num_rtg";
        public static final String FD_TOTAL_RATING = "total_rtg";
        public static final String FD_TOTAL_SQUARE_RATING = "total_square_rtg";

    public static final String TD_GENRE_DATA = "genre_data";
    public static final String TD_GENRE_DATA_UPDATE = "genre_data_update";
        public static final String FD_GENRE_ID = "genre_id";
        public static final String FD_GENRE_NAME = "label";
        public static final String FD_GENRE_DESCRIPTION = "image";

    public static final String TD_MENTOR = "user_mentor";
    public static final String TD_MENTOR_UPDATE = "user_mentor_update";
        public static final String FD_MENTOR_UID = "mentor_user_id";
        public static final String FD_VALUE = "value";

    public static final String TD_ITEM_GENRE = "item_genre";
    public static final String TD_ITEM_GENRE_UPDATE = "item_genre_update";

    public static final String TD_VISIT_LIST = "visit_list";
    public static final String TD_VISIT_LIST_UPDATE = "visit_list_update";
        public static final String FD_VISIT_ID = "visit_id";

    public static final String TD_USER_TRANSACTION = "user_transaction";
        public static final String FD_TRX_ID = "trx_id";
        public static final String FD_TYPE_ID = "type_id";
        public static final String FD_ADJ_COUNT = "adj_count";
        
    public static final String TD_TRANSACTION_TYPE = "trx_type";
        public static final String FD_TYPE_NAME = "type_name";
        public static final String FD_DECAY_WEIGHT = "decay_weight";
        public static final String FD_MENTOR_WEIGHT = "mentor_weight";
        public static final String FD_PROC_FLAGS = "proc_flags";
        public static final String FD_MENTOR_COUNT = "mentor_count";
        public static final String FD_MENTOR_QUALITY = "mentor_quality";
    
    public static final String FD_ITEM_ID_1 = "item_id_1";
    public static final String FD_ITEM_ID_2 = "item_id_2";
        public static final String FD_PREDICTION = "prediction";
        public static final String FD_CONFIDENCE = "confidence";
        public static final String FD_SHARED_COUNT = "shared_count";

    /////////////////////////////////////////////////
    // Public Methods
    /////////////////////////////////////////////////

    /*
     * This is a convenience-constructor for classes derived from PrefDataSource
     */
    public PrefDataSource(String strConfigFilter, String strLogFile)
    {
        // The maps start empty here and stay empty until onDBInit fills them.
        m_strLogFile = strLogFile;
        m_pConfig = null;
        m_strConfigFilter = strConfigFilter;
        m_lMaxLogFileSize = -1;
        m_boolLogOverflow = false;
        m_bEnableSqlLogging = false;
        m_strSqlLogFile = "";
        m_customFields = new HashMap();
        m_mutex = new Object();
        m_tableNameMap = new HashMap();
        m_fieldNameMap = new HashMap();
    }
    
    	
    /**
     * Replaces any earlier PrefConfig on every call and then applies the DB.SETENV. entries
     * through configure; always returns true, whatever configure reports.
     */
    public boolean init()
    {
        
        // Read the configuration information
        m_pConfig = new PrefConfig(true);

        // Read configuration context
        configure();
        return true;
    }

    public boolean term()
    {
        return true;
    }

    abstract public boolean reinit();
    abstract public PrefInfo getInfo();
    abstract public int getDBType();
    abstract public String getConnectionInfoString();
    abstract public boolean isConnected();

    
    /**
     * Lookup ignores case because keys are stored lowercased; an unmapped name comes back as
     * given, so Foo with no entry returns Foo. A null argument throws NullPointerException from
     * toLowerCase.
     */
    public String getDBTableName(String strSymbolicName)
    {
        String value = (String) m_tableNameMap.get(strSymbolicName.toLowerCase());
        if (value == null) {
            return strSymbolicName; 
        }
        return value;
    }

    /**
     * For example, after onDBInit with no overrides, Password is lowered to password, which maps
     * to passwd; genre_name gives label, but label itself is unmapped and returns label.
     */
    public String getDBFieldName(String strSymbolicName)
    {
        String value = (String) m_fieldNameMap.get(strSymbolicName.toLowerCase());
        if (value == null) {
            return strSymbolicName; 
        }
        return value;
    }

    abstract public boolean getFieldDescriptor(
        String strSymTblName, String strSymFieldName, PrefFieldDescriptor pDesc);

    /**
     * Returns the stored list itself rather than a copy, so later setFieldDescriptorList calls for
     * the same key add to the list the caller already holds.
     */
    public ArrayList getFieldDescriptorList(String strKey)
    {
        synchronized(m_mutex) {
            ArrayList arr = (ArrayList)m_customFields.get(strKey);
            if (arr == null) {
                arr = new ArrayList();
                m_customFields.put(strKey, arr);
            }
            return arr;
        }
    }

    /**
     * The subclass fills desc, and desc is appended only when it reports success. The list for
     * strListKey must already exist through getFieldDescriptorList, because get returns null for
     * an unknown key and add would then throw. Nothing stops the same field from being appended
     * twice.
     */
    public boolean setFieldDescriptorList(String strListKey, String strSymTblName, String strSymFieldName)
    {
        PrefFieldDescriptor desc = new PrefFieldDescriptor();
        if (getFieldDescriptor(strSymTblName, strSymFieldName, desc)) {
            synchronized(m_mutex) {
                ArrayList customFields = (ArrayList)m_customFields.get(strListKey);
                customFields.add(desc);
                return true;
            }
        }
        return false;
    }
    
    abstract public boolean loadConfig(String strConfigFilter, PrefConfig pConfig);

    /*
     * This method returns the number of rows in the table that match the where clause.
     */
    abstract public Integer getNumRows(String strTable, String strWhere);
    public Integer getNumRows(String strTable)
    {
        return getNumRows(strTable,"");
    }

    /*
     * This method gets the minimal value of the field in a given table.
     */
    abstract public boolean getMinValue(String strTable, String strField, PrefField minVal, String strWhere);
    public boolean getMinValue(String strTable, String strField, PrefField minVal)
    {
        return getMinValue(strTable,strField,minVal,"");
    }

    /*
     * This method gets the maximal value of the field in a given table.
     */
    abstract public boolean getMaxValue(String strTable, String strField, PrefField maxVal, String strWhere);
    public boolean getMaxValue(String strTable, String strField, PrefField maxVal)
    {
        return getMaxValue(strTable,strField,maxVal,"");
    }

    /*
     * This method gets one field from the dB.
     */
    abstract public boolean getField(String strTable, String strWhere, String strField, PrefField field);

    /*
     * This method sets one field in the dB.
     */
    abstract public boolean setField(String strTable, String strWhere, String strField, PrefField field);

    /*
     * This method obtain multiple fields from DB and store the result in a PrefRowSet
     */
    abstract public boolean getFields(
        String strTable, 
        String strWhere, 
        String[] pastrFields, 
        int iCount, 
        PrefRowSet results,
        int lMaxCount);
    public boolean getFields(
        String strTable, 
        String strWhere, 
        String[] pastrFields, 
        int iCount, 
        PrefRowSet results)
    {
        // Passes -1 as lMaxCount; how that value bounds the row count is up to the subclass.
        return getFields(strTable,strWhere,pastrFields,iCount,results,-1);
    }

    /*
     * This method executes arbitrary SQL
     */
    abstract public boolean getFields(String strSQL, PrefRowSet results, int lMaxCount);
    public boolean getFields(String strSQL, PrefRowSet results)
    {
        return getFields(strSQL,results,-1);
    }

    abstract public PrefGetFieldsIterator getFields(String strSQL, int lMaxCount);
    public PrefGetFieldsIterator getFields(String strSQL)
    {
        return getFields(strSQL,-1);
    }
	
    /*
     * This method updates a single row
     */
    abstract public boolean updateFields(String strTable, PrefRow row);

    /*
     * This method just runs the SQL against the DB
     */
    abstract public boolean updateFields(String strSQL);
    abstract public boolean updateFields(String strSQL, boolean bNoCommit);

    /*
     * This method updates rows from the given row set
     */
    abstract public boolean updateFields(String strTable, PrefRowSet rowSet);

    abstract public boolean deleteRows(String strWhere);

    // In order to support a generic method for translating "generic" queries (those
    // that will work across all supported databases) we have to maintain a mapping
    // between table/field names and the names that the particular installed
    // database knows that field by.  This is what we use this map for.
    // This map should be setup behind the scenes by subclasses just in case
    // someone thinks they can successfully run queries against this class and
    // have them work with the dB, cause they won't, as this class doesn't have
    // a notion of a dB - it is a totally abstract class that should never be
    // actually instantiated!!!!

    public boolean addTable(String strSymName, String strTable)
    {
    	 // Keys are lowercased, so User_Data and user_data are the same entry and the later call
    	 // wins. Always returns true.
    	 synchronized(m_mutex) {
        m_tableNameMap.put(strSymName.toLowerCase(), strTable);
    	 }
        return true;
    }

    public boolean addField(String strSymName, String strColumn)
    {
        synchronized(m_mutex) {
            // For database type 3 the "year" column name must be quoted
            if(getDBType()==3 && "year".equalsIgnoreCase(strColumn)){
            	// For example, the column year is stored as "year", with the double quotes, so SQL
            	// built from getDBFieldName uses the quoted identifier.
            	strColumn = new StringBuffer().append("\"").append(strColumn).append("\"").toString();
            }
            m_fieldNameMap.put(strSymName.toLowerCase(), strColumn);
        }
        return true;
    }

    /*
     * This method should really be separate from the dB method sets, but this seems
     * as good a place as any to put it - since loading the appropriate resource in one
     * of the dB classes might encounter a potential problem, we might want to log it.
     */
    public boolean logMessage(String strMessage)
    {
        // Passes type 0 as the default level.
        return logMessage(strMessage,0);
    }

    public boolean logMessage(String strMessage, int lType)
    {
        // Always routes to the Server logger and returns true whatever the logger does.
        Logger.getLogger("Server").log(lType, strMessage);
        return true;
    }

    /**
     * The defaults are registered first and configUserTables and configUserFields run after them,
     * so any db.table.name. or db.field.name. key also adds mappings for symbols outside the
     * built-in list. Always returns true, whatever loadConfig reports.
     */
    public boolean onDBInit()
    {
        // Read the configured host id as a lower-case key prefix
        m_strConfigHost = m_pConfig.getStringValue("lps.host_id");
        if (m_strConfigHost != null) {
            // For example, a host id of Node1 becomes node1. after the dot is appended and the
            // text is lowercased.
            m_strConfigHost = new StringBuffer().append(m_strConfigHost).append('.').toString();
            m_strConfigHost = m_strConfigHost.toLowerCase();
        } else {
            m_strConfigHost = "";
        }

        // Load the configuration for this data source
        loadConfig(m_strConfigFilter, m_pConfig);

        // if we have a maximum log file size specifed, then use it
        Integer iTemp = m_pConfig.getIntValue("db.log.maxsize");
        // Only a value that is present as an integer overrides the -1 default.
        if (iTemp != null) {
            m_lMaxLogFileSize = iTemp.intValue();
        } // end if

        configTable(TD_USER_DATA, TD_USER_DATA);
        // For example, with db.table.name.user_data=prefs_users and no user_data_update entry,
        // both user_data and user_data_update map to prefs_users.
        String strDefTableName = m_pConfig.getStringValue("db.table.name."+TD_USER_DATA);
        if (strDefTableName == null) strDefTableName = TD_USER_DATA;
        configTable(TD_USER_DATA_UPDATE, strDefTableName);
        
        configTable(TD_GENRE_DATA, TD_GENRE_DATA);
        strDefTableName = m_pConfig.getStringValue("db.table.name."+TD_GENRE_DATA);
        if (strDefTableName == null) strDefTableName = TD_GENRE_DATA;
        configTable(TD_GENRE_DATA_UPDATE, strDefTableName);
        
        configTable(TD_ITEM_GENRE, TD_ITEM_GENRE);
        strDefTableName = m_pConfig.getStringValue("db.table.name."+TD_ITEM_GENRE);
        if (strDefTableName == null) strDefTableName = TD_ITEM_GENRE;
        configTable(TD_ITEM_GENRE_UPDATE, strDefTableName);
        
        configTable(TD_MENTOR, TD_MENTOR);
        strDefTableName = m_pConfig.getStringValue("db.table.name."+TD_MENTOR);
        if (strDefTableName == null) strDefTableName = TD_MENTOR;
        configTable(TD_MENTOR_UPDATE, strDefTableName);
        
        configTable(TD_USER_RATING, TD_USER_RATING);
        strDefTableName = m_pConfig.getStringValue("db.table.name."+TD_USER_RATING);
        if (strDefTableName == null) strDefTableName = TD_USER_RATING;
        configTable(TD_USER_RATING_UPDATE, strDefTableName);
        
        configTable(TD_USER_GENRE_SELECTOR, TD_USER_GENRE_SELECTOR);
        strDefTableName = m_pConfig.getStringValue("db.table.name."+TD_USER_GENRE_SELECTOR);
        if (strDefTableName == null) strDefTableName = TD_USER_GENRE_SELECTOR;
        configTable(TD_USER_GENRE_SELECTOR_UPDATE, strDefTableName);
        
        configTable(TD_ITEM_DATA, TD_ITEM_DATA);
        strDefTableName = m_pConfig.getStringValue("db.table.name."+TD_ITEM_DATA);
        if (strDefTableName == null) strDefTableName = TD_ITEM_DATA;
        configTable(TD_ITEM_DATA_UPDATE, strDefTableName);
        
        configTable(TD_VISIT_LIST, TD_VISIT_LIST);
        strDefTableName = m_pConfig.getStringValue("db.table.name."+TD_VISIT_LIST);
        if (strDefTableName == null) strDefTableName = TD_VISIT_LIST;
        configTable(TD_VISIT_LIST_UPDATE, strDefTableName);
        
        // The left side is the lookup key and the right side is the default column; several
        // differ, for example password maps to passwd, genre_name to label and timestamp to
        // time_stamp. year passes through addField, so on database type 3 it is stored quoted.
        configField( "timestamp", FD_TIME_STAMP );
        configField( "user_id", FD_UID );
        configField( "name", FD_NAME );
        configField( "password", FD_PASSWORD );
        configField( "num_item", FD_ITEMS_RATED );
        configField( "op", FD_GENRE_OPTION );
        configField( "rating", FD_RATING );
        configField( "item_id", FD_ITEM_ID );
        configField( "title", FD_TITLE );
        configField( "year", FD_YEAR );
        configField( "num_rtg", FD_NUM_RATING );
        configField( "total_rtg", FD_TOTAL_RATING );
        configField( "total_square_rtg", FD_TOTAL_SQUARE_RATING );
        configField( "genre_id", FD_GENRE_ID );
        configField( "genre_name", FD_GENRE_NAME );
        configField( "genre_description", FD_GENRE_DESCRIPTION );
        configField( "mentor_user_id", FD_MENTOR_UID );
        configField( "value", FD_VALUE );
        configField( "visit_id", FD_VISIT_ID );
            
        configUserTables();
        configUserFields();

        // Resolve the SQL log file name if SQL logging is enabled
        String strEnableSqlLogging = m_pConfig.getStringValue("db.enable_sql_logging");
        // Logging turns on only for the text true, in any case. Without db.sql_log_file the path
        // falls back to pref.home joined with sql.log, or to a bare sql.log when pref.home is
        // unset.
        if (strEnableSqlLogging != null) {
            m_bEnableSqlLogging = strEnableSqlLogging.equalsIgnoreCase("true");
            if (m_bEnableSqlLogging) {
                m_strSqlLogFile = m_pConfig.getStringValue("db.sql_log_file");
                if (m_strSqlLogFile == null || m_strSqlLogFile.equals("")) {
                    m_strSqlLogFile = m_pConfig.getStringValue("pref.home");
                    if (m_strSqlLogFile != null) {
                        m_strSqlLogFile = new StringBuffer().append(m_strSqlLogFile).append(File.separator).append("sql.log").toString();
                    } else {
                        m_strSqlLogFile = "sql.log";
                    }
                }
            }
        }

        return true;
    }

    /**
     * Opens the file in append mode on each call, writes the statement and the time, adds the
     * stack trace when exc is not null, then closes the file. Returns false when the path is empty
     * or an IOException occurs; it checks only the path, not m_bEnableSqlLogging.
     */
    public boolean logSQL(String strSQL, SQLException exc)
    {
        if (m_strSqlLogFile.equals("")) {
            return false;
        }
        FileWriter writer;
        try {
            writer = new FileWriter(m_strSqlLogFile,true);
            PrintWriter pFile = new PrintWriter(writer);
            if(pFile != null){
                Date time = new Date();
                // Unlike the other overloads, this one writes strSQL without trimming it; the text
                // is quoted as SQL: "..." with the time on the next line.
                String tempString = new StringBuffer("SQL: \"").append(strSQL).append("\"\nTime: ").append(time) .toString();
                pFile.println(tempString);
                if (exc != null) {
                    exc.printStackTrace(pFile);
                }
                pFile.flush();
                pFile.close();
                return true;
            }
        }
        catch (IOException e) {
        }

        return false;
    }

    abstract public String getUserName();

    /**
     * Works like the plain overload, but trims strSQL and then prints one line per row, with the
     * fields joined by tabs and prefixed with -------> . For example, fields 5 and abc print as
     * -------> 5 followed by a tab and abc. An empty rowSet adds only the closing blank line; a
     * null rowSet throws.
     */
    public boolean logSQL(String strSQL, PrefRowSet rowSet, SQLException exc)
    {
        if (m_strSqlLogFile.equals("")) {
            return false;
        }
        FileWriter writer;
        try {
            writer = new FileWriter(m_strSqlLogFile,true);
            PrintWriter pFile = new PrintWriter(writer);
            if(pFile != null){
                Date time = new Date();
                String tempString = new StringBuffer("SQL: \"").append(strSQL.trim()).append("\"\nTime: ").append(time) .toString();
                pFile.println(tempString);
                if (exc != null) {
                    exc.printStackTrace(pFile);
                }
                int lRowSetSize = rowSet.getSize();
                if (lRowSetSize > 0){
                    pFile.println();
                    for (int i = 0; i < lRowSetSize; i++){
                        String strData = "";
                        PrefRow row = rowSet.getRow(i);
                        int lRowSize = row.getSize();
                        for (int j = 0; j < lRowSize; j++){
                            PrefField field = row.getField(j);
                            if (j != 0) {
                                strData = new StringBuffer().append(strData).append("\t").toString();
                            }
                            strData = new StringBuffer().append(strData).append(field.getStringValue()).toString();
                        }
                        strData = new StringBuffer().append("-------> ").append(strData).toString();
                        pFile.println(strData);
                    }
                }
                pFile.println();
                pFile.flush();
                pFile.close();
                return true;
            }
        }
        catch (IOException e) {
        }

        return false;
    }

    /**
     * Prints the single row on one tab-separated line after a newline, then a blank line; a row
     * with no fields produces only that blank line.
     */
    public boolean logSQL(String strSQL, PrefRow row, SQLException exc)
    {
        if (m_strSqlLogFile.equals("")) {
            return false;
        }
        FileWriter writer;
        try {
            writer = new FileWriter(m_strSqlLogFile,true);
            PrintWriter pFile = new PrintWriter(writer);
            if(pFile != null){
                Date time = new Date();
                String tempString = new StringBuffer("SQL: \"").append(strSQL.trim()).append("\"\nTime: ").append(time) .toString();
                pFile.println(tempString);
                if (exc != null) {
                    exc.printStackTrace(pFile);
                }
                int lSize = row.getSize();
                if (lSize > 0) {
                    // Writes a bare newline character, while println uses the platform line
                    // separator.
                    pFile.write("\n", 0, 1);
                    String strData = "";
                    for (int i = 0; i < lSize; i++){
                        PrefField field = row.getField(i);
                        if (i != 0) {
                            strData = new StringBuffer().append(strData).append("\t").toString();
                        }
                        strData = new StringBuffer().append(strData).append(field.getStringValue()).toString();
                    }
                    strData = new StringBuffer().append("-------> ").append(strData).toString();
                    pFile.println(strData);
                }
                pFile.println();
                pFile.flush();
                pFile.close();
                return true;
            }
        }
        catch (IOException e) {
        }
        return false;
    }

    /**
     * The header already ends in a newline, and println adds another, so a blank line follows the
     * time; the field value then appears on a -------> line. field must not be null.
     */
    public boolean logSQL(String strSQL, PrefField field, SQLException exc)
    {
        if (m_strSqlLogFile.equals("")) {
            return false;
        }
        FileWriter writer;
        try {
            writer = new FileWriter(m_strSqlLogFile,true);
            PrintWriter pFile = new PrintWriter(writer);
            if(pFile != null){
                Date time = new Date();
                String tempString = new StringBuffer("SQL: \"").append(strSQL.trim()).append("\"\nTime: ").append(time).append("\n").toString();
                pFile.println(tempString);
                if (exc != null) {
                    exc.printStackTrace(pFile);
                }
                tempString = new StringBuffer("-------> ").append(field.getStringValue()).toString(); 
                pFile.println(tempString);
                pFile.println();
                pFile.flush();
                pFile.close();
                return true;
            }
        }
        catch (IOException e) {
        }
        return false;
    }

    /**
     * Only applies the environment settings; the name maps are filled later, by onDBInit.
     */
    public boolean configure()
    {
        return configDBEnvironment();
    }

    /**
     * Each key that starts with db.table.name. is registered under its suffix; for example,
     * db.table.name.visit_list=v_list maps visit_list to v_list. Keys with a null value are
     * skipped, and the method always returns true.
     */
    public boolean configUserTables(){
        String strPattern = "db.table.name.";
        String strKey, strValue;
        Iterator pKeys = m_pConfig.getKeys(strPattern);
        while (pKeys.hasNext())
        {
            strKey = (String)pKeys.next();
            strValue = m_pConfig.getStringValue(strKey);
            if (strValue != null) {
                strKey = strKey.substring(strPattern.length());
                addTable(strKey, strValue);
            }
        }
        return true;
    }

    /*
     * This function configure those user-defined fields mapping. Once these fields are configured,
     * the application can use app-customized symbol names to set/get the field value in DB.
     */
    public boolean configUserFields(){
        // addField applies the database type 3 quoting here as well, so db.field.name.yr=year
        // stores the quoted column "year" under yr on that database.
        String strPattern = "db.field.name.";
        String strKey, strValue;
        Iterator pKeys = m_pConfig.getKeys(strPattern);
        while (pKeys.hasNext())
        {
            strKey = (String)pKeys.next();
            strValue = m_pConfig.getStringValue(strKey);
            if (strValue != null) {
                strKey = strKey.substring(strPattern.length());
                addField(strKey, strValue);
            }
        }
        return true;
    }

    public boolean configDBEnvironment(){
        String strPattern = "DB.SETENV.";
        String strKey, strValue;
        Iterator pKeys = m_pConfig.getKeys(strPattern);
        while (pKeys.hasNext())
        {
            strKey = (String)pKeys.next();
            strValue = m_pConfig.getStringValue(strKey);
            if (strValue != null) {
                // The key keeps its full prefix in the environment map; for example,
                // DB.SETENV.ABC=x is stored under DB.SETENV.ABC, not ABC.
                Utilities.getEnvironment().put(strKey, strValue);
            }
        }
        return true;
    }

    /*
     * Map the table to its configured name, or to the default name if none is configured
     */
    public boolean configTable(String strName, String strDefTblName)
    {
        String strTableName = m_pConfig.getStringValue(new StringBuffer().append("db.table.name.").append(strName).toString());
        if (strTableName == null) {
            strTableName = strDefTblName;
        }

        // Always true, because addTable always is.
        return addTable(strName, strTableName);
    }

    public boolean configField(String strName, String strDefColumnName)
    {
        // A db.field.name.<name> entry wins over the default; for example, configField("title",
        // FD_TITLE) with db.field.name.title=item_title maps title to item_title.
        String strColumnName = m_pConfig.getStringValue(new StringBuffer().append("db.field.name.").append(strName).toString());
        if (strColumnName == null) {
            strColumnName = strDefColumnName;
        }

        return addField(strName, strColumnName);
    }

	

	
}
