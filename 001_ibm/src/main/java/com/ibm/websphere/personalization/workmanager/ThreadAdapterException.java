package com.ibm.websphere.personalization.workmanager;

/**
 * Thrown when a thread factory cannot be set up or a thread cannot be started.
 */
public class ThreadAdapterException extends Exception {

	public ThreadAdapterException(String message, Throwable cause) {
		super(message, cause);
	}
}
