package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.external.parser.WsaKeyValue;
import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The <code>DBTokenLocatorHelperKV</code> class provides database services
 * for key=value pair tokens (type 53, object WsaKeyValue). The key (type 51)
 * and the value (type 52) are located first, through their own token
 * locators on this helper's connection; the pair row then joins their IDs.
 * <p>
 * Database-specific subclasses supply the insert SQL statement.
 */
public abstract class DBTokenLocatorHelperKV extends DBTokenLocatorHelper
{
	private static final String WHERE_CLAUSE_KVP = "KEY_VALUE_PAIR WHERE KEY_ID = ? AND VALUE_ID = ?";

	private static final String TABLE_KVP = "KEY_VALUE_PAIR";

	private static final String[] mTables = {TABLE_KVP, "KEY", "VALUE"};

	private static Logger mLogger = new Logger(
			"com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperKV","WebMart");

	private DBToken mKeyToken = new DBTokenKey();
	private DBToken mValueToken = new DBToken();
	private DBTokenLocator keyLocator = null;
	private DBTokenLocator valueLocator = null;

	protected abstract String insertSQL();

	protected String[] getSQLTable()
	{
		return mTables;
	}

	protected Logger getLogger()
	{
		return mLogger;
	}

	/**
	 * Retrieve the key token
	 */
	public DBToken getKeyToken() { return mKeyToken; }

	/**
	 * Retrieve the value token
	 */
	public DBToken getValueToken() { return mValueToken; }

	/**
	 * Also resets the key and value helpers; the locators are recreated from
	 * the command factory.
	 */
	public void resetCache()
	{
		if (mKeyToken.getHelper() != null)
			mKeyToken.getHelper().resetCache();
		if (mValueToken.getHelper() != null)
			mValueToken.getHelper().resetCache();
		keyLocator = null;
		valueLocator = null;
		super.resetCache();
	}

	public void resetBlock()
	{
		try {
			mKeyToken.getHelper().resetBlock();
		} catch (Exception e) {}
		try {
			mValueToken.getHelper().resetBlock();
		} catch (Exception e) {}
		super.resetBlock();
	}

	public void runBatch() throws SQLException
	{
		// Key and value rows go first, because the pair rows carry their IDs.
		if (addedToBatch) {
			mKeyToken.getHelper().runBatch();
			mValueToken.getHelper().runBatch();
			super.runBatch();
		}
	}

	/**
	 * Finds or inserts the key and the value of the pair, leaving their IDs on
	 * the key and value tokens.
	 */
	protected void locateKeyAndValue() throws SQLException
	{
		if (mLogger.isEntryEnabled()) mLogger.entry("Entry::DBTokenLocatorHelperKV.locateKeyAndValue()");

		WsaKeyValue kv = (WsaKeyValue)getToken().getTokenObject();
		mKeyToken.reset();
		mKeyToken.setID(0);
		mKeyToken.setTokenType(51);
		mKeyToken.setTokenObject(kv.key);
		mKeyToken.setObjectDataType(1);
		mValueToken.reset();
		mValueToken.setID(0);
		mValueToken.setTokenType(52);
		mValueToken.setTokenObject(kv.value);
		mValueToken.setObjectDataType(1);
		try {
			DBSQLCmdFactory cmdFactory = getTokenLocator().getCmdFactory();
			if (keyLocator == null)
				keyLocator = (DBTokenLocator)cmdFactory.newSQLCmd(1);
			keyLocator.setBatched(batched);
			keyLocator.setConnection(getConnection());
			keyLocator.setValue(mKeyToken);
			keyLocator.execute();
			mKeyToken = keyLocator.getValue();
			if (valueLocator == null)
				valueLocator = (DBTokenLocator)cmdFactory.newSQLCmd(1);
			valueLocator.setBatched(batched);
			valueLocator.setConnection(getConnection());
			valueLocator.setValue(mValueToken);
			valueLocator.execute();
			mValueToken = valueLocator.getValue();
		} catch (Exception e) {
			throw new SQLException(e.toString());
		}

		if (mLogger.isEntryEnabled()) mLogger.exit("Exit::DBTokenLocatorHelperKV.locateKeyAndValue() - keyID = " + mKeyToken.getID() + ", valueID = " + mValueToken.getID());
	}

	/**
	 * Locates the key and the value, then selects the pair row by their IDs.
	 */
	protected PreparedStatement getQueryStatement(Connection aConnection) throws SQLException
	{
		locateKeyAndValue();
		if (mQuery == null)
			mQuery = new StringBuffer(format("SELECT ID FROM ",getTokenLocator().getDataSource().getSchema(),WHERE_CLAUSE_KVP));
		if (mLogger.isDebugEnabled()) mLogger.debug("DBTokenLocatorHelperKV.getQueryStatement() sql = " + mQuery.toString());
		PreparedStatement pStmt = aConnection.prepareStatement(mQuery.toString());
		pStmt.setLong(1, mKeyToken.getID());
		pStmt.setLong(2, mValueToken.getID());
		return pStmt;
	}

	protected PreparedStatement getInsertStatement(Connection aConnection) throws SQLException
	{
		return getInsertStatement(aConnection, 0);
	}

	/**
	 * Parameters are [ID,] key ID, value ID; the ID only when batched.
	 */
	protected PreparedStatement getInsertStatement(Connection aConnection, long lID) throws SQLException
	{
		if (mLogger.isDebugEnabled()) mLogger.debug("DBTokenLocatorHelperKV.getInsertStatement() sql = " + insertSQL());
		int iCount = 0;
		PreparedStatement pStmt = null;
		if (batched)
		{
			if (insertStatement == null)
				insertStatement = aConnection.prepareStatement(insertSQL());
			pStmt = insertStatement;
			iCount++;
			setBatchId(pStmt, iCount, lID);
			addedToBatch = true;
		} else
		{
			pStmt = aConnection.prepareStatement(insertSQL());
		}
		iCount++;
		pStmt.setLong(iCount, mKeyToken.getID());
		iCount++;
		pStmt.setLong(iCount, mValueToken.getID());
		return pStmt;
	}

	/**
	 * Sets the explicit ID value of a batched insert operation.
	 */
	protected void setBatchId(PreparedStatement pStmt, int iCount, long lID) throws SQLException
	{
		pStmt.setLong(iCount, lID);
	}

	public String getLargestIdSQL()
	{
		if (mGetLargestId == null)
			mGetLargestId = format("SELECT MAX(ID) FROM ",getTokenLocator().getDataSource().getSchema(),TABLE_KVP);
		return mGetLargestId;
	}
}
