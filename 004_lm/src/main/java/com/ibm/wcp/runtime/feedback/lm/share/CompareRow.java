/*
 * Tells whether one row sorts strictly before another by the value in column m_lCol; equal values
 * give false either way.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.util.Comparator;

/**
 * Orders rows by one column: numbers by value, anything else by its text.
 */
public class CompareRow implements Comparator
{
	int m_lCol;

	public CompareRow(int lCol)
	{
		m_lCol = lCol;
	}
	public boolean compare(Object first, Object second)
	{
		PrefField a = ((PrefRow) first).getField(m_lCol);
		PrefField b = ((PrefRow) second).getField(m_lCol);
		if (a.m_value instanceof Number && b.m_value instanceof Number)
			return a.getDoubleValue() < b.getDoubleValue();
		String strA = a.getStringValue();
		String strB = b.getStringValue();
		// A null text sorts before any text, and two nulls are equal.
		if (strA == null)
			return strB != null;
		return strB != null && strA.compareTo(strB) < 0;
	}
}
