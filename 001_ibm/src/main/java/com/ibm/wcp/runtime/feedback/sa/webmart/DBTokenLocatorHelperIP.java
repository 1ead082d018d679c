package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 * The <code>DBTokenLocatorHelperIP</code> class provides database 
 * services for IP address tokens. 
 * Database-specific subclasses supply the insert SQL statement.
 */
public abstract class DBTokenLocatorHelperIP extends DBTokenLocatorHelperName
{
	/**
	 * The single default logger instance for this class.
	 * 
	 * @see com.ibm.wcp.runtime.feedback.sa.logging.Logger
	 */
	private static Logger mLogger = new Logger(
			"com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperIP","WebMart");

	/**
	 * Constructor.
	 */
	public DBTokenLocatorHelperIP()
	{
		super("IPADDRESS", "NAME", mLogger);
	}
}
