package com.ibm.websphere.personalization.rules.email;

import com.ibm.websphere.personalization.PersonalizationException;

/**
 * This is a PersonalizationException, so callers catching that type also receive email body
 * errors.
 */
public class EmailException extends PersonalizationException {

	public EmailException() {
		super();
	}

	/**
	 * @param msg : exception message
	 **/
	public EmailException(String msg) {
		super(msg);
	}

	/**
	 * @param errorType : error type
	 * @param msg : exception message
	 **/
	public EmailException(int errorType, String msg) {
		super(errorType, msg);
	}

}
