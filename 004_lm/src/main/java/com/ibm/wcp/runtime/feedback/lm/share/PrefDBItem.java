package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;

/**
 * An object stored as one row of the database (a user, an item), known by its id. A temporary
 * item has no row. The last access time lets caches purge items by age.
 */
public abstract class PrefDBItem
{
	PrefDB		m_pDB;
	int			m_lID;
	boolean		m_boolTemporary;
	boolean		m_boolLoaded;
	boolean		m_boolDirty;
	long		m_lTimeStamp;
	long		m_lLastAccess = System.currentTimeMillis();

	public PrefDBItem()
	{
		m_boolTemporary = true;
	}
	public PrefDBItem(PrefDB pDB)
	{
		this();
		m_pDB = pDB;
	}
	public PrefDBItem(PrefDB pDB, int lID)
	{
		m_pDB = pDB;
		m_lID = lID;
	}

	public PrefDB getDB()				{ return m_pDB; }
	public int getID()					{ return m_lID; }
	public boolean isTemporary()		{ return m_boolTemporary; }
	public boolean isLoaded()			{ return m_boolLoaded; }
	public void setLoaded()				{ m_boolLoaded = true; }
	public boolean isDirty()			{ return m_boolDirty; }
	public void setDirty()				{ m_boolDirty = true; }
	public void setClean()				{ m_boolDirty = false; }
	public long getTimeStamp()			{ return m_lTimeStamp; }
	public void setLastUpdateTime(long lTime)	{ m_lTimeStamp = lTime; }
	public long getLastAccessTime()		{ return m_lLastAccess; }
	public void touch()					{ m_lLastAccess = System.currentTimeMillis(); }

	/** Symbolic name of the table that holds the item's row, and of its id column. */
	protected abstract String getTableName();
	protected abstract String getIDFieldName();

	/**
	 * Reads one column of the item's row; false for a temporary item or a missing row.
	 */
	public boolean getField(String strColumn, PrefField field)
	{
		if (isTemporary())
			return false;
		PrefRow key = new PrefRow();
		key.add(new PrefField(m_lID));
		PrefRowSet rows = new PrefRowSet();
		String strSQL = "select " + m_pDB.getDBFieldName(strColumn) + " from " + m_pDB.getDBTableName(getTableName())
			+ " where " + m_pDB.getDBFieldName(getIDFieldName()) + " = ?";
		if (!m_pDB.getFields(strSQL, key, rows) || rows.getSize() == 0)
			return false;
		field.setValue(rows.getRow(0).getField(0));
		return true;
	}

	public boolean load()		{ return true; }
	public boolean commit()		{ return true; }
	public boolean unlock()		{ return true; }
	public boolean remove()		{ return true; }
}
