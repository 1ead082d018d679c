package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.external.parser.WsaKeyValue;
import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

import java.util.Arrays;

/**
 *******************************************************************************
 * SPI implementation of DBToken class for Key-Value pair.
 *******************************************************************************
 */
public class DBTokenKV extends DBToken
{
	/**
	 * Holds the "key=value" bytes built on demand from the token object. Null means not built yet,
	 * and reset puts it back to null.
	 */
	byte[] kvPair = null;
	private static Logger logger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenKV", "WebMart");
	
	/**
	 * default constructor - no-op
	 */
	public DBTokenKV()
	{
	}

	//////////////////////////////////////////////////////////////////////////////
	// Public methods
	//////////////////////////////////////////////////////////////////////////////

	protected Object clone()
	{
		DBTokenKV dbToken = new DBTokenKV();
		dbToken.copyAll(this);
		return dbToken;
	}

	/** copy fields
	 * @param ktToken
	 */
	protected void copyAll(DBTokenKV ktToken)
	{
		super.copyAll(ktToken);
		// The copy shares the same byte array as the source, so neither token may change its
		// contents.
		kvPair = ktToken.kvPair;	
	}
	
	/**
	 * @return an int representing the hashcode of this object; 
	 * a combined hash of name and value
	 */
	public int hashCode()
	{
		// A non-zero stored hashcode is returned as is; otherwise the hash is taken over the
		// key=value bytes, building them first if needed.
		if ( this.hashcode == 0 )
		{
			if (kvPair == null) setKVPair();
			return hashCode( kvPair );
		}
		else
			return this.hashcode;
	}

	/** 
	 * equals compares the length and the bytes of the key/value.
	 * @param obj Token to compare with this one
	 * @return boolean true if token argument matches this token; false otherwise
	 */
	public boolean equals(Object obj)
	{
		// Equal means the same key=value byte length and the same bytes.
		boolean rc = false;
		
		// compare length first
		
		if ((this.getLength() == ((DBTokenKV) obj).getLength())
		    && Arrays.equals(this.kvPair, ((DBTokenKV) obj).kvPair))
			return true;
		
		return rc;
	}
	
	/**
	 * reset the token and its cached key/value bytes after a token has been looked up
	 */
	public void reset()
	{
		super.reset();
		kvPair = null;
	}
	
	/**
	 * reset the helper after a token has been looked up
	 */
	public void resetHelper()
	{
		// Reset cascades to the key and value tokens' helpers. The helper must be a
		// DBTokenLocatorHelperKV, or the casts fail.
		if(this.tokenLocatorHelper != null)
		{
			this.tokenLocatorHelper.resetCache();
			((DBTokenLocatorHelperKV)this.tokenLocatorHelper).getKeyToken().resetHelper();
			((DBTokenLocatorHelperKV)this.tokenLocatorHelper).getValueToken().resetHelper();
		}
	}
	
	/**
	 * remove the helper
	 */
	public void removeHelper()
	{
		if(this.tokenLocatorHelper != null)
		{
			((DBTokenLocatorHelperKV)this.tokenLocatorHelper).getKeyToken().removeHelper();
			((DBTokenLocatorHelperKV)this.tokenLocatorHelper).getValueToken().removeHelper();
			// The key and value helpers are removed first, because once this reference is dropped
			// they cannot be reached through it.
			this.tokenLocatorHelper = null;
		}
	}

    public int getLength()
    {
    	if(kvPair == null) setKVPair();
    	
		// Counts the key, one '=' byte and the value. For example, a 3-byte key and a 5-byte value
		// give 9.
		return kvPair.length;
    }
    
    // builds "key=value" bytes from the token object
    private void setKVPair()
    {
		WsaKeyValue kvPairObject = (WsaKeyValue) this.getTokenObject();
        // Size is key plus value plus one separator byte; the value must be a byte[], or the cast
        // fails.
        kvPair = new byte[ kvPairObject.key.length + ((byte[])kvPairObject.value).length + 1];
        System.arraycopy(kvPairObject.key, 0, kvPair, 0, kvPairObject.key.length);
        // 0x3D is ASCII '=' placed between key and value.
        kvPair[kvPairObject.key.length] = 0x3D;
        System.arraycopy((byte[])kvPairObject.value, 0, kvPair, kvPairObject.key.length + 1, 
                ((byte[])kvPairObject.value).length);
    }

    public String toString()
    {
        WsaKeyValue kvPairObject = (WsaKeyValue) this.getTokenObject();
        
        // A token with no key-value object prints as null instead of throwing.
        if ( kvPairObject == null )
            return null;
        
        return kvPairObject.toString();
    }
}
