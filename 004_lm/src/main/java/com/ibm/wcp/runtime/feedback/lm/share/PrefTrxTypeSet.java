/*
 * Loads every row of the type table once in init and keeps two parallel lists by index: the
 * PrefTransactionType objects and each row's raw fields by column name. Lookups by id or name scan
 * the types and use the same index into the field maps. setData changes the map and updates the
 * table, while adjustCount changes only the in-memory totals.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The transaction types of a transaction set, read from its type table ("&lt;set&gt;.type_table",
 * default trx_type): type_id, type_name, adj_total, total, decay_weight, mentor_weight,
 * proc_flags, mentor_count, mentor_quality. adjustCount keeps the totals of each type.
 */
public class PrefTrxTypeSet implements PrefTransactionTypeSet
{
	/**
	 * init reads the fields by position, so the order here must match the indices it uses (0 id, 1
	 * name, 4 decay_weight, 5 mentor_weight, 6 proc_flags). The keys are lower case, which getData
	 * and setData expect.
	 */
	static final String[] COLUMNS = {"type_id", "type_name", "adj_total", "total", "decay_weight",
		"mentor_weight", "proc_flags", "mentor_count", "mentor_quality"};

	PrefTransactionSetInfo	m_pInfo;
	ArrayList				m_types = new ArrayList();	// PrefTransactionType
	/**
	 * The entry at index i holds the columns of the type at the same index in m_types.
	 */
	ArrayList				m_data = new ArrayList();	// HashMap column -> PrefField

	public PrefTrxTypeSet(PrefTransactionSetInfo pInfo)
	{
		m_pInfo = pInfo;
	}

	String getTable()
	{
		String strTable = m_pInfo.getStringAttr("type_table");
		return m_pInfo.getDB().getDBTableName(strTable == null ? "trx_type" : strTable);
	}

	public boolean init()
	{
		PrefDB pDB = m_pInfo.getDB();
		String strSQL = "select ";
		for (int i = 0; i < COLUMNS.length; i++)
			strSQL += (i == 0 ? "" : ", ") + pDB.getDBFieldName(COLUMNS[i]);
		PrefRowSet rows = new PrefRowSet();
		// This key-less getFields has no where clause and reads every type. Rows are appended, so
		// the lists stay parallel.
		if (!pDB.getFields(strSQL + " from " + getTable(), rows))
			return false;
		for (int i = 0; i < rows.getSize(); i++)
		{
			PrefRow row = rows.getRow(i);
			HashMap data = new HashMap();
			for (int j = 0; j < COLUMNS.length; j++)
				data.put(COLUMNS[j], row.getField(j));
			m_data.add(data);
			m_types.add(new PrefTransactionType(row.getField(1).getStringValue(), row.getField(0).getIntValue(),
				row.getField(4).getDoubleValue(), row.getField(5).getDoubleValue(), row.getField(6).getShortValue()));
		}
		return true;
	}

	int indexOf(int id)
	{
		for (int i = 0; i < m_types.size(); i++)
			if (((PrefTransactionType) m_types.get(i)).getID() == id)
				return i;
		return -1;
	}

	public boolean isValid(int id)		{ return indexOf(id) >= 0; }
	public int getSize()				{ return m_types.size(); }

	public String getName(int id)
	{
		int i = indexOf(id);
		return i < 0 ? null : ((PrefTransactionType) m_types.get(i)).getName();
	}

	/** The id of the named type (case ignored), or -1. */
	public int getID(String strName)
	{
		for (int i = 0; strName != null && i < m_types.size(); i++)
			if (strName.trim().equalsIgnoreCase(((PrefTransactionType) m_types.get(i)).getName()))
				return ((PrefTransactionType) m_types.get(i)).getID();
		return -1;
	}

	public PrefTransactionType getType(int id)
	{
		int i = indexOf(id);
		return i < 0 ? null : (PrefTransactionType) m_types.get(i);
	}

	public double getAdjTotal(int id)
	{
		PrefField field = new PrefField();
		// Gives 0 when the id is unknown.
		return getData(id, "adj_total", field) ? field.getDoubleValue() : 0;
	}

	public boolean getData(int id, String strKey, PrefField field)
	{
		int i = indexOf(id);
		// The key is lowercased to match COLUMNS. An unknown id or a key outside COLUMNS returns
		// false and leaves field untouched.
		PrefField value = (i < 0) ? null : (PrefField) ((HashMap) m_data.get(i)).get(strKey.toLowerCase());
		if (value == null)
			return false;
		field.setValue(value);
		return true;
	}

	/** Sets a column of the type, in memory and in the table. */
	public boolean setData(int id, String strKey, PrefField field)
	{
		int i = indexOf(id);
		HashMap data = (i < 0) ? null : (HashMap) m_data.get(i);
		if (data == null || !data.containsKey(strKey.toLowerCase()))
			return false;
		PrefField value = new PrefField();
		value.setValue(field);
		// The map is changed before the table update, so it holds the new value even when the
		// update returns false.
		data.put(strKey.toLowerCase(), value);
		PrefDB pDB = m_pInfo.getDB();
		PrefRow row = new PrefRow();
		row.add(value);
		row.add(new PrefField(id));
		// The parameters are added in the order of the placeholders: the new value, then the type
		// id.
		return pDB.updateFields("update " + getTable() + " set " + pDB.getDBFieldName(strKey) + " = ? where "
			+ pDB.getDBFieldName("type_id") + " = ?", row);
	}

	/**
	 * An unknown name resolves to -1, which matches no type unless one has id -1, so the call
	 * returns false.
	 */
	public boolean getData(String strName, String strKey, PrefField field)	{ return getData(getID(strName), strKey, field); }
	public boolean setData(String strName, String strKey, PrefField field)	{ return setData(getID(strName), strKey, field); }

	/** Counts a transaction in its type: total plus one, adj_total plus its adjusted count. */
	public synchronized void adjustCount(PrefTransaction pTrx)
	{
		// Synchronized so that concurrent calls cannot interleave their read and write of the
		// totals. With total 4 and adj_total 2.5, a transaction of adjusted count 0.5 leaves total
		// 5 and adj_total 3.0; an unknown type is ignored.
		int i = indexOf(pTrx.getType());
		if (i < 0)
			return;
		HashMap data = (HashMap) m_data.get(i);
		((PrefField) data.get("total")).setValue(((PrefField) data.get("total")).getDoubleValue() + 1);
		((PrefField) data.get("adj_total")).setValue(((PrefField) data.get("adj_total")).getDoubleValue() + pTrx.getAdjustedCount());
	}
}
