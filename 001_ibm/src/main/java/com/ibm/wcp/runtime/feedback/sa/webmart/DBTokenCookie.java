package com.ibm.wcp.runtime.feedback.sa.webmart;

/**
 *******************************************************************************
 * SPI implementation of DBTokenKVString class for Cookies.
 *******************************************************************************
 */
public class DBTokenCookie extends DBTokenKVString
{
	/**
	 * default constructor - sets the max length for cookie tokens
	 */
	public DBTokenCookie()
	{
		  // This runs after the superclass constructor, so cookie tokens end up with a maximum
		  // length of 50.
		  this.maxLength = 50;
	}

	//////////////////////////////////////////////////////////////////////////////
	// Public methods
	//////////////////////////////////////////////////////////////////////////////

	protected Object clone()
	{
		// Cloning through a new DBTokenCookie keeps the cookie type and its constructor settings.
		DBTokenCookie dbToken = new DBTokenCookie();
		dbToken.copyAll(this);
		return dbToken;
	}

	/** copy fields
	 * @param ksToken
	 */
	protected void copyAll(DBTokenCookie ksToken)
	{
		// This class adds no fields, so the key-value string copy is all that is needed.
		super.copyAll(ksToken);
	}
}
