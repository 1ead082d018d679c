package com.ibm.wcp.analysis.event;

import com.ibm.wcm.utils.Logger;
import com.ibm.wcp.analysis.util.LogSettings;
import com.ibm.websphere.personalization.workmanager.Alarm;
import com.ibm.websphere.personalization.workmanager.AlarmListener;

import java.util.Hashtable;

/**
 * A RecordMonitor monitors the session cache and 
 * flushes completed record requests to the FeedbackListener.
 * The JavaDoc for this class has been written in javadoc "document comment"
 * format, so it may be processed by the javadoc documentation tool.
 */
public class RecordMonitor implements AlarmListener  
{
    // variables
    private boolean stopThread = false;
    /**
     * Becomes true on the first fire and false once a fire sees the stop flag.
     */
    private boolean isRunning = false;

    private FeedbackListener listener = null;
    private Hashtable sessionCache = null;

    // used for displaying messages
    private static String CLASSNAME = null;

    // These constants are used when Logging calls to trace
    private static final String METHOD_CTOR     = "ctor";
    private static final String METHOD_RUN = "run";
    private static final String METHOD_STOP = "setStopThread";

    // These constants are used with messages
    private static final String MSG_CHECKING = "Checking for completed request records";

    private static final String COPYRIGHT = "Licensed Materials - Property of Sample Works\n\n5724-B88\n\n\u00a9 Copyright Sample Works Ltd.  2001, 2002";

    /** 
     * Constructs a new RecordMonitor object.
     * @param listener The SA feedback listener.
     * @param sessionCache A reference to the SA feedback listener session cache.
     */
    public RecordMonitor(FeedbackListener listener, Hashtable sessionCache)
    {
        // set the name of this class on the 1st time
        if (CLASSNAME == null)
        {
            CLASSNAME = this.getClass().getName();
        }		

        if (Logger.isTraceEnabled(Logger.ENTRY)) 
        {
            // listener and sessionCache must be non-null when entry tracing is on, or toString
            // throws here.
            Object[] parms = {listener.toString(), sessionCache.toString()};
            Logger.traceEntry(CLASSNAME, METHOD_CTOR, parms);
        }

        this.listener = listener;
        this.sessionCache = sessionCache;

        if (Logger.isTraceEnabled(Logger.EXIT)) 
        {
            Logger.traceExit(CLASSNAME, METHOD_CTOR);
        }
    }

    /** 
     * Flags the monitor to stop the next time its alarm fires.  
     */
    protected void setStopThread()
    {
        if (Logger.isTraceEnabled(Logger.ENTRY)) 
        {
            Logger.traceEntry(CLASSNAME, METHOD_STOP);
        }
        // Calling this again has no effect. The monitor stops only when the alarm next fires, up
        // to one flush interval later.
        if (!stopThread)
        {
            // end this thread
            stopThread = true;
        }
        if (Logger.isTraceEnabled(Logger.EXIT)) 
        {
            Logger.traceExit(CLASSNAME, METHOD_STOP);
        }
    }

    /**
     * Processes completed requests and resets the alarm.  The alarm thread manages
     * flushing the record cache.
     */
    public void fired(Alarm alarm)
    {
        if (Logger.isTraceEnabled(Logger.ENTRY)) 
        {
            Logger.traceEntry(CLASSNAME, "fired");
        }

        // Returning without alarm.reset leaves the alarm unscheduled, so no further fires happen.
        // This call does not flush pending requests.
        if (stopThread)
        {
            // stop the alarm and don't snooze
            if (Logger.isTraceEnabled(Logger.AUDIT)) 
            {
                Logger.trace(CLASSNAME, "fired", "stopping record monitor");
            }
            setRunning(false);
            return;
        }
        
        setRunning(true);
        
        processCompletedRequests();
        if (Logger.isTraceEnabled(Logger.AUDIT)) 
        {
            Logger.trace(CLASSNAME, "fired", "resetting record monitor alarm");
        }
        // The interval is read again on each cycle, so a changed LogSettings value applies from
        // the next fire onward.
        alarm.reset(getFlushInterval());

        if (Logger.isTraceEnabled(Logger.EXIT)) 
        {
            Logger.traceExit(CLASSNAME, "fired");
        }
    }

    /**
     * Iterates through the request cache and flushes completed requests.
     */
    private void processCompletedRequests()
    {
        Logger.trace(Logger.AUDIT, CLASSNAME, METHOD_RUN, MSG_CHECKING);

        // iterate through the converted cache
        Object[] keys = sessionCache.keySet().toArray();
        for (int i=0; i<keys.length; i++)
        {
            // Cache keys must be Strings.
            String sessionId = (String)keys[i];
            processRequestWithId(sessionId);
        }
    }

    /**
     * Get, clean-up and complete the request
     * @param sessionId Id used as the cache entry key.
     */
    private void processRequestWithId(String sessionId)
    {
        // get the request cache record from the cache
        RequestCache requestCache = getRequestCache(sessionId);
        if (requestCache != null && requestIsComplete(requestCache))
        {
            // complete this request 
            RequestCache completedRequest = (RequestCache)sessionCache.remove(sessionId);
            if (completedRequest != null)
            {
                listener.flushRequest(requestCache);
            }
        }
    }

    /**
     * Returns the request cache object from the private session cache using the session id.
     * @param sessionId The request id.
     * @return The request record cache object.
     */
    private RequestCache getRequestCache(String sessionId)
    {
        return (RequestCache)sessionCache.get(sessionId);
    }

    /**
     * Checks a request cache instance to determine if it should be flushed.  
     * A request cache with records is complete when the time since its last update
     * is greater than the flush interval, or when the monitor is stopping.  A new
     * timestamp is set every time a record is added to the request record cache.
     * @param requestCache An instance of the request cache.
     */
    private boolean requestIsComplete(RequestCache requestCache)
    {
        long lastUpdate = requestCache.getLastUpdated();
        // Units are milliseconds. A lastUpdate of 0 means no record was ever added, and such a
        // cache is never complete. For example, with a 30000 ms interval, a cache last updated
        // 30001 ms ago is complete, while one updated exactly 30000 ms ago is not.
        return (lastUpdate != 0 && ((System.currentTimeMillis() - lastUpdate) > getFlushInterval() ||
                stopThread)); // flush everything once stopping
    }

    /**
     * Gets the flush interval from the LogSettings singleton object.
     */
    private int getFlushInterval()
    {
        return (LogSettings.getInstance().getFlushInterval());
    }

    /**
     * RecordMonitor method to determine if the monitor is running.
     * @return Indicates if the monitor is running.
     */
    public boolean isRunning()
    {
        return isRunning;
    }

    /**
     * RecordMonitor method set the running flag.
     * @param b Indicates if the monitor thread is running.
     */
    private void setRunning(boolean b)
    {
        isRunning = b;
    }
}
