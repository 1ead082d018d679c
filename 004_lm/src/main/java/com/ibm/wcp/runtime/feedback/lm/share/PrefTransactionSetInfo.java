/*
 * Light configuration view of one transaction set. It holds the set's id, name and database, and
 * reads all other settings from config keys prefixed with the set's name. The transaction type set
 * and the prescreen id set are built lazily on first use, and the prescreen ids are resolved
 * through the type set. A small int-keyed table holds string data attached to the set.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.util.IntObjectTable;
import com.ibm.wcp.runtime.feedback.lm.util.IntSet;

import java.util.StringTokenizer;

//-- lightweight copy of PrefTransactionSet, for configuration data only
public class PrefTransactionSetInfo 
{
	int				m_lID;
	String			m_strName;
	PrefDB			m_pDB;
	PrefTrxTypeSet 	m_pTrxTypeSet;
	IntSet			m_prescreenTypes;
	IntObjectTable 	m_data;
	/**
	 * Keeps the prescreen list from being parsed again after prescreen(int) has built it once.
	 */
	private boolean	m_bScreenSetRead = false;
	public static final int ERROR_ID = -1;
	
	public PrefTransactionSetInfo()
	{
		m_lID = 0;
		m_strName = "";
		m_pDB = null;
		m_pTrxTypeSet = null;
		m_prescreenTypes = new IntSet();
		m_data = new IntObjectTable ();
	}
	/**
	 * The type set, prescreen set and data table are shared with src by reference, not cloned, so
	 * changes made through either object show in both.
	 */
	public PrefTransactionSetInfo(PrefTransactionSetInfo src)
	{
		m_lID = src.m_lID;
		m_strName = src.m_strName;
		m_pDB = src.m_pDB;
		m_pTrxTypeSet = src.m_pTrxTypeSet;
		m_prescreenTypes = src.m_prescreenTypes;
		m_data = src.m_data;
	}
	public String getName()		{ return m_strName; }
	public PrefDB getDB()		{ return m_pDB; }
	public boolean init(PrefDB pDB, int lSetID, String strTransactionSet)
	{
		m_pDB = pDB;
		m_lID = lSetID;
		m_strName = strTransactionSet;
		return true;
	}
	public boolean allowMultipleXactions()	
	{ 
		String strAllow = getStringAttr("allow.multiple.xactions");
		if(strAllow == null)
			return false;
		return strAllow.equalsIgnoreCase("true");
	}
	/**
	 * The prescreen ids come from the "prescreen" attribute on first call; later calls only test
	 * membership.
	 */
	public boolean prescreen(int activityId)
	{
		if (!m_bScreenSetRead)
		{
			getScreenSet();
			m_bScreenSetRead = true;
		}
		return m_prescreenTypes.contains(activityId);
	}
	/**
	 * getTypeSet is called first so that m_pTrxTypeSet is never null when the name is mapped to an
	 * id.
	 */
	public boolean prescreen(String activity)
	{ getTypeSet(); return prescreen(m_pTrxTypeSet.getID(activity)); }

	
	/**
	 * Builds the type set on first call and returns the same one afterwards.
	 */
	public PrefTransactionTypeSet getTypeSet()
	{
		if (m_pTrxTypeSet == null)
		{
			m_pTrxTypeSet = new PrefTrxTypeSet(this);
			m_pTrxTypeSet.init();
		}
		return m_pTrxTypeSet;
	}

	/**
	 * Parses a comma-separated list of type names. Example: "click,buy" adds the ids of click and
	 * buy. A missing attribute adds nothing, and names are not trimmed.
	 */
	private void getScreenSet()
	{
		getTypeSet();
		String preScreenString = getStringAttr("prescreen");
		if(preScreenString == null)
			preScreenString = "";
		StringTokenizer tokenizer = new StringTokenizer(preScreenString, ",");
		while(tokenizer.hasMoreTokens())
		{
			String str = tokenizer.nextToken();
			m_prescreenTypes.add(m_pTrxTypeSet.getID(str));
		}
	}
	public int getID()			{ return m_lID; }
	/**
	 * The table, translator and filter getters each read "<set>.<key>" and fall back to a fixed
	 * default when the key is absent.
	 */
	public String getTableName()
	{
		String strTable = m_pDB.getStringConfigValue(m_strName + ".table");
		if(strTable == null)
			strTable = "user_transaction";
		return strTable;
	}
	public String getTranslator()
	{
		String strTranslator = m_pDB.getStringConfigValue(m_strName + ".translator");
		if(strTranslator == null)
			strTranslator = "defTranslator";
			
		return strTranslator;
	}
	public String getFilters()
	{
		String strFilters = m_pDB.getStringConfigValue(m_strName + ".filter");
		if(strFilters == null)
			strFilters = "defFilter";
		return strFilters;
	}
	
	//-- mapping between external field name and database field name
	public String getFieldName(String strKey)
	{ 
		String strField = getStringAttr(strKey);
		if (strField == null)
			strField = strKey;
		return m_pDB.getDBFieldName(strField); 
	}
	/**
	 * Example: for set "orders", attribute "prescreen" reads the config key "orders.prescreen".
	 */
	public String getStringAttr(String strAttr)
	{ return m_pDB.getStringConfigValue(m_strName + "." + strAttr); }
	public Integer getIntAttr(String strAttr)
	{ return m_pDB.getIntConfigValue(m_strName + "." + strAttr); }
	public Double getDoubleAttr(String strAttr)
	{ return m_pDB.getDoubleConfigValue(m_strName + "." + strAttr); }
	
	//-- data associated with transaction set
	public String getData(int lKey)
	{ return (String) m_data.get(lKey); }
	public boolean setData(int lKey, String strData)
	{
		m_data.put(lKey, strData);
		return true;
	}
}
