/*
 * Names a filter's descriptive data; every argument passes unchanged to PrefInfo.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

public class PrefFilterInfo extends PrefInfo
{
	public PrefFilterInfo(String strName, String strDesc, String lMajor, String lMinor, String strLabel, String strVersion)
	{
		super(strName, strDesc, lMajor, lMinor, strLabel, strVersion);
	}
}
