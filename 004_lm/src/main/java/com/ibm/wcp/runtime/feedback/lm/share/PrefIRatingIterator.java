package com.ibm.wcp.runtime.feedback.lm.share;

import java.util.Iterator;

/**
 * Iterator over the ratings a set keeps; next() returns a PrefIRating.
 */
public class PrefIRatingIterator implements Iterator
{
	Iterator	m_it;

	PrefIRatingIterator(Iterator it)	{ m_it = it; }

	public boolean hasNext()	{ return m_it.hasNext(); }
	public Object next()		{ return m_it.next(); }
}
