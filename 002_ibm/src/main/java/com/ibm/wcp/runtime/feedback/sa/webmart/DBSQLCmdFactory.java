package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 * The SQLCmd DBSQLCmdFactory. This factory creates appropriate SQLCmd objects
 * based on the request and the database source.
 */

public class DBSQLCmdFactory {
	private static Logger logger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBSQLCmdFactory",
			"WebMart");

	// do not allow an empty SQLCmdFactory to be created
	// data source should always be supplied
	private DBSQLCmdFactory() {
	}

	/** The data source */
	private DBDataSource mDBSrc = null;

	private static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724S31, \u00a9 Copyright IBM Corp. 2007 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Constructor for DBSQLCmdFactory.
	 */
	public DBSQLCmdFactory(DBDataSource dataSource) {
		if (logger.isEntryEnabled())
			logger.entry("Entry::DBSQLCmdFactory.DBSQLCmdFactory(ds) - " + dataSource);

		mDBSrc = dataSource;

		if (logger.isEntryEnabled())
			logger.exit("Exit::DBSQLCmdFactory.DBSQLCmdFactory(ds)");
	}

	/**
	 * Create a new SQLCmd based on sqlCmdType.
	 * 
	 * @param sqlCmdType
	 * @return DBSQLCmdInterface
	 */
	public DBSQLCmdInterface newSQLCmd(int sqlCmdType) {
		if (logger.isEntryEnabled())
			logger.entry("Entry::DBSQLCmdFactory.newSQLCmd() - SQLCMDtype = " + sqlCmdType);

		DBSQLCmdImpl cmd = null;
		// Only types 1, 2 and 3 create a command. Any other value leaves cmd null, the
		// NullPointerException from the calls below is caught, and null is returned.
		switch (sqlCmdType) {
		case 1:
			cmd = new DBTokenLocator();
			break;
		case 2:
			cmd = new DBHitLocator();
			break;
		case 3:
			cmd = new DBSessionLocator();
			break;
		}
		// The data source is set before the factory. If setDataSource throws, setCmdFactory is
		// skipped, the failure is only logged at debug, and the partly set up command is still
		// returned.
		try {
			cmd.setDataSource(mDBSrc);
			cmd.setCmdFactory(this);
		} catch (Exception e) {
			if (logger.isDebugEnabled()) {
				logger.debug("DBSQLCmdFactory.newSQLCmd() exception " + e.toString(), e);
			}
		}

		if (logger.isEntryEnabled())
			logger.exit("Exit::DBSQLCmdFactory.newSQLCmd() - cmd = " + cmd);

		return cmd;
	}

	/**
	 * @return The data source
	 */
	public DBDataSource getDataSource() {
		return mDBSrc;
	}

	/**
	 * @param dataSource
	 *            The data source
	 */
	public void setDataSource(DBDataSource dataSource) {
		mDBSrc = dataSource;
	}
}
