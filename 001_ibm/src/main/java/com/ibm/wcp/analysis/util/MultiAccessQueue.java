package com.ibm.wcp.analysis.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * A queue read by several accessors, each of which sees, in order, every event queued after it
 * was added. An event is dropped once every accessor has read it. The queue holds at most
 * LogSettings' buffer size of events; further events are dropped while it is full.
 */
public class MultiAccessQueue {

	/** Events not yet read by every accessor; the first one has sequence number first */
	private LinkedList events = new LinkedList();
	private long first = 0;

	/** Accessor key (Integer) to the sequence number of the next event it reads (long[1]) */
	private Hashtable cursors = new Hashtable();
	private int lastKey = 0;

	/** Keys whose blocked or next dequeue returns null */
	private HashSet interrupted = new HashSet();

	public synchronized void enqueue(Object event) {
		if (!cursors.isEmpty() && events.size() < LogSettings.getInstance().getBufferSize()) {
			events.addLast(event);
			notifyAll();
		}
	}

	public synchronized int addAccessor() {
		Integer key = new Integer(++lastKey);
		cursors.put(key, new long[] { first + events.size() });
		return key.intValue();
	}

	public synchronized void removeAccessor(int key) {
		cursors.remove(new Integer(key));
		interrupted.remove(new Integer(key));
		trim();
	}

	/**
	 * Waits for the accessor's next event. Returns null when the wait is ended by
	 * accessorInterrupt or the accessor has been removed.
	 */
	public synchronized Object dequeue(int key) throws InterruptedException {
		Integer k = new Integer(key);
		long[] cursor = (long[]) cursors.get(k);
		while (cursor != null && cursor[0] >= first + events.size() && !interrupted.contains(k)) {
			wait();
			cursor = (long[]) cursors.get(k);
		}
		if (cursor == null || interrupted.remove(k))
			return null;
		Object event = events.get((int) (cursor[0] - first));
		cursor[0]++;
		trim();
		return event;
	}

	/**
	 * Ends the wait of the accessor's current or next dequeue.
	 */
	public synchronized void accessorInterrupt(int key) {
		interrupted.add(new Integer(key));
		notifyAll();
	}

	/**
	 * The number of events held: those some accessor has not read yet.
	 */
	public synchronized int size() {
		return events.size();
	}

	/** Drops the events every accessor has read (all of them when no accessor is left). */
	private void trim() {
		long read = first + events.size();
		for (Enumeration e = cursors.elements(); e.hasMoreElements();)
			read = Math.min(read, ((long[]) e.nextElement())[0]);
		while (first < read) {
			events.removeFirst();
			first++;
		}
	}
}
