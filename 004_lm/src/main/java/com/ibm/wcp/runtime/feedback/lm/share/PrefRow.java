package com.ibm.wcp.runtime.feedback.lm.share;

import java.util.ArrayList;

/**
 * The fields of one result row, or the parameters of one statement, in column order.
 */
public class PrefRow
{
	ArrayList	m_fields = new ArrayList();

	public PrefRow()
	{}
	public void add(PrefField field)		{ m_fields.add(field); }
	public PrefField getField(int index)	{ return (PrefField) m_fields.get(index); }
	public int getSize()					{ return m_fields.size(); }
	public void reserve(int lSize)			{ m_fields.ensureCapacity(lSize); }
	public void clear()						{ m_fields.clear(); }
}
