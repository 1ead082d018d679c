package com.ibm.wcp.runtime.feedback.lm.share;

/**
 * A predicted rating of an item: the prediction on the rating scale and a confidence of
 * 0..100 (the share of the mentors that rated the item).
 */
public class PrefPrediction
{
	int		m_lItemID;
	double	m_dPrediction;
	int		m_lConfidence;

	public PrefPrediction(int lItemID, double dPrediction, int lConfidence)
	{
		m_lItemID = lItemID;
		m_dPrediction = dPrediction;
		m_lConfidence = lConfidence;
	}

	public int getItemID()				{ return m_lItemID; }
	public double getPrediction()		{ return m_dPrediction; }
	public int getConfidence()			{ return m_lConfidence; }
	/** The prediction rounded to the rating scale. */
	public int getlValue()				{ return (int) Math.round(m_dPrediction); }
}
