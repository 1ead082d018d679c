package com.ibm.wcp.analysis.event;

import com.ibm.wcm.utils.Logger;
import com.ibm.wcp.analysis.util.MultiAccessQueue;

/**
 * <p>The <code>ListenerThread</code> class is a wrapper for each <code>LogListener</code>
 * implementation.</p>
 */
public class ListenerThread implements Runnable {
	// Corresponding LogListener implementation to wrap
    private LogListener listener = null;

	// Flag used to terminate the execution thread
    private boolean stopThread = false;
    
	// Queue of events to process
    private MultiAccessQueue events = null;
	
	// Accessor key into the event queue
    private int eventKey;

	// Time at which the last event was processed
	private long lastProcessed = 0;
	
	private static final String GROUP_PREFIX = "wcp_";
	
	// Classname static for tracing
	private static String CLASSNAME = null;

	// Tracing constants
 	private static final String METHOD_CTOR                 = "ctor";
 	private static final String METHOD_RUN			= "run";
 	private static final String METHOD_DISPATCH	= "listener thread to dispatch event";
 	private static final String METHOD_STOP			= "setStopThread";
 	private static final String METHOD_CLEANUP		= "cleanup";
 	private static final String METHOD_LASTPROCESSED	= "getLastProcessed";

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n5724-B88\n\n\u00A9 Copyright Example Corp.  2001, 2002";
	
	/**
	 * <p>Constructs a <code>ListenerThread</code> with the specified
	 * <code>LogListener</code>.
	 * @param listener The corresponding LogListener implementation to wrap.
	 * @param events The shared queue of events to dispatch.
	 *
	 */	
	public ListenerThread(LogListener listener,MultiAccessQueue events) {
		if(CLASSNAME == null)
			CLASSNAME = this.getClass().getName();		
		if( Logger.isTraceEnabled(Logger.ENTRY))
			Logger.traceEntry(CLASSNAME,METHOD_CTOR,listener);
		this.listener = listener;
		this.events = events;
		// Register with event queue here, before the thread starts, so that the listener gets
		// every event processed once it has been added
		eventKey = events.addAccessor();
		if( Logger.isTraceEnabled(Logger.EXIT))
			Logger.traceExit(CLASSNAME,METHOD_CTOR);
    }
    
	/**
	 * <p>Repeatedly takes the next event from the shared queue and dispatches it
	 * to the wrapped <code>LogListener</code> implementation until stopped, then
	 * releases its accessor on the queue.</p>
	 */
	public void run() {
		if( Logger.isTraceEnabled(Logger.ENTRY))
			Logger.traceEntry(CLASSNAME,METHOD_RUN);	
 		
		// While not terminated
		Object event = null;
		// An InterruptedException from dequeue is swallowed and the condition is read again, so an
		// interrupt ends the loop only after setStopThread has set the flag.
		while (!stopThread) {
			try {
				// Take the next event
				event = events.dequeue(eventKey);
	
				// Trace  
			 	if( Logger.isTraceEnabled(Logger.AUDIT))
					Logger.trace(Logger.AUDIT,CLASSNAME,METHOD_DISPATCH,String.valueOf(event));

				// A null from dequeue is skipped and does not update lastProcessed. Any other
				// event type throws IllegalArgumentException, which is not caught here and ends
				// run.
				if ( event != null) {
					if(event instanceof ActionEvent) 
						listener.handleEvent((ActionEvent)event);
					else if(event instanceof AuditEvent)
						listener.handleEvent((AuditEvent)event);
					else if(event instanceof CategoryEvent)
						listener.handleEvent((CategoryEvent)event);
					else if(event instanceof CustomLogEvent)
						listener.handleEvent((CustomLogEvent)event);
					else if(event instanceof PageViewEvent)
						listener.handleEvent((PageViewEvent)event);
					else if(event instanceof RatingEvent)
						listener.handleEvent((RatingEvent)event);
					else if(event instanceof RuleEvent) 
						listener.handleEvent((RuleEvent)event);
					else
						throw new IllegalArgumentException();
					// Set only after a handler returns normally, in wall-clock milliseconds.
					lastProcessed = System.currentTimeMillis();
				}
			} catch (InterruptedException ie) {}
		}
	
		// Release resources
		cleanup();
			
  		if( Logger.isTraceEnabled(Logger.EXIT))
			Logger.traceExit(CLASSNAME,METHOD_RUN);
  		return;
	}

	/**
	 * <p>Requests the thread to stop.  Interrupts an asynchronous
	 * take performed from the shared queue.</p>
	 */
	protected void setStopThread() {
		if( Logger.isTraceEnabled(Logger.ENTRY))
			Logger.traceEntry(CLASSNAME,METHOD_STOP);
		
		// The guard makes a repeated call interrupt the queue only once.
		if (!stopThread) {
			stopThread = true;	
			events.accessorInterrupt(eventKey);
		}
		
		if( Logger.isTraceEnabled(Logger.EXIT))
			Logger.traceExit(CLASSNAME,METHOD_STOP);	
    }

	/**
	 * <p>Cleans up the instance.  This method is invoked when the <code>run()</code>
	 * method terminates.</p>
	 */
	protected void cleanup() {
		if( Logger.isTraceEnabled(Logger.ENTRY))
			Logger.traceEntry(CLASSNAME,METHOD_CLEANUP);
		
		// Reached only after the loop exits, so no dequeue uses the key once it is removed.
		events.removeAccessor(eventKey);
		
		if( Logger.isTraceEnabled(Logger.EXIT))
			Logger.traceExit(CLASSNAME,METHOD_CLEANUP);
	}

	/**
	 * <p>Returns the time at which an event was last processed.</p>
	 * @return the time of the last processed event in milliseconds
	 */
	protected long getLastProcessed() {
		// ENTRYEXIT gates both records, so entry and exit are traced together or not at all.
		if( Logger.isTraceEnabled(Logger.ENTRYEXIT)) {
			Logger.traceEntry(CLASSNAME,METHOD_LASTPROCESSED);
			Logger.traceExit(CLASSNAME,METHOD_LASTPROCESSED,new Long(lastProcessed));
		}
		return lastProcessed;
	}
}
