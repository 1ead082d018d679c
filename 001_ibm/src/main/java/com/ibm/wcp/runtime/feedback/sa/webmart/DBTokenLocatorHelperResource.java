package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 * The <code>DBTokenLocatorHelperResource</code> class provides database 
 * services for resource tokens. 
 * Database-specific subclasses supply the insert SQL statement.
 */
public abstract class DBTokenLocatorHelperResource extends DBTokenLocatorHelperName
{
	/**
	 * The single default logger instance for this class.
	 * 
	 * @see com.ibm.wcp.runtime.feedback.sa.logging.Logger
	 */
	private static Logger mLogger = new Logger(
			"com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperResource","WebMart");

	/**
	 * Constructor.
	 */
	public DBTokenLocatorHelperResource()
	{
		super("RESOURCES", "NAME", mLogger);
	}
}
