package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 * The DBTokenLocatorHelperKeyORL performs <code>DBToken</code> key database
 * operations on an Oracle database. It is a concrete subclass of 
 * <code>DBTokenLocatorHelperKey</code>. It handles the SQL and auto-generated 
 * key specifics for an Oracle database. The database schema must be specified
 * explicitly.
 * <p>
 * See the <code>DBTokenLocatorHelper</code> and <code>DBTokenLocatorHelperKey</code>
 * class notes for information about database ID numbers. 
 * 
 * @see com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperKey
 * @see com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelper
 */

public class DBTokenLocatorHelperKeyORL extends DBTokenLocatorHelperKey
{
	/**
	 * Constant defining the first part of the SQL insert statement for the 
	 * default key table. 
	 */
	private static String NON_BATCHED_INSERT1 = "KEY(ID, name) VALUES (";
	
	/**
	 * Constant defining the second part of the SQL insert statement for the 
	 * default key table. The ID is taken from <code>nextval</code> of the
	 * <code>KEY_ID</code> sequence.
	 */
	private static String NON_BATCHED_INSERT2 = ".KEY_ID.nextval, ?)";
	
	/**
	 * In the batched form the caller supplies the ID as parameter 1, through setBatchId, and the
	 * name as parameter 2.
	 */
	private static String BATCHED_INSERT = "KEY(ID, name) VALUES (?, ?)";

	/**
	 * Constant defining the suffix for obtaining <code>currval</code> of the
	 * <code>KEY_ID</code> sequence.
	 */
	private static final String GET_ID = ".KEY_ID.currval";
  
	private static Logger mLogger = new Logger(
			"com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperKeyORL","WebMart");

    /**
     * Constructor.
     */
    public DBTokenLocatorHelperKeyORL()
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
	* Returns the SQL statement used to insert new rows 
	* into the database key table. The non-batched 
	* statement includes a sequence reference for the ID.
	* <p>
	* If batching is used, the specific database key ID value is 
	* assigned to the row in the <code>setBatchId</code> method for 
	* each insert operation. 
	* 
	* @return the SQL statement for inserting rows
	* 
	* @see #setBatchId
	*/
   protected String insertSQL()
   {
	   // Cached on the first call, so the batched flag at that moment fixes the statement form.
	   if (mInsert == null)
	   {
		   if (batched)
		   {
			   mInsert = format("INSERT INTO ", getTokenLocator().getDataSource().getSchema(), BATCHED_INSERT);
		   } else
		   {	   
			   // The non-batched form draws the ID from the KEY_ID sequence's nextval inside the
			   // insert, leaving the name as the only parameter.
			   mInsert = format(getTokenLocator().getDataSource().getSchema(), "INSERT INTO ", NON_BATCHED_INSERT1,NON_BATCHED_INSERT2);
		   }
	   }
	   return mInsert;
   }
   
   
   /**
	* Return the SQL statement for obtaining the most recently inserted ID number 
	* of the default ID table. The ID number must have been reported by the underlying 
	* database JDBC driver as a record of the most recent ID action. 
	* <p>
	* The default insertion methods perform this task automatically and this method should not be responsible for causing 
	* any change to a database since that would prematurely terminate a 
	* database ID generation operation.
	* 
	* This implementation for this subclass retrieves the latest Oracle
	* ID number.
	* 
	* @return the SQL statement for obtaining the most recent ID
	*/
   protected String getIDStmt()
   {
	   if (mID == null)
	   {
		   // currval returns the value nextval last produced in this session. This must therefore
		   // run on the connection that did the insert, and Oracle raises an error if nextval was
		   // never called there.
		   mID = getORLId(GET_ID);
	   }
	   return mID;
   }
}
