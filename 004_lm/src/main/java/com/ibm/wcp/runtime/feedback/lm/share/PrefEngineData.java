package com.ibm.wcp.runtime.feedback.lm.share;

/**
 * What an engine keeps on a rater between calls: the last personal prediction list.
 */
public class PrefEngineData
{
	PrefPredictionList	m_predictions;
	long				m_lTime;

	public PrefEngineData(PrefPredictionList predictions)
	{
		m_predictions = predictions;
		m_lTime = System.currentTimeMillis();
	}

	public PrefPredictionList getPredictions()	{ return m_predictions; }
	public long getTime()						{ return m_lTime; }
}
