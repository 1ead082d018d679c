/*
 * Supplies the insert text and last-ID query for value tables on Informix; both are built lazily
 * and cached on the helper.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/***
 *  DBTokenLocatorHelperValueIFX - helper class for JDBCTokenLocator Informix tables
 ***/

public class DBTokenLocatorHelperValueIFX extends DBTokenLocatorHelperValue {

  private static String NON_BATCHED_INSERT = "VALUE(ID, VALUE) VALUES (0, ?)";
  private static String BATCHED_INSERT = "VALUE(ID, VALUE) VALUES (?, ?)" ;
  private static String GET_ID = "VALUE";
  private static Logger mLogger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperValue", "WebMart");
  private byte[] maxValueName = new byte[250];
  private static final String COPYRIGHT = "Licensed Materials - Property of Acme Software\n\n5724-B88\n\n\u00a9 Copyright Acme Software  2001, 2002";

  protected Logger getLogger()
  {
    return mLogger;
  }

  /***
  insertSQL - gets the INSERT statement, batched or not.
  @return java.lang.String
  ***/

  protected String insertSQL()
  {
    // Cached on first use, so the batched flag at that moment fixes which form is kept: the
    // batched one binds ID and value, the other writes 0 for ID and binds only the value.
    if(mInsert==null)
    {
      if(batched)
      {
        mInsert = format("INSERT INTO ",getTokenLocator().getDataSource().getSchema(), BATCHED_INSERT);
      }
      else
      {
        mInsert = format("INSERT INTO ",getTokenLocator().getDataSource().getSchema(), NON_BATCHED_INSERT);
      }
    }

    if (mLogger.isDebugEnabled())
      mLogger.debug("DBTokenLocatorHelperValueIFX.insertSQL():" + mInsert);

    return mInsert;
  }

  public String getIDStmt(){
    // GET_ID is passed to getInformixId and the result kept in mID for later calls.
    if(mID==null)
    {
      mID = getInformixId(GET_ID);
    }
    return mID;
  }
}
