package com.ibm.websphere.personalization.workmanager;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A one-shot alarm: after its delay it calls its listener once. <code>reset</code> arms it again.
 */
public class Alarm implements Runnable {

	private AlarmListener listener;
	private ScheduledExecutorService scheduler;

	Alarm(AlarmListener listener, ScheduledExecutorService scheduler) {
		this.listener = listener;
		this.scheduler = scheduler;
	}

	/**
	 * Arms the alarm to fire once after the given delay in milliseconds.
	 */
	public void reset(int delayInMillis) {
		scheduler.schedule(this, delayInMillis, TimeUnit.MILLISECONDS);
	}

	public void run() {
		listener.fired(this);
	}
}
