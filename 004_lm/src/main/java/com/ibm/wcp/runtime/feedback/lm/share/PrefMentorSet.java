package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * One rater's mentors in one mentor set, best value first, loaded from the set's table
 * (user_id, mentor_user_id, value) on first use. commit writes a changed set back.
 */
public class PrefMentorSet
{
	PrefRater			m_pRater;
	PrefMentorSetInfo	m_pInfo;
	ArrayList			m_mentors = new ArrayList();
	boolean				m_boolLoaded;
	boolean				m_boolDirty;

	public PrefMentorSet(PrefRater pRater, int lSetID)
	{
		m_pRater = pRater;
		m_pInfo = pRater.getDB().getMentorSetMgr().getInfo(lSetID);
	}

	public boolean isLoaded()	{ return m_boolLoaded; }
	public void setLoaded()		{ m_boolLoaded = true; }
	public boolean isDirty()	{ return m_boolDirty; }

	public boolean load()
	{
		m_boolLoaded = true;
		PrefRow key = new PrefRow();
		key.add(new PrefField(m_pRater.getID()));
		PrefRowSet rows = new PrefRowSet();
		String strSQL = "select " + m_pInfo.getFieldName("mentor_user_id") + ", " + m_pInfo.getFieldName("value")
			+ " from " + m_pInfo.getTableName() + " where " + m_pInfo.getFieldName("user_id") + " = ? order by "
			+ m_pInfo.getFieldName("value") + " desc";
		if (!m_pRater.getDB().getFields(strSQL, key, rows))
		{
			m_boolLoaded = false;
			return false;
		}
		for (int i = 0; i < rows.getSize(); i++)
		{
			PrefRow row = rows.getRow(i);
			m_mentors.add(new PrefIMentor(row.getField(0).getIntValue(), row.getField(1).getFloatValue(), 0, false, false));
		}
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
		return m_mentors.size();
	}

	/** The mentors (PrefIMentor), best first. */
	public Iterator getIterator()
	{
		ensureLoaded();
		return new ArrayList(m_mentors).iterator();
	}

	public PrefIMentorIterator getIteratorI()
	{
		return new PrefIMentorIterator(getIterator());
	}

	private int indexOf(int lMentorID)
	{
		for (int i = 0; i < m_mentors.size(); i++)
			if (((PrefIMentor) m_mentors.get(i)).m_lMentorUserID == lMentorID)
				return i;
		return -1;
	}

	/** Adds a mentor or changes its value, keeping the order; false when nothing changed. */
	public boolean add(int lMentorID, int iValue)
	{
		ensureLoaded();
		if (!m_boolLoaded)
			return false;
		int iPos = indexOf(lMentorID);
		if (iPos >= 0)
		{
			if (((PrefIMentor) m_mentors.get(iPos)).m_fValue == iValue)
				return false;
			m_mentors.remove(iPos);
		}
		int i = 0;
		while (i < m_mentors.size() && ((PrefIMentor) m_mentors.get(i)).m_fValue >= iValue)
			i++;
		m_mentors.add(i, new PrefIMentor(lMentorID, iValue, System.currentTimeMillis(), true, false));
		m_boolDirty = true;
		return true;
	}

	public boolean remove(int lMentorID)
	{
		ensureLoaded();
		int iPos = indexOf(lMentorID);
		if (iPos < 0)
			return false;
		m_mentors.remove(iPos);
		m_boolDirty = true;
		return true;
	}

	/** Removes every mentor; true (and dirty) when there were any or they could not be read. */
	public boolean clear()
	{
		ensureLoaded();
		if (!m_boolLoaded)
		{
			// nothing needs reading to clear; commit deletes the stored ones
			m_boolLoaded = true;
			m_boolDirty = true;
			return true;
		}
		if (m_mentors.size() == 0)
			return false;
		m_mentors.clear();
		m_boolDirty = true;
		return true;
	}

	/** Replaces the rater's stored mentors of this set with the ones held here. */
	public boolean commit()
	{
		if (!m_boolDirty)
			return true;
		PrefDB pDB = m_pRater.getDB();
		PrefRow key = new PrefRow();
		key.add(new PrefField(m_pRater.getID()));
		boolean boolRet = pDB.updateFields("delete from " + m_pInfo.getTableName() + " where " + m_pInfo.getFieldName("user_id") + " = ?", key);
		PrefRowSet rows = new PrefRowSet();
		for (int i = 0; i < m_mentors.size(); i++)
		{
			PrefIMentor mentor = (PrefIMentor) m_mentors.get(i);
			PrefRow row = new PrefRow();
			row.add(new PrefField(m_pRater.getID()));
			row.add(new PrefField(mentor.m_lMentorUserID));
			row.add(new PrefField((int) mentor.m_fValue));
			rows.add(row);
		}
		if (boolRet && rows.getSize() > 0)
			boolRet = pDB.updateFields("insert into " + m_pInfo.getTableName() + " (" + m_pInfo.getFieldName("user_id") + ", "
				+ m_pInfo.getFieldName("mentor_user_id") + ", " + m_pInfo.getFieldName("value") + ") values (?, ?, ?)", rows);
		m_boolDirty = !boolRet;
		return boolRet;
	}
}
