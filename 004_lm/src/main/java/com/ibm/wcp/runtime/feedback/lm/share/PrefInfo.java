/*
 * Holds six texts that name, describe and version a component; the no-argument form leaves each as
 * an empty string.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

/**
 * Name, description and version of a component (data source, translator, filter).
 */
public class PrefInfo
{
	String	m_strName = "";
	String	m_strDesc = "";
	String	m_strMajor = "";
	String	m_strMinor = "";
	String	m_strLabel = "";
	String	m_strVersion = "";

	public PrefInfo()
	{}
	/**
	 * Arguments are stored as given, including null.
	 */
	public PrefInfo(String strName, String strDesc, String lMajor, String lMinor, String strLabel, String strVersion)
	{
		m_strName = strName;
		m_strDesc = strDesc;
		m_strMajor = lMajor;
		m_strMinor = lMinor;
		m_strLabel = strLabel;
		m_strVersion = strVersion;
	}
	public String getName()			{ return m_strName; }
}
