package com.ibm.wcp.runtime.feedback.sa.webmart;

/**
 *******************************************************************************
 * SPI implementation of DBToken class for HTTP token.
 *******************************************************************************
 */
public class DBTokenHTTP extends DBToken
{
	/**
	 * default constructor - no-op
	 */
	public DBTokenHTTP()
	{
	}

	//////////////////////////////////////////////////////////////////////////////
	// Public methods
	//////////////////////////////////////////////////////////////////////////////

	protected Object clone()
	{
		// Clone through a new DBTokenHTTP so the copy keeps this subclass type; copyAll fills in
		// the fields.
		DBTokenHTTP dbToken = new DBTokenHTTP();
		dbToken.copyAll(this);
		return dbToken;
	}
}
