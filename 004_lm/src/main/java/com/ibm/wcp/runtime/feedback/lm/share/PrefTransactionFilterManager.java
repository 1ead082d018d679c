/*
 * Caches transaction filters by name and creates each one on first request. getFilter checks the
 * map and otherwise calls loadFilter. loadFilter resolves the filter's class through configuration
 * and stores the result. A single mutex guards the map.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.LMStrings;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;

import java.text.MessageFormat;
import java.util.HashMap;

public class PrefTransactionFilterManager 
{
	PrefDB			m_pDB;
	HashMap			m_filters = new HashMap ();
	Object			m_mutex = new Object();
	
	public static final String DEF_FILTER_CLASS ="libLMFilter";
	public static final String ECOMMERCE_FILTER_CLASS ="libECommerceFilter";
	
	public PrefTransactionFilterManager(PrefDB pDB)
	{ m_pDB = pDB; }
	
	public PrefDB getDB()	{ return m_pDB; }

	public PrefTransactionFilter getFilter(String strFilter)
	{
		synchronized (m_mutex)
		{
			PrefTransactionFilter pFilter = (PrefTransactionFilter) m_filters.get(strFilter);
			if (pFilter == null)
			{
				// loadFilter locks m_mutex again while the lock is already held here. Java
				// monitors are reentrant, so this does not block. A failed load leaves pFilter
				// null.
				if (loadFilter(strFilter))
					pFilter = (PrefTransactionFilter) m_filters.get(strFilter);
			}
			return pFilter;
		}
	}
	
	boolean loadFilter(String strFilter)
	{
		boolean boolReturn = true;
		// Two-step lookup: "<name>.type" gives a type name, which defaults to the filter name, and
		// "<type>.server" gives the class string. Example: filter "f1" with no type entry and no
		// "f1.server" entry uses libLMFilter.
		String strType = getDB().getStringConfigValue(strFilter + ".type");
		if( strType == null)
			strType = strFilter;
		String strVal = getDB().getStringConfigValue(strType + ".server");
		if(strVal == null)
			strVal = DEF_FILTER_CLASS;
		PrefTransactionFilter pFilter = PrefTransactionFilter.createFilter(strVal, strFilter, getDB());
		if(pFilter == null )
		{
			Object[] obj = {strVal};
			Logger.getLogger("Server").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_TXFILTERMANAGER_CREATE_FILTER_FAILED), obj));
			return false;
		}
		// Only the map update is locked, so filter creation itself runs without the mutex when
		// loadFilter is called directly.
		synchronized(m_mutex)
		{
			m_filters.put(strFilter, pFilter);
		}
		return true;
	}
	boolean isFilterLoaded(String strFilter)
	{
		PrefTransactionFilter pFilter = null;
		synchronized (m_mutex)
		{
			pFilter = (PrefTransactionFilter) m_filters.get(strFilter);
		}
		return (pFilter != null);
	}
}
