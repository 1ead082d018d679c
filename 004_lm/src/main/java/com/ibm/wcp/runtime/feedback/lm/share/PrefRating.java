package com.ibm.wcp.runtime.feedback.lm.share;

/**
 * A rating of an item by a user, as handed out to callers.
 */
public class PrefRating
{
	public int		m_lUserID;
	public int		m_lItemID;
	public int		m_lAttrID;
	public float	m_fValue;

	public PrefRating()
	{}

	public int getUserID()		{ return m_lUserID; }
	public int getItemID()		{ return m_lItemID; }
	public float getValue()		{ return m_fValue; }
}
