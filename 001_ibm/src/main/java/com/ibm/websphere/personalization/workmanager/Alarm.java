package com.ibm.websphere.personalization.workmanager;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A one-shot alarm: after its delay it calls its listener once. <code>reset</code> arms it again.
 */
public class Alarm implements Runnable {

	private AlarmListener listener;
	private Object context;
	private ScheduledExecutorService scheduler;

	Alarm(AlarmListener listener, Object context, ScheduledExecutorService scheduler) {
		this.listener = listener;
		this.context = context;
		this.scheduler = scheduler;
	}

	/**
	 * Arms the alarm to fire once after the given delay in milliseconds.
	 */
	public void reset(int delayInMillis) {
		scheduler.schedule(this, delayInMillis, TimeUnit.MILLISECONDS);
	}

	/**
	 * The object given when the alarm was created.
	 */
	public Object getContext() {
		return context;
	}

	public void run() {
		listener.fired(this);
	}
}
