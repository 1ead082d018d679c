package com.ibm.wcp.runtime.feedback.lm.db;

import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRow;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRowSet;

/**
 * Cursor over a row set already read into memory. getRow hands out the next row; getField reads
 * one column of the next row and then moves on, for one-column queries.
 */
class LocalGetFieldsIterator implements PrefGetFieldsIterator
{
	PrefRowSet	m_rows;
	int			m_lPos;

	LocalGetFieldsIterator(PrefRowSet rows)
	{
		m_rows = rows;
		m_lPos = 0;
	}

	public boolean hasMoreRows()
	{
		return m_lPos < m_rows.getSize();
	}

	public int getNumCols()
	{
		return m_rows.getNumResultCols();
	}

	public boolean getRow(PrefRow row)
	{
		if (!hasMoreRows())
			return false;
		PrefRow next = m_rows.getRow(m_lPos++);
		row.clear();
		for (int i = 0; i < next.getSize(); i++)
			row.add(next.getField(i));
		return true;
	}

	public boolean getField(int lIndex, PrefField field)
	{
		if (!hasMoreRows())
			return false;
		PrefRow next = m_rows.getRow(m_lPos++);
		if (lIndex >= next.getSize())
			return false;
		field.setValue(next.getField(lIndex));
		return true;
	}
}
