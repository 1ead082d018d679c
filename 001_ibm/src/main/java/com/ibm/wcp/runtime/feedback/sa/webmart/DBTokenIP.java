package com.ibm.wcp.runtime.feedback.sa.webmart;

/**
 *******************************************************************************
 * SPI implementation of DBToken class for IP address.
 *******************************************************************************
 */
public class DBTokenIP extends DBToken
{
	/**
	 * default constructor - no-op
	 */
	public DBTokenIP()
	{
	}

	//////////////////////////////////////////////////////////////////////////////
	// Public methods
	//////////////////////////////////////////////////////////////////////////////

	protected Object clone()
	{
		// Clone through a new DBTokenIP so the copy keeps this subclass type; copyAll fills in the
		// fields.
		DBTokenIP dbToken = new DBTokenIP();
		dbToken.copyAll(this);
		return dbToken;
	}
}
