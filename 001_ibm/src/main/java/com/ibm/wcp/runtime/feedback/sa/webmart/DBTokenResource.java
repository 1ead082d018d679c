package com.ibm.wcp.runtime.feedback.sa.webmart;

/**
 *******************************************************************************
 * SPI implementation of DBToken class for resource (URL path).
 *******************************************************************************
 */
public class DBTokenResource extends DBToken
{
	/**
	 * default constructor - no-op
	 */
	public DBTokenResource()
	{
	}

	//////////////////////////////////////////////////////////////////////////////
	// Public methods
	//////////////////////////////////////////////////////////////////////////////

	protected Object clone()
	{
		DBTokenResource dbToken = new DBTokenResource();
		dbToken.copyAll(this);
		return dbToken;
	}
}
