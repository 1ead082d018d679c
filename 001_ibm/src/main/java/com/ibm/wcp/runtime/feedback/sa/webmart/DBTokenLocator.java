package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;
import com.ibm.wcp.runtime.feedback.sa.util.TokenCache;

import java.sql.Connection;

/**
 *******************************************************************************
 * SPI definition of the token locator. It uses a type specific token
 * locator helper to find a token's id in the cache or the database and
 * inserts the token when it is not found.
 *******************************************************************************
*/
public class DBTokenLocator extends DBSQLCmdImpl
{
	/**
	 * Logger handle
	 */
	private static Logger mLogger = new Logger(
		"com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocator",
		"WebMart");
        
	/**
	 *  specific token to be looked up.
	 */
	private DBToken mToken= null;

	/**
	 *  handle for helper
	 */
	private DBTokenLocatorHelper mHelper = null;

	/**
	 *  handle for kv string helper
	 */
	private DBTokenLocatorHelper mKVStringHelper = null;

	/**
	 *  handle for kv helper
	 */
	private DBTokenLocatorHelper mKVHelper = null;

	/**
	 *  handle for key helper
	 */
	private DBTokenLocatorHelper mKeyHelper = null;

	/**
	 *  handle for value helper
	 */
	private DBTokenLocatorHelper mValueHelper = null;

	/**
	 * tokensAdded.
	 */
	private int mTokensAdded = 0;
   
	/** Batched indicator, indicates that we are running batched or not. */
	protected boolean batched = false;

	/**
	 * clean up method for object reuse
	 */
	public void resetNeededFields()
	{
		// Clears the token and the added count for reuse; the helper fields are left as they are.
		super.resetNeededFields();
		mToken= null;
		mTokensAdded = 0;
	}

	/**
	 * Return tokensAdded.
	 * @return number of tokens added
	 */
	public int tokensAdded()
	{
		return mTokensAdded;
	}

	/**
	 * @param iTokensAdded.
	 */
	public void setTokensAdded(int iTokensAdded)
	{
		mTokensAdded = iTokensAdded;
	}

	/** 
	 * getHelper support method - reuses the token's helper or
	 * gets a new one from the factory
	 * @param aToken token to be used
	 * @return helper to be used
	 */
	protected DBTokenLocatorHelper getHelper(DBToken aToken)
	{
		
        if(mLogger.isEntryEnabled()) 
        	mLogger.entry("Entry::DBTokenLocator.getHelper() - token= " + aToken.toString());

        DBTokenLocatorHelper aHelper = null;
        // A token's own helper is reused after cleanUp, so state from an earlier lookup does not
        // carry over. Otherwise the factory picks a helper by dbKeyId and token type.
        aHelper = aToken.getTokenLocatorHelper();
        
        if (aHelper != null)
        {
            aHelper.cleanUp();
        }
        else
        {
            aHelper = DBTokenLocatorHelperFactory.getTokenLocatorHelper(dbKeyId, aToken.getTokenType());
        } 

        // With no helper, nothing is wired, and execute later throws on the null helper.
        if (aHelper != null)
        {
            aToken.setTokenLocatorHelper(aHelper);
            aHelper.setToken(aToken);
            aHelper.setTokenLocator(this);
            aHelper.setBatched(batched);
        }
        
        if(mLogger.isEntryEnabled())
        	 mLogger.exit("Exit::DBTokenLocator.getHelper() - helper = " + aHelper);

        return aHelper;
	}

	
	///////////////////////////////////////////////////////
	// Public DBTokenLocator methods
	///////////////////////////////////////////////////////

		/**
		 * @param aToken Token to be located in the db,
		* and the token location helper
		 */
		public void setValue(DBToken aToken)
		{
			mToken = aToken;
			mHelper = getHelper(mToken);
		}

		/**
		 * @return copy of token
		 */
		public DBToken getValue()
		{
			// Callers get a clone rather than the token held by this locator.
			return (DBToken)mToken.clone();
		}

		/**
		 * @param lTokenID token id.
		 */
		public void setTokenID(long lTokenID)
		{
			// Ignored when no token has been set.
			if (mToken != null)
				mToken.setID(lTokenID);
		}
        
		/**
		 * @return token id.
		 */
		public long getTokenID()
		{
			// Requires setValue to have been called first, since mToken is read without a null
			// check.
			return mToken.getID();
		}

		/** 
		 * Looks up the token in the helper's cache, then in the database,
		 * and inserts it when it is not found.
		 */
		public void execute() throws DBSQLCmdException
		{
			Connection conn = null;
            
			if(mLogger.isEntryEnabled())
				mLogger.entry("Entry::DBTokenLocator.execute()");
				 
			// This local holds the helper's token for this lookup; the field with the same name is
			// not read in this method.
			DBToken mToken = null;
                
			// Reset first, so a cache or database hit reports 0 tokens added.
			setTokensAdded(0);

			try
			{
			    if (mHelper == null)
						throw new DBSQLCmdException("DBTokenLocator.execute() - null helper object");

		    	boolean found = false; 
		            
                mToken = mHelper.getToken();
                
                if (mToken != null)
                {
                	// On a cache hit, the cached id is copied to the token and no connection is
                	// taken.
                	TokenCache cache = mHelper.getCache();
                	DBToken object = null;

                	if (cache != null)
                	    object = cache.get(mToken);
                	
                	if (object != null)
                	{
                	    found = true;
                	    mToken.setID(object.getID());
                	}
                }
            
			    if(!found)
			    {
					// The database is used only on a cache miss. Locks are taken before the
					// search, so the search and any insert both run after them.
					conn = getConnection();
					mHelper.setConnection(conn);
			        mHelper.doLocks();
					mHelper.doSearch();
					boolean bSearchFound = mHelper.foundToken();
					if (!bSearchFound)
					{
					  mHelper.doInsert();
  	   				      setTokensAdded(1);
		            }                
					mToken = mHelper.getToken();                
					// Commit happens only when not batched and a row was inserted; a found row
					// needs no commit.
					if (!batched && !bSearchFound) conn.commit();
                }
			}

			catch (Exception t)
			{
	              if(mLogger.isDebugEnabled()) mLogger.debug("DBTokenLocator.execute() - exception " + t.toString(), t);
	                t.printStackTrace();
	                // Every failure is rethrown as DBSQLCmdException carrying only the original
	                // message text.
	                throw new DBSQLCmdException(t.toString());
	            }
	            finally
	            {
					if(mLogger.isEntryEnabled())
						mLogger.exit("Exit::DBTokenLocator.execute()");
	            }
		}

		/**
		 * Sets batched flag.
		 * @param b True if batched, false if not batched.
		 */
		public void setBatched(boolean b)
		{
			this.batched = b;
			// Updates the current helper; helpers obtained later get the flag in getHelper.
			if (mHelper != null) this.mHelper.setBatched(this.batched);
		}
	}
