package com.ibm.wcp.runtime.feedback.sa.webmart;

/**
 * 
 * This class handles the hit insert for MSSQL. It differs from CloudScape
 * (Derby) only in the statement that reads back the generated ID.
 */
public class DBHitLocatorHelperMSSQL extends DBHitLocatorHelperCS {

	/**
	 * Retrieves the identity value of the last insert on this connection.
	 */
	private static final String Q_ID = "SELECT @@IDENTITY AS LAST_ID";

	/**
	 * Generate the statement that retrieves the HIT_FACTS id.
	 */
	protected String getIDStmt() {
		return Q_ID;
	}
}
