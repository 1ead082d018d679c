/*
 * Supplies the SESSIONID insert SQL for the ORL cookie token helper and returns this class's own
 * logger through getLogger(). insertSQL() builds the text once into the inherited mInsert field:
 * batched mode binds ID and Name as two parameters, while non-batched mode takes ID from
 * SESSIONID_ID.nextval and binds only the name.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 * DBTokenLocatorHelperCookieORL is a subclass of 
 * DBTokenLocatorHelperCookie which overrides the 
 * insertSQL() method to pass in the TableName
 */
public class DBTokenLocatorHelperCookieORL extends DBTokenLocatorHelperCookie
{
        private static String NON_BATCHED_INSERT1 = "SESSIONID(ID, Name) VALUES (";
        private static String NON_BATCHED_INSERT2 = ".SESSIONID_ID.nextval, ?)";
        private static String BATCHED_INSERT = "SESSIONID(ID, Name) VALUES (?, ?)";
        
        private static final String QUERY_ID = "SELECT SESSIONID_ID.currval FROM DUAL";
        
        private static Logger mLogger = new Logger( "com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperCookieORL", "WebMart" );
        private static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-B88\n\n\u00a9 Copyright IBM Corp.  2001, 2002";
    
    protected Logger getLogger()
    {
        return mLogger;
    }
    
    /**
     * return SQL statement
     * 
     * @return  the SQL Insert statement as a String
     */
    protected String insertSQL()
    {
        // Since mInsert is only built while null, the batched flag seen on the first call fixes
        // the statement text for every later call on this instance.
        if(mInsert == null) {
            if (batched)
                mInsert = format("INSERT INTO ", getTokenLocator().getDataSource().getSchema(), BATCHED_INSERT);
            else
                mInsert = format(getTokenLocator().getDataSource().getSchema(),  "INSERT INTO ", NON_BATCHED_INSERT1, NON_BATCHED_INSERT2);
        }
        return mInsert;
    } 
}
