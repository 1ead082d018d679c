package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 *Underlying class of type 2 DataLocator for the
 *Page/Protocols bipartite table
 */
public class DBTokenLocatorHelperProtocolDB2390 extends DBTokenLocatorHelperProtocolDB2
{

    /*****************************************************************************/
    //                          Members
    /*****************************************************************************/

   /**
    *The logger Object associated with this class
    */
    private static Logger mLogger =
	new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperProtocolDB2390",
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
     *Method to return a sql Statement that will be used to 
     *return the id Token from the database.
     *
     * @return The sql Statement to search for the Token
     */
    protected String getIDStmt()
    {
	// The ID query comes from getDB2390Id the first time and is then reused from mID. The insert
	// statement is inherited from the DB2 parent.
	if(mID == null)
	{
	    // This is the only behaviour this class changes besides the logger.
	    mID = getDB2390Id();
	}

	return mID;
    }



    /*****************************************************************************/
    //                          End Class
    /*****************************************************************************/
}
