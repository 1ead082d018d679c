package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;

import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The default filter. It accepts a transaction whose type is listed in "&lt;filter&gt;.types"
 * (type names of the set; all types when absent) and whose value is at least
 * "&lt;filter&gt;.min_value", and a rating whose value lies in "&lt;filter&gt;.min_rating" ..
 * "&lt;filter&gt;.max_rating" (open ends when absent).
 */
public class DefTrxFilter extends PrefTransactionFilter
{
	public DefTrxFilter(String strName, PrefDB pDB)
	{
		super(strName, pDB);
	}

	public boolean reinit()		{ return true; }

	public PrefFilterInfo getInfo()
	{
		return new PrefFilterInfo(getName(), "Transaction type and value filter", "5", "0", "", "");
	}

	Double getAttr(String strAttr)
	{
		return getDB().getDoubleConfigValue(getName() + "." + strAttr);
	}

	public boolean processTransaction(Properties user, int lSet, PrefRater rater, PrefTransaction trx)
	{
		String strTypes = getDB().getStringConfigValue(getName() + ".types");
		if (strTypes != null)
		{
			PrefTransactionTypeSet types = getDB().getTransactionSetMgr().getInfo(lSet).getTypeSet();
			boolean boolListed = false;
			StringTokenizer tokens = new StringTokenizer(strTypes, ",");
			while (tokens.hasMoreTokens() && !boolListed)
				boolListed = types.getID(tokens.nextToken()) == trx.getType();
			if (!boolListed)
				return false;
		}
		Double min = getAttr("min_value");
		return min == null || trx.getValue() >= min.doubleValue();
	}

	public boolean processRating(Properties user, int lSet, PrefRater rater, PrefRating rating)
	{
		Double min = getAttr("min_rating");
		Double max = getAttr("max_rating");
		return (min == null || rating.m_fValue >= min.doubleValue()) && (max == null || rating.m_fValue <= max.doubleValue());
	}
}
