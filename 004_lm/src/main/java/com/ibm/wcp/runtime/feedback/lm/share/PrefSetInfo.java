package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;

/**
 * Configuration of a named set (a rating set, a mentor set): its attributes are the
 * configuration keys "&lt;set name&gt;.&lt;attr&gt;", as for PrefTransactionSetInfo.
 */
public class PrefSetInfo
{
	int		m_lID;
	String	m_strName;
	PrefDB	m_pDB;
	String	m_strDefTable;

	public PrefSetInfo(PrefDB pDB, int lSetID, String strName, String strDefTable)
	{
		m_pDB = pDB;
		m_lID = lSetID;
		m_strName = strName;
		m_strDefTable = strDefTable;
	}

	public int getID()			{ return m_lID; }
	public String getName()		{ return m_strName; }
	public PrefDB getDB()		{ return m_pDB; }

	/** The real name of "&lt;name&gt;.table", by default the set's own table. */
	public String getTableName()
	{
		String strTable = getStringAttr("table");
		return m_pDB.getDBTableName(strTable == null ? m_strDefTable : strTable);
	}

	//-- mapping between external field name and database field name
	public String getFieldName(String strKey)
	{
		String strField = getStringAttr(strKey);
		if (strField == null)
			strField = strKey;
		return m_pDB.getDBFieldName(strField);
	}

	public String getStringAttr(String strAttr)
	{ return m_pDB.getStringConfigValue(m_strName + "." + strAttr); }
	public Integer getIntAttr(String strAttr)
	{ return m_pDB.getIntConfigValue(m_strName + "." + strAttr); }
	public Double getDoubleAttr(String strAttr)
	{ return m_pDB.getDoubleConfigValue(m_strName + "." + strAttr); }
}
