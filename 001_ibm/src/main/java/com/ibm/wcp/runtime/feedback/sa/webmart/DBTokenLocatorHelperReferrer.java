/*
 * Looks up and inserts rows that pair a referrer host ID with a referrer URL ID, both taken from
 * the current token's IDReferralResHostComboObj. getQueryStatement finds an existing row's ID by
 * both keys, while getInsertStatement binds the pair into insert SQL that each database subclass
 * supplies through insertSQL. Batched mode keeps one insert statement and binds a caller-chosen
 * ID; otherwise a new statement is prepared per call. The query and largest-ID SQL are built once
 * and cached.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.datacollection.idmapper.IDReferralResHostComboObj;
import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Referrer tokens (type 54): the pair of a referrer host ID and a referrer
 * URL ID, held in an IDReferralResHostComboObj.
 */
public abstract class DBTokenLocatorHelperReferrer 
extends DBTokenLocatorHelper
{
  // SQL
  private static String WHERE_CLAUSE_REFERRER =
                         "REFERRER WHERE REFERRERHOST_ID = ? AND REFERRERURL_ID = ? ";

  private static final String TABLE_REFERRER="REFERRER";
  /**
   * REFERRER is listed first, followed by the host and URL tables it references.
   */
  private static final String[] mTables={TABLE_REFERRER, "REFERRERHOST", "REFERRERURL"};

  // Logging
  private static Logger mLogger = new Logger( DBTokenLocatorHelperReferrer.class.getName(),
                                                "WebMart" );
    //----------------
    protected String[] getSQLTable()
    {
        return mTables;
    }

    //----------------
    protected Logger getLogger() { return mLogger; }

    //----------------
    protected abstract String insertSQL();

    //----------------
    public String getLargestIdSQL() 
    {
      if (mGetLargestId==null) {
        mGetLargestId = format("SELECT MAX(ID) FROM ",
                               getTokenLocator().getDataSource().getSchema(), 
                               TABLE_REFERRER);
      }
      return mGetLargestId;
    }

  //----------------
  protected PreparedStatement getQueryStatement(Connection aConnection)
    throws SQLException
  {
      if (mLogger.isEntryEnabled()) mLogger.entry("getQueryStatement()");

      // The cast throws ClassCastException if the token holds any other object type.
      IDReferralResHostComboObj referrer = (IDReferralResHostComboObj)getToken().getTokenObject();
      if (mQuery == null)
      {
         mQuery = new StringBuffer(format("SELECT ID FROM ", 
                                getTokenLocator().getDataSource().getSchema(), 
                                WHERE_CLAUSE_REFERRER));
      }
      if (mLogger.isDebugEnabled()) { mLogger.debug("getQueryStatement() sql = "+mQuery.toString()); }

      // A new statement is prepared on every call, even though the SQL text is cached.
      PreparedStatement pStmt =  aConnection.prepareStatement(mQuery.toString());
      // The host ID binds to the first placeholder and idMappedReferralResource to the second,
      // matching the WHERE clause order.
      pStmt.setLong(1,referrer.idMappedReferralHost);
      pStmt.setLong(2,referrer.idMappedReferralResource);
      if (mLogger.isEntryEnabled()) mLogger.exit("getQueryStatement()");
      return pStmt;
  }

  //-------------------
  protected PreparedStatement getInsertStatement( Connection aConnection ) throws SQLException
  {
    // The 0 ID is bound only in batched mode; unbatched, no ID is set.
    return getInsertStatement(aConnection,0);
  }

  //-------------------
  /**
   * Batched mode binds ID 1, host 2, URL 3; otherwise host 1 and URL 2.
   */
  protected PreparedStatement getInsertStatement(Connection aConnection, long id)
      throws SQLException
  {
      if (mLogger.isEntryEnabled()) mLogger.entry("getInsertStatement()");
      // count is the next parameter index, so the host and URL shift one slot when an ID goes
      // first. Batched with id 42, host 7 and URL 9 binds (42, 7, 9); unbatched binds (7, 9).
      int count=0;
      IDReferralResHostComboObj referrer = (IDReferralResHostComboObj)getToken().getTokenObject();
      // When debug logging is on, calling insertSQL here also builds and caches mInsert.
      if (mLogger.isDebugEnabled()) { mLogger.debug("getInsertStatement() sql = "+insertSQL()); }

      PreparedStatement pStmt=null;
      if (batched) {
        // One statement is prepared per instance and reused, so each call overwrites the previous
        // call's parameters.
        if ( insertStatement == null ) {
          insertStatement = aConnection.prepareStatement( insertSQL() ); 
        }
        pStmt=insertStatement;
        count++;
        setBatchId(pStmt,count,id);
        // Only the flag is set here; this method never calls addBatch.
        addedToBatch=true;
      } else {
        pStmt=aConnection.prepareStatement( insertSQL() ); 
      }
      count++;
      pStmt.setLong(count,referrer.idMappedReferralHost);
      count++;
      pStmt.setLong(count,referrer.idMappedReferralResource);
      if (mLogger.isEntryEnabled()) mLogger.exit("getInsertStatement()");
      return pStmt;
  }

  //----------------
  protected void setBatchId( PreparedStatement pStmt, int count, long id) throws SQLException {
    // This is the single place the batch ID is bound, so a subclass can override how it is set.
    pStmt.setLong(count, id);
  }

}
