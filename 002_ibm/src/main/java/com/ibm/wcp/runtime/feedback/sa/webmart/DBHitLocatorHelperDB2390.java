package com.ibm.wcp.runtime.feedback.sa.webmart;

/**
 * 
 * This class handles the differences of DB2 for OS/390 from DB2: the ID read-back.
 */
public class DBHitLocatorHelperDB2390 extends DBHitLocatorHelperDB2 {

	/**
	 * Generate the statement that retrieves the HIT_FACTS id.
	 */
	protected String getIDStmt() {
		if (mID == null) {
			mID = getDB2390Id();
		}
		return mID;
	}
}
