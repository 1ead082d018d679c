package com.ibm.wcp.runtime.feedback.lm.db;

/**
 * A table of stored ids (items, users) and its bounds. The interval (seconds) is how long
 * the figures may be kept before they are read again.
 */
public abstract class PrefDBTable
{
	protected PrefDB	m_db;
	protected long		m_lInterval;

	public PrefDBTable(PrefDB db, long lInterval)
	{
		m_db = db;
		m_lInterval = lInterval;
	}

	public abstract int getMinStoredID();
	public abstract int getMaxStoredID();
	public abstract int getNumStoredIDs();
}
