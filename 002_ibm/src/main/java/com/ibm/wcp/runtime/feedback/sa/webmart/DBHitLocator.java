package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Vector;

/**
 * The hit writer: inserts one HIT_FACTS row from the dimension IDs and
 * counters set on it, and links the hit to its parameter sets (PARMS rows:
 * query, cookies, rule, action, category, custom and rating data) in
 * HIT_PARMS.
 * The database-specific SQL comes from a DBHitLocatorHelper.
 */
public class DBHitLocator extends DBSQLCmdImpl {

	/** Column indexes for setValue, in the order of the insert parameters. */
	public static final int SESSION_ID = 0, LOCALDATE_ID = 1, LOCALTIMEOFDAY_ID = 2, GMTDATE_ID = 3,
			GMTTIMEOFDAY_ID = 4, RESOURCE_ID = 5, REFERRER_ID = 6, PROTOCOL_ID = 7, REFPROTOCOL_ID = 8,
			RETURNCODE_ID = 9, HITS = 10, PAGEVIEWS = 11, BYTES = 12, TIMETAKEN = 13, HTTPVERSION_ID = 14,
			STATUS_ID = 15, JS_ID = 16, COOKIESSTATUS_ID = 17, CORRELATIONKEY = 18, HITTIMESTMP = 19,
			RECORDTYPE = 20;

	/** The SQL type of each column, used to bind a null. */
	private static final int[] TYPES = { Types.BIGINT, Types.INTEGER, Types.INTEGER, Types.INTEGER,
			Types.INTEGER, Types.BIGINT, Types.BIGINT, Types.BIGINT, Types.BIGINT, Types.BIGINT, Types.INTEGER,
			Types.INTEGER, Types.BIGINT, Types.BIGINT, Types.BIGINT, Types.INTEGER, Types.INTEGER, Types.INTEGER,
			Types.VARCHAR, Types.TIMESTAMP, Types.INTEGER };

	private static final String INSERT_HIT_PARMS = "HIT_PARMS (HIT_ID, FIELD_TYPE, PARMS_ID) VALUES (?, ?, ?)";

	private static Logger logger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBHitLocator", "WebMart");

	private Object[] mValues = new Object[TYPES.length];

	/** field type and PARMS id of each parameter set of the hit */
	private Vector mParms = new Vector();

	private long mHitID = 0;

	private DBHitLocatorHelper mHelper = null;

	/**
	 * clean up method for object reuse
	 */
	public void resetNeededFields() {
		super.resetNeededFields();
		mValues = new Object[TYPES.length];
		mParms.clear();
		mHitID = 0;
		if (mHelper != null)
			mHelper.clean();
	}

	/**
	 * Sets one column of the hit.
	 * @param column one of the column indexes above
	 * @param value a Long, an Integer, a String, a Timestamp or null
	 */
	public void setValue(int column, Object value) {
		mValues[column] = value;
	}

	/**
	 * Links a parameter set (a PARMS row) to the hit.
	 */
	public void addParms(int fieldType, long parmsID) {
		mParms.add(new long[] { fieldType, parmsID });
	}

	/**
	 * @return the ID of the hit inserted by execute
	 */
	public long getHitID() {
		return mHitID;
	}

	protected DBHitLocatorHelper getHelper() {
		if (mHelper == null) {
			mHelper = DBHitLocatorHelperFactory.getDBHitLocatorHelper(dbKeyId);
			mHelper.setCmd(this);
		}
		return mHelper;
	}

	/**
	 * Inserts the hit, reads its ID back and links its parameter sets.
	 * Commits and closes the connection only if it opened it.
	 */
	public void execute() throws DBSQLCmdException {
		if (logger.isEntryEnabled())
			logger.entry("Entry::DBHitLocator.execute()");

		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		boolean ownConnection = needToCreateConnection();
		try {
			conn = getConnection();
			DBHitLocatorHelper helper = getHelper();
			if (logger.isDebugEnabled())
				logger.debug("DBHitLocator.execute() sql = " + helper.getInsertSQL());
			pStmt = conn.prepareStatement(helper.getInsertSQL());
			for (int i = 0; i < mValues.length; i++) {
				if (mValues[i] == null)
					pStmt.setNull(i + 1, TYPES[i]);
				else
					pStmt.setObject(i + 1, mValues[i]);
			}
			pStmt.executeUpdate();
			pStmt.close();

			pStmt = conn.prepareStatement(helper.getIDStmt());
			rs = pStmt.executeQuery();
			if (rs.next())
				mHitID = rs.getLong(1);
			rs.close();
			pStmt.close();

			pStmt = conn.prepareStatement(helper.format("INSERT INTO ", getDataSource().getSchema(), INSERT_HIT_PARMS));
			for (int i = 0; i < mParms.size(); i++) {
				long[] parms = (long[]) mParms.get(i);
				pStmt.setLong(1, mHitID);
				pStmt.setInt(2, (int) parms[0]);
				pStmt.setLong(3, parms[1]);
				pStmt.executeUpdate();
			}
			if (ownConnection)
				conn.commit();
			if (logger.isDebugEnabled())
				logger.debug("DBHitLocator.execute() hit id = " + mHitID);
		} catch (Exception e) {
			if (logger.isDebugEnabled())
				logger.debug("DBHitLocator.execute() exception " + e.toString(), e);
			throw new DBSQLCmdException(e.toString());
		} finally {
			try { rs.close(); } catch (Exception e) { }
			try { pStmt.close(); } catch (Exception e) { }
			if (ownConnection) {
				try { closeConnection(conn); } catch (Exception e) { }
			}
			if (logger.isEntryEnabled())
				logger.exit("Exit::DBHitLocator.execute()");
		}
	}
}
