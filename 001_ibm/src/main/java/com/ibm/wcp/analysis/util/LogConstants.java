package com.ibm.wcp.analysis.util;

/**
 * Defaults of the analytical log settings, used by LogSettings until its properties are read.
 */
public class LogConstants {

	/** Logging stays off until the settings turn it on. */
	public static final boolean SS_DEF_ENABLE = false;

	/** The report server. */
	public static final String SS_DEF_RPT_SVR = "localhost";

	/** Whether the report server is reached over SSL. */
	public static final boolean SS_DEF_RPT_SSL = false;
}
