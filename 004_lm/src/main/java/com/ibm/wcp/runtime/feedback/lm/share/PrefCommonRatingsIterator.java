package com.ibm.wcp.runtime.feedback.lm.share;

import java.util.ArrayList;

/**
 * The ratings of rater a (PrefRating) for the items that rater b also rated in the set;
 * getOtherValue gives b's rating of the item last returned.
 */
public class PrefCommonRatingsIterator implements PrefRatingIterator
{
	ArrayList	m_ratings = new ArrayList();
	ArrayList	m_others = new ArrayList();
	int			m_iPos;

	public PrefCommonRatingsIterator(PrefRater a, PrefRater b, int lSetID)
	{
		PrefIRatingIterator it = a.getRatingsI(lSetID);
		while (it.hasNext())
		{
			PrefIRating ra = (PrefIRating) it.next();
			PrefIRating rb = b.getRatingI(ra.getItemID(), lSetID);
			if (rb != null)
			{
				PrefRating rating = new PrefRating();
				ra.makeRating(a, rating);
				m_ratings.add(rating);
				m_others.add(new Float(rb.getValue()));
			}
		}
	}

	public boolean hasNext()		{ return m_iPos < m_ratings.size(); }
	public Object next()			{ return m_ratings.get(m_iPos++); }
	public float getOtherValue()	{ return ((Float) m_others.get(m_iPos - 1)).floatValue(); }
}
