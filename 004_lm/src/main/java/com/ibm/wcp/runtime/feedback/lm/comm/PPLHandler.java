package com.ibm.wcp.runtime.feedback.lm.comm;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;

/**
 * The process's handle on the engine's database and caches, used by the utility service's
 * scheduled events.
 */
public class PPLHandler
{
    private static PPLHandler s_handler;

    public static synchronized PPLHandler getHandler()
    {
        if (s_handler == null)
        {
            s_handler = new PPLHandler();
        }
        return s_handler;
    }

    public PrefDB getDB()
    {
        return PrefDB.getDB();
    }

    /** Writes the changed cached users. */
    public void processEventLazyWrite()
    {
        getDB().getUserMgr().commitUsers();
    }

    /** Writes the changed users and empties the user cache, so users are read again. */
    public void refreshUsers()
    {
        getDB().getUserMgr().commitUsers();
        getDB().getUserMgr().clear();
    }

    public void refreshItems()
    {
        getDB().getItemCache().clear();
    }

    /** Drops the engines, so their definitions are read again. */
    public void refreshEngines()
    {
        getDB().refreshEngines();
    }
}
