/*
 * Maps an integer database key to a new DBHitLocatorHelper subclass instance. No helper is cached,
 * so each call gets its own object. Entry and exit are traced only when entry logging is enabled.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 * The factory for the DBHitLocatorHelper implementations. Based on the
 * database key it constructs the appropriate helper object, falling back to
 * the DB2 helper for unknown keys.
 */
public class DBHitLocatorHelperFactory {

   private static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724S31, \u00a9 Copyright IBM Corp. 2007 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	private static Logger logger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBHitLocatorHelperFactory",
			"WebMart");

	public static DBHitLocatorHelper getDBHitLocatorHelper(int DBkey) {

		if (logger.isEntryEnabled())
			logger.entry("Entry::DBHitLocatorHelperFactory.getDBHitLocatorHelper()-dbKey=" + DBkey);

		DBHitLocatorHelper aHelper = null;

		switch (DBkey) {
		case WebMartConstants.KEY_DB2:
			aHelper = new DBHitLocatorHelperDB2();
			break;

		case WebMartConstants.KEY_DB2390:
			aHelper = new DBHitLocatorHelperDB2390();
			break;

		case WebMartConstants.KEY_ORL:
			aHelper = new DBHitLocatorHelperORL();
			break;
		case WebMartConstants.KEY_MSSQL:
			aHelper = new DBHitLocatorHelperMSSQL();
			break;
			
		case WebMartConstants.KEY_INFORMIX:
			aHelper = new DBHitLocatorHelperIFX();
			break;
			
		case WebMartConstants.KEY_CLOUDSCAPE:
			aHelper = new DBHitLocatorHelperCS();
			break;

		// Any key not matched above falls back to the DB2 helper, so the method never returns
		// null. For example, DBSQLCmdImpl.setDataSource records -1 when its data source has no
		// DataSource, and a key of -1 would land here.
		default:
			// ensure we have a helper
			aHelper = new DBHitLocatorHelperDB2();
			break;
		}

		// The exit trace is guarded by the entry flag as well, so entry and exit lines always
		// appear together.
		if (logger.isEntryEnabled())
			logger.exit("Exit::DBHitLocatorHelperFactory.getDBHitLocatorHelper()- helper = " + aHelper);

		return aHelper;
	}
}
