package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 * The <code>DBTokenLocatorHelperUserid</code> class provides database 
 * services for user id tokens. 
 * Database-specific subclasses supply the insert SQL statement.
 */
public abstract class DBTokenLocatorHelperUserid extends DBTokenLocatorHelperName
{
	/**
	 * The single default logger instance for this class.
	 * 
	 * @see com.ibm.wcp.runtime.feedback.sa.logging.Logger
	 */
	private static Logger mLogger = new Logger(
			"com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperUserid","WebMart");

	/**
	 * Constructor.
	 */
	public DBTokenLocatorHelperUserid()
	{
		super("USERIDS", "NAME", mLogger);
	}
}
