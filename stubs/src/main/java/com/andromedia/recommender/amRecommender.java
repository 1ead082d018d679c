// Stand-in for the remote recommender client (com.andromedia.recommender.amRecommender), which
// sent each call to a recommender server. This one runs in process: it hands each call on to the
// project's JavaRecommender and its engine database, and keeps handler, host and port only to
// name the server.
package com.andromedia.recommender;

import com.ibm.wcp.runtime.feedback.lm.comm.JavaRecommender;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDataSource;
import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRow;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRowSet;

import java.util.ArrayList;
import java.util.Properties;

public class amRecommender extends amLRS
{
    private int m_handlerID;
    private JavaRecommender m_recommender;

    public amRecommender(int handlerID, String host, int port)
    {
        super(host, port);
        m_handlerID = handlerID;
        m_recommender = new JavaRecommender();
    }

    public int getHandlerID()
    {
        return m_handlerID;
    }

    /** A new user_data row (the highest id plus one); -1 on failure. */
    public int createUser(String name)
    {
        return create(PrefDataSource.TD_USER_DATA, PrefDataSource.FD_UID, name);
    }

    /** A new item_data row (the highest id plus one); -1 on failure. */
    public int createItem(String name)
    {
        return create(PrefDataSource.TD_ITEM_DATA, PrefDataSource.FD_ITEM_ID, name);
    }

    private int create(String table, String idField, String name)
    {
        PrefDB db = m_recommender.getDB();
        synchronized (PrefDB.class)
        {
            Integer max = db.getMaxFieldInt(table, idField);
            int id = max == null ? 1 : max.intValue() + 1;
            PrefRow row = new PrefRow();
            row.add(new PrefField(id));
            PrefField title = new PrefField();
            title.setValue(name);
            row.add(title);
            String nameField = table.equals(PrefDataSource.TD_USER_DATA) ? PrefDataSource.FD_NAME : PrefDataSource.FD_TITLE;
            if (!db.updateFields("insert into " + db.getDBTableName(table) + " (" + db.getDBFieldName(idField) + ", "
                + db.getDBFieldName(nameField) + ") values (?, ?)", row))
            {
                setLastErrorMsg("cannot add a row to " + table);
                return -1;
            }
            return id;
        }
    }

    public boolean[] updateUserFields(int[] users, String[] fields, amRow[] rows)
    {
        return m_recommender.updateUserFields(users, fields, values(rows));
    }

    public boolean[] updateItemFields(int[] items, String[] fields, amRow[] rows)
    {
        PrefDB db = m_recommender.getDB();
        String set = "";
        for (int j = 0; j < fields.length; j++)
            set += (j > 0 ? ", " : "") + db.getDBFieldName(fields[j]) + " = ?";
        String sql = "update " + db.getDBTableName(PrefDataSource.TD_ITEM_DATA_UPDATE) + " set " + set + " where "
            + db.getDBFieldName(PrefDataSource.FD_ITEM_ID) + " = ?";
        String[][] values = values(rows);
        boolean[] result = new boolean[items.length];
        for (int i = 0; i < items.length; i++)
        {
            PrefRow row = new PrefRow();
            for (int j = 0; j < fields.length; j++)
            {
                PrefField value = new PrefField();
                value.setValue(values[i][j]);
                row.add(value);
            }
            row.add(new PrefField(items[i]));
            result[i] = fields.length == 0 || db.updateFields(sql, row);
        }
        return result;
    }

    /** One row per prediction, fields in the order of "output"; null on failure. */
    public amRow[] queryPredictions(Properties prop)
    {
        ArrayList rows = m_recommender.queryPredictions(prop);
        if (rows == null)
        {
            setLastErrorMsg("query failed: " + prop);
            return null;
        }
        amRow[] result = new amRow[rows.size()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = new amRow();
            result[i].addAll((ArrayList) rows.get(i));
        }
        return result;
    }

    public boolean addTransactions(String op, Properties prop, String[] rows, int count)
    {
        return m_recommender.addTransactions(op, prop, rows, count);
    }

    /** The rows of a select, each field as text (null for SQL NULL); null on failure. */
    public amRow[] getSQLFields(String sql, int maxRows)
    {
        PrefRowSet rows = new PrefRowSet();
        if (!m_recommender.getDB().getFields(sql, rows, maxRows))
        {
            setLastErrorMsg("query failed: " + sql);
            return null;
        }
        amRow[] result = new amRow[rows.getSize()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = new amRow();
            for (int j = 0; j < rows.getRow(i).getSize(); j++)
                result[i].add(rows.getRow(i).getField(j).getStringValue());
        }
        return result;
    }

    /** Runs an update; with rows, once for each row, whose fields fill the ? markers. */
    public boolean[] updateSQLFields(String sql, amRow[] params)
    {
        PrefDB db = m_recommender.getDB();
        if (params == null)
            return new boolean[] {db.updateFields(sql)};
        String[][] values = values(params);
        boolean[] result = new boolean[values.length];
        for (int i = 0; i < values.length; i++)
        {
            PrefRow row = new PrefRow();
            for (int j = 0; j < values[i].length; j++)
            {
                PrefField value = new PrefField();
                value.setValue(values[i][j]);
                row.add(value);
            }
            result[i] = db.updateFields(sql, row);
        }
        return result;
    }

    /** The configuration value of the key as the only entry; none when the key is not set. */
    public Properties getConfigValue(String host, String key)
    {
        Properties props = new Properties();
        String value = m_recommender.getDB().getStringConfigValue(key);
        if (value != null)
            props.setProperty(key, value);
        return props;
    }

    private static String[][] values(amRow[] rows)
    {
        String[][] values = new String[rows.length][];
        for (int i = 0; i < rows.length; i++)
        {
            values[i] = new String[rows[i].size()];
            for (int j = 0; j < values[i].length; j++)
                values[i][j] = rows[i].get(j) == null ? null : rows[i].get(j).toString();
        }
        return values;
    }
}
