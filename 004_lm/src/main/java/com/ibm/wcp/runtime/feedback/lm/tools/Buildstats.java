/*
 * Runs as a tool: once the database connection is confirmed, it recomputes the statistics with two
 * set-based updates, each a correlated subquery over the rating table, and returns 0 only when
 * both succeed, otherwise -1.
 */
package com.ibm.wcp.runtime.feedback.lm.tools;

import com.ibm.wcp.runtime.feedback.lm.LMStrings;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDataSource;
import com.ibm.wcp.runtime.feedback.lm.util.LMApp;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;

/**
 * Recomputes the rating statistics from the ratings (user_rating): per item the number,
 * total and total of squares of its ratings (item_data num_rtg, total_rtg, total_square_rtg),
 * per user the number of items rated (user_data num_item).
 */
public class Buildstats extends LMApp
{
    public int LMMain()
    {
        PrefDB pDB = PrefDB.getDB();
        if (!pDB.isConnected())
        {
            Logger.getLogger("Server").error(LMStrings.getText(LMStrings.IDS_BUILDSTATS_DB_CONNECT_FAILED));
            return -1;
        }
        String strItems = pDB.getDBTableName(PrefDataSource.TD_ITEM_DATA_UPDATE);
        String strUsers = pDB.getDBTableName(PrefDataSource.TD_USER_DATA_UPDATE);
        String strRatings = pDB.getDBTableName(PrefDataSource.TD_USER_RATING);
        String strItemID = pDB.getDBFieldName(PrefDataSource.FD_ITEM_ID);
        String strUserID = pDB.getDBFieldName(PrefDataSource.FD_UID);
        String strRating = pDB.getDBFieldName(PrefDataSource.FD_RATING);
        // The subquery tail matches rating rows to the item row being updated and closes the
        // parenthesis, so all three columns share one correlation.
        String strOfItem = " from " + strRatings + " r where r." + strItemID + " = " + strItems + "." + strItemID + ")";
        // count(*) already yields 0 for an unrated item, and coalesce turns the null sums into 0
        // too; for example, ratings 3 and 5 give 2, 8 and 34.
        boolean boolRet = pDB.updateFields("update " + strItems + " set "
            + pDB.getDBFieldName(PrefDataSource.FD_NUM_RATING) + " = (select count(*)" + strOfItem + ", "
            + pDB.getDBFieldName(PrefDataSource.FD_TOTAL_RATING) + " = (select coalesce(sum(r." + strRating + "), 0)" + strOfItem + ", "
            + pDB.getDBFieldName(PrefDataSource.FD_TOTAL_SQUARE_RATING) + " = (select coalesce(sum(r." + strRating + " * r." + strRating + "), 0)" + strOfItem);
        // The &= lets the user update run even when the item update failed, while the result still
        // records the failure.
        boolRet &= pDB.updateFields("update " + strUsers + " set " + pDB.getDBFieldName(PrefDataSource.FD_ITEMS_RATED)
            + " = (select count(*) from " + strRatings + " r where r." + strUserID + " = " + strUsers + "." + strUserID + ")");
        if (g_prop.getProperty("verbose") != null)
            Logger.getLogger("Server").log(0, "Buildstats " + (boolRet ? "finished" : "failed"));
        return boolRet ? 0 : -1;
    }

    public void printUsage()
    {
        Logger.getLogger("Server").error("Usage: Buildstats [-verbose]");
    }
}
