package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * The session locator: finds the SESSIONID row of a visit by its session
 * key and moves its LASTHIT on, or inserts the row with the visitor's IP
 * address, user agent and user id when the session is new.
 */
public class DBSessionLocator extends DBSQLCmdImpl {

	private static final String SELECT_SESSION = ".SESSIONID WHERE NAME = ?";
	private static final String UPDATE_SESSION = ".SESSIONID SET LASTHIT = ? WHERE ID = ?";
	private static final String INSERT_SESSION = ".SESSIONID (NAME, IP_ID, USERAGENT_ID, USERID_ID, FIRSTHIT, LASTHIT) VALUES (?, ?, ?, ?, ?, ?)";

	private static Logger logger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBSessionLocator", "WebMart");

	private String mSessionName = null;
	private long mSessionID = 0;
	private long mIPID = 0;
	private long mAgentID = 0;
	private long mUserID = 0;
	private Timestamp mTimestamp = null;

	/**
	 * clean up method for object reuse
	 */
	public void resetNeededFields() {
		super.resetNeededFields();
		mSessionName = null;
		mSessionID = 0;
		mIPID = 0;
		mAgentID = 0;
		mUserID = 0;
		mTimestamp = null;
	}

	/** @param aName the session key (cut to 250 characters) */
	public void setSessionName(String aName) {
		mSessionName = (aName != null && aName.length() > 250) ? aName.substring(0, 250) : aName;
	}

	public void setIPID(long lID) { mIPID = lID; }

	public void setAgentID(long lID) { mAgentID = lID; }

	public void setUserID(long lID) { mUserID = lID; }

	/** @param aTimestamp the time of the hit */
	public void setTimestamp(Timestamp aTimestamp) { mTimestamp = aTimestamp; }

	/** @return the ID of the session row */
	public long getSessionID() { return mSessionID; }

	/**
	 * Finds or inserts the session. Commits and closes the connection only
	 * if it opened it.
	 */
	public void execute() throws DBSQLCmdException {
		if (logger.isEntryEnabled())
			logger.entry("Entry::DBSessionLocator.execute() - session = " + mSessionName);

		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		boolean ownConnection = needToCreateConnection();
		String schema = getDataSource().getSchema();
		Timestamp now = (mTimestamp != null) ? mTimestamp : new Timestamp(System.currentTimeMillis());
		try {
			conn = getConnection();
			pStmt = conn.prepareStatement("SELECT ID FROM " + schema + SELECT_SESSION);
			pStmt.setString(1, mSessionName);
			rs = pStmt.executeQuery();
			mSessionID = rs.next() ? rs.getLong(1) : 0;
			rs.close();
			pStmt.close();

			if (mSessionID > 0) {
				pStmt = conn.prepareStatement("UPDATE " + schema + UPDATE_SESSION);
				pStmt.setTimestamp(1, now);
				pStmt.setLong(2, mSessionID);
				pStmt.executeUpdate();
			} else {
				pStmt = conn.prepareStatement("INSERT INTO " + schema + INSERT_SESSION, Statement.RETURN_GENERATED_KEYS);
				pStmt.setString(1, mSessionName);
				pStmt.setLong(2, mIPID);
				pStmt.setLong(3, mAgentID);
				pStmt.setLong(4, mUserID);
				pStmt.setTimestamp(5, now);
				pStmt.setTimestamp(6, now);
				pStmt.executeUpdate();
				rs = pStmt.getGeneratedKeys();
				if (rs.next())
					mSessionID = rs.getLong(1);
			}
			if (ownConnection)
				conn.commit();
			if (logger.isDebugEnabled())
				logger.debug("DBSessionLocator.execute() session id = " + mSessionID);
		} catch (Exception e) {
			if (logger.isDebugEnabled())
				logger.debug("DBSessionLocator.execute() exception " + e.toString(), e);
			throw new DBSQLCmdException(e.toString());
		} finally {
			try { rs.close(); } catch (Exception e) { }
			try { pStmt.close(); } catch (Exception e) { }
			if (ownConnection) {
				try { closeConnection(conn); } catch (Exception e) { }
			}
			if (logger.isEntryEnabled())
				logger.exit("Exit::DBSessionLocator.execute()");
		}
	}
}
