package com.ibm.wcp.runtime.feedback.lm.share;

/**
 * Reads a size such as "20" (a count) or "50.0%" (a percentage) from a query property.
 */
public class PrefQueryScanner
{
	String	m_strQuery;
	boolean	m_boolPercent;

	public PrefQueryScanner(String strQuery)
	{
		m_strQuery = strQuery;
	}

	/** The number; 0 when there is none. getBoolPercent tells whether a % followed it. */
	public double scanSize(String strValue)
	{
		String strNum = strValue.trim();
		m_boolPercent = strNum.endsWith("%");
		if (m_boolPercent)
			strNum = strNum.substring(0, strNum.length() - 1).trim();
		try
		{
			return Double.parseDouble(strNum);
		}
		catch (NumberFormatException ex)
		{
			return 0;
		}
	}

	public boolean getBoolPercent()		{ return m_boolPercent; }
}
