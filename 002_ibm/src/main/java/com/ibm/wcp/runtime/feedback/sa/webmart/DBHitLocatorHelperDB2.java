package com.ibm.wcp.runtime.feedback.sa.webmart;

/**
 * 
 * This class handles all of the differences between a batched and a non-batched
 * insert for DB2.
 */
public class DBHitLocatorHelperDB2 extends DBHitLocatorHelper {

	/**
	 * ID is generated (DEFAULT) and LastUpdated is set by the server, so 21 parameters remain.
	 */
	private static final String NON_BATCHED_INSERT = "HIT_FACTS (ID,LastUpdated,Session_ID,LocalDate_ID,"
			+ "LocalTimeOfDay_ID,GMTDate_ID,GMTTimeOfDay_ID,Resource_ID,Referrer_ID,Protocol_ID,RefProtocol_ID,"
			+ "ReturnCode_ID,Hits,PageViews,Bytes,TimeTaken,HTTPVERSION_ID,STATUS_ID,JS_ID,COOKIESSTATUS_ID,CorrelationKey,"
			+ "HitTimestmp,RECORDTYPE)" + " VALUES (DEFAULT,CURRENT TIMESTAMP,"
			+ "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * The caller supplies ID as parameter 1, making 22 parameters.
	 */
	private static final String BATCHED_INSERT = "HIT_FACTS (ID,LastUpdated,Session_ID,LocalDate_ID,"
			+ "LocalTimeOfDay_ID,GMTDate_ID,GMTTimeOfDay_ID,Resource_ID,Referrer_ID,Protocol_ID,RefProtocol_ID,"
			+ "ReturnCode_ID,Hits,PageViews,Bytes,TimeTaken,HTTPVERSION_ID,STATUS_ID,JS_ID,COOKIESSTATUS_ID,CorrelationKey,"
			+ "HitTimestmp,RECORDTYPE)" + " VALUES (?,CURRENT TIMESTAMP,"
			+ "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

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
}
