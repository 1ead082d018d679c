package com.ibm.wcp.analysis.event;

import java.util.Vector;

/**
 * Generic interface for log records that can be split into tokens.
 */
public interface LogRecord {
	
	// Returns the units of content inside the record.
	public Vector getTokens();
}
