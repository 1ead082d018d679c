package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * This abstract class maintains the connection and sets up a DBUtilities in
 * order to make use of JDBC. It also sets up other requirements for building
 * DBSQLCmdInterface objects.
 */

public abstract class DBSQLCmdImpl implements DBSQLCmdInterface {

	// this is a protected attribute for extending classes to use in determining
	// what type of db is being used
	protected int dbKeyId = 0;

	/** The bit vector used for base logic used depending on the implementing class */
	private long pExecutionFlags = 0;

	/** dbSource The DbDataSource */
	private DBDataSource dbSource = null;

	/** mDB The DBKey id */
	private Integer mDB = WebMartConstants.KEY_DB2;

	/**
	 * mDBUtil The DBUtilities that should be obtained after the mDB is
	 * determined
	 */
	private static DBUtilities mDBUtil = null;

	/**
	 * Will contain the preset connection if a transaction is currently
	 * happening. Otherwise null.
	 */
	private Connection mConnection = null;

	/** Will be true if this SQLCmd is managing its own connection */
	private boolean mOwnConnection = true;

	/**
	 * mCmdFactory The DBSQLCmdFactory that should be obtained after the mDB is
	 * determined
	 */
	private DBSQLCmdFactory mCmdFactory = null;

	/** logger The Logger */
	private static Logger logger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBSQLCmdImpl",
			"WebMart");

	private static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724S31, \u00a9 Copyright IBM Corp. 2007 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Implemented in the concrete extending class which constitutes to the
	 * actual DB call.
	 * 
	 * @throws DBSQLCmdException
	 *             If the execution failed.
	 */
	public abstract void execute() throws DBSQLCmdException;

	/**
	 * Resets the execution flags so that this command can be executed again.
	 */
	public void resetNeededFields() {
		// Clears every bit. setExecutionAttributes can only add bits, so this is the only way to
		// turn one off.
		pExecutionFlags = 0;
	}

	/**
	 * Sets the command's parent factory, for instances where other
	 * commands may have to be retrieved from the subtype's execution logic.
	 * @param aFactory - the command's parent factory
	 */
	public void setCmdFactory(DBSQLCmdFactory aFactory) {
		mCmdFactory = aFactory;
	}
	
	/**
	 * Gets the command's parent factory, for instances where other
	 * commands may have to be retrieved from the subtype's execution logic.
	 * @return the command's parent factory
	 */
	public DBSQLCmdFactory getCmdFactory() {
		return mCmdFactory;
	}
	
	/**
	 * Gets the execution vector containing all of the flag bits that will need to be set/reset/checked within different
	 * execution points and allow base logic for method layout.
	 * @return execution vector for setting/resetting/verifying flagged points
	 */
	public long getExecutionAttributes() {
		return pExecutionFlags;
	}

	/**
	 * Adds bits to the vector for flagging various aspects of the execution logic.
	 * @param executionFlags - bits to add to the execution vector
	 */
	public void setExecutionAttributes(long executionFlags) {
		// Bits accumulate by OR. For example, 0x1 followed by 0x4 leaves 0x5, and setting 0
		// changes nothing.
		pExecutionFlags |= executionFlags;
	}
	
	/**
	 * Sets the dataSource on the sqlCmd.
	 * 
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public void setDataSource(DBDataSource dataSource)
			throws InstantiationException, IllegalAccessException {
		if (logger.isEntryEnabled())
			logger.entry("Entry::DBSQLCmdImpl.setDataSource() dataSource = " + dataSource);

		// The field is assigned before dataSource is dereferenced. A null argument therefore
		// stores null and then throws NullPointerException.
		dbSource = dataSource;
		DataSource ds = dataSource.getDataSource();
		// Without a JDBC data source, dbKeyId becomes -1, while mDB and the utilities keep their
		// previous values (initially KEY_DB2).
		if (ds != null) {
			mDB = DBUtilities.determineDB(ds);
			dbKeyId = mDB.intValue();

			// mDBUtil is static, so this replaces the utilities for every command instance, and
			// the last data source set wins.
			setDBUtils(DBUtilities.getInstance(dbKeyId));
		} else {
			dbKeyId = -1;
		}

		if (logger.isDebugEnabled()) {
			logger
					.debug("Exit::DBSQLCmdImpl.setDataSource() DB key = "
							+ dbKeyId);
		}
	}

	/**
	 * Gets the data source from the sqlCmd
	 */
	public DBDataSource getDataSource() {
		return dbSource;
	}

	/**
	 * @return Integer The DBKey id
	 */
	protected Integer getHelperSource() {
		return mDB;
	}

	/**
	 * @return DBUtilities The DBUtilities that should be obtained after the
	 *         mDB is determined
	 */
	protected DBUtilities getDBUtils() {
		return mDBUtil;
	}

	/**
	 * @param aDBUtilities
	 *            The DBUtilities that should be obtained after the mDB is
	 *            determined
	 */
	protected void setDBUtils(DBUtilities aDBUtilities) {
		mDBUtil = aDBUtilities;
	}

	/**
	 * Gets the connection for the sqlCmd. Returns the preset connection if
	 * one was set, otherwise opens a new one from the data source with
	 * autocommit disabled.
	 */
	public Connection getConnection() throws DBSQLCmdException {
		if (logger.isEntryEnabled())
			logger.entry("Entry::DBSQLCmdImpl.getConnection()");

		Connection conn = null;

		// Use the preset connection if there is one (usually a transaction chain)
		if (!needToCreateConnection()) {
			// Must have a transaction chain
			conn = mConnection;
			if (logger.isDebugEnabled()) {
				logger.debug("getConnection() - using preset connection");
			}
		} else {

			try {

				if (logger.isDebugEnabled() && dbSource != null) {
					logger.debug("DBSQLCmdImpl.getConnection() db source = "
							+ dbSource.toString());
				}

				// A null dbSource throws NullPointerException here, which is wrapped in
				// DBSQLCmdException below.
				DataSource ds = dbSource.getDataSource();
				conn = ds.getConnection();

				// If the driver returns null, null is returned without an exception.
				if (conn != null) {
					// Disable the autocommit if it is enabled

					try {
						if (conn.getAutoCommit()) {
							conn.setAutoCommit(false);
						}
					} catch (Exception e) {
						if (logger.isDebugEnabled()) {
							logger.debug("DBSQLCmdImpl.getConnection() exception "
									+ e.toString(), e);
						}

						try {
							conn.close();
						} catch (SQLException ce) {
							// keep the original exception
						}

						// The outer catch wraps this again, so the final message is the toString
						// of this DBSQLCmdException.
						throw new DBSQLCmdException(e.toString());
					}

				}

			} catch (Exception e) {
				if (logger.isDebugEnabled()) {
					logger.debug("DBSQLCmdImpl.getConnection() exception "
							+ e.toString(), e);
				}

				throw new DBSQLCmdException(e.toString());
			}
		}

		if (logger.isEntryEnabled())
			logger.exit("Exit::DBSQLCmdImpl.getConnection()");

		return conn;
	}

	/**
	 * Sets the connection on the sqlCmd.
	 * 
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public void setConnection(Connection aConnection)
			throws InstantiationException, IllegalAccessException {
		// A non-null connection is reused by every later getConnection call. Passing null goes
		// back to opening a new connection each time.
		mConnection = aConnection;
	}

	/**
	 * @return true If a connection needs to be gotten from the datasource
	 */
	protected boolean needToCreateConnection() {
		return (mConnection == null);
	}

	/**
	 * Throws SQLException if the DB Connection to be closed cannot close.
	 * 
	 * @param aConnection
	 * @throws SQLException
	 */
	protected void closeConnection(Connection aConnection) throws SQLException {
		// This closes whatever connection is passed, including the preset one; it does not check
		// needToCreateConnection.
		aConnection.close();

		if (logger.isDebugEnabled()) {
			logger
					.debug("closeConnection() - actual close");
		}
	}
}
