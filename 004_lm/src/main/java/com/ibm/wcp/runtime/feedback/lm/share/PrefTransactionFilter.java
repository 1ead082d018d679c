/*
 * Base class for transaction filters, which handle a rater's transactions and ratings.
 * createFilter builds a filter from a configured method string. The two built-in kinds are matched
 * by substring, and any other string is loaded reflectively as a class name. Every filter keeps
 * the database and its own name, which are set through initialize.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;

import java.util.Properties;

//-- abstract base class for filters
public abstract class PrefTransactionFilter 
{
	PrefDB			m_pDB;
	String			m_strName;

	public static PrefTransactionFilter createFilter(String method, String pstrFilterName, PrefDB pDB)
	{
		PrefTransactionFilter filter = null;
		// The match is a case-insensitive substring test, so any method string that contains
		// libLMFilter selects DefTrxFilter. The default filter is checked before the e-commerce
		// one.
		if (method.toLowerCase().indexOf(PrefTransactionFilterManager.DEF_FILTER_CLASS.toLowerCase()) != -1)
			filter = new DefTrxFilter(pstrFilterName, pDB);
		else
		if (method.toLowerCase().indexOf(PrefTransactionFilterManager.ECOMMERCE_FILTER_CLASS.toLowerCase()) != -1)
			filter = new ECommerceFilter(pstrFilterName, pDB);
		else
		{
			try
			{
				// This path needs a class with a public no-argument constructor, so name and
				// database are set afterwards through initialize. If loading or casting fails, the
				// trace is printed and null is returned, which callers treat as "no filter".
				filter = (PrefTransactionFilter) Class.forName(method).newInstance();
				filter.initialize(pstrFilterName, pDB);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return filter;
	}
	public PrefTransactionFilter(String strName, PrefDB pDB)
	{ initialize(strName, pDB); }
	public PrefTransactionFilter() {}
	
	public void initialize(String strName, PrefDB pDB)
	{
		m_pDB = pDB;
		m_strName = strName;
	}
	public abstract boolean reinit();
	public PrefDB getDB()	{ return m_pDB; }
	public String getName()	{ return m_strName; }
	public abstract PrefFilterInfo getInfo();
	public abstract boolean processTransaction(Properties user, int lSet, PrefRater rater, PrefTransaction trx);
	public abstract boolean processRating(Properties user, int lSet, PrefRater rater, PrefRating rating);
}
