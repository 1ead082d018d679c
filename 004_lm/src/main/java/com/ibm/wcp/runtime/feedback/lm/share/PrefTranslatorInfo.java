/*
 * Describes a translator through the fields held by PrefInfo.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

public class PrefTranslatorInfo extends PrefInfo
{
	public PrefTranslatorInfo()
	{
		super();
	}
	public PrefTranslatorInfo(String strName, String strDesc, String lMajor, String lMinor, String strLabel, String strVersion)
	{
		super(strName, strDesc, lMajor, lMinor, strLabel, strVersion);
	}
	/**
	 * Leaves the version empty.
	 */
	public PrefTranslatorInfo(String strName, String strDesc, String lMajor, String lMinor, String strLabel)
	{
		this(strName, strDesc, lMajor, lMinor, strLabel, "");
	}
}
