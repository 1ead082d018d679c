package com.ibm.wcp.runtime.feedback.sa.webmart;

/**
 * The database-specific part of the hit writer (DBHitLocator): the HIT_FACTS
 * insert statement and the statement that reads the ID of the
 * hit just inserted. Subclasses exist for each database key.
 * <p>
 * The non-batched insert takes 21 parameters, Session_ID (1) to RECORDTYPE
 * (21), in the column order of HIT_FACTS; ID and LastUpdated come from the
 * database.
 */
public abstract class DBHitLocatorHelper {

	/* Variables for storing SQL statements */
	protected String mID = null; // Get hit id SQL statement
	protected String mInsert = null; // Insert SQL statement
	protected String mUpdate = null; // Update SQL statement

	protected boolean batched = false;

	/** the hit writer that owns this helper */
	private DBHitLocator mCmd = null;

	/**
	 * @return the insert statement of a hit
	 */
	protected abstract String getInsertSQL();

	public void setCmd(DBHitLocator aCmd) {
		mCmd = aCmd;
	}

	public DBHitLocator getCmd() {
		return mCmd;
	}

	/**
	 * Obtain the hit id that has just been inserted.
	 */
	protected String getIDStmt() {
		if (mID == null) {
			mID = getDB2390Id();
		}
		return mID;
	}

	/**
	 * Drops the cached statements, so they are rebuilt from the current
	 * schema on the next hit.
	 */
	protected void clean() {
		mID = null;
		mInsert = null;
		mUpdate = null;
	}

	String format(String part1, String schema, String part2) {
		StringBuffer str = new StringBuffer(part1);
		str.append(schema).append(".").append(part2);
		return str.toString();
	}

	protected String format(String schema, String part1, String part2, String part3) {
		StringBuffer str = new StringBuffer(part1);
		str.append(schema).append(".").append(part2).append(schema).append(part3);
		return str.toString();
	}

	protected String getORLId(String aSequence) {
		StringBuffer str = new StringBuffer("SELECT ");
		str.append(getCmd().getDataSource().getSchema()).append(aSequence).append(" FROM DUAL");
		return str.toString();
	}

	protected String getInformixId(String tableName) {
		StringBuffer str = new StringBuffer("SELECT MAX(ID) FROM ");
		str.append(getCmd().getDataSource().getSchema()).append(".").append(tableName);
		return str.toString();
	}

	protected String getDB2390Id() {
		return "SELECT IDENTITY_VAL_LOCAL() FROM SYSIBM.SYSDUMMY1 AS SATEMPSA";
	}
}
