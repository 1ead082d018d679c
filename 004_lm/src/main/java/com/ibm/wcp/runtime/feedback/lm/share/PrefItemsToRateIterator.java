package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDataSource;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The items of the visit list, from visit id lStart on in visit order, that the rater has not
 * rated yet (rating set 0); next() returns the item id as an Integer.
 */
public class PrefItemsToRateIterator implements Iterator
{
	ArrayList	m_items = new ArrayList();
	int			m_iPos;

	public PrefItemsToRateIterator(PrefRater pRater, int lStart)
	{
		PrefDB pDB = pRater.getDB();
		PrefRow key = new PrefRow();
		key.add(new PrefField(lStart));
		PrefRowSet rows = new PrefRowSet();
		String strVisit = pDB.getDBFieldName(PrefDataSource.FD_VISIT_ID);
		pDB.getFields("select " + pDB.getDBFieldName(PrefDataSource.FD_ITEM_ID) + " from " + pDB.getDBTableName(PrefDataSource.TD_VISIT_LIST)
			+ " where " + strVisit + " >= ? order by " + strVisit, key, rows);
		for (int i = 0; i < rows.getSize(); i++)
		{
			int lItemID = rows.getRow(i).getField(0).getIntValue();
			if (pRater.getRatingI(lItemID, 0) == null)
				m_items.add(new Integer(lItemID));
		}
	}

	public boolean hasNext()	{ return m_iPos < m_items.size(); }
	public Object next()		{ return m_items.get(m_iPos++); }
}
