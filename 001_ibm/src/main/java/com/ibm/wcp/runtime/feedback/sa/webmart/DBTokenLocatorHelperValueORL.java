/*
 * Supplies the insert text and last-ID query for value tables on Oracle, where a non-batched
 * insert takes its ID from the VALUE_ID sequence.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/***
 *  DBTokenLocatorHelperValueORL - helper class for JDBCTokenLocator
 ***/

public class DBTokenLocatorHelperValueORL extends DBTokenLocatorHelperValue {

  private static String NON_BATCHED_INSERT1 = "VALUE(ID, VALUE) VALUES (";
  private static String NON_BATCHED_INSERT2 = ".VALUE_ID.nextval, ?)";
  private static String BATCHED_INSERT = "VALUE(ID, VALUE) VALUES (?,?)" ;
  private static final String GET_ID = ".VALUE_ID.currval";

  private static Logger mLogger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperValueORL", "WebMart");
  private static final String COPYRIGHT = "Licensed Materials - Property of Acme Software\n\n5724-B88\n\n\u00a9 Copyright Acme Software  2001, 2002";

  protected Logger getLogger()
  {
    return mLogger;
  }

  /***
  insertSQL - gets the INSERT statement; the non-batched form takes
  the ID from the schema's sequence.
  @return java.lang.String
  ***/

  protected String insertSQL()
  {
    if(mInsert==null)
    {
      if(batched)
      {
        mInsert = format("INSERT INTO ",getTokenLocator().getDataSource().getSchema(), BATCHED_INSERT);
      }
      else
      {
        // The schema comes first and both fragments follow; the second fragment names the VALUE_ID
        // sequence, whose nextval supplies the ID.
        mInsert = format(getTokenLocator().getDataSource().getSchema(), "INSERT INTO ", NON_BATCHED_INSERT1, NON_BATCHED_INSERT2);
      }
    }
    return mInsert;}
    /**
     * GET_ID names the sequence's currval, which returns the value nextval last gave in the same
     * session, so after a non-batched insert it yields that row's ID; cached in mID.
     */
    protected String getIDStmt()
    {

        if(mID==null)
        {
            mID = getORLId(GET_ID);
        }
        return mID;
    }
}
