package com.ibm.wcp.runtime.feedback.sa.webmart;

/**
 *******************************************************************************
 * SPI implementation of DBToken class for HTTP Browser token.
 *******************************************************************************
 */
public class DBTokenBrowser extends DBToken
{
	/**
	 * default constructor - no-op
	 */
	public DBTokenBrowser()
	{
	}

	//////////////////////////////////////////////////////////////////////////////
	// Public methods
	//////////////////////////////////////////////////////////////////////////////

	protected Object clone()
	{
		// Clone through a new DBTokenBrowser so the copy keeps this subclass type; copyAll fills
		// in the fields from this token.
		DBTokenBrowser dbToken = new DBTokenBrowser();
		dbToken.copyAll(this);
		return dbToken;
	}

	/**
	 * @return an int representing the hashcode of this object
	 */
	public int hashCode()
	{
		// The hash comes from the token object read as a String, so any other token object type
		// fails the cast.
		return hashCode((String) getTokenObject());
	}

	/**
	 * @param obj Token to compare with this one
	 * @return boolean true if token argument matches this token; false otherwise
	 */
	public boolean equals(Object obj)
	{
		// Two browser tokens count as equal when their strings have the same length and the same
		// characters.
		boolean rc = false;

		// compare length first

		if ( (((String) getTokenObject()).length() == ((String) ((DBTokenBrowser) obj).getTokenObject()).length())
				&& ((String) getTokenObject()).equals(((DBTokenBrowser) obj).getTokenObject()))
		{
			rc = true;
		}

		return rc;
	}

}
