package com.ibm.wcp.runtime.feedback.lm.share;

/**
 * A rating as a rating set keeps it: the item, an attribute and the value. The rater is the
 * set's owner.
 */
public class PrefIRating
{
	int		m_lItemID;
	int		m_lAttrID;
	float	m_fValue;

	public PrefIRating(int lItemID, int lAttrID, float fValue)
	{
		m_lItemID = lItemID;
		m_lAttrID = lAttrID;
		m_fValue = fValue;
	}

	public int getItemID()		{ return m_lItemID; }
	public float getValue()		{ return m_fValue; }

	public void makeRating(PrefRater pRater, PrefRating pRating)
	{
		pRating.m_lUserID = pRater.getID();
		pRating.m_lItemID = m_lItemID;
		pRating.m_lAttrID = m_lAttrID;
		pRating.m_fValue = m_fValue;
	}
}
