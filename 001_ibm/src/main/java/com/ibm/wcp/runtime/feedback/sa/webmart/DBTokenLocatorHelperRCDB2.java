package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 *Underlying class of type 2 DataLocator for the
 *return codes table
 */
public class DBTokenLocatorHelperRCDB2 extends DBTokenLocatorHelperRC
{

    /*****************************************************************************/
    //                          Members
    /*****************************************************************************/

   /**
    *The logger Object associated with this class
    */
    private static Logger mLogger =
		new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperRCDB2",
	   			   "WebMart");

   /**
    * The sql string used to insert values into the database
    * for non-batched connections.
    */
    private static String NON_BATCHED_INSERT =   "RETURNCODES(ID, name) VALUES (DEFAULT, ?)";

    /*The sql string used to insert values into the database
	*for batched connections.
	*/
    private static String BATCHED_INSERT =   "RETURNCODES(ID, name) VALUES (?, ?)";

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
		// Built once and cached in mInsert. Later changes to batched or the schema are ignored.
		if (mInsert == null)
		{
	    	// The two forms differ in parameter count. The batched form binds the ID and then the
	    	// name, while the non-batched form binds only the name and uses DEFAULT for the ID.
	    	// Binding code must match the mode.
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

    /*****************************************************************************/
    //                          End Class
    /*****************************************************************************/
}
