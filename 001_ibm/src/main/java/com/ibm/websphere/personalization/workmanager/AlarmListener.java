package com.ibm.websphere.personalization.workmanager;

/**
 * Called back when an alarm goes off.
 */
public interface AlarmListener {

	/**
	 * Runs on the alarm thread. The alarm fires once; call <code>alarm.reset</code> to have it
	 * fire again.
	 */
	public void fired(Alarm alarm);
}
