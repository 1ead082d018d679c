/*
 * Holds one rater's ratings of one rating set in a TreeMap keyed by item id, so iteration always
 * runs in ascending item order. Every reader and writer goes through ensureLoaded, so the rater's
 * rows are read on first use. If that read fails, the set stays unloaded and each later call tries
 * again. add and remove change only the map and the dirty flag, and commit then rewrites all of
 * the rater's rows in the table from the map.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * One rater's ratings in one rating set, by item id, loaded from the set's table (user_id,
 * item_id, rating) on first use. commit writes a changed set back.
 */
public class PrefRatingSet
{
	PrefRater			m_pRater;
	PrefRatingSetInfo	m_pInfo;
	/**
	 * Keys are Integer item ids and values are PrefIRating, so each item holds at most one rating.
	 */
	TreeMap				m_ratings = new TreeMap();
	boolean				m_boolLoaded;
	boolean				m_boolDirty;

	public PrefRatingSet(PrefRater pRater, PrefRatingSetInfo pInfo)
	{
		m_pRater = pRater;
		m_pInfo = pInfo;
	}

	public PrefRatingSetInfo getInfo()	{ return m_pInfo; }
	public boolean isLoaded()			{ return m_boolLoaded; }
	public void setLoaded()				{ m_boolLoaded = true; }
	public boolean isDirty()			{ return m_boolDirty; }

	/**
	 * m_boolLoaded is set only after a successful read, so a failed read returns false and leaves
	 * the set to be read again. Ratings read from the table get attribute id 0.
	 */
	public boolean load()
	{
		PrefDB pDB = m_pRater.getDB();
		PrefRow key = new PrefRow();
		key.add(new PrefField(m_pRater.getID()));
		PrefRowSet rows = new PrefRowSet();
		String strSQL = "select " + m_pInfo.getFieldName("item_id") + ", " + m_pInfo.getFieldName("rating")
			+ " from " + m_pInfo.getTableName() + " where " + m_pInfo.getFieldName("user_id") + " = ?";
		if (!pDB.getFields(strSQL, key, rows))
			return false;
		for (int i = 0; i < rows.getSize(); i++)
		{
			PrefRow row = rows.getRow(i);
			int lItemID = row.getField(0).getIntValue();
			m_ratings.put(new Integer(lItemID), new PrefIRating(lItemID, 0, row.getField(1).getFloatValue()));
		}
		m_boolLoaded = true;
		return true;
	}

	private void ensureLoaded()
	{
		if (!m_boolLoaded)
			load();
	}

	public int getSize()
	{
		ensureLoaded();
		return m_ratings.size();
	}

	public PrefIRating find(int lItemID)
	{
		ensureLoaded();
		return (PrefIRating) m_ratings.get(new Integer(lItemID));
	}

	/** The ratings in item order, as PrefRating objects. */
	public PrefRatingIterator getIterator()
	{
		ensureLoaded();
		// The values are copied into a list, so the map may change while the iterator is in use;
		// each next() builds a new PrefRating through makeRating.
		final Iterator it = new ArrayList(m_ratings.values()).iterator();
		return new PrefRatingIterator()
		{
			public boolean hasNext()	{ return it.hasNext(); }
			public Object next()
			{
				PrefRating rating = new PrefRating();
				((PrefIRating) it.next()).makeRating(m_pRater, rating);
				return rating;
			}
		};
	}

	public PrefIRatingIterator getIteratorI()
	{
		ensureLoaded();
		return new PrefIRatingIterator(new ArrayList(m_ratings.values()).iterator());
	}

	/** Adds or changes a rating; false when the item already had that value. */
	public boolean add(int lItemID, int lAttrID, float fValue)
	{
		// find loads the set on first use; when the rows could not be read, nothing is added. The
		// float comparison means that if item 7 is held at 3.0, add(7, a, 3.0) returns false and
		// leaves the set clean.
		PrefIRating old = find(lItemID);
		if (!m_boolLoaded)
			return false;
		if (old != null && old.m_fValue == fValue)
			return false;
		m_ratings.put(new Integer(lItemID), new PrefIRating(lItemID, lAttrID, fValue));
		m_boolDirty = true;
		return true;
	}

	public boolean remove(int lItemID)
	{
		ensureLoaded();
		if (!m_boolLoaded)
			return false;
		if (m_ratings.remove(new Integer(lItemID)) == null)
			return false;
		m_boolDirty = true;
		return true;
	}

	public void recomputeNumRatings()
	{
		// getSize may trigger the load.
		int lSize = getSize();
		// a set that could not be read leaves the count as it is
		if (m_boolLoaded)
			m_pRater.setNumRatings(lSize, m_pInfo.getID());
	}

	/** Replaces the rater's stored ratings of this set with the ones held here. */
	public boolean commit()
	{
		if (!m_boolDirty)
			return true;
		PrefDB pDB = m_pRater.getDB();
		PrefRow key = new PrefRow();
		key.add(new PrefField(m_pRater.getID()));
		// The rater's stored rows are deleted first and the whole map is inserted afterwards; for
		// items 3 and 9 this is one delete, then one insert statement given two parameter rows.
		boolean boolRet = pDB.updateFields("delete from " + m_pInfo.getTableName() + " where " + m_pInfo.getFieldName("user_id") + " = ?", key);
		PrefRowSet rows = new PrefRowSet();
		Iterator it = m_ratings.values().iterator();
		while (it.hasNext())
		{
			PrefIRating rating = (PrefIRating) it.next();
			PrefRow row = new PrefRow();
			row.add(new PrefField(m_pRater.getID()));
			row.add(new PrefField(rating.m_lItemID));
			PrefField value = new PrefField();
			value.setValue(rating.m_fValue);
			row.add(value);
			rows.add(row);
		}
		// The insert is skipped when the delete failed or the map is empty; an empty set just
		// leaves the rater with no rows.
		if (boolRet && rows.getSize() > 0)
			boolRet = pDB.updateFields("insert into " + m_pInfo.getTableName() + " (" + m_pInfo.getFieldName("user_id") + ", "
				+ m_pInfo.getFieldName("item_id") + ", " + m_pInfo.getFieldName("rating") + ") values (?, ?, ?)", rows);
		// A failed statement keeps the set dirty, so the next commit repeats the whole rewrite.
		m_boolDirty = !boolRet;
		return boolRet;
	}
}
