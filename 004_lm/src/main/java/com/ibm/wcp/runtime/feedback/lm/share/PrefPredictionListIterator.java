package com.ibm.wcp.runtime.feedback.lm.share;

import java.util.Iterator;

/**
 * Iterator over a prediction list; next() returns a PrefPrediction.
 */
public class PrefPredictionListIterator implements Iterator
{
	PrefPredictionList	m_list;
	int					m_iPos;

	public PrefPredictionListIterator(PrefPredictionList list)
	{
		m_list = list;
	}

	public boolean hasNext()	{ return m_iPos < m_list.getSize(); }
	public Object next()		{ return m_list.get(m_iPos++); }
}
