package com.ibm.wcp.analysis.event;

import com.ibm.wcm.utils.Logger;
import com.ibm.wcp.analysis.util.LogSettings;
import com.ibm.wcp.analysis.util.MultiAccessQueue;
import com.ibm.websphere.personalization.workmanager.ThreadAdapter;
import com.ibm.websphere.personalization.workmanager.ThreadAdapterException;
import com.ibm.websphere.personalization.workmanager.ThreadFactory;

import java.util.Hashtable;

/**
 * Singleton maintains a collection of related LogListeners and assigns each its own thread.
 * Events enqueued into the LogManager are delivered to all log listeners.
 */
public class LogManager {
	
	private static LogManager logManager = null;
	
	private Hashtable listeners = null;
	private MultiAccessQueue eventQueue = null;
	private LogMonitor nanny = null;
	
	private static String CLASSNAME = null;
	private final static String METHOD_CTOR = "LogManager";
	private final static String METHOD_ADDLISTENER = "addListener";
	private final static String METHOD_REMOVELISTENER = "removeListener";
	private final static String METHOD_GETLISTENERS = "getListeners";
	private final static String METHOD_PROCESSEVENT = "processEvent";
	
	private static final String COPYRIGHT =
			"Licensed Materials - Property of IBM" + 
			"\n\n" + 
			"5724-B88" + 
			"\n\n" + 
			"\u00A9 Copyright IBM Corp. " + " 2001, 2002";
	
	/**
	 * Creates the single instance lazily on first call. Every caller then shares one listener
	 * table and one event queue. The first call also starts LogSettings, which registers the
	 * configured listeners. LogSettings is reached outside this class's lock, since its start
	 * calls back into this method.
	 */
	public static LogManager getInstance() {
		synchronized (LogManager.class) {
			if (logManager == null)
				logManager = new LogManager();
		}
		LogSettings.getInstance();
		return logManager;
	}

	/**
	 * Ctor
	 */
	private LogManager() {
		
		// CLASSNAME is static and is set by the first instance. Every trace line from this class
		// uses it.
		if (CLASSNAME == null)
			CLASSNAME = getClass().getName();

		if (Logger.isTraceEnabled(Logger.ENTRY)) 
			Logger.traceEntry(CLASSNAME, METHOD_CTOR);

		listeners = new Hashtable();
		eventQueue = new MultiAccessQueue();

		if (Logger.isTraceEnabled(Logger.EXIT)) 
			Logger.traceExit(CLASSNAME, METHOD_CTOR);
	}
	
	/**
	 * Add a listener and establish log category as necessary.
	 */
	public synchronized void addListener(LogListener listener) {

		if (Logger.isTraceEnabled(Logger.ENTRY)) 
			Logger.traceEntry(CLASSNAME, METHOD_ADDLISTENER,
				listener);

		// create threadfactory and threads for the listeners
		ThreadFactory threadFactory;
		// A new thread factory is built on each call from the current work manager. If that fails,
		// the add is aborted before any thread starts or the listener is stored.
		try {
			threadFactory = new ThreadFactory(LogSettings.getInstance()
					.getWorkManager());
		} catch (ThreadAdapterException e) {
			e.printStackTrace();
			throw new RuntimeException("Could not create thread factory", e);
		}

		// Each listener gets its own ListenerThread, and all of them read from the one shared
		// event queue.
		ListenerThread listenerThread = new ListenerThread(listener, eventQueue);
		ThreadAdapter newThread = threadFactory
				.createThreadAdapter(listenerThread);

		// start the thread
		try {
			// The thread starts before the listener is stored. If start fails, the listener is
			// never registered.
			newThread.start();
		} catch (ThreadAdapterException e1) {
			e1.printStackTrace();
			throw new RuntimeException("Could not start listener thread", e1);
		}

		// store the listener and thread in a hashtable where the key is the
		// listener
		listeners.put(listener, listenerThread);

		// initialize the category settings
		LogSettings logSettings = LogSettings.getInstance();
		// Log interest is chosen by exact class name, so a subclass of a listed listener takes the
		// final branch.
		String className = listener.getClass().getName();
		if ("com.ibm.wcp.analysis.event.FeedbackListener"
				.equals(className)) {
			logSettings.addLogInterest(63);
		} else if ("com.ibm.wcp.analysis.event.LMListener"
				.equals(className)) {
			logSettings.addLogInterest(17);
		} else if ("com.ibm.wcm.audit.AuditLogListener"
				.equals(className)
				|| "com.ibm.wcp.analysis.event.FeedbackListener"
						.equals(className)) {
			// audit listeners add no log interest
		} else {
			logSettings.addLogInterest(63);
		}

		// create the log monitor and start it
		//if the logmonitor is already running, don't create two of them
		//if the listener is not a feedback listener, don't start it
		if (!nannyIsRunning() && "com.ibm.wcp.analysis.event.FeedbackListener"
				.equals(className)) {
			// Only a FeedbackListener starts a monitor, and only when none is running. The monitor
			// holds this same table and queue, so it sees later adds and removes.
			nanny = new LogMonitor(listeners, eventQueue);

			// The first check runs two minutes (120000 ms) after the add. From then on the monitor
			// reschedules its own alarm.
			threadFactory.createAlarm(nanny, null, 2 * 60 * 1000);
		}

		if (Logger.isTraceEnabled(Logger.EXIT)) 
			Logger.traceExit(CLASSNAME, METHOD_ADDLISTENER);

	}
	
	//returns true if the log monitor is already running
	//returns false if the log monitor is null or is not running
	private boolean nannyIsRunning() {
		// A monitor whose alarm has not fired yet reports not running.
		return (nanny != null && nanny.isRunning());
	}

	/**
	 * Remove a listener.
	 */
	public synchronized void removeListener(LogListener listener) {

		if (Logger.isTraceEnabled(Logger.ENTRY)) 
			Logger.traceEntry(CLASSNAME, METHOD_REMOVELISTENER,
				listener);
		
		// Removing a listener that is not registered does nothing. Its thread is only told to stop
		// and is not waited for.
		ListenerThread listenerThread = (ListenerThread) listeners.get(listener);
		if (listenerThread != null){
			listeners.remove(listener);
			listenerThread.setStopThread();
		}
		
		if (Logger.isTraceEnabled(Logger.EXIT)) 
			Logger.traceExit(CLASSNAME, METHOD_REMOVELISTENER);
	}
	
	/**
	 * Retrieve the collection of log listeners.
	 */
	public synchronized LogListener[] getListeners() {

		if (Logger.isTraceEnabled(Logger.ENTRY)) 
			Logger.traceEntry(CLASSNAME, METHOD_GETLISTENERS);
		
		// Returns a copy, so later adds or removes do not change the array. The order follows the
		// Hashtable and is not fixed.
		LogListener[] registered = (LogListener[])listeners.keySet().toArray(new LogListener[]{});
		
		if (Logger.isTraceEnabled(Logger.EXIT)) 
			Logger.traceExit(CLASSNAME, METHOD_GETLISTENERS, registered);
		
		return registered;
	}

	/**
	 * Process an event by enqueueing it as its concrete type.
	 */
	public void processEvent(Event event){

		if (Logger.isTraceEnabled(Logger.ENTRY)) 
			Logger.traceEntry(CLASSNAME, METHOD_PROCESSEVENT,
				event);
		
		// With no listeners registered, events are dropped without being queued.
		if (!listeners.isEmpty()) {
			// Invoke it as the correct type; unknown event types are rejected
			try {
				// The first matching type decides which enqueue overload is used.
				if (event instanceof ActionEvent)
					eventQueue.enqueue((ActionEvent)event);
				else if (event instanceof AuditEvent)
					eventQueue.enqueue((AuditEvent)event);
				else if (event instanceof CategoryEvent)
					eventQueue.enqueue((CategoryEvent)event);
				else if (event instanceof CustomLogEvent)
					eventQueue.enqueue((CustomLogEvent)event);
				else if (event instanceof PageViewEvent)
					eventQueue.enqueue((PageViewEvent)event);
				else if (event instanceof RatingEvent)
					eventQueue.enqueue((RatingEvent)event);
				else if (event instanceof RuleEvent)
					eventQueue.enqueue((RuleEvent)event);
				else
					throw new IllegalArgumentException();
			} catch (RuntimeException re) {
				// Any RuntimeException, including the rejection of an unknown type, is traced here
				// and never reaches the caller.
				Logger.trace(Logger.ERROR, CLASSNAME, METHOD_PROCESSEVENT, re.getMessage());
			}
		}
		
		if (Logger.isTraceEnabled(Logger.EXIT)) 
			Logger.traceExit(CLASSNAME, METHOD_PROCESSEVENT);

	}
}
