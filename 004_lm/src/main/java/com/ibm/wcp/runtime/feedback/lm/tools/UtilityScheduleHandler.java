/*
 * Runs one scheduled maintenance job, chosen by the event code given at construction. Event 8
 * (with a daily or nightly argument) and events 14 to 16 start background threads that run the
 * stats, visit and accumulator builders. Events 9 to 13 run a lazy database write, cache purges or
 * cache refreshes on the calling thread, through the master servlet. Any other code is handed back
 * to the master together with the slave id. The trimmed argument string picks the variant or the
 * age limit for several of these jobs.
 */
package com.ibm.wcp.runtime.feedback.lm.tools;

import com.ibm.wcp.runtime.feedback.lm.tools.mrkbasket.lpsIAA;
import com.ibm.wcp.runtime.feedback.lm.util.LMScheduleHandler;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;

import java.util.Date;

public  class UtilityScheduleHandler extends LMScheduleHandler 
{
    UtilityServlet m_master;
    int m_lSlave;
    int m_lEvent;
    String args = "";
    
    UtilityScheduleHandler(UtilityServlet master, int lSlave, int lEvent, String sArgs)
    {
	m_master = master;
	m_lSlave = lSlave;
	m_lEvent = lEvent;
	
	// A null argument leaves args as the empty string, so the later lowercase, parse and equals
	// calls never see null.
	if (sArgs != null)
	{
	    args = sArgs.trim();
	}
    }
    
    public void run()
    {
	// The anonymous threads for events 14 to 16 read this final copy and pass it as the only
	// element of their argument array.
	final String strArgs = args;

	Thread t = null;
	
	long ageTime;
	
	switch (m_lEvent)
	{
	case 8:
	    // only daily/nightly runs build stats, visits and the accumulator
	    if ((args.toLowerCase().indexOf("daily") != -1) || (args.toLowerCase().indexOf("nightly") != -1))
	    {
		// The three builders run in order on one thread, so each starts only after the previous
		// one returns. Each gets an empty-string argument, not the scheduled one.
		t = new Thread() {
			public void run() {
			    String[] args = {""};
			    
			    Logger.getLogger("Server").debug("Starting BuildStats at " + new Date()); 
			    (new Buildstats()).main.run(args);
			    Logger.getLogger("Server").debug("BuildStats finished at " + new Date()); 
			    
			    Logger.getLogger("Server").debug("Starting BuildVisit at " + new Date()); 
			    (new Buildvisit()).main.run(args);
			    Logger.getLogger("Server").debug("BuildVisit finished at " + new Date()); 
			    
			    Logger.getLogger("Server").debug("Starting Accumulator at " + new Date()); 
			    (new lpsIAA()).main.run(args);
			    Logger.getLogger("Server").debug("Accumulator finished at " + new Date()); 
			}
		    };
		// start returns at once, so this handler's run ends without waiting for the builders.
		t.start();
	    }
	    break;    
	case 9:
	    Logger.getLogger("Server").debug("Starting lazy DB write at " + new Date()); 
	    m_master.getHandler().processEventLazyWrite();
	    Logger.getLogger("Server").debug("Lazy DB write finished at " + new Date()); 
	    break;
	    
	case 10:
	    Logger.getLogger("Server").debug("Starting purge user cache at " + new Date()); 
	    // The value from args wins. If args does not parse, the configured value is used, and only
	    // when that is also missing does 86400 stay. For example, "7200" gives 7200, while ""
	    // throws NumberFormatException and falls back to the config lookup.
	    ageTime = 86400;
	    try
	    {
		ageTime = Long.valueOf(args).longValue();
	    }
	    catch(NumberFormatException e)
	    {
		// no numeric argument: fall back to the configured age
		Long lTemp = m_master.getDB().getLongConfigValue("db.tune.user_cache_age_time");
		if (lTemp != null)
		    ageTime = lTemp.longValue();
	    }

	    m_master.getDB().getUserMgr().purgeUserCache(ageTime);
	    Logger.getLogger("Server").debug("Purge user cache finished at " + new Date()); 
	    break;
	    
	    
	case 11:
	    Logger.getLogger("Server").debug("Starting clear temp user cache at " + new Date()); 
	    // This follows the same order as the user cache purge: the numeric argument, then the
	    // temp-user config key, then the default of 3600.
	    ageTime = 3600;
	    try
	    {
		ageTime = Long.valueOf(args).longValue();
	    }
	    catch(NumberFormatException e)
	    {
		Long lTemp = m_master.getDB().getLongConfigValue("db.tune.temp_user_cache_age_time");
		if (lTemp != null)
		    ageTime = lTemp.longValue();
	    }

	    m_master.getDB().getUserMgr().purgeTempUserCache(ageTime);
	    Logger.getLogger("Server").debug("Clear temp user cache finished at " + new Date()); 
	    break;
	    
	    

	case 12:
	    Logger.getLogger("Server").debug("Starting purge item cache at " + new Date()); 
	    ageTime = 86400;
	    try
	    {
		ageTime = Long.valueOf(args).longValue();
	    }
	    catch(NumberFormatException e)
	    {
		Long lTemp = m_master.getDB().getLongConfigValue("db.tune.item_cache_age_time");
		if (lTemp != null)
		    ageTime = lTemp.longValue();
	    }

	    // Unlike the user purges, the item purge is called on the DB object itself, not on its
	    // user manager.
	    m_master.getDB().purgeItemCache(ageTime);
	    Logger.getLogger("Server").debug("Purge item cache finished at " + new Date()); 
	    break;
	    
	case 13:
	    Logger.getLogger("Server").debug("Starting sync cache at " + new Date()); 

	    // The match ignores case on the trimmed argument. Any other value, including empty,
	    // refreshes all three caches, engines first.
	    if (args.equalsIgnoreCase("user"))
	    {
		m_master.getHandler().refreshUsers();
	    }
	    else if (args.equalsIgnoreCase("item")) 
	    {
		m_master.getHandler().refreshItems();
	    }
	    else if (args.equalsIgnoreCase("engine")) 
	    {
		m_master.getHandler().refreshEngines();
	    }
	    else // synch all caches
	    {
		m_master.getHandler().refreshEngines();
		m_master.getHandler().refreshUsers();
		m_master.getHandler().refreshItems();
	    }
	    
	    Logger.getLogger("Server").debug("Sync cache finished at " + new Date()); 
	    break;
	    
	case 14:
	    t = new Thread() {
		public void run() {
		    Logger.getLogger("Server").debug("Starting BuildStats at " + new Date()); 

		    String[] args = {strArgs};
		    (new Buildstats()).main.run(args);

		    Logger.getLogger("Server").debug("BuildStats finished at " + new Date()); 
		}
	    };
	    t.start();
	    break;
	    
	case 15:
	    t = new Thread() {
		public void run() {
		    Logger.getLogger("Server").debug("Starting BuildVisit at " + new Date()); 
			
		    String[] args = {strArgs};
		    (new Buildvisit()).main.run(args);

		    Logger.getLogger("Server").debug("BuildVisit finished at " + new Date()); 
		}
	    };
	    t.start();
	    break;
	    
	case 16:
	    t = new Thread() {
		public void run() {
		    Logger.getLogger("Server").debug("Starting Accumulator at " + new Date()); 
			
		    String[] args = {strArgs};
		    (new lpsIAA()).main.run(args);

		    Logger.getLogger("Server").debug("Accumulator finished at " + new Date()); 
		}
	    };
	    t.start();
	    break;
	    

	default:
	    // Codes not handled here, including 8 without daily or nightly, do not fall through; 8
	    // simply breaks. Codes outside 8 to 16 are passed to the master.
	    m_master.notifyEvent(m_lSlave, m_lEvent);
	    break;
	}
    }

}
