package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 *Underlying class of type 2 DataLocator for the
 *Page/Protocols bipartite table
 */
public class DBTokenLocatorHelperProtocolDB2 extends DBTokenLocatorHelperProtocol
{

    /*****************************************************************************/
    //                          Members
    /*****************************************************************************/
   
   /**
    *The sql string used to insert values without
    *a batched connection.
    */
    private static String
        NON_BATCHED_INSERT =   "PROTOCOLS(ID, name) VALUES (DEFAULT, ?)";

   	/**
    *The sql string used to insert values with 
    *a batched connection.
    */
    private static String
        BATCHED_INSERT =   "PROTOCOLS(ID, name) VALUES (?, ?)";

    private byte[] maxProtocolString = new byte[50];

   /**
    *The logger Object associated with this class
    */
    private static Logger mLogger =
	new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperProtocol",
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
	return mLogger;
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

	// The statement is built once and cached in mInsert, so changing batched or the schema
	// afterwards does not change what this method returns.
	if(mInsert == null)
	{
	    // In batched mode the caller binds the ID as parameter 1 and the name as parameter 2.
	    // Otherwise DEFAULT lets the database assign the ID, and only the name is bound, as
	    // parameter 1.
	    if(batched)
	    {
		// Every helper passes the prefix, the schema and the table text to format in this order.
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


	 /*****************************************************************************/
    //                          End Class
    /*****************************************************************************/
}
