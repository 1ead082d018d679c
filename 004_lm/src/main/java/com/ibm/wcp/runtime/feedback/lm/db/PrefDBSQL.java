package com.ibm.wcp.runtime.feedback.lm.db;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * SQL snippets whose form depends on the database type (PrefDB.getDBType(): 0 DB2, 1 Oracle,
 * 2 MS SQL, 3 Cloudscape/Derby, 4 Informix, 5 DB2/390).
 */
public class PrefDBSQL
{
    /**
     * The current time as a quoted text literal that sorts in time order (lock rows keep it in
     * the varchar name column of the config table).
     */
    public static String getTimeStampString()
    {
        return "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + "'";
    }

    /** The heartbeat counter of a lock row, as an SQL integer literal. */
    public static String getProgressString(int lCount)
    {
        return Integer.toString(lCount);
    }

    /**
     * A where clause that picks at most lMax users that match strSiftPriWhere and no one has
     * claimed yet (owner column null).
     */
    public static String getSiftPriSub(String strUserCol, String strOwnerCol, String strUserTable, String strSiftPriWhere, int lMax)
    {
        String strInner = strSiftPriWhere + " and " + strOwnerCol + " is null";
        int iType = PrefDB.getDB().getDBType();
        if (iType == 1)
        {
            return strUserCol + " in ( select " + strUserCol + " from " + strUserTable + " where " + strInner + " and rownum <= " + lMax + " )";
        }
        if (iType == 2)
        {
            return strUserCol + " in ( select top " + lMax + " " + strUserCol + " from " + strUserTable + " where " + strInner + " )";
        }
        if (iType == 4)
        {
            return strUserCol + " in ( select first " + lMax + " " + strUserCol + " from " + strUserTable + " where " + strInner + " )";
        }
        return strUserCol + " in ( select " + strUserCol + " from " + strUserTable + " where " + strInner + " fetch first " + lMax + " rows only )";
    }
}
