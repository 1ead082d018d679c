package com.ibm.wcp.runtime.feedback.sa.webmart;

import java.util.Arrays;

/**
 *******************************************************************************
 * A web-mart token: a value of one token type (IP, resource, agent, key/value
 * string, ...) and the id of its row in the web-mart dimension table. The
 * token object is a byte[] (UTF-8 text) unless a subclass says otherwise.
 * Tokens are equal when their objects have the same content.
 *******************************************************************************
 */
public class DBToken
{
	/** the id of the token's row; 0 while unknown */
	private long id = 0;

	/** the token type (field ID) */
	private int tokenType = -1;

	/** the token value */
	private Object tokenObject = null;

	/** the kind of the token object: 1 string, 4 key/value */
	private int objectDataType = 0;

	/** cached hash of the subclasses; 0 means not computed */
	protected int hashcode = 0;

	/** the longest value kept for this token type */
	protected int maxLength = 250;

	/** the helper that located this token */
	protected DBTokenLocatorHelper tokenLocatorHelper = null;

	/**
	 * default constructor - no-op
	 */
	public DBToken()
	{
	}

	//////////////////////////////////////////////////////////////////////////////
	// Public methods
	//////////////////////////////////////////////////////////////////////////////

	public long getID()
	{
		return id;
	}

	public void setID(long lID)
	{
		id = lID;
	}

	public int getTokenType()
	{
		return tokenType;
	}

	public void setTokenType(int iType)
	{
		tokenType = iType;
	}

	public Object getTokenObject()
	{
		return tokenObject;
	}

	public void setTokenObject(Object anObject)
	{
		tokenObject = anObject;
	}

	public void setObjectDataType(int iDataType)
	{
		objectDataType = iDataType;
	}

	public DBTokenLocatorHelper getTokenLocatorHelper()
	{
		return tokenLocatorHelper;
	}

	public void setTokenLocatorHelper(DBTokenLocatorHelper aHelper)
	{
		tokenLocatorHelper = aHelper;
	}

	public DBTokenLocatorHelper getHelper()
	{
		return tokenLocatorHelper;
	}

	/**
	 * reset the cached hash before the token object is replaced
	 */
	public void reset()
	{
		hashcode = 0;
	}

	/**
	 * reset the helper after a token has been looked up
	 */
	public void resetHelper()
	{
		if (tokenLocatorHelper != null)
			tokenLocatorHelper.resetCache();
	}

	/**
	 * remove the helper
	 */
	public void removeHelper()
	{
		tokenLocatorHelper = null;
	}

	protected Object clone()
	{
		DBToken dbToken = new DBToken();
		dbToken.copyAll(this);
		return dbToken;
	}

	/** copy fields, the helper included
	 * @param aToken
	 */
	protected void copyAll(DBToken aToken)
	{
		id = aToken.id;
		tokenType = aToken.tokenType;
		tokenObject = aToken.tokenObject;
		objectDataType = aToken.objectDataType;
		hashcode = aToken.hashcode;
		maxLength = aToken.maxLength;
		tokenLocatorHelper = aToken.tokenLocatorHelper;
	}

	/**
	 * @return a hash of the token object's content
	 */
	public int hashCode()
	{
		if (tokenObject instanceof byte[])
			return hashCode((byte[]) tokenObject);
		if (tokenObject instanceof String)
			return hashCode((String) tokenObject);
		return (tokenObject == null) ? 0 : tokenObject.hashCode();
	}

	/**
	 * @param obj Token to compare with this one
	 * @return boolean true if both token objects have the same content
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof DBToken))
			return false;
		Object other = ((DBToken) obj).getTokenObject();
		if (tokenObject instanceof byte[] && other instanceof byte[])
			return Arrays.equals((byte[]) tokenObject, (byte[]) other);
		return (tokenObject == null) ? (other == null) : tokenObject.equals(other);
	}

	protected int hashCode(String aString)
	{
		return (aString == null) ? 0 : aString.hashCode();
	}

	protected int hashCode(byte[] aBytes)
	{
		return Arrays.hashCode(aBytes);
	}

	public String toString()
	{
		Object value = (tokenObject instanceof byte[]) ? new String((byte[]) tokenObject) : tokenObject;
		return getClass().getName() + "[type=" + tokenType + ", id=" + id + ", value=" + value + "]";
	}
}
