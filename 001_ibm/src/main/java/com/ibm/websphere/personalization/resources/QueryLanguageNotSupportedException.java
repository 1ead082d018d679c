package com.ibm.websphere.personalization.resources;

/**
 * Thrown by a resource domain given a query string in a language it does not read.
 */
public class QueryLanguageNotSupportedException extends Exception {

	public QueryLanguageNotSupportedException() {
		super();
	}

	public QueryLanguageNotSupportedException(String message) {
		super(message);
	}
}
