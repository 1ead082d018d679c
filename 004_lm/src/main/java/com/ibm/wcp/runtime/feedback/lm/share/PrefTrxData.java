/*
 * Compact form of a stored transaction that keeps a bit-flag word for its load and change state.
 * set narrows the type to a short and the value and count to floats.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

public class PrefTrxData
{
	/**
	 * The flags are powers of two, so each one is a separate bit in m_bFlags and they can be
	 * combined.
	 */
	final static int	TRX_LOADED = 1;
	final static int	TRX_DIRTY = 2;
	final static int	TRX_DELETED = 4;
	final static int	TRX_LOADING = 8;
	final static int	TRX_TEMP = 16;
	int				m_lID;
	short			m_sType;				//-- if m_sType == -1, then far data which has not been read in
	long				m_lTimestamp;
	float				m_fValue;
	float				m_fAdjCount;
	int				m_bFlags;
	
	public PrefTrxData()
	{
		m_sType = -1;
		m_lTimestamp = 0;
		m_fValue = (float) 0.0;
		m_fAdjCount = (float) 0.0;
		m_bFlags = 0;
	}
	
	public void set(int lID, int lType, long lTimeStamp, double dValue, double dAdjCount)
	{
		m_lID = lID;
		// Type ids outside the short range wrap when narrowed.
		m_sType = (short) lType;
		m_lTimestamp = lTimeStamp;
		m_fValue = (float) dValue;
		m_fAdjCount = (float) dAdjCount;
	}
	
	public int getID()		{ return m_lID; }
	public int getType()	{ return m_sType; }
	public long getTimestamp()	{ return m_lTimestamp; }
	public double getValue()	{ return m_fValue; }
	public double getAdjustedCount()	{ return m_fAdjCount; }

	public boolean isDirty() 	{ return (m_bFlags & TRX_DIRTY) != 0; }
	public boolean isDeleted() 	{ return (m_bFlags & TRX_DELETED) != 0; }
	public boolean isLoaded()	{ return (m_bFlags & TRX_LOADED) != 0; }
	public boolean isTemporary() { return (m_bFlags & TRX_TEMP) != 0; }
	
	public void setDirty()	{ m_bFlags |= TRX_DIRTY; }
	public void setDeleted() 	{ m_bFlags |= TRX_DELETED | TRX_DIRTY; }	//-- also set dirty
	/**
	 * Only the deleted bit is cleared; the dirty bit set by setDeleted stays on until setClean.
	 */
	public void clearDelete()	{ m_bFlags &= ~TRX_DELETED; }
	public void setClean()	{ m_bFlags &= ~TRX_DIRTY; }
	
	public void setLoaded()	{ m_bFlags |= TRX_LOADED; }
	public void setTemporary()	{ m_bFlags |= TRX_TEMP; }
}
