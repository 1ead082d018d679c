/*
 * Supplies the Informix SQL text used to locate and write HIT_FACTS rows: an ID query, an insert
 * whose shape depends on the inherited batched flag, and an update that restamps LastUpdated. Each
 * getter builds its string on first call and caches it in an inherited field. Because of that, the
 * schema and batched setting are read once and later changes are not seen. clean leaves these
 * caches untouched.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 * 
 * This class handles all of the differences between a batched and a non-batched
 * insert for Informix.
 */

public class DBHitLocatorHelperIFX extends DBHitLocatorHelper {

	private static Logger log = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBHitLocatorHelperIFX",
			"WebMart");


	private static Logger mLogger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBHitLocatorHelperDB2",
			"WebMart");

	/**
	 * ID is the literal 0 and LastUpdated is the server's current time to millisecond precision,
	 * which leaves 21 placeholders starting at Session_ID. The batched form below instead binds ID
	 * as parameter 1, shifting every other parameter index up by one.
	 */
	private static final String NON_BATCHED_INSERT = "HIT_FACTS (ID,LastUpdated,Session_ID,LocalDate_ID,"
			+ "LocalTimeOfDay_ID,GMTDate_ID,GMTTimeOfDay_ID,Resource_ID,Referrer_ID,Protocol_ID,RefProtocol_ID,"
			+ "ReturnCode_ID,Hits,PageViews,Bytes,TimeTaken,HTTPVersion_ID,Status_ID,JS_ID,CookiesStatus_ID,CorrelationKey,"
			+ "HitTimestmp,RECORDTYPE" + ")" + " VALUES (0,CURRENT YEAR TO FRACTION(3),"
			+ "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	private static final String BATCHED_INSERT = "HIT_FACTS (ID,LastUpdated,Session_ID,LocalDate_ID,"
			+ "LocalTimeOfDay_ID,GMTDate_ID,GMTTimeOfDay_ID,Resource_ID,Referrer_ID,Protocol_ID,RefProtocol_ID,"
			+ "ReturnCode_ID,Hits,PageViews,Bytes,TimeTaken,HTTPVersion_ID,Status_ID,JS_ID,CookiesStatus_ID,CorrelationKey,"
			+ "HitTimestmp,RECORDTYPE" + ")" + " VALUES (?,CURRENT YEAR TO FRACTION(3),"
			+ "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	private static final String Q_ID = "HIT_FACTS";

	private static final String UPDATE_HIT_FACTS = "HIT_FACTS SET LASTUPDATED = CURRENT YEAR TO FRACTION(3) ";

	private static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724S31, \u00a9 Copyright IBM Corp. 2007 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Generate the statement that retrieves the HIT_FACTS id.
	 */
	protected String getIDStmt() {
		if (mID == null) {
			// Q_ID is only the bare table name; getInformixId turns it into the ID statement,
			// which is kept for all later calls.
			mID = getInformixId(Q_ID);
		}

		return mID;
	}

	/**
	 * Generate the batched or non-batched insert into the database.
	 */
	protected String getInsertSQL() {
		if (mInsert == null) {
			if (batched) {
				mInsert = format("INSERT INTO ", getCmd().getDataSource().getSchema(), BATCHED_INSERT);
			} else {
				mInsert = format("INSERT INTO ", getCmd().getDataSource().getSchema(), NON_BATCHED_INSERT);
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

	protected void clean() {
		// Take no action.
	}

}
