package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 *Underlying class of type 2 DataLocator for the
 *return codes table
 */
public class DBTokenLocatorHelperRCIFX extends DBTokenLocatorHelperRC
{

    /*****************************************************************************/
    //                          Members
    /*****************************************************************************/

   /**
    *The logger Object associated with this class
    */
    private static Logger mLogger =
		new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperRCIFX",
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
     *No insert statement is provided for this database.
     *
     * @return null
     */
    protected String insertSQL()
    {
        // Callers get null instead of INSERT text for this helper. doSearch uses only the query
        // statement, so lookups with the default ID 1 still work.
        return null;
    }

    /*****************************************************************************/
    //                          End Class
    /*****************************************************************************/
}
