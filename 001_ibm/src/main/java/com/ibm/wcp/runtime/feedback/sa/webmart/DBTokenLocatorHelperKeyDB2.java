package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 * The DBTokenLocatorHelperKeyDB2 perfoms <code>DBToken</code> key database
 * operations on a DB2 database. It is a concrete subclass of 
 * <code>DBTokenLocatorHelperKey</code>. It handles the SQL and auto-generated 
 * key specifics for a DB2 database. The database schema must be specified
 * explicitly.
 * <p>
 * Refer to the <code>DBTokenLocatorHelper</code> class notes for information 
 * about automatically generated database ID numbers.
 * 
 * @see com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperKey
 * @see com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelper
 */

public class DBTokenLocatorHelperKeyDB2  extends DBTokenLocatorHelperKey
{
	private static Logger mLogger =
		new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperKeyDB2","WebMart");
	
	private byte[] maxKeyName = new byte[250];
	
	private static String NON_BATCHED_INSERT = "KEY(ID, name) VALUES (DEFAULT, ?)";
	private static String BATCHED_INSERT = "KEY(ID, name) VALUES (?, ?)";
 
    /**
     * Constructor.
     */
    public DBTokenLocatorHelperKeyDB2()
    {
    }
	
	/**
	 * Returns the logger object for this class.
	 *
	 * @return the logger object for this class
	 */
	protected Logger getLogger()
	{
		return mLogger;
	}
	
	/**
	 * Returns the SQL statement used to insert new <code>DBToken</code> rows 
	 * into the default database key table. If batching is enabled, the
	 * statement takes an explicit ID value; otherwise the ID is generated
	 * by the database. 
	 * 
	 * @return the SQL statement for inserting rows
	 */
	protected String insertSQL ()
	{
		// The statement form is chosen on the first call and cached. Changing batched afterwards
		// does not switch between the two forms.
		if (mInsert == null)
		{
			// For DB2, if we are batching, we have to specify an explicit Id
			if (batched)
			{
				// In the batched form the explicit ID is parameter 1 and the name is parameter 2.
				mInsert = format("INSERT INTO ",getTokenLocator().getDataSource().getSchema(),BATCHED_INSERT);
			} else
			{
				// DEFAULT lets DB2 generate the ID, so the name is the only parameter.
				mInsert = format("INSERT INTO ",getTokenLocator().getDataSource().getSchema(),NON_BATCHED_INSERT);
			}
		}
		return mInsert;
	}	
}
