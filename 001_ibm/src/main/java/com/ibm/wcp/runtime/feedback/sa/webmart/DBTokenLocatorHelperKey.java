package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 * The <code>DBTokenLocatorHelperKey</code> class provides database 
 * services for key tokens. 
 * Database-specific subclasses supply the insert SQL statement.
 */
public abstract class DBTokenLocatorHelperKey extends DBTokenLocatorHelperName
{
	/**
	 * The single default logger instance for this class.
	 * 
	 * @see com.ibm.wcp.runtime.feedback.sa.logging.Logger
	 */
	private static Logger mLogger = new Logger(
			"com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperKey","WebMart");

	/**
	 * Constructor.
	 */
	public DBTokenLocatorHelperKey()
	{
		super("KEY", "NAME", mLogger);
	}
}
