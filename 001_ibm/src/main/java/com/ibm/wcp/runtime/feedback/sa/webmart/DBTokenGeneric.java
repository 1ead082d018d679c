package com.ibm.wcp.runtime.feedback.sa.webmart;

/**
 *******************************************************************************
 * SPI implementation of DBToken class for generic item.
 *******************************************************************************
 */
public class DBTokenGeneric extends DBToken
{
	/**
	 * default constructor - no-op
	 */
	public DBTokenGeneric()
	{
	}

	//////////////////////////////////////////////////////////////////////////////
	// Public methods
	//////////////////////////////////////////////////////////////////////////////

	/**
	 * factory method for token classes
	 * @param type token type code
	 * @return DBToken token object; a plain DBToken for unknown types
	 */
	public static DBToken getInstance(int type)
	{
		DBToken dbToken = null;
		// Codes 1, 4 and 6 to 10 map to their own token classes. Codes 2, 3 and 5, negative codes
		// and codes above 10 fall through to a plain DBToken.
		switch (type)
		{
			case 1:
				dbToken = new DBToken();
				break;
			case 4:
				dbToken = new DBTokenKVString();
				break;
			case 6:
				dbToken = new DBTokenResource();
				break;
			case 7:
				dbToken = new DBTokenReferrer();
				break;
			case 8:
				dbToken = new DBTokenAgent();
				break;
			case 9:
				dbToken = new DBTokenPlatform();
				break;
			case 10:
				dbToken = new DBTokenBrowser();
				break;
			default:
				dbToken = new DBToken();
				break;

		}
		// Every branch assigns a new token, so this never returns null.
		return dbToken;
	}

}
