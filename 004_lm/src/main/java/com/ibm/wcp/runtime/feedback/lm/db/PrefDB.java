package com.ibm.wcp.runtime.feedback.lm.db;

import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRow;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRowSet;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;

import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * The engine's database: one per process (getDB), over a PrefDataSource. It hands out the
 * configuration (lps.conf plus the lps_cfg rows), maps symbolic table and field names and runs
 * the engine's SQL.
 */
public class PrefDB
{
    private static PrefDB s_pDB = null;

    PrefDataSource m_pDS;

    /**
     * The process-wide database, connected on first use. When the connection fails the object is
     * still returned; isConnected tells, and the next getDB tries again.
     */
    public static synchronized PrefDB getDB()
    {
        if (s_pDB == null)
        {
            s_pDB = new PrefDB();
        }
        if (!s_pDB.isConnected())
        {
            s_pDB.m_pDS.init();
        }
        return s_pDB;
    }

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
        return m_pDS.m_pConfig == null ? null : m_pDS.m_pConfig.getStringValue(strKey);
    }

    /** Null when the key is absent or not a number; the same for the other numeric forms. */
    public Integer getIntConfigValue(String strKey)
    {
        Double value = getDoubleConfigValue(strKey);
        return value == null ? null : new Integer(value.intValue());
    }

    public Short getShortConfigValue(String strKey)
    {
        Double value = getDoubleConfigValue(strKey);
        return value == null ? null : new Short(value.shortValue());
    }

    public Long getLongConfigValue(String strKey)
    {
        Double value = getDoubleConfigValue(strKey);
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
            String strField = getDBFieldName(tokens.nextToken().trim());
            int iPos = strRest.indexOf(cDelimiter);
            String strPart = (tokens.hasMoreTokens() && iPos >= 0) ? strRest.substring(0, iPos) : strRest;
            strRest = (tokens.hasMoreTokens() && iPos >= 0) ? strRest.substring(iPos + 1) : "";
            PrefField value = new PrefField();
            value.setValue(strPart);
            params.add(value);
            strWhere += (strWhere.equals("") ? "" : " and ") + strField + " = ?";
            strColumns += ", " + strField;
        }

        synchronized (PrefDB.class)
        {
            PrefRowSet results = new PrefRowSet();
            if (!getFields("select " + strItemID + " from " + strTable + " where " + strWhere, params, results))
            {
                return null;
            }
            if (results.getSize() > 0)
            {
                return new Integer(results.getRow(0).getField(0).getIntValue());
            }
            if (!boolCreate)
            {
                Logger.getLogger("Server").debug("No item for custom id " + strCustomID);
                return null;
            }
            Integer maxID = getMaxFieldInt(PrefDataSource.TD_ITEM_DATA, PrefDataSource.FD_ITEM_ID);
            int lNewID = (maxID == null) ? 1 : maxID.intValue() + 1;
            PrefRow row = new PrefRow();
            row.add(new PrefField(lNewID));
            String strMarks = "?";
            for (int i = 0; i < params.getSize(); i++)
            {
                row.add(params.getField(i));
                strMarks += ", ?";
            }
            if (!updateFields("insert into " + strTable + " (" + strItemID + strColumns + ") values (" + strMarks + ")", row))
            {
                return null;
            }
            return new Integer(lNewID);
        }
    }
}
