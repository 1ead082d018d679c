/*
 * Watches the logging pipeline from a work-manager alarm: each time fired runs, it checks how full
 * the shared event queue is and how active each listener thread is, then re-arms the same alarm.
 * It keeps the listener-to-thread table and queue handed to the constructor by reference, so
 * listeners added or removed elsewhere show up here. A thread idle past the inactive delay while
 * events wait is first marked as suspect, then replaced by a fresh listener of the same class if
 * still idle on the next check. After setStopThread, the next firing returns without re-arming,
 * which ends the cycle.
 */
package com.ibm.wcp.analysis.event;

import com.ibm.wcm.utils.Logger;
import com.ibm.wcp.analysis.util.LogSettings;
import com.ibm.wcp.analysis.util.MultiAccessQueue;
import com.ibm.websphere.personalization.workmanager.Alarm;
import com.ibm.websphere.personalization.workmanager.AlarmListener;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class LogMonitor implements AlarmListener {

	/**
	 * Maps each LogListener to the ListenerThread that delivers events to it; this is the caller's
	 * own table.
	 */
	private Hashtable listeners;

	private MultiAccessQueue eventQueue;

	private boolean stopThread = false;

	/**
	 * Becomes true on the first firing that is not stopped, and false only on the firing that
	 * stops the monitor.
	 */
	private boolean isRunning = false;

	/**
	 * Threads found unresponsive on the previous check; a second sighting in a row triggers a
	 * restart.
	 */
	private Vector dilinquentThreads;

	private static String CLASSNAME = null;

	private static final String METHOD_CTOR = "ctor";

	private static final String METHOD_RUN = "run";

	private static final String METHOD_STOP = "setStopThread";

	private final static String MSG_CHECKLISTENERS = "Checking for inactive listeners.";

	private static final String ERROR_INACTIVE = "Logging facility has detected an unresponsive listener of {0}.  It will be removed from the active listeners set.";

	private static final String ERROR_RESTART = "Logging facility unable to restart listener of {0}.";

	private static final String ERROR_BUFFER_WARN = "Feedback log buffer is nearing capacity.  It is currently {0}% full.";

	private static final String ERROR_OVERFLOW = "Feedback log buffer has exceeded capacity.  Data will be lost!";

	private static final String COPYRIGHT =
		"Licensed Materials - Property of IBM" + "\n\n" + "5724-B88" + "\n\n" + "\u00A9 Copyright IBM Corp. " + " 2001, 2002";

	/**
	 * Ctor
	 */
	public LogMonitor(Hashtable listeners, MultiAccessQueue eventQueue) {

		if (CLASSNAME == null)
			CLASSNAME = getClass().getName();

		if (Logger.isTraceEnabled(Logger.ENTRY))
			Logger.traceEntry(CLASSNAME, METHOD_CTOR, new Object[] { listeners, eventQueue });

		this.listeners = listeners;
		this.eventQueue = eventQueue;
		dilinquentThreads = new Vector();

		if (Logger.isTraceEnabled(Logger.EXIT))
			Logger.traceExit(CLASSNAME, METHOD_CTOR);

	}

	protected void setStopThread() {

		if (Logger.isTraceEnabled(Logger.ENTRY))
			Logger.traceEntry(CLASSNAME, METHOD_STOP);

		if (!stopThread)
			stopThread = true;

		if (Logger.isTraceEnabled(Logger.EXIT))
			Logger.traceExit(CLASSNAME, METHOD_STOP);

	}
	
	public void fired(Alarm alarm) {
		
		if (Logger.isTraceEnabled(Logger.ENTRY))
			Logger.traceEntry(CLASSNAME, "fired");

		// Checked first, so a stopped monitor does no work and leaves the alarm un-reset.
		if (stopThread) {
			if (Logger.isTraceEnabled(Logger.AUDIT))
				Logger.trace(CLASSNAME, "fired", "stopping log monitor");
			setRunning(false);
			return;
		}

		setRunning(true);
		
		// An inactive delay of 0 is taken to mean feedback settings are not loaded yet; listener
		// checks are skipped and the alarm retries in 120000 ms.
		if (feedbackNotInitialized()) {
			if (Logger.isTraceEnabled(Logger.AUDIT))
				Logger.trace(CLASSNAME, "fired", "feedback not initialized");
			resetAlarm(alarm, 2 * 60 * 1000);
			return;
		}

		// A full queue reports an error and skips the listener checks for this tick.
		if (logBufferIsFull()) {
			outputBufferFullWarning();
			resetAlarm(alarm, getInactiveDelay());
			return;
		}

		if (loadFactorIsNearCapacity()) {
			outputLoadFactorWarning();
		}

		if (Logger.isTraceEnabled(Logger.AUDIT))
			Logger.trace(Logger.AUDIT, CLASSNAME, METHOD_RUN, MSG_CHECKLISTENERS);

		// Listeners are judged only while events are waiting; with an empty queue an idle thread
		// is not marked or restarted.
		if (eventQueue.size() > 0)
			handleDelinquentThreads();
		// Runs every tick so that suspects whose thread has left the table, such as after a
		// restart, are dropped.
		removeInactiveDelinquents();
		resetAlarm(alarm, getInactiveDelay());

		if (Logger.isTraceEnabled(Logger.EXIT))
			Logger.traceExit(CLASSNAME, "fired");
	}
	
	private void resetAlarm(Alarm alarm, int delayInMillis){
		if (Logger.isTraceEnabled(Logger.AUDIT))
			Logger.trace(CLASSNAME, "fired", "resetting log monitor alarm");
		alarm.reset(delayInMillis);
	}

	private void removeInactiveDelinquents() {
		// Iterates a clone so entries can be removed from the real vector in the loop;
		// Hashtable.contains tests the table's values, the ListenerThreads.
		for (Enumeration suspectEnum = ((Vector) dilinquentThreads.clone()).elements(); suspectEnum.hasMoreElements();) {
			ListenerThread suspect = (ListenerThread) suspectEnum.nextElement();
			if (!listeners.contains(suspect))
				dilinquentThreads.remove(suspect);
		}
	}

	private void handleDelinquentThreads() {
		for (Enumeration enumeration = listeners.keys(); enumeration.hasMoreElements();) {
			LogListener listener = (LogListener) enumeration.nextElement();
			ListenerThread listenerThread = (ListenerThread) listeners.get(listener);

			// A first sighting only records the thread, and a second one restarts it; a thread
			// that has become active again is cleared, so a later stall starts the count over.
			if (listenerLooksUnresponsive(listenerThread)) {
				if (dilinquentThreads.contains(listenerThread)) {
					restartDelinquientThreads(listener, listenerThread);
				} else {
					dilinquentThreads.add(listenerThread);
				}
			} else {
				if (dilinquentThreads.contains(listenerThread)) {
					dilinquentThreads.remove(listenerThread);
				}
			}
		}
	}

	private void restartDelinquientThreads(LogListener listener, ListenerThread listenerThread) {
		Logger.trace(Logger.ERROR, CLASSNAME, METHOD_RUN, MessageFormat.format(ERROR_INACTIVE, new Object[] { listener.getClass()}));
		// The listener is dropped from LogManager and log interest is resynced before its thread
		// is told to stop.
		LogManager.getInstance().removeListener(listener);
		LogSettings.getInstance().syncLogInterest();
		listenerThread.setStopThread();
		dilinquentThreads.remove(listenerThread);
		try {
			// The replacement comes from the class's no-argument constructor; if that fails, the
			// error is logged and the listener stays removed.
			LogManager.getInstance().addListener((LogListener) listener.getClass().newInstance());
		} catch (Exception e) {
			e.printStackTrace();
			Logger.trace(Logger.ERROR, CLASSNAME, METHOD_RUN, MessageFormat.format(ERROR_RESTART, new Object[] { listener.getClass()}));
		}
	}

	private boolean listenerLooksUnresponsive(ListenerThread listenerThread) {
		// With an inactive delay of 60000 ms, a thread last active 90000 ms ago is unresponsive;
		// one at exactly 60000 ms is not, because the test is strictly greater.
		return (System.currentTimeMillis() - listenerThread.getLastProcessed()) > getInactiveDelay();
	}

	private boolean feedbackNotInitialized() {
		return getInactiveDelay() == 0;
	}

	private int getInactiveDelay() {
		return LogSettings.getInstance().getInactiveDelay();
	}

	private void outputLoadFactorWarning() {
		Logger.log(Logger.WARNING, CLASSNAME, METHOD_RUN, "logBufferWarning", new Long(getLoadFactor()).toString());
		if (Logger.isTraceEnabled(Logger.WARNING))
			Logger.trace(Logger.WARNING, CLASSNAME, METHOD_RUN, ERROR_BUFFER_WARN, new Long(getLoadFactor()).toString());
	}

	private boolean loadFactorIsNearCapacity() {
		// Strictly greater: with a warning level of 80, a load of 80 gives no warning and 81 does.
		return getLoadFactor() > LogSettings.getInstance().getBufferWarn();
	}

	/**
	 * Integer division truncates, so 149 events in a buffer of 200 gives 74.
	 */
	private int getLoadFactor() {
		// Percent of the buffer in use: 75 queued events with a buffer size of 100 gives 75.
		return eventQueue.size() * 100 / LogSettings.getInstance().getBufferSize();
	}

	private void outputBufferFullWarning() {
		Logger.log(Logger.ERROR, CLASSNAME, METHOD_RUN, "logBufferFull");
		if (Logger.isTraceEnabled(Logger.ERROR))
			Logger.trace(Logger.ERROR, CLASSNAME, METHOD_RUN, ERROR_OVERFLOW);
	}

	private boolean logBufferIsFull() {
		// Full means the queue size exactly equals the configured buffer size.
		return (LogSettings.getInstance().getBufferSize() == eventQueue.size());
	}
	
	public boolean isRunning() {
		return isRunning;
	}
	
	private void setRunning(boolean b){
		isRunning = b;
	}
}
