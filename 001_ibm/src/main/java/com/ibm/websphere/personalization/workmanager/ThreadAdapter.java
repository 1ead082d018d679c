package com.ibm.websphere.personalization.workmanager;

/**
 * Runs one long-lived piece of work on its own daemon thread.
 */
public class ThreadAdapter {

	private Thread thread;

	ThreadAdapter(Runnable work, String name) {
		thread = new Thread(work, name);
		thread.setDaemon(true);
	}

	/**
	 * Starts the work; a thread can be started only once.
	 */
	public void start() throws ThreadAdapterException {
		try {
			thread.start();
		} catch (IllegalThreadStateException e) {
			throw new ThreadAdapterException("Thread " + thread.getName() + " already started", e);
		}
	}
}
