package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * The sets of one kind, from a comma list of set names in the configuration; a set's position
 * is its id. As in PrefTransactionSetManager, an unknown id or name falls back to set 0.
 */
public abstract class PrefSetManager
{
	ArrayList	m_sets = new ArrayList();

	protected abstract PrefSetInfo createInfo(PrefDB pDB, int lSetID, String strName);

	public boolean init(PrefDB pDB, String strSourceKey, String strDefault)
	{
		String strValue = pDB.getStringConfigValue(strSourceKey);
		if (strValue == null)
			strValue = strDefault;
		StringTokenizer tokens = new StringTokenizer(strValue, ",");
		while (tokens.hasMoreTokens())
			m_sets.add(createInfo(pDB, m_sets.size(), tokens.nextToken().trim()));
		return m_sets.size() != 0;
	}

	public int getNumSets()		{ return m_sets.size(); }

	PrefSetInfo getSet(int lSetID)
	{
		if (lSetID < 0 || lSetID >= m_sets.size())
		{
			Logger.getLogger("Server").debug("badSetSpec: " + lSetID);
			lSetID = 0;
		}
		return (PrefSetInfo) m_sets.get(lSetID);
	}

	/** The id of the named set (case ignored), or -1. */
	public int getID(String strName)
	{
		for (int i = 0; strName != null && i < m_sets.size(); i++)
			if (strName.trim().equalsIgnoreCase(((PrefSetInfo) m_sets.get(i)).getName()))
				return i;
		return -1;
	}
}
