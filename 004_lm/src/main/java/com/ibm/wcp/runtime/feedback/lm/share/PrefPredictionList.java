package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.util.Comparator;
import com.ibm.wcp.runtime.feedback.lm.util.Utilities;

import java.util.ArrayList;

/**
 * A list of predictions (PrefPrediction) with the orderings PrefRater asks for.
 */
public class PrefPredictionList
{
	PrefDB		m_pDB;
	ArrayList	m_list = new ArrayList();

	public PrefPredictionList(PrefDB pDB)
	{
		m_pDB = pDB;
	}

	public int getSize()					{ return m_list.size(); }
	public void reserve(int lSize)			{ m_list.ensureCapacity(lSize); }
	public void add(PrefPrediction pred)	{ m_list.add(pred); }
	public PrefPrediction get(int i)		{ return (PrefPrediction) m_list.get(i); }

	public void resize(int lSize)
	{
		while (m_list.size() > lSize)
			m_list.remove(m_list.size() - 1);
	}

	// sign: 1 ascending, -1 descending; ties go on to the next key
	private void order(final int[] keys, final int[] signs)
	{
		Utilities.sort(m_list, new Comparator()
		{
			public boolean compare(Object x, Object y)
			{
				PrefPrediction a = (PrefPrediction) x;
				PrefPrediction b = (PrefPrediction) y;
				for (int i = 0; i < keys.length; i++)
				{
					double da = keys[i] == 0 ? a.m_dPrediction : keys[i] == 1 ? a.m_lConfidence : a.m_lItemID;
					double db = keys[i] == 0 ? b.m_dPrediction : keys[i] == 1 ? b.m_lConfidence : b.m_lItemID;
					if (da != db)
						return signs[i] > 0 ? da < db : da > db;
				}
				return false;
			}
		});
	}

	/**
	 * Best first: highest prediction, then highest confidence. For a click stream engine the
	 * confidence comes first.
	 */
	public void orderByGoodness(boolean boolClickStream)
	{
		if (boolClickStream)
			order(new int[] {1, 0, 2}, new int[] {-1, -1, 1});
		else
			order(new int[] {0, 1, 2}, new int[] {-1, -1, 1});
	}

	/** Worst first: lowest prediction, then highest confidence. */
	public void orderByBadness()					{ order(new int[] {0, 1, 2}, new int[] {1, -1, 1}); }
	public void orderByConfidence(boolean boolAsc)	{ order(new int[] {1, 2}, new int[] {boolAsc ? 1 : -1, 1}); }
	public void orderByItemID(boolean boolAsc)		{ order(new int[] {2}, new int[] {boolAsc ? 1 : -1}); }
	public void orderByPrediction(boolean boolAsc)	{ order(new int[] {0, 2}, new int[] {boolAsc ? 1 : -1, 1}); }
}
