/*
 * Defines the key token type, a DBToken subclass whose only own behaviour is cloning into a new
 * DBTokenKey, so copies keep this subclass type.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

/**
 *******************************************************************************
 * SPI implementation of DBToken class for Key.
 *******************************************************************************
 */
public class DBTokenKey extends DBToken
{
	/**
	 * default constructor - no-op
	 */
	public DBTokenKey()
	{
	}

	//////////////////////////////////////////////////////////////////////////////
	// Public methods
	//////////////////////////////////////////////////////////////////////////////

	protected Object clone()
	{
		// The copy is built with this class's constructor, so it stays a DBTokenKey.
		DBTokenKey dbToken = new DBTokenKey();
        // The inherited copyAll is passed this token as its source.
        dbToken.copyAll(this);
		return dbToken;
	}
}
