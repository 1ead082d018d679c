package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.util.Utilities;

import java.util.ArrayList;
import java.util.Iterator;

//indeterminate size for resultset rows
public class PrefRowSet 
{
	ArrayList		m_rows = new ArrayList();
	ArrayList		m_fieldDesc = new ArrayList();

	public PrefRowSet()
	{}
	public void clear()		{ m_rows.clear(); m_fieldDesc.clear(); }
	/**
	 * An index past the end pads the list up to and including that index, so the call always
	 * returns a row. Each padding slot holds its own PrefRow instance.
	 */
	public PrefRow getRow(int index)
	{
		if (index >= m_rows.size())
		{
			m_rows.ensureCapacity(index);
			for (int i = m_rows.size(); i <= index; i++)
				m_rows.add(new PrefRow());
		}
		return (PrefRow) m_rows.get(index);
	}
	public Iterator getRows()	{ return m_rows.iterator(); }
	/**
	 * Padding fills the slots before index with empty rows of their own, then appends row. Example:
	 * with size 2 and index 5, slots 2 to 4 get new rows and row lands at 5.
	 */
	public void setRow(int index, PrefRow row)
	{
		m_rows.ensureCapacity(index);
		if (index >= m_rows.size())
		{
			for (int i = m_rows.size(); i < index; i++)
				m_rows.add(new PrefRow());
			m_rows.add(row);
		}
		else
			m_rows.set(index, row);
	}
	public void add(PrefRow row)	{ m_rows.add(row); }
	public int getSize()		{ return m_rows.size(); }
	public void reserve(int lRows)	{ m_rows.ensureCapacity(lRows); }
	/**
	 * With no field descriptors set, the column count comes from the first row.
	 */
	public int getNumResultCols()
	{
		if (m_fieldDesc.size() == 0 && m_rows.size() != 0)
			return ((PrefRow) m_rows.get(0)).getSize();
		else
			return m_fieldDesc.size();
	}
	public PrefFieldDescriptor getFieldDescriptor(int iCol)	{ return (PrefFieldDescriptor) m_fieldDesc.get(iCol); }
	/**
	 * As with row padding, each gap gets its own new descriptor.
	 */
	public void setFieldDescriptor(int iCol, PrefFieldDescriptor desc)
	{
		if (iCol >= m_fieldDesc.size())
		{
			for (int i = m_fieldDesc.size(); i < iCol; i++)
				m_fieldDesc.add(new PrefFieldDescriptor());
			m_fieldDesc.add(desc);
		}
		else
			m_fieldDesc.set(iCol, desc);
	}
	public void insert(int lPos)	{ m_rows.add(lPos, new PrefRow()); }
	public void remove(int lPos)	{ m_rows.remove(lPos); }
	public void sort(int lCol)
	{
		int iSize = m_rows.size();
		if (iSize < 2)
			return;
		CompareRow comp = new CompareRow(lCol);
		Utilities.sort(m_rows, comp);
	}
}
