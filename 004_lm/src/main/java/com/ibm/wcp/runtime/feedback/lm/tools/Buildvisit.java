/*
 * Reads every item id by falling ratability, with the item id breaking ties so the order is
 * repeatable. It writes each one to its 1-based position through VisitList, then deletes the
 * visits beyond the item count.
 */
package com.ibm.wcp.runtime.feedback.lm.tools;

import com.ibm.wcp.runtime.feedback.lm.LMStrings;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDataSource;
import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRow;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRowSet;
import com.ibm.wcp.runtime.feedback.lm.util.LMApp;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;

/**
 * Fills the visit list (the order in which items are offered for rating) with the items by
 * falling ratability: visit 1 is the most ratable item. Visits past the number of items are
 * removed.
 */
public class Buildvisit extends LMApp
{
    public int LMMain()
    {
        PrefDB pDB = PrefDB.getDB();
        if (!pDB.isConnected())
        {
            Logger.getLogger("Server").error(LMStrings.getText(LMStrings.IDS_BUILDSTATS_DB_CONNECT_FAILED));
            return -1;
        }
        String strItemID = pDB.getDBFieldName(PrefDataSource.FD_ITEM_ID);
        PrefRowSet items = new PrefRowSet();
        // A failed read returns -1 before the visit list is touched.
        if (!pDB.getFields("select " + strItemID + " from " + pDB.getDBTableName(PrefDataSource.TD_ITEM_DATA) + " order by "
            + pDB.getDBFieldName("ratability") + " desc, " + strItemID, items))
            return -1;
        VisitList visits = new VisitList(pDB);
        // Row i becomes visit i + 1; with three items, visits 1 to 3 are written.
        for (int i = 0; i < items.getSize(); i++)
            visits.update(i + 1, items.getRow(i).getField(0).getIntValue());
        PrefRow last = new PrefRow();
        last.add(new PrefField(items.getSize()));
        // With three items every visit above 3 goes, and with none every positive visit goes. The
        // delete's result does not change the exit code of 0.
        pDB.updateFields("delete from " + pDB.getDBTableName(PrefDataSource.TD_VISIT_LIST_UPDATE) + " where "
            + pDB.getDBFieldName(PrefDataSource.FD_VISIT_ID) + " > ?", last);
        if (g_prop.getProperty("verbose") != null)
            Logger.getLogger("Server").log(0, "Buildvisit: " + items.getSize() + " visits");
        return 0;
    }

    public void printUsage()
    {
        Logger.getLogger("Server").error("Usage: Buildvisit [-verbose]");
    }
}
