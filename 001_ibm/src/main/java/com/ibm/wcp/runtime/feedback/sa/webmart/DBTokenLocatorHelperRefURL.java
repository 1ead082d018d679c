package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 * The <code>DBTokenLocatorHelperRefURL</code> class provides database 
 * services for referrer URL tokens. 
 * Database-specific subclasses supply the insert SQL statement.
 */
public abstract class DBTokenLocatorHelperRefURL extends DBTokenLocatorHelperName
{
	/**
	 * The single default logger instance for this class.
	 * 
	 * @see com.ibm.wcp.runtime.feedback.sa.logging.Logger
	 */
	private static Logger mLogger = new Logger(
			"com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperRefURL","WebMart");

	/**
	 * Constructor.
	 */
	public DBTokenLocatorHelperRefURL()
	{
		super("REFERRERURL", "NAME", mLogger);
	}
}
