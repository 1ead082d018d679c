package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 *Underlying class of type 2 DataLocator for the Page/Protocols bipartite table
 */
public class DBTokenLocatorHelperProtocolORL extends DBTokenLocatorHelperProtocol
{

    /*****************************************************************************/
    //                          Members
    /*****************************************************************************/
   /**
    * The sql string used to insert values without a batched connection.
    */
    private static String NON_BATCHED_INSERT1   =   "PROTOCOLS(ID, name) VALUES (";
    /**
     * The leading dot expects a schema name in front of it, so the non-batched ID comes from that
     * schema's PROTOCOLS_ID sequence through nextval.
     */
    private static String NON_BATCHED_INSERT2   =   ".PROTOCOLS_ID.nextval, ?)";
    
   	/**
    * The sql string used to insert values with  a batched connection.
    */
    private static String BATCHED_INSERT        =   "PROTOCOLS(ID, name) VALUES (?,?)";

    /**
     * Statement to retrieve ID of last inserted token
     */
    private static final String GET_ID          =   ".PROTOCOLS_ID.currval";
    								    
    private static Logger mLogger =
                       new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperProtocolORL",
                                                                   "WebMart");
    /********************************************************************/
    //                       Methods
    /********************************************************************/

    /**
     *Overridden method to return the  logger Object associated with this class
     *
     * @return The logger associated with this object
     */
    protected Logger getLogger()
    {
        return mLogger;
    }


    /**
     * Method to return the sql Insert Statement associated
     * with this class. The returned sql will differ depending on
     * whether this locator helper was set to use batched inserting or not.
     *
     * @return The sql insert statement associated with this class
     */
    protected String insertSQL()
    {

        // Built once and cached in mInsert. Later changes to batched or the schema are not picked
        // up.
        if (mInsert == null)
        {
            // Batched inserts bind the ID and the name. Non-batched inserts bind only the name and
            // take the ID from the sequence.
            if (batched)
                mInsert = format("INSERT INTO ",
                                 getTokenLocator().getDataSource().getSchema(), 
                               BATCHED_INSERT);
            else
                mInsert = format(getTokenLocator().getDataSource().getSchema(),
                				 "INSERT INTO ",
                                 NON_BATCHED_INSERT1,
                                 NON_BATCHED_INSERT2);
        }

        return mInsert;
    }

    /**
     * Method to return a sql Statement that will be used to return the id
     * Token from the database.
     *
     * @return The sql Statement to search for the Token
     */
    protected String getIDStmt()
    {
        // currval returns the value fetched by nextval earlier in the same session, so this query
        // gives the new ID only after a non-batched insert on the same connection.
        if (mID == null)
        {
            mID = getORLId( GET_ID );
        }

        return mID;
    }

    /*****************************************************************************/
    //                          End Class
    /*****************************************************************************/
}
