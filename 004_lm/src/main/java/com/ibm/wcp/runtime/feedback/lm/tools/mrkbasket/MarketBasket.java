package com.ibm.wcp.runtime.feedback.lm.tools.mrkbasket;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRow;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRowSet;
import com.ibm.wcp.runtime.feedback.lm.util.Comparator;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;
import com.ibm.wcp.runtime.feedback.lm.util.ThreadPool;
import com.ibm.wcp.runtime.feedback.lm.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/**
 * Market basket accumulation for one item affinity source. A source is a table of purchases
 * (a row per shopper and product); the distinct products of one shopper make one basket. For every
 * item it counts the baskets that hold it and, for every other item, the baskets that hold both; it
 * then writes the top pairs of each item, with confidence = shared count / baskets with the
 * item, to the output table (item_id_1, item_id_2, confidence, shared_count, prediction).
 *
 * Settings, each "&lt;source&gt;.&lt;key&gt;": table (default user_transaction), shopper (default
 * user_id), item (a comma list; more than one column makes a custom product id, mapped through
 * PrefDB.getLPSItemID; default item_id), where (an extra condition), output.table (default
 * lps_item_affinity), max_items (pairs kept per item, default 50), order_by (confidence, count or
 * item; default confidence), num_threads (default 4).
 */
public class MarketBasket
{
    String     m_strSource;
    PrefDB     m_pDB;
    Properties m_prop;
    boolean    m_boolVerbose;

    String     m_strTable;
    String     m_strShopper;
    String     m_strItems;
    String     m_strWhere;
    String     m_strOutTable;
    String     m_strOrderBy;
    int        m_lMaxItems;
    int        m_lNumThreads;
    boolean    m_boolCustomID;

    int        m_lTotalBaskets;
    long       m_lTotalPurchases;
    HashMap    m_basketCounts = new HashMap();  // item -> int[1] baskets holding it
    HashMap    m_pairCounts = new HashMap();    // item -> (other item -> int[1] count)

    public MarketBasket(String strSource, PrefDB pDB, Properties prop)
    {
        m_strSource = strSource.trim();
        m_pDB = pDB;
        m_prop = prop;
        m_boolVerbose = prop != null && prop.getProperty("verbose") != null;
    }

    public PrefDB getDB()
    {
        return m_pDB;
    }

    private String getSetting(String strKey, String strDefault)
    {
        String strValue = m_pDB.getStringConfigValue(m_strSource + "." + strKey);
        return (strValue == null || strValue.trim().equals("")) ? strDefault : strValue.trim();
    }

    public boolean init()
    {
        m_strTable = m_pDB.getDBTableName(getSetting("table", "user_transaction"));
        m_strShopper = m_pDB.getDBFieldName(getSetting("shopper", "user_id"));
        m_strItems = "";
        String[] items = getSetting("item", "item_id").split(",");
        for (int i = 0; i < items.length; i++)
        {
            m_strItems += (i == 0 ? "" : ", ") + m_pDB.getDBFieldName(items[i].trim());
        }
        m_boolCustomID = items.length > 1;
        m_strWhere = getSetting("where", null);
        m_strOutTable = getSetting("output.table", "lps_item_affinity");
        m_strOrderBy = getSetting("order_by", "confidence");
        try
        {
            m_lMaxItems = Integer.parseInt(getSetting("max_items", "50"));
            m_lNumThreads = Integer.parseInt(getSetting("num_threads", "4"));
        }
        catch (NumberFormatException ex)
        {
            Logger.getLogger("MarketBasket").error("Source " + m_strSource + ": bad number", ex);
            return false;
        }
        if (m_boolVerbose)
        {
            Logger.getLogger("MarketBasket").log(0, "Source " + m_strSource + ": baskets of " + m_strShopper
                + " in " + m_strTable + ", items " + m_strItems + ", output " + m_strOutTable);
        }
        return true;
    }

    public boolean isCustomProductID()
    {
        return m_boolCustomID;
    }

    /**
     * The select of one shopper's distinct products; the shopper is its one parameter.
     */
    public String getBasketSQL()
    {
        String strSQL = "select distinct " + m_strItems + " from " + m_strTable + " where " + m_strShopper + " = ?";
        if (m_strWhere != null)
        {
            strSQL += " and ( " + m_strWhere + " )";
        }
        return strSQL;
    }

    /**
     * The parameter row of getBasketSQL for one shopper.
     */
    public PrefRow getBasketParams(PrefField shopperID)
    {
        PrefRow params = new PrefRow();
        params.add(shopperID);
        return params;
    }

    public synchronized void accumTotalPurchase(int lBasketSize)
    {
        m_lTotalBaskets++;
        m_lTotalPurchases += lBasketSize;
    }

    public synchronized void accum(int iItem, int iOtherItem)
    {
        HashMap others = (HashMap) m_pairCounts.get(new Integer(iItem));
        if (others == null)
        {
            others = new HashMap();
            m_pairCounts.put(new Integer(iItem), others);
        }
        int[] count = (int[]) others.get(new Integer(iOtherItem));
        if (count == null)
        {
            others.put(new Integer(iOtherItem), new int[] {1});
        }
        else
        {
            count[0]++;
        }
    }

    public synchronized void incrementBasket(int iItem)
    {
        int[] count = (int[]) m_basketCounts.get(new Integer(iItem));
        if (count == null)
        {
            m_basketCounts.put(new Integer(iItem), new int[] {1});
        }
        else
        {
            count[0]++;
        }
    }

    public void run()
    {
        long start = System.currentTimeMillis();

        // Every distinct shopper makes one basket
        String strSQL = "select distinct " + m_strShopper + " from " + m_strTable;
        if (m_strWhere != null)
        {
            strSQL += " where " + m_strWhere;
        }
        PrefRowSet shoppers = new PrefRowSet();
        if (!m_pDB.getFields(strSQL, shoppers))
        {
            return;
        }

        ThreadPool pool = new ThreadPool(m_lNumThreads, m_lNumThreads, 1000, 0, true);
        for (int i = 0; i < shoppers.getSize() && !lpsIAA.shuttingdown; i++)
        {
            pool.addWork(new basketAccumulator(this, new ShoppingBasketIterator(this, shoppers.getRow(i).getField(0))));
        }
        pool.destroy(true);

        ThreadPool writers = new ThreadPool(m_lNumThreads, m_lNumThreads, 1000, 0, true);
        Iterator items = new ArrayList(m_basketCounts.keySet()).iterator();
        while (items.hasNext() && !lpsIAA.shuttingdown)
        {
            writers.addWork(new basketWriter(this, ((Integer) items.next()).intValue()));
        }
        writers.destroy(true);

        if (m_boolVerbose)
        {
            Logger.getLogger("MarketBasket").log(0, "Source " + m_strSource + ": " + m_lTotalBaskets + " baskets, "
                + m_lTotalPurchases + " purchases, " + m_basketCounts.size() + " items in "
                + (System.currentTimeMillis() - start) + " ms");
        }
    }

    /**
     * Replaces the output rows of one item with its top pairs. The prediction column holds the
     * lift: the confidence over the share of all baskets that hold the other item.
     */
    public void updateDB(int iItem)
    {
        ArrayList accums = new ArrayList();
        double dBaskets;
        synchronized (this)
        {
            dBaskets = ((int[]) m_basketCounts.get(new Integer(iItem)))[0];
            HashMap others = (HashMap) m_pairCounts.get(new Integer(iItem));
            Iterator it = others.keySet().iterator();
            while (it.hasNext())
            {
                Integer other = (Integer) it.next();
                if (other.intValue() != iItem)
                {
                    int lCount = ((int[]) others.get(other))[0];
                    accums.add(new ItemAccum(other.intValue(), lCount, lCount / dBaskets));
                }
            }
        }

        Comparator comp = new itemAccumCompareConfidenceDesc();
        if (m_strOrderBy.equalsIgnoreCase("count"))
        {
            comp = new itemAccumCompareCountDesc();
        }
        else if (m_strOrderBy.equalsIgnoreCase("item"))
        {
            comp = new itemAccumCompareItemAsc();
        }
        Utilities.sort(accums, comp);

        PrefRow key = new PrefRow();
        key.add(new PrefField(iItem));
        m_pDB.updateFields("delete from " + m_strOutTable + " where item_id_1 = ?", key);

        PrefRowSet rows = new PrefRowSet();
        for (int i = 0; i < accums.size() && i < m_lMaxItems; i++)
        {
            ItemAccum accum = (ItemAccum) accums.get(i);
            PrefRow row = new PrefRow();
            row.add(new PrefField(iItem));
            row.add(new PrefField(accum.getItemID()));
            PrefField confidence = new PrefField();
            confidence.setValue(accum.getConfidence());
            row.add(confidence);
            row.add(new PrefField(accum.getCount()));
            PrefField prediction = new PrefField();
            int[] otherBaskets = (int[]) m_basketCounts.get(new Integer(accum.getItemID()));
            prediction.setValue(accum.getConfidence() * m_lTotalBaskets / otherBaskets[0]);
            row.add(prediction);
            rows.add(row);
        }
        if (rows.getSize() > 0)
        {
            m_pDB.updateFields("insert into " + m_strOutTable
                + " (item_id_1, item_id_2, confidence, shared_count, prediction) values (?, ?, ?, ?, ?)", rows);
        }
    }
}
