package com.ibm.wcp.runtime.feedback.lm.share;

/**
 * A member of a mentor pool: the user, the number of items it contributed (rated or used),
 * the number of items there are, and its coverage (contributed over items, 0..1).
 */
public class Mentor
{
	PrefUser	m_pUser;
	int			m_lNumContributed;
	int			m_lNumItems;

	public Mentor(PrefUser pUser, int lNumContributed, int lNumItems)
	{
		m_pUser = pUser;
		m_lNumContributed = lNumContributed;
		m_lNumItems = lNumItems;
	}

	public PrefUser getMentor()			{ return m_pUser; }
	public int getNumContributed()		{ return m_lNumContributed; }
	public int getNumItems()			{ return m_lNumItems; }
	public double getCoverage()			{ return m_lNumItems <= 0 ? 0 : (double) m_lNumContributed / m_lNumItems; }
}
