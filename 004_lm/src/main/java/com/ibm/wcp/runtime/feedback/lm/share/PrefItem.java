/*
 * Looks up an item row by id, reading its title, or by title, reading its id; either way a missing
 * row leaves the item temporary.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDataSource;

/**
 * An item: a row of item_data, found by id or by its title. One that is not stored stays
 * temporary.
 */
public class PrefItem extends PrefDBItem
{
	String	m_strName;

	public PrefItem(PrefDB pDB, int lID)
	{
		super(pDB, lID);
		load();
	}

	public PrefItem(PrefDB pDB, String strName)
	{
		super(pDB);
		m_strName = strName;
		PrefRow key = new PrefRow();
		PrefField name = new PrefField();
		name.setValue(strName);
		key.add(name);
		PrefRowSet rows = new PrefRowSet();
		// With several rows of the same title, the first row returned gives the id.
		String strSQL = "select " + pDB.getDBFieldName(PrefDataSource.FD_ITEM_ID) + " from "
			+ pDB.getDBTableName(PrefDataSource.TD_ITEM_DATA) + " where " + pDB.getDBFieldName(PrefDataSource.FD_TITLE) + " = ?";
		// When no row matches, the id stays 0 and the item temporary, keeping the given name.
		if (pDB.getFields(strSQL, key, rows) && rows.getSize() > 0)
		{
			m_lID = rows.getRow(0).getField(0).getIntValue();
			m_boolTemporary = false;
			m_boolLoaded = true;
		}
	}

	protected String getTableName()		{ return PrefDataSource.TD_ITEM_DATA; }
	protected String getIDFieldName()	{ return PrefDataSource.FD_ITEM_ID; }

	public String getName()				{ return m_strName; }

	public boolean load()
	{
		PrefField title = new PrefField();
		// getField refuses temporary items, so the flag is cleared before the read and restored
		// from its outcome.
		m_boolTemporary = false;
		m_boolLoaded = getField(PrefDataSource.FD_TITLE, title);
		m_boolTemporary = !m_boolLoaded;
		m_strName = title.getStringValue();
		return m_boolLoaded;
	}
}
