package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 * The DBTokenLocatorHelperKeyIFX perfoms <code>DBToken</code> key database
 * operations on an Informix database. It is a concrete subclass of 
 * <code>DBTokenLocatorHelperKey</code>. It handles the SQL and auto-generated 
 * key specifics for an Informix database.
 * Note that if a database is setup with a non-unique id in the name column,
 * queries based on the name will return an invalid result.  On Informix, a table
 * is usually created using a command like
 *     <code> CREATE TABLE SCHEMA.computers(id serial not null primary key, name character varying(250) not null unique);</code>
 * <p>
 * Refer to the <code>DBTokenLocatorHelper</code> class notes for information 
 * about automatically generated database ID numbers.
 * 
 * @see com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperKey
 * @see com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelper
 */

public class DBTokenLocatorHelperKeyIFX  extends DBTokenLocatorHelperKey
{
	private static Logger mLogger =
		new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperKeyDB2","WebMart");
	
	private byte[] maxKeyName = new byte[250];
	
	// Note:  in the following values, name must be last value
	private static String NON_BATCHED_INSERT = "KEY(ID, name) VALUES (0, ?)";
	/**
	 * In the batched form the explicit ID is parameter 1 and the name is parameter 2.
	 */
	private static String BATCHED_INSERT = "KEY(ID, name) VALUES (?, ?)";
	
	// The table name passed when building the ID statement.
	private static String GET_ID = "KEY";
 
    /**
     * Constructor.
     */
    public DBTokenLocatorHelperKeyIFX()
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
	 * statement takes an explicit ID value; otherwise an ID of 0 is given.
	 * 
	 * @return the SQL statement for inserting rows
	 */
	protected String insertSQL ()
	{
		// Cached on the first call, so the batched flag at that moment fixes the statement form.
		if (mInsert == null)
		{
			// For Informix, an explicit Id initializer is specified
			if (batched)
			{
				mInsert = format("INSERT INTO ",getTokenLocator().getDataSource().getSchema(),BATCHED_INSERT);
			} else
			{
				// Inserting 0 into a SERIAL column makes Informix assign the next serial value, so
				// the name is the only parameter.
				mInsert = format("INSERT INTO ",getTokenLocator().getDataSource().getSchema(),NON_BATCHED_INSERT);
			}	
		}
		// The statement text is logged on every call, including calls that return the cached
		// value.
		if (mLogger.isDebugEnabled())
		{
			mLogger.debug(new StringBuffer().append("DBTokenLocatorHelperKeyIFX.insertSQL():").append(mInsert).toString());
		}
		return mInsert;
	}	
	
		/**
		 * Return the SQL statement for obtaining the most recently inserted ID number 
		 * of the key table. The ID number must have been reported by the underlying 
		 * database JDBC driver as a record of all changes to the database for the 
		 * duration of the database connection. 
		 * <p>
		 * The default insertion methods perform this task automatically and this method should not be responsible for causing 
		 * any change to a database since that would prematurely terminate a 
		 * database ID generation operation.
		 * 
		 * This implementation for this subclass retrieves the latest Informix
		 * ID number.
		 * 
		 * @return the SQL statement for obtaining the most recent ID
		 */
		public String getIDStmt()
		{
			// Built once from the KEY table name and reused.
			if (mID == null)
			{
			    mID = getInformixId(GET_ID);
			}
			return mID;
		}
	
}
