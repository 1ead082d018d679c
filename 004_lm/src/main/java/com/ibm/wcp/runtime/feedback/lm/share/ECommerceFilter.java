package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;

import java.util.Iterator;
import java.util.Properties;

/**
 * Filter for shop transactions. A transaction counts while its count, decayed by its type's
 * decay weight per day of age, is at least "&lt;filter&gt;.min_count" (default 0; an unknown
 * type is rejected). processRating derives the rater's rating of the rating's item from the
 * transactions of the item: the sum of their decayed counts, each times its type's mentor
 * weight, capped at db.applic.param.NumberRatingValues (default 13); false when there are none.
 */
public class ECommerceFilter extends PrefTransactionFilter
{
	public ECommerceFilter(String strName, PrefDB pDB)
	{
		super(strName, pDB);
	}

	public boolean reinit()		{ return true; }

	public PrefFilterInfo getInfo()
	{
		return new PrefFilterInfo(getName(), "E-commerce transaction filter", "5", "0", "", "");
	}

	public boolean processTransaction(Properties user, int lSet, PrefRater rater, PrefTransaction trx)
	{
		PrefTransactionType type = getDB().getTransactionSetMgr().getInfo(lSet).getTypeSet().getType(trx.getType());
		if (type == null)
			return false;
		Double min = getDB().getDoubleConfigValue(getName() + ".min_count");
		return type.decayValue(trx.getAdjustedCount(), trx.getTimeStamp()) >= (min == null ? 0 : min.doubleValue());
	}

	public boolean processRating(Properties user, int lSet, PrefRater rater, PrefRating rating)
	{
		PrefTransactionTypeSet types = getDB().getTransactionSetMgr().getInfo(lSet).getTypeSet();
		Iterator it = rater.getTransactions(lSet).getIterator(rating.m_lItemID);
		double dSum = 0;
		boolean boolAny = false;
		while (it.hasNext())
		{
			PrefTransaction trx = (PrefTransaction) it.next();
			PrefTransactionType type = types.getType(trx.getType());
			if (type == null || !processTransaction(user, lSet, rater, trx))
				continue;
			boolAny = true;
			dSum += type.decayValue(trx.getAdjustedCount(), trx.getTimeStamp()) * type.mentorWeight();
		}
		Short max = getDB().getShortConfigValue("db.applic.param.NumberRatingValues");
		double dMax = (max == null) ? 13 : max.doubleValue();
		rating.m_lUserID = rater.getID();
		rating.m_fValue = (float) Math.min(dMax, dSum);
		return boolAny;
	}
}
