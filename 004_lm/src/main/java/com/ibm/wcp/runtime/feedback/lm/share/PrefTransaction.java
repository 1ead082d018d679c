/*
 * Holds one transaction, meaning a rater's action of one type on one item, with a value, a
 * decay-adjusted count and a timestamp. Values arrive as doubles but are stored as floats, so
 * precision beyond float is lost on every constructor and setter. The shorter constructors default
 * both value and adjusted count to 1.0. merge folds another transaction into this one and needs a
 * PrefTransactionType to age both counts.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

public class PrefTransaction
{
	int					m_lID;			//-- rater, customer id
	int					m_lItemID;		//-- item Id
	int					m_lType;		//-- XID
											//-- one rater, many items, many transaction types
	long					m_lTimeStamp;	//-- UTC timestamp, with date and time for now
	float					m_fValue;		//-- value associated with this transaction type
	float					m_fAdjCount;	//-- adjusted count based on the decay factor
	
	public PrefTransaction()
	{
		m_lID = 0;
		// An item id of -1 marks a transaction that has no item yet; all other fields start at
		// zero except the timestamp.
		m_lItemID = -1;
		m_lType = 0;
		m_lTimeStamp = System.currentTimeMillis();
		m_fValue = (float) 0;
		m_fAdjCount = (float) 0;
	}
	public PrefTransaction(int id, int itemId, int activityId, long timeStamp, double value)
	{ this(id, itemId, activityId, timeStamp, value, 1.0); }
	public PrefTransaction(int id, int itemId, int activityId, long timeStamp)
	{ this(id, itemId, activityId, timeStamp, 1.0, 1.0); }
	public PrefTransaction(int lID, int lItemID, int lType, long lTime, double dValue, double dAdjCount)
	{
		m_lID = lID;
		m_lItemID = lItemID;
		m_lType = lType;
		m_lTimeStamp = lTime;
		m_fValue = (float) dValue;
		m_fAdjCount = (float) dAdjCount;
	}
	public int getID()		{ return m_lID; }
	public int getItemID()	{ return m_lItemID; }
	public int getActivityID()	{ return m_lType; }
	public int getType()	{ return m_lType; }
	public double getAdjustedCount()	{ return m_fAdjCount; }
	public double getValue()		{ return m_fValue; }
	public long getTimeStamp()		{ return m_lTimeStamp; }
	
	//-- set
	public void setID(int lID)						{ m_lID = lID; }
	public void setItemID(int lItemID)				{ m_lItemID = lItemID; }
	public void setType(int lType)					{ m_lType = lType; }
	public void setTimestamp(long lTime)			{ m_lTimeStamp = lTime; }
	public void setAdjustedCount(double dAdjCount)	{ m_fAdjCount = (float) dAdjCount; }
	public void setValue(double dValue)				{ m_fValue = (float) dValue; }
	
	//-- miscellaneous
	public void merge(PrefTransaction rhs, PrefTransactionType type)
	{
		m_fValue += rhs.m_fValue;
		// Each count is decayed from its own timestamp to now before the two are summed, so
		// m_lTimeStamp must still hold the old time here. Setting it to now on the next line marks
		// the merged count as current. Example: counts 2 and 3, both two days old, with decay
		// weight 0.5 give 0.5 + 0.75 = 1.25. Values are summed without any decay.
		m_fAdjCount = (float) (type.decayValue(m_fAdjCount, m_lTimeStamp) + type.decayValue(rhs.getAdjustedCount(), rhs.getTimeStamp()));
		m_lTimeStamp = System.currentTimeMillis();
	}
}
