/*
 * Describes one transaction type by name, numeric code, decay weight, mentor weight and rollup
 * flag. decayValue ages a count by raising the decay weight to the number of whole days since its
 * timestamp, and a weight of exactly 1.0 means no decay.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

public class PrefTransactionType 
{
	String			strName_;
	int				code_;
	double			decayWeight_;
	double			mentorWeight_;
	boolean			rollup_;
	public static final int ROLLUP=1;	// bitmask for merging different id type
	
	public PrefTransactionType()
	{
		strName_ = "";
		code_ = -1;
		decayWeight_ = 0;
		mentorWeight_ = 0.0;
		rollup_ = false;
	}
	
	public PrefTransactionType(String strName, int lID, double flDecayWeight, double flTrendBalance, short sProcFlags)
	{
		strName_ = strName;
		code_ = lID;
		decayWeight_ = flDecayWeight;
		mentorWeight_ = flTrendBalance;
		// Any nonzero flag turns rollup on; the individual bits are not examined.
		rollup_ = sProcFlags != 0;
	}
	
	public int getID() { return code_; }
	public String getName() { return strName_; }
	
	public double decayValue(double v, long t)
	{
		if(decayWeight_ == 1.0)
			return v;
		long tCurTime = System.currentTimeMillis();
		
		//-- need scale factor = pow(decayWeight_, ((tCurTime - t) / (24 * 60 * 60 * 1000)))
		tCurTime = (tCurTime - t);
		// Integer division truncates, so anything under one day counts as zero days and returns v
		// unchanged. Example: weight 0.5, 3.5 days old, v 8 gives 3 days and 8 × 0.125 = 1.
		tCurTime = tCurTime / (24 * 60 * 60 * 1000);		//-- integer days
		if(tCurTime == 0)
			return v;
		double dNewV = java.lang.Math.pow(decayWeight_, tCurTime);
		if(java.lang.Double.isNaN(dNewV))
			dNewV = 0.0;
		return v * dNewV;
	}	
	
	public double decayWeight() { return decayWeight_; }
	public double mentorWeight() { return mentorWeight_; }
	public boolean rollup() { return rollup_; }
}
