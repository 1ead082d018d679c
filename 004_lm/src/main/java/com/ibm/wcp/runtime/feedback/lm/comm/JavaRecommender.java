package com.ibm.wcp.runtime.feedback.lm.comm;

import com.ibm.wcp.analysis.likeminds.IJavaRecommender;
import com.ibm.wcp.analysis.likeminds.LmItemTranslator;
import com.ibm.wcp.analysis.likeminds.LmUserTranslator;
import com.ibm.wcp.analysis.likeminds.PznLmItem;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDataSource;
import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefPrediction;
import com.ibm.wcp.runtime.feedback.lm.share.PrefPredictionList;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRow;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRowSet;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransaction;
import com.ibm.wcp.runtime.feedback.lm.share.PrefUser;
import com.ibm.wcp.runtime.feedback.lm.util.IntList;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The recommender in this process: the recommendation and logging calls of the recommender API
 * (IJavaRecommender) carried out on the engine's database (PrefDB), its users and engines.
 */
public class JavaRecommender implements IJavaRecommender
{
    PrefDB              m_pDB;
    LmUserTranslator    m_userTranslator;
    LmItemTranslator    m_itemTranslator;

    public JavaRecommender()
    {
        m_pDB = PrefDB.getDB();
        m_userTranslator = new LmUserTranslator();
        m_itemTranslator = new LmItemTranslator();
    }

    public static int[] getValidItems(int[] items)
    {
        return LmItemTranslator.getValidItems(items);
    }

    public PrefDB getDB()
    {
        return m_pDB;
    }

    //////////////////////////////////////////////
    // ids
    //////////////////////////////////////////////

    /** The user_data id of the resource, 0 when it has none. */
    public int mapPZNToLMUser(String noderef)
    {
        return m_userTranslator.mapPZNToLMUser(noderef);
    }

    public int[] mapPZNToLMItems(PznLmItem items[])
    {
        return m_itemTranslator.mapPZNToLMItems(items);
    }

    /** The item_data id of the resource in the collection, 0 when it has none. */
    public int mapPZNToLMItem(String noderef, String resourceCollection)
    {
        return m_itemTranslator.mapPZNToLMItem(noderef, resourceCollection);
    }

    //////////////////////////////////////////////
    // caches: the argument is an age in seconds
    //////////////////////////////////////////////

    public boolean purgeUserCache(int lAgeSec)
    {
        m_pDB.getUserMgr().purgeUserCache(lAgeSec);
        return true;
    }

    public boolean purgeItemCache(int lAgeSec)
    {
        m_pDB.purgeItemCache(lAgeSec);
        return true;
    }

    //////////////////////////////////////////////
    // names
    //////////////////////////////////////////////

    /**
     * The long key ("LMFilter.&lt;name&gt;") of a filter, or null when the configuration does
     * not name its field.
     */
    public String getFilterKey(String filter)
    {
        if (filter == null)
            return null;
        String strKey = filter.startsWith(LMFILTER_KEY + ".") ? filter : LMFILTER_KEY + "." + filter;
        return m_pDB.getStringConfigValue(strKey) != null ? strKey : null;
    }

    /**
     * The database column of a filter key (its configured field) or of a symbolic field name.
     */
    public String mapColumn(String colname)
    {
        if (colname == null)
            return null;
        String strField = m_pDB.getStringConfigValue(colname);
        if (strField == null)
            strField = colname.startsWith(LMFILTER_KEY + ".") ? colname.substring(LMFILTER_KEY.length() + 1).toLowerCase() : colname;
        return m_pDB.getDBFieldName(strField.trim());
    }

    public boolean getDBNameMapping(String tableAry[], String fieldAry[])
    {
        tableAry[0] = m_pDB.getDBTableName(tableAry[0]);
        fieldAry[0] = m_pDB.getDBFieldName(fieldAry[0]);
        return true;
    }

    //////////////////////////////////////////////
    // logging
    //////////////////////////////////////////////

    /**
     * Adds rows of ratings (op prefRating: user_id, item_id, value) or of transactions of the
     * first transaction set (op xactions: user_id, item_id, type_id and an optional value) to
     * the users. "format" names the fields of a row in order, "delimiter" separates them (in
     * the format too); with "process" sync the users are written at once, otherwise by the
     * next lazy write.
     */
    public boolean addTransactions(String op, Properties prop, String items[], int rows)
    {
        String strDelimiter = prop.getProperty("delimiter", ",");
        ArrayList names = tokens(prop.getProperty("format", "user_id, item_id, value"), strDelimiter);
        boolean boolSync = "sync".equalsIgnoreCase(prop.getProperty("process"));
        boolean boolRet = true;
        try
        {
            for (int i = 0; i < rows && i < items.length; i++)
            {
                ArrayList values = tokens(items[i], strDelimiter);
                Properties row = new Properties();
                for (int j = 0; j < names.size() && j < values.size(); j++)
                    row.setProperty((String) names.get(j), (String) values.get(j));
                PrefUser user = PrefUser.findUser(m_pDB, Integer.parseInt(row.getProperty("user_id")));
                int lItemID = Integer.parseInt(row.getProperty("item_id"));
                if (!user.isLoaded())
                {
                    boolRet = false;
                    continue;
                }
                if ("prefRating".equalsIgnoreCase(op))
                {
                    PrefField value = new PrefField();
                    value.setValue(row.getProperty("value"));
                    boolRet &= user.addRating(lItemID, value);
                }
                else if ("xactions".equalsIgnoreCase(op))
                {
                    String strValue = row.getProperty("value");
                    boolRet &= user.getTransactions(0).add(new PrefTransaction(user.getID(), lItemID, Integer.parseInt(row.getProperty("type_id")),
                        System.currentTimeMillis(), strValue == null ? 1.0 : Double.parseDouble(strValue)));
                }
                else
                {
                    Logger.getLogger("Server").error("Unknown transaction operation " + op);
                    return false;
                }
                if (boolSync)
                    boolRet &= user.commit();
            }
        }
        catch (RuntimeException e)
        {
            // a row without a number where one belongs
            Logger.getLogger("Server").error(e);
            return false;
        }
        return boolRet;
    }

    /**
     * Sets the fields (filter keys or symbolic field names) of each user's row to that user's
     * values.
     */
    public boolean[] updateUserFields(int users[], String fields[], String values[][])
    {
        boolean[] result = new boolean[users.length];
        String strSet = "";
        for (int j = 0; j < fields.length; j++)
            strSet += (j > 0 ? ", " : "") + mapColumn(fields[j]) + " = ?";
        String strSQL = "update " + m_pDB.getDBTableName(PrefDataSource.TD_USER_DATA_UPDATE) + " set " + strSet + " where "
            + m_pDB.getDBFieldName(PrefDataSource.FD_UID) + " = ?";
        for (int i = 0; i < users.length; i++)
        {
            result[i] = true;
            if (fields.length == 0)
                continue;
            PrefRow row = new PrefRow();
            for (int j = 0; j < fields.length; j++)
            {
                PrefField value = new PrefField();
                value.setValue(values[i][j]);
                row.add(value);
            }
            row.add(new PrefField(users[i]));
            result[i] = m_pDB.updateFields(strSQL, row);
        }
        return result;
    }

    //////////////////////////////////////////////
    // predictions
    //////////////////////////////////////////////

    /**
     * Predictions for the user of "users" from the engine "engine", in the engine's order
     * ("order", best bets by default), at most "count" of them (a number or a percentage).
     * "filter" ( sql( "select ..." )) restricts them to the items the select returns; other keys
     * go to the engine as they are. Each prediction gives a row of the "output" columns:
     * prediction (Double), confidence (Integer) or a column of the item's item_data row
     * (ratability as Long, other numbers as Integer, text as String). Null when the query fails.
     */
    public ArrayList queryPredictions(Properties prop)
    {
        ArrayList result = new ArrayList();
        try
        {
            PrefUser user = PrefUser.findUser(m_pDB, Integer.parseInt(prop.getProperty("users").trim()));
            Properties query = new Properties();
            query.putAll(prop);
            if (prop.getProperty("count") != null)
                query.setProperty("cache", prop.getProperty("count"));

            IntList itemList = new IntList();
            String strFilter = prop.getProperty("filter");
            if (strFilter != null)
            {
                PrefRowSet items = new PrefRowSet();
                if (!m_pDB.getFields(strFilter.substring(strFilter.indexOf('"') + 1, strFilter.lastIndexOf('"')).trim(), items))
                    return null;
                for (int i = 0; i < items.getSize(); i++)
                    itemList.add(items.getRow(i).getField(0).getIntValue());
                // no item passes the filter
                if (itemList.size() == 0)
                    return result;
            }
            PrefPredictionList list = user.queryPredictionsList(query, new ArrayList(), itemList);

            ArrayList columns = tokens(prop.getProperty("output", "item_id, prediction, confidence"), ",");
            String strColumns = "";
            for (int j = 0; j < columns.size(); j++)
                if (!isPredictionColumn((String) columns.get(j)))
                    strColumns += (strColumns.length() > 0 ? ", " : "") + columns.get(j);
            String strSQL = "select " + strColumns + " from " + m_pDB.getDBTableName(PrefDataSource.TD_ITEM_DATA) + " where "
                + m_pDB.getDBFieldName(PrefDataSource.FD_ITEM_ID) + " = ?";
            for (int i = 0; i < list.getSize(); i++)
            {
                PrefPrediction prediction = list.get(i);
                PrefRow item = null;
                if (strColumns.length() > 0)
                {
                    PrefRow key = new PrefRow();
                    key.add(new PrefField(prediction.getItemID()));
                    PrefRowSet rows = new PrefRowSet();
                    if (!m_pDB.getFields(strSQL, key, rows))
                        return null;
                    item = rows.getSize() > 0 ? rows.getRow(0) : null;
                }
                ArrayList row = new ArrayList();
                int lField = 0;
                for (int j = 0; j < columns.size(); j++)
                {
                    String strColumn = ((String) columns.get(j)).toLowerCase();
                    if (strColumn.equals("prediction"))
                        row.add(new Double(prediction.getPrediction()));
                    else if (strColumn.equals("confidence"))
                        row.add(new Integer(prediction.getConfidence()));
                    else
                    {
                        PrefField field = item == null ? null : item.getField(lField);
                        lField++;
                        if (field == null || field.getStringValue() == null)
                            row.add(null);
                        else if (field.getType() == Types.CHAR)
                            row.add(field.getStringValue());
                        else if (strColumn.equals("ratability"))
                            row.add(new Long(field.getLongValue()));
                        else
                            row.add(new Integer(field.getIntValue()));
                    }
                }
                result.add(row);
            }
        }
        catch (RuntimeException e)
        {
            Logger.getLogger("Server").error(e);
            return null;
        }
        return result;
    }

    static boolean isPredictionColumn(String strColumn)
    {
        return strColumn.equalsIgnoreCase("prediction") || strColumn.equalsIgnoreCase("confidence");
    }

    /** The trimmed parts of a list. */
    static ArrayList tokens(String strList, String strDelimiter)
    {
        ArrayList list = new ArrayList();
        StringTokenizer tokens = new StringTokenizer(strList, strDelimiter);
        while (tokens.hasMoreTokens())
            list.add(tokens.nextToken().trim());
        return list;
    }
}
