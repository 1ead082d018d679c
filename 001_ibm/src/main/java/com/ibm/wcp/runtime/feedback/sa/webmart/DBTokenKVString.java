package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.external.parser.WsaKeyValue;
import com.ibm.wcp.runtime.feedback.sa.external.parser.WsaKeyValuePair;
import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 *******************************************************************************
 * SPI implementation of DBToken class for key-value string.
 * It is a list of kv pairs.
 *******************************************************************************
 */
public class DBTokenKVString extends DBToken
{
    /**
     * kvString holds the raw pair string. hashes holds one hash per pair, filled by hashCode and
     * used by equals.
     */
    public byte[] kvString = null;
    public long[] hashes = null;
	private static Logger logger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenKVString", "WebMart");

	/**
	 * default constructor - no-op
	 */
	public DBTokenKVString()
	{
	}

	//////////////////////////////////////////////////////////////////////////////
	// Public methods
	//////////////////////////////////////////////////////////////////////////////

	protected Object clone()
	{
		DBTokenKVString dbToken = new DBTokenKVString();
        dbToken.copyAll(this);
		return dbToken;
	}

    /** copy fields
     * @param ksToken
     */
    protected void copyAll(DBTokenKVString ksToken)
    {
        super.copyAll(ksToken);
        // kvString is shared with the source, while hashes is copied element by element so each
        // token owns its own array.
        kvString = ksToken.kvString;
        
        if(ksToken.hashes != null)
        {
	        // When the source has no hashes, this token's hashes field is left untouched.
	        hashes = new long[ksToken.hashes.length];
	        
	        for(int i = 0; i < ksToken.hashes.length; i++)
	        {
	        	hashes[i] = ksToken.hashes[i];
	        }
        }
    }

	/**
	 * @return an int representing the hashcode of this object
	 */
	public int hashCode()
	{
	    // hash component wsakeyvalues

		if ( this.hashcode == 0 )
		{
			// The first call with a zero hash fills kvString and one hash per pair. A null pair
			// counts as 0.
			WsaKeyValuePair kvpair = (WsaKeyValuePair)this.getTokenObject();
			WsaKeyValue [] kv = kvpair.keyValue;
			this.kvString = kvpair.keyValuePairString;
	    hashes = new long[ kv.length ];
	    
			for ( int i = 0; i < kv.length; i++ )
			{
				if(kv[i] != null)
				  hashes[ i ] = hashThis( kv[ i].toString() );
				else
				  hashes[ i ] = 0;
			  
				// The token hash is the sum of pair hashes, so pair order does not change it; the
				// sum wraps on int overflow.
				hashcode += (int)hashes[ i ];
			}
		}

		return this.hashcode;
	}

	/**
	 * @param obj Token to compare with this one
	 * @return boolean true if token argument matches this token; false otherwise
	 */
	public boolean equals(Object obj)
	{
		// Any exception, including a cast failure for a non-DBTokenKVString argument, is logged
		// and gives false.
		boolean rc = false;
		boolean found = false;
        DBTokenKVString comp = null;
		
		try
		{
	   	  comp = (DBTokenKVString)obj;

	   	  // Calling hashCode on both sides first makes sure both hashes arrays are filled before
	   	  // they are read.
	   	  if(this.hashCode() != comp.hashCode() || this.hashes.length != comp.hashes.length)
	   	  {
	   		  return rc;
	   	  }
		
		  // every pair hash must appear in the other token, in any order
		  for( int i = 0; i < this.hashes.length; i++ )
		  {
			  found = false;

			  for( int j = 0; j < this.hashes.length; j++ )
			  {
				  if( this.hashes[ i ] == comp.hashes[ j ] )
				  {
					  found = true;
					  break;
				  }
			  }
			
			  if( found == false )
				return false;
		  }
		  rc = true;
		}
		catch(Exception ex)
		{
		  logger.logERROR(ex);
		  ex.printStackTrace();
		}
		catch(Error err)
		{
		  logger.logERROR(err);
		  err.printStackTrace();
		}
		return rc;	
	}
	
	/**
	 * reset the token and its cached kv string after a token has been looked up
	 */
	public void reset()
	{
		super.reset();
	        // Only kvString is cleared here; the hashes array is kept.
	        kvString = null;
	}

    public int getLength()
    {
    	if(kvString == null) 
    		setKVString();
    	
		return kvString.length;
    }
    
    private void setKVString()
    {
    	WsaKeyValuePair kv = (WsaKeyValuePair)this.getTokenObject();
    	kvString = kv.keyValuePairString;
    }
    
    /** hash kv string
     * @param aString string to hash; null gives 0
     * @return hash of the string
     */
    protected int hashThis(String aString)
    {
        // Same 31-multiplier scheme as String.hashCode. For example, "ab" gives 31*97+98 = 3105,
        // and null gives 0.
        int hash = 0;
        
        if (aString != null)
        {
            for (int i = 0; i < aString.length(); i++)
            {
                hash = (31 * hash) + aString.charAt(i);
            }
        }
        
        return hash;
    }
}
