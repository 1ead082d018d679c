package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 *Underlying class of type 2 DataLocator for the
 *Page/Protocols bipartite table
 */
public class DBTokenLocatorHelperProtocolIFX extends DBTokenLocatorHelperProtocol
{

    /*****************************************************************************/
    //                          Members
    /*****************************************************************************/
   
   /**
    *The sql string used to insert values without
    *a batched connection.
    */
    private static String
        NON_BATCHED_INSERT =   "PROTOCOLS(ID, name) VALUES (0, ?)";

   	/**
    *The sql string used to insert values with 
    *a batched connection.
    */
    private static String
        BATCHED_INSERT =   "PROTOCOLS(ID, name) VALUES (?,?)";
    
    /**
     * Table used to retrieve ID of last inserted token
     */
    private static String 
    	GET_ID		 =	"PROTOCOLS";

    private byte[] maxProtocolString = new byte[50];

   /**
    *The logger Object associated with this class
    */
    private static Logger logger =
	new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperProtocolIFX",
	   "WebMart");
								    
    /********************************************************************/
    //                       Methods
    /********************************************************************/

    /**
     *Overridden method to return the
     *logger Object associated with this class
     *
     * @return The logger associated with this object
     */
    protected Logger getLogger()
    {
	return logger;
    }


    /**
     *Method to return the sql Insert Statement associated
     *with this class. The returned sql will differ depending on
     *whether this locator helper was set to use batched inserting or not.
     *
     * @return The sql insert statement associated with this class
     */
    protected String insertSQL()
    {

	// Built once and cached in mInsert, so later changes to batched or the schema have no effect.
	if (mInsert == null)
	{
	    // Batched inserts bind both the ID and the name. Non-batched inserts write the literal 0
	    // into the ID column and bind only the name, as parameter 1.
	    if (batched)
	    {
			mInsert = format("INSERT INTO ",
						     getTokenLocator().getDataSource().getSchema(),
						     BATCHED_INSERT);
    
	    }
	    else
	    {
    
			mInsert = format("INSERT INTO ",
							 getTokenLocator().getDataSource().getSchema(),
							 NON_BATCHED_INSERT);
	    }
	}

	return mInsert;
	
    }

    /**
     *Method to return a sql Statement that will be used to 
     *return the id Token from the database.
     *
     * @return The sql Statement to search for the Token
     */
    public String getIDStmt()
    {
    	
    	// The ID query is built once by getInformixId from the table name PROTOCOLS and is then
    	// reused from mID.
    	if (mID == null)
    	{	        
	        mID = getInformixId(GET_ID);
    	}
    		
    	return mID;
    }


    /*****************************************************************************/
    //                          End Class
    /*****************************************************************************/
}
