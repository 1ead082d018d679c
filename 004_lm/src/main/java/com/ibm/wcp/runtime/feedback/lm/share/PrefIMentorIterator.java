package com.ibm.wcp.runtime.feedback.lm.share;

import java.util.Iterator;

/**
 * Iterator over a mentor set; next() returns a PrefIMentor.
 */
public class PrefIMentorIterator implements Iterator
{
	Iterator	m_it;

	PrefIMentorIterator(Iterator it)	{ m_it = it; }

	public boolean hasNext()	{ return m_it.hasNext(); }
	public Object next()		{ return m_it.next(); }
}
