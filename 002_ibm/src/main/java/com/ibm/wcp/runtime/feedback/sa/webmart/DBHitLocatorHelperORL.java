/*
 * Supplies the Oracle SQL text for HIT_FACTS: an ID query built from the HIT_FACTS_ID sequence's
 * currval, a batched or non-batched insert, and an update that sets LastUpdated to SYSDATE. Each
 * statement is built on first call and cached in an inherited field, so the batched flag and
 * schema are fixed from then on.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 * 
 * This class handles all of the differences between a batched and a non-batched
 * insert for ORACLE.
 */

public class DBHitLocatorHelperORL extends DBHitLocatorHelper {

  private static Logger mLogger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBHitLocatorHelperORL",
      "WebMart");

  /**
   * The non-batched insert is split in two. This half ends just before the ID value, and the
   * second half starts with the sequence's nextval followed by 21 placeholders from Session_ID
   * onward.
   */
  private static final String NON_BATCHED_INSERT1 =
      "HIT_FACTS (LastUpdated,ID,Session_ID,LocalDate_ID," +
      "LocalTimeOfDay_ID,GMTDate_ID,GMTTimeOfDay_ID,Resource_ID,Referrer_ID,Protocol_ID,RefProtocol_ID," +
      "ReturnCode_ID,Hits,PageViews,Bytes,TimeTaken,HTTPVERSION_ID,STATUS_ID,JS_ID,COOKIESSTATUS_ID,CorrelationKey," +
      "HitTimestmp,RECORDTYPE) VALUES (SYSDATE,";

  private static final String NON_BATCHED_INSERT2 = ".HIT_FACTS_ID.nextval,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

  private static final String BATCHED_INSERT = "HIT_FACTS (LastUpdated,Session_ID,LocalDate_ID,"
      + "LocalTimeOfDay_ID,GMTDate_ID,GMTTimeOfDay_ID,Resource_ID,Referrer_ID,Protocol_ID,RefProtocol_ID,"
      + "ReturnCode_ID,Hits,PageViews,Bytes,TimeTaken,HTTPVERSION_ID,STATUS_ID,JS_ID,COOKIESSTATUS_ID,CorrelationKey,"
			+ "HitTimestmp,RECORDTYPE,ID"
      + ")"
      + " VALUES (SYSDATE,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

  /**
   * Oracle's currval returns the value this session last drew with nextval. The ID query therefore
   * only yields a row's ID after a non-batched insert on the same connection.
   */
  private static final String Q_ID = ".HIT_FACTS_ID.currval";

  private static final String UPDATE_HIT_FACTS = "HIT_FACTS SET LASTUPDATED = SYSDATE ";

  private static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724S31, \u00a9 Copyright IBM Corp. 2007 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  /**
   * Generate .HIT_FACTS_ID.currval.
   */
  protected String getIDStmt() {
    if (mID == null) {

      mID = getORLId(Q_ID);
    }

    return mID;
  }

  /**
   * Generate the batched or non-batched insert into the database. The
   * batched insert supplies the ID as a parameter; the non-batched insert
   * takes it from the HIT_FACTS_ID sequence.
   */
  protected String getInsertSQL() {
    if (mInsert == null) {
      if (batched) {
        mInsert = format("INSERT INTO ", getCmd().getDataSource().getSchema(),
            BATCHED_INSERT);
      } else {
        // The pieces reach format in a different order from the batched case, with the schema
        // first and the two insert halves last.
        mInsert = format(getCmd().getDataSource().getSchema(), 
            "INSERT INTO ", 
            NON_BATCHED_INSERT1,
            NON_BATCHED_INSERT2);
      }
    }

    return mInsert;
  }

  /**
   * Generate the update statement.
   */
  protected String getUpdateSQL() {
    if (mUpdate == null) {
      mUpdate = format("UPDATE ", getCmd().getDataSource().getSchema(), UPDATE_HIT_FACTS);
    }

    return mUpdate;
  }

  /**
   * Always 0 for Oracle.
   */
  public long getLargestId() {
    return 0;
  }
}
