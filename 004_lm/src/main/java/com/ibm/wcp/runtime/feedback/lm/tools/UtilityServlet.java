package com.ibm.wcp.runtime.feedback.lm.tools;

import com.ibm.wcp.runtime.feedback.lm.LMStrings;
import com.ibm.wcp.runtime.feedback.lm.comm.PPLHandler;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.share.PrefEngine;
import com.ibm.wcp.runtime.feedback.lm.share.PrefMentorSetInfo;
import com.ibm.wcp.runtime.feedback.lm.tools.sifter.SifterSlave;
import com.ibm.wcp.runtime.feedback.lm.tools.sifter.SlaveDispatcher;
import com.ibm.wcp.runtime.feedback.lm.util.LMApp;
import com.ibm.wcp.runtime.feedback.lm.util.LMEventScheduler;
import com.ibm.wcp.runtime.feedback.lm.util.LMScheduleHandler;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;
import com.ibm.wcp.runtime.feedback.lm.util.ThreadPool;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;

/**
* @classDesc This is the Utility Servlet, for LPS.  This servlet will invoke scheduled jobs
* on a schedule, or via configuration parameters.
*/
public class UtilityServlet extends HttpServlet implements Runnable
{

    /**
     * Filled by ServletRunner when started from main; initialize reads the "verbose" key from it.
     */
    Properties g_prop = new Properties();
    /**
     * Guards the stop signal and every slave notification, so a scheduled event and the shutdown
     * loop never signal slaves at the same time.
     */
    Object m_masterLock = new Object(); // Object lock to signal sifter threads and scheduler
    boolean m_stopRequested = false; // set by stop() while holding m_masterLock
    PrefDB m_pDB;
    PPLHandler m_pHandler;

    LMEventScheduler m_pScheduler;

    /**
     * Becomes true only after initSifter has validated every configured engine and built at least
     * one group.
     */
    boolean runSifter       = false;
    boolean runAccumulator  = false;
    boolean b_verbose       = false; // true for verbose info

    //Collection of sift groups
    HashMap m_siftGroups = new HashMap();
    
    //Collection of sifters
    ArrayList m_slaves = new ArrayList();
    ServletConfig m_pServConfig;

    public void destroy()
    {
        stop();
    }

    public String getServletInfo()
    {
	    return "LikeMinds Utility Servlet";
    }

    /**
     * run() does all setup and then blocks until stop() is called, so it cannot run on the
     * container's calling thread.
     */
    public void init()
    {
    	// We use trick of creating thread to immediately return to caller
    	// Servlet spec requires that servlet initialization complete before we can accept request
	   new Thread(this).start();
    }

    public void service(ServletRequest req, ServletResponse res)
    {
    }

    public void printUsage()
    {
    }

    public static void main(String[] args)
    {
    	UtilityServlet servlet = new UtilityServlet();

    		// The same instance is passed as both owner and servlet.
    		ServletRunner runner = new ServletRunner( servlet, servlet );
    	runner.main.run(args);
    
    }
    
    static class ServletRunner extends LMApp
    {
      UtilityServlet parent;
      private final UtilityServlet owner;
      
      public ServletRunner( UtilityServlet owner, UtilityServlet servlet )
      {
    	this.owner = owner;
      	
    	parent = servlet;
      	// Shares the runner's properties with the servlet before run() reads them.
      	parent.g_prop = g_prop;
      }
      
      public int LMMain ()
      {
      	return parent.LMMain();
      }
      
      public void printUsage ()
      {
      	parent.printUsage();
      }
    };
    
    public int LMMain()
    {
    	// Blocks until stop() is called and shutdown has finished; the result is always 0.
    	run();
    	return 0;
    }

    public void stop()
    {
        synchronized(m_masterLock)
        {
	        if(b_verbose)
        	    Logger.getLogger("Sifter").debug("Stop request for master\n");
        	    
            // Wakes waitForStopRequest so that run() can go on to shutdown.
            m_stopRequested = true;
            m_masterLock.notify(); // replace with notifyEvent
        }
    }

    public void run()
    {
        // initialize fails only when the DB is unavailable or the scheduler cannot start; sifter
        // setup errors just leave runSifter false.
        if(!initialize())
            return;

        ThreadPool sifterSlaves = null;
        
        if(runSifter)
        {
            // One pool thread per sift group, and the loop below creates one slave per group.
            sifterSlaves = new ThreadPool(m_siftGroups.size(), m_siftGroups.size(), m_siftGroups.size(), 0, false);

            //Create sifter instances for each of the sifter groups
            Iterator it = m_siftGroups.values().iterator();
            
            while(it.hasNext())
            {
                //Create a sifter instance
                SifterSlave pSlave = new SifterSlave(m_pDB, (ArrayList)it.next(), g_prop);

                // A slave's position in m_slaves is the index that scheduled handlers later pass
                // to notifyEvent.
                m_slaves.add(pSlave);

                //Run it in a thread
                SlaveDispatcher pDispatcher = new SlaveDispatcher( this, pSlave);

                sifterSlaves.addWork(pDispatcher);
            }
        }

        // If any job cannot be scheduled, run skips the wait and shuts down at once.
        if(addScheduledJobs())
        {        	
        	waitForStopRequest();
        }

        // The scheduler is ended first so that no new event reaches a slave being halted, and
        // holding the lock keeps notifyEvent out meanwhile.
        synchronized(m_masterLock)
        {
            //First stop the scheduler
            termScheduler();

            if(b_verbose)
                Logger.getLogger("Sifter").debug("Stopping all sifter instances...\n");
                
            //Now signal each sifter instance to HALT, EXIT or MAINTENANCE
            //For now we assume all instances are to HALT.
            for(int i = 0; i < m_slaves.size(); i++)
            {
                // A slave whose stop() returns false is sent event 1 instead.
                if(! ((SifterSlave)m_slaves.get(i)).stop() )
                   ((SifterSlave)m_slaves.get(i)).notify(1);
            }

            if(b_verbose)
                Logger.getLogger("Sifter").debug("Waiting for sifters to finish\n");
            
            //wait for stop boolean in thread pool
            if(sifterSlaves != null)
                sifterSlaves.destroy(true, 10L);
        }

        return;
    }
    
    //Use scheduler.
    public void notifyEvent(int lSlave, int lEvent)
    {
        // lSlave is an index into m_slaves as assigned in run().
        synchronized(m_masterLock)
        {
            //Signal this sifter instance now
            if(! ((SifterSlave)m_slaves.get(lSlave)).stop() )
                ((SifterSlave)m_slaves.get(lSlave)).notify(lEvent);
        }
    }

    void waitForStopRequest()
    {
        boolean waiting = true;

        synchronized(m_masterLock)
        {
	    // An interrupt is ignored and waiting resumes; the loop ends once stop() has been requested.
	    while(waiting)
	    {
        		try
        		{
        			while(!m_stopRequested)
        				m_masterLock.wait(); 
        			waiting = false;
        		}
        		catch(InterruptedException e)
        		{
        		}
	    }
    	}
    }

    boolean initialize()
    {
    	// Verbose is on whenever the key is present, whatever its value.
    	b_verbose = (g_prop.getProperty("verbose") != null);
    	
    	//Obtain the utility servlet handler
    	m_pHandler = PPLHandler.getHandler();
    	
	    //Obtain the DB - there may already be a connection that we can use
	    m_pDB = m_pHandler.getDB();
    
	    //Assert we connected to the DB
	    if((m_pDB == null) || (! m_pDB.isConnected()))
	    {
	        Logger.getLogger("Sifter").error(LMStrings.getText(LMStrings.IDS_BUILDSTATS_DB_CONNECT_FAILED));
	        return false;
	    }
    	
    	// These results are ignored, so a failed sifter setup still lets the config-table jobs be
    	// scheduled.
    	initSifter();
    	initBuildstats();
    	initBuildvisit();
    	initAccumulator();
    	
    	if(!initScheduler()) 
        {
    		Logger.getLogger("Sifter").error(LMStrings.getText(LMStrings.IDS_UTILITY_INIT_SCHEDULER_FAILED));
    		return false;
    	}
    	return true;
    }
    
    boolean initBuildstats()
    {
	    return true;
    }
    boolean initBuildvisit()
    {
	    return true;
    }
    boolean initAccumulator()
    {
	    return true;
    }

    //* see SifterMaster
    boolean initSifter()
    {
        // Reset first so every early return below leaves the sifter disabled.
        runSifter = false;
        
        //Assert we have users and items
        if(m_pDB.getNumUserIDs() <= 0)
        {
            Logger.getLogger("Sifter").error(LMStrings.getText(LMStrings.IDS_SIFTERMASTER_NO_USERS));
            return false;
        }
        
        if(m_pDB.getNumItemIDs() <= 0)
        {
            Logger.getLogger("Sifter").error(LMStrings.getText(LMStrings.IDS_SIFTERMASTER_NO_ITEMS));
            return false;
        }

        //Setup up sifters
        String strValue = m_pDB.getStringConfigValue("db.applic.sifter.source");
        
        if(strValue == null)
        {
            Logger.getLogger("Sifter").error(LMStrings.getText(LMStrings.IDS_SIFTERMASTER_NO_SIFTER_SOURCE));
            return false;
        }
        
        // Engines are listed comma-separated, and each name is trimmed before lookup.
        StringTokenizer tokenizer = new StringTokenizer(strValue, ",");
        
        while(tokenizer.hasMoreTokens())
        {
            String token = tokenizer.nextToken().trim();
            
            //Validate the engine
            PrefEngine pEngine = m_pDB.getEngine(token);
            
            // One invalid engine aborts setup for all of them, though groups already built stay in
            // m_siftGroups.
            if(pEngine == null)
            {
                Logger.getLogger("Sifter").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_SIFTERMASTER_INVALID_ENGINE), token));
                return false;
            }
            
            //Validate the mentor id
            if(-1 == pEngine.getMentorSetID())
            {
                Logger.getLogger("Sifter").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_SIFTERMASTER_INVALID_MENTOR), token));
                return false;
            }
            
            //Validate whether the engine has a transaction family id or a rating set for it
            if(-1 == pEngine.getTransactionFamilyID() && -1 == pEngine.getRatingSetID())
            {
                Logger.getLogger("Sifter").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_SIFTERMASTER_INVALID_TX_OR_RATINGSET), token));
                return false;
            }
            
            //Validate that this mentor set has a sift_pri set defined
            PrefMentorSetInfo info = m_pDB.getMentorSetMgr().getInfo(pEngine.getMentorSetID());
            
            String strSiftPri = info.getStringAttr("sift_pri");
            
            if(strSiftPri == null)
            {
                Logger.getLogger("Sifter").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_SIFTERMASTER_NO_SIFTPRI), info.getName()));
                return false;
            }
            
            //Validate the mentor pool table is defined.
            String strPoolTbl = info.getStringAttr("mentor_pool.table");
            
            if(strPoolTbl == null)
            {
                Logger.getLogger("Sifter").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_SIFTERMASTER_NO_MENTOR_POOL_TABLE), info.getName()));
                return false;
            }
            
            //This engine is valid and should be added.
            //Obtain the arraylst corresponding to this sift-priority.
            strSiftPri = strSiftPri.toLowerCase();
            
            // Groups are keyed by priority, so engines with equal priority share one slave; a
            // token listed twice is added twice.
            ArrayList instGrp = (ArrayList)m_siftGroups.get(strSiftPri);
            
            //If the instance group is null, then initialize it as an arraylist
            if(instGrp == null)
            {
                instGrp = new ArrayList();
                
                m_siftGroups.put(strSiftPri, instGrp);
            }

            //Now add this engine to the group
            instGrp.add(token);
        }

        //Validate whether we have any sifter groups
        if(0 == m_siftGroups.size())
        {
            Logger.getLogger("Sifter").error(LMStrings.getText(LMStrings.IDS_SIFTERMASTER_NO_VALID_ENGINES));
            return false;
        }

        runSifter = true;
        return true;
    }
    boolean initScheduler()
    {
    	m_pScheduler = new LMEventScheduler();
    	
    	return m_pScheduler.init();
    }
    void termScheduler()
    {
    	if(m_pScheduler != null)
            m_pScheduler.term();
    	m_pScheduler = null;
    }
    
    boolean addScheduledJobs()
    {
        String args = "";
        String strSchedule;

        if(b_verbose)
            args = "-verbose";
        
        //Add all the sifter instance runs for ReloadMentorPools
        for(int i = 0; i < m_slaves.size(); i++)
        {
            //Obtain the first item sifted by this instance
            ArrayList instGrp = ((SifterSlave)m_slaves.get(i)).getSiftGroup();

            // Groups are only created when an engine is added, so this skip does not happen for
            // groups built by initSifter.
            if(instGrp.size() == 0)
                continue;
    
            //Determine whether to disable build_mentor_pool
            //If we are disabling build_mentor_pool, then simply
            //schedule reload_mentor_pool, instead.
            PrefEngine pEngine = m_pDB.getEngine((String)instGrp.get(0));
            // Scheduling attributes come only from the first engine's mentor set; the other
            // engines in the group have no effect here.
            PrefMentorSetInfo info = m_pDB.getMentorSetMgr().getInfo(pEngine.getMentorSetID());

            String strDisable = info.getStringAttr("disable_build_mentor_pool");
            
            // A missing attribute counts as "false"; only a case-insensitive "true" disables the
            // build.
            if(strDisable == null) strDisable = "false";
            
            if(!strDisable.equalsIgnoreCase("true"))
            {
                //Obtain the schedule string from the first engine in the list.
                strSchedule = info.getStringAttr("build_mentor_pool_at");
    
                // Default five-field schedule used when none is configured.
                if(strSchedule == null)
                    strSchedule = "0 2 * * *";
    
                //Now create the scheduler object
                LMScheduleHandler pHandler = new UtilityScheduleHandler(this, i, 4, args);

                // Event 4 is build_mentor_pool for slave i; a -1 from add fails all scheduling.
                if( (pHandler != null) && (m_pScheduler.add(strSchedule, pHandler) == -1) )
                {
                    Logger.getLogger("Sifter").error( MessageFormat.format(LMStrings.getText(LMStrings.IDS_UTILITY_FAILED_FOR_BUILD), strSchedule));

                    return false;
                }
                Logger.getLogger("Sifter").debug( "Scheduled build_mentor_pool_at " + strSchedule );
            }
            else
            {
                //Obtain the schedule string from the first engine in the list.
                strSchedule = info.getStringAttr("reload_mentor_pool_at");
    
                // With the build disabled, a reload schedule is required, and its absence fails
                // all scheduling.
                if(strSchedule == null)
                {
                    Logger.getLogger("Sifter").error( MessageFormat.format(LMStrings.getText(LMStrings.IDS_UTILITY_DISABLE_RELOAD_POOL_ERROR), instGrp.get(0)));
                    return false;
                }
                
                //Now create the scheduler object, reload_mentor_pool...
                LMScheduleHandler pHandler = new UtilityScheduleHandler(this, i, 5, args);

                // Event 5 is reload_mentor_pool for slave i.
                if((pHandler != null) && (m_pScheduler.add(strSchedule, pHandler) == -1))
                {
                    Logger.getLogger("Sifter").error( MessageFormat.format(LMStrings.getText(LMStrings.IDS_UTILITY_ADDSCHEDULEDJOBS_FAILED_FOR_RELOAD), strSchedule));
                    return false;
                }

                Logger.getLogger("Sifter").debug( "Scheduled reload_mentor_pool_at " + strSchedule );
            }

            //Now the pause_sifting_at and resume_sifting_at
            strSchedule = info.getStringAttr("pause_sifting_at");
            
            // Pause and resume are optional; event 2 pauses slave i and event 3 resumes it.
            if(strSchedule != null)
            {
                //Now create the scheduler object, pause_sifting_at job
                LMScheduleHandler pHandler = new UtilityScheduleHandler(this, i, 2, args);

                if( (pHandler != null) && (m_pScheduler.add(strSchedule, pHandler) == -1) )
                {
                    Logger.getLogger("Sifter").error( MessageFormat.format(LMStrings.getText(LMStrings.IDS_UTILITY_ADDSCHEDULEDJOBS_FAILED_FOR_PAUSE_SIFTING), strSchedule));
                    return false;
                }

                Logger.getLogger("Sifter").debug( "Scheduled pause_sifting_at " + strSchedule );
            }

            strSchedule = info.getStringAttr("resume_sifting_at");
            
            if(strSchedule != null)
            {
                //Now create the scheduler object, resume_sifting_at job
                LMScheduleHandler pHandler = new UtilityScheduleHandler(this, i, 3, args);

                if( (pHandler != null) && (m_pScheduler.add(strSchedule, pHandler) == -1) )
                {
                    Logger.getLogger("Sifter").error( MessageFormat.format(LMStrings.getText(LMStrings.IDS_UTILITY_ADDSCHEDULEDJOBS_FAILED_FOR_RESUME_SIFTING), strSchedule));
                    return false;
                }

                Logger.getLogger("Sifter").debug( "Scheduled resume_sifting_at " + strSchedule );
            }
        }

        //Now scheduled the jobs enabled in config table.
        Iterator pKeys = m_pDB.getConfigKeys("lps.schedule.");

        //Add all the keys that match the given pattern
        while(pKeys.hasNext())
        { 
            String strKey = (String)pKeys.next();
            String strValue = m_pDB.getStringConfigValue(strKey);
            
            // Keys that have no value are skipped.
            if(strValue == null) continue;
            
            strValue = strValue.trim();
            
            // the schedule is the first five whitespace-separated fields
            int iSpace, c;
            // This counts whitespace characters, not fields, so fields must be separated by
            // exactly one whitespace character; c ends just past the fifth one.
            for(iSpace = 0, c = 0; iSpace < 5 && c < strValue.length(); c++)
            {
                if(Character.isWhitespace(strValue.charAt(c)))
                    ++iSpace;
            }
            
            // Fewer than five separators, e.g. a schedule with no event name after it, skips only
            // this entry.
            if(iSpace != 5)
            {
                Logger.getLogger("Sifter").error("Warning: Invalid schedule: " + strValue);
                continue; // warn and proceed
            }
            
            // Example: "0 2 * * * syncCache -x" gives schedule "0 2 * * * ", event "syncCache" and
            // args "-x".
            strSchedule = strValue.substring(0, c); // include trailing space
            strValue = strValue.substring(c, strValue.length()).trim();
            
            // Only a space, not a tab, separates the event from its arguments.
            c = strValue.indexOf(' ');
            String strEvent, strArgs;
            
            if(c != -1) // passed arguments
            {
            	strEvent = strValue.substring(0, c);
            	strArgs = strValue.substring(c, strValue.length()).trim();
            }
            else // event only
            {
            	strEvent = strValue;
            	strArgs = null;
            }
            
        	int lEvent = getEventNameToID(strEvent);

            // Unknown event names are skipped without a log entry.
            if(lEvent == -1)
            {
            	// not found, proceed
            	continue;
            }
	    
        	//Now create the scheduler object for this event
        	LMScheduleHandler pHandler = new UtilityScheduleHandler(this, 0, lEvent, strArgs);
   
        	// Config jobs always target slave index 0 and pass their own args, or null when none
        	// are given, instead of -verbose.
        	if( (pHandler != null) && (m_pScheduler.add(strSchedule, pHandler) == -1) )
        	{
        		Logger.getLogger("Sifter").error("addScheduledJobs failed for " + strEvent + ", Schedule = " + strSchedule);
        		return false;
        	}
        	Logger.getLogger("Sifter").debug("Scheduled " + strEvent + " " + strSchedule );
        }

        return true;
    }

    public PPLHandler getHandler()
    {
    	return m_pHandler;
    }

    public PrefDB getDB()
    {
    	return m_pDB;
    }
    
    /**
     * Case-insensitive map from config event names to handler event IDs 8 to 16, with -1 for any
     * other name.
     */
    private int getEventNameToID(String key)
    {
    	if     ( "launchProcess".equalsIgnoreCase(key) )
    		return 8;
    	else if( "lazyDBWrite"  .equalsIgnoreCase(key) )
    		return 9;
    	else if( "purgeUserCache".equalsIgnoreCase(key) )
    		return 10;
    	else if( "clearTempUserCache".equalsIgnoreCase(key) )
    		return 11;
    	else if( "purgeItemCache".equalsIgnoreCase(key) )
    		return 12;
    	else if( "syncCache"    .equalsIgnoreCase(key) )
    		return 13;
    	else if( "runBuildstats"  .equalsIgnoreCase(key) )
    		return 14;
    	else if( "runBuildvisit".equalsIgnoreCase(key) )
    		return 15;
    	else if( "runAccumulator"  .equalsIgnoreCase(key) )
    		return 16;
    	else
    		return -1;
    }
}
