package com.ibm.wcp.runtime.feedback.lm.share;

/**
 * A mentor of a user: the mentor's user id, the value of the match, when it was found, and
 * whether it is new (not yet stored) or deleted.
 */
public class PrefIMentor
{
	int		m_lMentorUserID;
	float	m_fValue;
	long	m_lTime;
	boolean	m_boolNew;
	boolean	m_boolDeleted;

	public PrefIMentor(int lMentorUserID, float fValue, long lTime, boolean boolNew, boolean boolDeleted)
	{
		m_lMentorUserID = lMentorUserID;
		m_fValue = fValue;
		m_lTime = lTime;
		m_boolNew = boolNew;
		m_boolDeleted = boolDeleted;
	}

	public int getMentorUserID()		{ return m_lMentorUserID; }
	public float getValue()				{ return m_fValue; }
	public void setValue(float fValue)	{ m_fValue = fValue; }
	public long getTime()				{ return m_lTime; }
}
