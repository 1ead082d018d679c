/*
 * Reads the source iterator once, in the constructor, keeping in-range ratings up to a limit;
 * iteration then walks that list.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;

import java.util.ArrayList;
import java.util.Properties;

/**
 * The ratings of another iterator whose value lies within the filter's "min_rating" and
 * "max_rating", at most "cache" of them (a count, or a percentage of numRatings).
 */
public class PrefFilteredRatingListIterator implements PrefRatingIterator
{
	ArrayList	m_ratings = new ArrayList();
	int			m_iPos;

	public PrefFilteredRatingListIterator(PrefDB pDB, PrefRatingIterator pIter, Properties filter, int lNumRatings)
	{
		double dMin = Double.NEGATIVE_INFINITY;
		double dMax = Double.POSITIVE_INFINITY;
		int lLimit = Integer.MAX_VALUE;
		if (filter != null && filter.getProperty("min_rating") != null)
			dMin = Double.parseDouble(filter.getProperty("min_rating"));
		if (filter != null && filter.getProperty("max_rating") != null)
			dMax = Double.parseDouble(filter.getProperty("max_rating"));
		if (filter != null && filter.getProperty("cache") != null)
		{
			PrefQueryScanner scanner = new PrefQueryScanner(filter.getProperty("cache"));
			double dSize = scanner.scanSize(filter.getProperty("cache"));
			// For a percentage the limit is a share of lNumRatings, truncated: 10 of 250 gives 25,
			// 5 of 30 gives 1.
			lLimit = scanner.getBoolPercent() ? (int) (lNumRatings * dSize / 100.0) : (int) dSize;
		}
		// The limit counts kept ratings, so the source stops being read once it is reached; a
		// limit of 0 keeps none.
		while (pIter.hasNext() && m_ratings.size() < lLimit)
		{
			PrefRating rating = (PrefRating) pIter.next();
			if (rating.m_fValue >= dMin && rating.m_fValue <= dMax)
				m_ratings.add(rating);
		}
	}

	public boolean hasNext()	{ return m_iPos < m_ratings.size(); }
	public Object next()		{ return m_ratings.get(m_iPos++); }
}
