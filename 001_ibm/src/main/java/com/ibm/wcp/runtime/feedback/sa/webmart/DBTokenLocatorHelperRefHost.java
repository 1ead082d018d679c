/*
 * Base for the per-database helpers that find or add a referrer host token in the REFERRERHOST
 * table. getQueryStatement prepares a lookup by name and local flag, adding the ID when the token
 * already has one. getInsertStatement prepares the insert and binds a caller-given ID first only
 * when batching is on. Subclasses supply insertSQL, whose column order must match the binding
 * order here. A token of type 36 is stored with ISLOCAL 0, and any other type with 1.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public abstract class DBTokenLocatorHelperRefHost 
extends DBTokenLocatorHelper
{
  // SQL
  private static String WHERE_CLAUSE_REFERRERHOST =
                         "REFERRERHOST WHERE NAME = ? AND ISLOCAL = ? ";


  private static final String TABLE_REFERRERHOST="REFERRERHOST";
  private static final String[] mTables={TABLE_REFERRERHOST};
  private byte[] maxRefHostString = new byte[250];

  // Logging
  private static Logger mLogger = new Logger( DBTokenLocatorHelperRefHost.class.getName(),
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
      // Built once and cached in mGetLargestId, so the schema is read only on the first call.
      if (mGetLargestId==null) {
        mGetLargestId = format("SELECT MAX(ID) FROM ",
                               getTokenLocator().getDataSource().getSchema(), 
                               TABLE_REFERRERHOST);
      }
      return mGetLargestId;
    }

  //----------------
  protected PreparedStatement getQueryStatement(Connection aConnection)
    throws SQLException
  {
      if (mLogger.isEntryEnabled()) mLogger.entry("getQueryStatement()");

      boolean bHasID = false;
      DBToken theToken=getToken();
      long lID=theToken.getID();
      bHasID = lID > 0;
      int iRefType = (theToken.getTokenType()==36)?0:1;
      
      // The cached query is reused while its ID clause matches the token. Example: a first token
      // with ID 5 builds the query with AND id = ?. A next token with ID 0 finds that clause
      // present but not wanted, so the query is rebuilt without it.
      if (mQuery == null || bHasID != (mQuery.indexOf(" AND id = ?")>=0))
      {
         mQuery = new StringBuffer(format("SELECT ID FROM ", 
                                getTokenLocator().getDataSource().getSchema(), 
                                WHERE_CLAUSE_REFERRERHOST));
        if (lID>0) {
          mQuery.append(" AND id = ?");
          bHasID=true;
        }
      }
      if (mLogger.isDebugEnabled()) { mLogger.debug("getQueryStatement() type = "+iRefType); }
      if (mLogger.isDebugEnabled()) { mLogger.debug("getQueryStatement() sql = "+mQuery.toString()); }

      PreparedStatement pStmt =  aConnection.prepareStatement(mQuery.toString());

      // Now set the arguments
      pStmt= setStringColumn(pStmt,1,theToken);
      // Parameters follow the clause order: name at 1, ISLOCAL at 2, and the ID at 3 only when the
      // clause was added.
      pStmt.setInt(2,iRefType);
      if (bHasID) {
        pStmt.setLong(3,lID);
      }
      if (mLogger.isEntryEnabled()) mLogger.exit("getQueryStatement()");
      return pStmt;
  }


  //-------------------
  /**
   * Same as the two-argument version with an id of 0.
   */
  protected PreparedStatement getInsertStatement( Connection aConnection ) throws SQLException
  {
    return getInsertStatement(aConnection,0);
  }

  //-------------------
  /**
   * this version of the call will use the batched insert statement if batching is on
   */
  protected PreparedStatement getInsertStatement(Connection aConnection, long id)
      throws SQLException
  {
      if (mLogger.isEntryEnabled()) mLogger.entry("getInsertStatement()");

      int count=0;

      DBToken theToken=getToken();
      int iRefType = (theToken.getTokenType()==36)?0:1;
      
      if (mLogger.isDebugEnabled()) { mLogger.debug("getInsertStatement() type = "+iRefType); }
      if (mLogger.isDebugEnabled()) { mLogger.debug("getInsertStatement() sql = "+insertSQL()); }

      PreparedStatement pStmt=null;

      // When batched, one statement kept in insertStatement is reused across calls, its first
      // parameter is the ID set through setBatchId, and addedToBatch is set. Otherwise a new
      // statement is prepared on each call. Trace: batched gives the ID at 1, ISLOCAL at 2 and the
      // name at 3; unbatched gives ISLOCAL at 1 and the name at 2.
      if (batched) {
        if ( insertStatement == null ) {
          insertStatement = aConnection.prepareStatement( insertSQL() ); 
        }
        pStmt=insertStatement;
        count++;
        setBatchId(pStmt,count,id);
        addedToBatch=true;
  
      } else {
        pStmt=aConnection.prepareStatement( insertSQL() ); 
      }
      count++;
      pStmt.setInt(count,iRefType);
      count++;
      pStmt = setStringColumn(pStmt,count,theToken);
      if (mLogger.isEntryEnabled()) mLogger.exit("getInsertStatement()");
      return pStmt;
  }

  //----------------
  protected void setBatchId( PreparedStatement pStmt, int count, long id) throws SQLException {
    pStmt.setLong(count, id);
  }

}
