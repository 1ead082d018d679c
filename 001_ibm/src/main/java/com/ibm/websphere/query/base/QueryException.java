package com.ibm.websphere.query.base;

/**
 * Raised when a query cannot be turned into the text of a query language.
 */
public class QueryException extends Exception {
	public QueryException(String message) {
		super(message);
	}

	public QueryException(String message, Throwable cause) {
		super(message, cause);
	}
}
