/*
 * Hands out one shared database object per process: getDB builds it on the first call and, on
 * every call while it is not connected, asks the data source to connect again. Reads go through
 * the data source's config object, and the numeric getters parse its text as a double before
 * narrowing it. SQL calls mostly pass straight to the data source, while the item-mapping and
 * per-user counting code builds parameterized selects and inserts. The managers, the item cache
 * and the engine list are built on first request under this object's lock and then kept until
 * refreshEngines drops the engines.
 */
package com.ibm.wcp.runtime.feedback.lm.db;

import com.ibm.wcp.runtime.feedback.lm.share.PrefEngine;
import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefMentorSetManager;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRater;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRatingSetManager;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRow;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRowSet;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransactionFilterManager;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransactionSetManager;
import com.ibm.wcp.runtime.feedback.lm.share.PrefUser;
import com.ibm.wcp.runtime.feedback.lm.share.PrefUserManager;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * The engine's database: one per process (getDB), over a PrefDataSource. It hands out the
 * configuration (lps.conf plus the lps_cfg rows), maps symbolic table and field names and runs
 * the engine's SQL.
 */
public class PrefDB
{
    /**
     * Set once by getDB and never reset, so every reconnect attempt reuses the same data source.
     */
    private static PrefDB s_pDB = null;

    /**
     * Every query, update and config lookup goes through this source, which the constructor
     * creates.
     */
    PrefDataSource m_pDS;
    /**
     * This and the next five managers and caches stay null until their getter first runs, and each
     * is built at most once per database object.
     */
    PrefMentorSetManager m_mentorSetMgr;
    PrefRatingSetManager m_ratingSetMgr;
    PrefTransactionSetManager m_trxSetMgr;
    PrefTransactionFilterManager m_filterMgr;
    PrefUserManager m_userMgr;
    PrefItemCache m_itemCache;
    /**
     * Null means the engines are read again from config on the next getEngines call.
     */
    ArrayList m_engines;
    /**
     * Used only by getRandomUser to pick a row index.
     */
    Random m_random = new Random();

    /**
     * The process-wide database, connected on first use. When the connection fails the object is
     * still returned; isConnected tells, and the next getDB tries again.
     */
    public static synchronized PrefDB getDB()
    {
        // The static lock keeps two threads from each building an instance.
        if (s_pDB == null)
        {
            s_pDB = new PrefDB();
        }
        // Runs on each call while the source reports no connection, so a failed connect is retried
        // by the next caller rather than remembered.
        if (!s_pDB.isConnected())
        {
            s_pDB.m_pDS.init();
        }
        return s_pDB;
    }

    /**
     * Package-private, so code outside this package reaches the database only through getDB.
     */
    PrefDB()
    {
        // The config filter must not be null; "" strips no prefix.
        m_pDS = PrefDataSource.createDataSource("", "", 1);
    }

    public boolean isConnected()                { return m_pDS.isConnected(); }
    public PrefDataSource getDataSource()       { return m_pDS; }
    public int getDBType()                      { return m_pDS.getDBType(); }

    //////////////////////////////////////////////
    // configuration
    //////////////////////////////////////////////

    public String getStringConfigValue(String strKey)
    {
        // With no config loaded, every key reads as null, and so does every numeric getter below.
        return m_pDS.m_pConfig == null ? null : m_pDS.m_pConfig.getStringValue(strKey);
    }

    /** Null when the key is absent or not a number; the same for the other numeric forms. */
    public Integer getIntConfigValue(String strKey)
    {
        // Truncates toward zero, so "7.9" gives 7 and "-2.5" gives -2.
        Double value = getDoubleConfigValue(strKey);
        return value == null ? null : new Integer(value.intValue());
    }

    public Short getShortConfigValue(String strKey)
    {
        Double value = getDoubleConfigValue(strKey);
        // Narrows through int, so a value out of short range wraps: 70000 becomes 4464.
        return value == null ? null : new Short(value.shortValue());
    }

    public Long getLongConfigValue(String strKey)
    {
        Double value = getDoubleConfigValue(strKey);
        // Parsed as a double first, so integers above 2^53 may lose their low digits.
        return value == null ? null : new Long(value.longValue());
    }

    public Double getDoubleConfigValue(String strKey)
    {
        String strValue = getStringConfigValue(strKey);
        if (strValue == null)
        {
            return null;
        }
        try
        {
            // The trim lets " 12 " parse, and the double syntax also accepts forms such as "1e3",
            // which gives 1000.0.
            return new Double(strValue.trim());
        }
        catch (NumberFormatException ex)
        {
            return null;
        }
    }

    /** The (lower-case) keys that start with the prefix. */
    public Iterator getConfigKeys(String strPrefix)
    {
        // Unlike the getters above, this reads the config object directly, so it requires the
        // config to be loaded.
        return m_pDS.m_pConfig.getKeys(strPrefix);
    }

    //////////////////////////////////////////////
    // SQL
    //////////////////////////////////////////////

    public String getDBTableName(String strSymbolicName)    { return m_pDS.getDBTableName(strSymbolicName); }
    public String getDBFieldName(String strSymbolicName)    { return m_pDS.getDBFieldName(strSymbolicName); }

    public boolean getFields(String strSQL, PrefRowSet results)                 { return m_pDS.getFields(strSQL, results); }
    public boolean getFields(String strSQL, PrefRowSet results, int lMaxCount)  { return m_pDS.getFields(strSQL, results, lMaxCount); }
    public PrefGetFieldsIterator getFields(String strSQL)                       { return m_pDS.getFields(strSQL); }
    public PrefGetFieldsIterator getFields(String strSQL, int lMaxCount)        { return m_pDS.getFields(strSQL, lMaxCount); }

    /** A select whose ? placeholders take the fields of params. */
    public boolean getFields(String strSQL, PrefRow params, PrefRowSet results)
    {
        // Requires the data source to be a JDBCDataSource; the cast throws ClassCastException
        // otherwise.
        return ((JDBCDataSource) m_pDS).getFields(strSQL, params, results);
    }

    /** One field (a column or an expression such as count(*)) of the first row that matches. */
    public boolean getField(String strTable, String strField, String strWhere, PrefField field)
    {
        return m_pDS.getField(strTable, strField, strWhere, field);
    }

    public boolean updateFields(String strSQL)                      { return m_pDS.updateFields(strSQL); }
    public boolean updateFields(String strSQL, boolean bLogErrors)  { return m_pDS.updateFields(strSQL, bLogErrors); }
    public boolean updateFields(String strSQL, PrefRow row)         { return m_pDS.updateFields(strSQL, row); }
    public boolean updateFields(String strSQL, PrefRowSet rowSet)   { return m_pDS.updateFields(strSQL, rowSet); }

    public boolean deleteRow(String strWhere, String strTable)
    {
        // The where clause comes first in the argument list, and neither argument is mapped
        // through getDBTableName, so the caller passes the real table name.
        return m_pDS.deleteRows("delete from " + strTable + " where " + strWhere);
    }

    public boolean logMessage(String strMessage)
    {
        return m_pDS.logMessage(strMessage);
    }

    //////////////////////////////////////////////
    // counts
    //////////////////////////////////////////////

    public Integer getMinFieldInt(String strTable, String strField)
    {
        PrefField field = new PrefField();
        // A null string value means the aggregate found no value, for example on an empty table,
        // and yields null rather than 0.
        if (m_pDS.getMinValue(strTable, strField, field) && field.getStringValue() != null)
        {
            return new Integer(field.getIntValue());
        }
        return null;
    }

    public Integer getMaxFieldInt(String strTable, String strField)
    {
        PrefField field = new PrefField();
        if (m_pDS.getMaxValue(strTable, strField, field) && field.getStringValue() != null)
        {
            return new Integer(field.getIntValue());
        }
        return null;
    }

    //////////////////////////////////////////////
    // items
    //////////////////////////////////////////////

    /**
     * Maps a custom product key to its item_data item_id. The key is split on the delimiter into
     * the item_data fields listed in db.applic.custom.item.map.fields (default resource_id; the
     * last field takes the rest of the key). With create, an unknown key gets a new item (the
     * highest item_id plus one). Null when the key is unknown and not created.
     */
    public Integer getLPSItemID(String strCustomID, char cDelimiter, boolean boolCreate)
    {
        // The field names are symbolic; each one and the table are mapped to real names below.
        String strFields = getStringConfigValue("db.applic.custom.item.map.fields");
        if (strFields == null || strFields.trim().equals(""))
        {
            strFields = PrefDataSource.FD_RESOURCE_ID;
        }
        StringTokenizer tokens = new StringTokenizer(strFields, ",");
        String strTable = getDBTableName(PrefDataSource.TD_ITEM_DATA);
        String strItemID = getDBFieldName(PrefDataSource.FD_ITEM_ID);
        String strWhere = "";
        String strColumns = "";
        String strRest = strCustomID;
        PrefRow params = new PrefRow();
        while (tokens.hasMoreTokens())
        {
            // Example with fields "resource_id,type" and key "abc/7" split on '/': the first pass
            // takes "abc" and leaves "7", and the last pass takes all of "7".
            String strField = getDBFieldName(tokens.nextToken().trim());
            int iPos = strRest.indexOf(cDelimiter);
            // Only the last field keeps delimiters, so "a/b/c" over two fields gives "a" and
            // "b/c". A key with no delimiter fills the first field whole and leaves "" for the
            // rest.
            String strPart = (tokens.hasMoreTokens() && iPos >= 0) ? strRest.substring(0, iPos) : strRest;
            strRest = (tokens.hasMoreTokens() && iPos >= 0) ? strRest.substring(iPos + 1) : "";
            PrefField value = new PrefField();
            value.setValue(strPart);
            params.add(value);
            // The key parts are bound as ? parameters in token order, and the same order lists the
            // insert columns below.
            strWhere += (strWhere.equals("") ? "" : " and ") + strField + " = ?";
            strColumns += ", " + strField;
        }

        // The class lock keeps two threads in this process from missing the same key and both
        // inserting rows with the same new id.
        synchronized (PrefDB.class)
        {
            PrefRowSet results = new PrefRowSet();
            if (!getFields("select " + strItemID + " from " + strTable + " where " + strWhere, params, results))
            {
                // A failed select returns null, just as an unknown key without create does.
                return null;
            }
            if (results.getSize() > 0)
            {
                // When several rows match, the first one returned wins.
                return new Integer(results.getRow(0).getField(0).getIntValue());
            }
            if (!boolCreate)
            {
                Logger.getLogger("Server").debug("No item for custom id " + strCustomID);
                return null;
            }
            Integer maxID = getMaxFieldInt(PrefDataSource.TD_ITEM_DATA, PrefDataSource.FD_ITEM_ID);
            // The new id is the highest stored id plus one, or 1 when the table is empty or the
            // max cannot be read.
            int lNewID = (maxID == null) ? 1 : maxID.intValue() + 1;
            PrefRow row = new PrefRow();
            // The item id leads the row to match the column list, which starts with the item id
            // field and then adds one ? per key part.
            row.add(new PrefField(lNewID));
            String strMarks = "?";
            for (int i = 0; i < params.getSize(); i++)
            {
                row.add(params.getField(i));
                strMarks += ", ?";
            }
            if (!updateFields("insert into " + strTable + " (" + strItemID + strColumns + ") values (" + strMarks + ")", row))
            {
                // A failed insert returns null and no id is handed out.
                return null;
            }
            return new Integer(lNewID);
        }
    }

    //////////////////////////////////////////////
    // sets, users, items and engines
    //////////////////////////////////////////////

    public synchronized PrefMentorSetManager getMentorSetMgr()
    {
        if (m_mentorSetMgr == null)
        {
            m_mentorSetMgr = new PrefMentorSetManager();
            // init receives this database so the manager can run its own queries through it.
            m_mentorSetMgr.init(this);
        }
        return m_mentorSetMgr;
    }

    public synchronized PrefRatingSetManager getRatingSetMgr()
    {
        if (m_ratingSetMgr == null)
        {
            m_ratingSetMgr = new PrefRatingSetManager();
            m_ratingSetMgr.init(this);
        }
        return m_ratingSetMgr;
    }

    public synchronized PrefTransactionSetManager getTransactionSetMgr()
    {
        if (m_trxSetMgr == null)
        {
            m_trxSetMgr = new PrefTransactionSetManager();
            m_trxSetMgr.init(this);
        }
        return m_trxSetMgr;
    }

    public synchronized PrefTransactionFilterManager getTransactionFilterMgr()
    {
        if (m_filterMgr == null)
        {
            m_filterMgr = new PrefTransactionFilterManager(this);
        }
        return m_filterMgr;
    }

    public synchronized PrefUserManager getUserMgr()
    {
        if (m_userMgr == null)
        {
            m_userMgr = new PrefUserManager(this);
        }
        return m_userMgr;
    }

    public synchronized PrefItemCache getItemCache()
    {
        if (m_itemCache == null)
        {
            m_itemCache = new PrefItemCache(this);
        }
        return m_itemCache;
    }

    /** The cached users. */
    public Iterator getRaters()
    {
        return getUserMgr().getRaters();
    }

    /** A stored user picked at random, or null when there is none. */
    public PrefUser getRandomUser()
    {
        PrefRowSet rows = new PrefRowSet();
        // Reads every user id and then picks one locally. A failed select leaves the row set
        // empty, which also returns null.
        getFields("select " + getDBFieldName(PrefDataSource.FD_UID) + " from " + getDBTableName(PrefDataSource.TD_USER_DATA), rows);
        if (rows.getSize() == 0)
        {
            return null;
        }
        // nextInt gives an index from 0 to size minus one, so every stored user has an equal
        // chance.
        return PrefUser.findUser(this, rows.getRow(m_random.nextInt(rows.getSize())).getField(0).getIntValue());
    }

    public int purgeItemCache(long lAgeSec)
    {
        return getItemCache().purge(lAgeSec);
    }

    /** The engines of db.applic.engine.source, read on first use and again after refreshEngines. */
    synchronized ArrayList getEngines()
    {
        if (m_engines == null)
        {
            m_engines = new ArrayList();
            String strValue = getStringConfigValue("db.applic.engine.source");
            // An absent config value gives an empty list, so getEngine returns null.
            StringTokenizer tokens = new StringTokenizer(strValue == null ? "" : strValue, ",");
            while (tokens.hasMoreTokens())
            {
                // Names are trimmed, so "a, b" gives engines "a" and "b". A repeated name creates
                // two engines, and the lookup by name finds the first.
                m_engines.add(new PrefEngine(this, tokens.nextToken().trim()));
            }
        }
        return m_engines;
    }

    public synchronized void refreshEngines()
    {
        // The next lookup builds new engine objects, and callers that still hold old ones keep
        // using those.
        m_engines = null;
    }

    /** The default engine (the first one named), or null. */
    public PrefEngine getEngine()
    {
        ArrayList engines = getEngines();
        return engines.size() == 0 ? null : (PrefEngine) engines.get(0);
    }

    /** The named engine (case ignored), or null. */
    public PrefEngine getEngine(String strName)
    {
        ArrayList engines = getEngines();
        // A null name skips the loop and returns null. Only the requested name is trimmed, not the
        // engine names.
        for (int i = 0; strName != null && i < engines.size(); i++)
        {
            if (((PrefEngine) engines.get(i)).getName().equalsIgnoreCase(strName.trim()))
            {
                return (PrefEngine) engines.get(i);
            }
        }
        return null;
    }

    public int getNumUserIDs()
    {
        Integer count = m_pDS.getNumRows(PrefDataSource.TD_USER_DATA);
        // A failed count reads as 0, the same as an empty table.
        return count == null ? 0 : count.intValue();
    }

    public int getNumItemIDs()
    {
        Integer count = m_pDS.getNumRows(PrefDataSource.TD_ITEM_DATA);
        return count == null ? 0 : count.intValue();
    }

    public int getMinStoredItemID()
    {
        Integer value = getMinFieldInt(PrefDataSource.TD_ITEM_DATA, PrefDataSource.FD_ITEM_ID);
        // Returns 0 when the table is empty or the query fails, which cannot be told apart from a
        // stored id of 0.
        return value == null ? 0 : value.intValue();
    }

    public int getMaxStoredItemID()
    {
        Integer value = getMaxFieldInt(PrefDataSource.TD_ITEM_DATA, PrefDataSource.FD_ITEM_ID);
        return value == null ? 0 : value.intValue();
    }

    public int getNumStoredItemIDs()
    {
        return getNumItemIDs();
    }

    /** The value of a select with one ? for the user id; null when the select fails or finds nothing. */
    PrefField getUserValue(String strSQL, int lUserID)
    {
        PrefRow key = new PrefRow();
        key.add(new PrefField(lUserID));
        PrefRowSet rows = new PrefRowSet();
        // Null covers three cases: a failed select, no row, and a row whose first value is SQL
        // NULL.
        if (!getFields(strSQL, key, rows) || rows.getSize() == 0 || rows.getRow(0).getField(0).getStringValue() == null)
        {
            return null;
        }
        return rows.getRow(0).getField(0);
    }

    Integer countUserRows(String strTable, String strUserField, int lUserID)
    {
        // The user id is bound to the single ? placeholder.
        PrefField count = getUserValue("select count(*) from " + strTable + " where " + strUserField + " = ?", lUserID);
        return count == null ? null : new Integer(count.getIntValue());
    }

    public Integer getNumStoredRatings(PrefRater pRater)
    {
        // Ratings are always counted in set 0, whatever sets exist.
        return countUserRows(getRatingSetMgr().getInfo(0).getTableName(), getRatingSetMgr().getInfo(0).getFieldName("user_id"), pRater.getID());
    }

    public Integer getNumStoredMentors(PrefRater pRater, int lSetID)
    {
        return countUserRows(getMentorSetMgr().getInfo(lSetID).getTableName(), getMentorSetMgr().getInfo(lSetID).getFieldName("user_id"), pRater.getID());
    }

    public Integer getNumStoredTransactions(PrefRater pRater, int lSetID)
    {
        // The transaction table name is mapped through getDBTableName, while the mentor and rating
        // counts use the set's table name as given.
        return countUserRows(getDBTableName(getTransactionSetMgr().getInfo(lSetID).getTableName()),
            getTransactionSetMgr().getInfo(lSetID).getFieldName("user_id"), pRater.getID());
    }

    public Long getUserDBTimeStamp(int lUserID)
    {
        // The timestamp field and the user table and id field names are symbolic and mapped before
        // the select runs.
        PrefField value = getUserValue("select " + getDBFieldName("timestamp") + " from " + getDBTableName(PrefDataSource.TD_USER_DATA)
            + " where " + getDBFieldName(PrefDataSource.FD_UID) + " = ?", lUserID);
        return value == null ? null : new Long(value.getLongValue());
    }
}
