package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDataSource;

import java.math.BigDecimal;

/**
 * A user: a row of user_data. Users are found through the user cache (findUser); a user whose
 * row is missing stays temporary and not loaded.
 */
public class PrefUser extends PrefRater
{
	public static PrefUser findUser(PrefDB pDB, int lUserID)
	{
		return findUser(pDB, lUserID, true);
	}

	public static PrefUser findUser(PrefDB pDB, int lUserID, boolean boolLoad)
	{
		return pDB.getUserMgr().findUser(lUserID, boolLoad);
	}

	public PrefUser(PrefDB pDB, int lUserID)
	{
		super(pDB, lUserID);
	}

	protected String getTableName()		{ return PrefDataSource.TD_USER_DATA; }
	protected String getIDFieldName()	{ return PrefDataSource.FD_UID; }

	/** Reads the user's row: number of ratings and time stamp. */
	public boolean load()
	{
		PrefDB pDB = getDB();
		PrefRow key = new PrefRow();
		key.add(new PrefField(getID()));
		PrefRowSet rows = new PrefRowSet();
		pDB.getFields("select " + pDB.getDBFieldName(PrefDataSource.FD_ITEMS_RATED) + ", " + pDB.getDBFieldName("timestamp")
			+ " from " + pDB.getDBTableName(PrefDataSource.TD_USER_DATA) + " where " + pDB.getDBFieldName(PrefDataSource.FD_UID) + " = ?",
			key, rows);
		m_boolLoaded = rows.getSize() > 0;
		m_boolTemporary = !m_boolLoaded;
		if (m_boolLoaded)
		{
			m_lNumRated = rows.getRow(0).getField(0).getIntValue();
			m_lTimeStamp = rows.getRow(0).getField(1).getLongValue();
		}
		return m_boolLoaded;
	}

	/**
	 * Writes the changed sets, then the rating count and time stamp of the user's row. Changed
	 * ratings or transactions mark the user for the sifter (markSiftable).
	 */
	public boolean commit()
	{
		boolean boolCount = isFieldDirty(2);
		boolean boolTime = isFieldDirty(0);
		boolean boolSift = isFieldDirty(5);
		for (int i = 0; i < getDB().getTransactionSetMgr().getNumSets(); i++)
			boolSift |= isTransactionSetDirty(i);
		if (!super.commit())
			return false;
		boolean boolRet = !boolSift || markSiftable();
		if (boolCount || boolTime)
		{
			PrefDB pDB = getDB();
			PrefRow row = new PrefRow();
			row.add(new PrefField(m_lNumRated));
			PrefField time = new PrefField();
			time.setValue(BigDecimal.valueOf(getTimeStamp()));
			row.add(time);
			row.add(new PrefField(getID()));
			boolRet &= pDB.updateFields("update " + pDB.getDBTableName(PrefDataSource.TD_USER_DATA_UPDATE) + " set "
				+ pDB.getDBFieldName(PrefDataSource.FD_ITEMS_RATED) + " = ?, " + pDB.getDBFieldName("timestamp") + " = ? where "
				+ pDB.getDBFieldName(PrefDataSource.FD_UID) + " = ?", row);
		}
		return boolRet;
	}

	/**
	 * Sets the sifter priority (the user_data column each mentor set's sift_pri attribute names)
	 * to 1 where it is lower, so the next sifter pass finds the user's mentors.
	 */
	boolean markSiftable()
	{
		PrefDB pDB = getDB();
		PrefRow row = new PrefRow();
		row.add(new PrefField(1));
		row.add(new PrefField(getID()));
		row.add(new PrefField(1));
		boolean boolRet = true;
		for (int i = 0; i < pDB.getMentorSetMgr().getNumSets(); i++)
		{
			String strField = pDB.getMentorSetMgr().getInfo(i).getStringAttr(PrefDataSource.FD_SIFTER_PRIORITY);
			if (strField == null)
				continue;
			strField = pDB.getDBFieldName(strField.trim());
			boolRet &= pDB.updateFields("update " + pDB.getDBTableName(PrefDataSource.TD_USER_DATA_UPDATE) + " set " + strField + " = ? where "
				+ pDB.getDBFieldName(PrefDataSource.FD_UID) + " = ? and (" + strField + " is null or " + strField + " < ?)", row);
		}
		return boolRet;
	}
}
