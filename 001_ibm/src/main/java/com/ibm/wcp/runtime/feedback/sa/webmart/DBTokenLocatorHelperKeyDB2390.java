package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 * The DBTokenLocatorHelperKeyDB2390 perfoms <code>DBToken</code> key database
 * operations on a DB2 database. It is a concrete subclass of 
 * <code>DBTokenLocatorHelperKeyDB2</code>. It handles the SQL and auto-generated 
 * key specifics for a DB2/390 database. The database schema must be specified
 * explicitly.
 * <p>
 * Refer to the <code>DBTokenLocatorHelper</code> class notes for information 
 * about automatically generated database ID numbers.
 * 
 * @see com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperKey
 * @see com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelper
 */
public class DBTokenLocatorHelperKeyDB2390 extends DBTokenLocatorHelperKeyDB2
{
	/**
	 * Kept separate from the DB2 parent's logger so messages are filed under this class name.
	 */
	private static Logger mLogger =
		new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperKeyDB2390","WebMart");

	/**
	 * Constructor.
	 */
	public DBTokenLocatorHelperKeyDB2390()
	{
		super();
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
	 * Returns a SQL string for obtaining the most recently inserted 
	 * ID number of the default ID table. The ID number is obtained from 
	 * the database JDBC driver as a record of the most recent ID action. 
	 * <p>
	 * The default insertion methods perform this task automatically and 
	 * this method should not be responsible for causing any change to 
	 * a database since that would prematurely terminate a database ID 
	 * generation operation.
	 * <p>
	 * The implementation for this subclass retrieves the latest IBM DB2/390
	 * ID number.
	 * 
	 * @return the SQL statement for obtaining the most recent ID
	 */
	protected String getIDStmt ()
	{	
		// Replaces the inherited ID statement with the DB2/390 form. It is built once per helper
		// and reused.
		if (mID == null)
		{
			mID = getDB2390Id();
		}
		return mID;
	}
}
