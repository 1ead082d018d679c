package com.ibm.websphere.personalization.workmanager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Hands out threads and alarms for the work manager named by its JNDI path. Outside an
 * application server there is no managed work manager, so the work runs on daemon threads of this
 * JVM named after that path, and all alarms share one daemon timer thread.
 */
public class ThreadFactory {

	private static ScheduledExecutorService alarms = null;

	private static int threadCount = 0;

	private String workManagerJndi;

	public ThreadFactory(String workManagerJndi) throws ThreadAdapterException {
		this.workManagerJndi = workManagerJndi;
	}

	public ThreadAdapter createThreadAdapter(Runnable work) {
		return new ThreadAdapter(work, workManagerJndi + "-" + nextThreadNumber());
	}

	/**
	 * Creates an alarm that calls the listener once, after the given delay in milliseconds. The
	 * context is not used here.
	 */
	public Alarm createAlarm(AlarmListener listener, Object context, int delayInMillis) {
		Alarm alarm = new Alarm(listener, getAlarmScheduler());
		alarm.reset(delayInMillis);
		return alarm;
	}

	private static synchronized int nextThreadNumber() {
		return ++threadCount;
	}

	private synchronized static ScheduledExecutorService getAlarmScheduler() {
		if (alarms == null) {
			alarms = Executors.newSingleThreadScheduledExecutor(new java.util.concurrent.ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "wcp-alarms");
					t.setDaemon(true);
					return t;
				}
			});
		}
		return alarms;
	}
}
