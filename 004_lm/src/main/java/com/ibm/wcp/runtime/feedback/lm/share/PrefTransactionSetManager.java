/*
 * Reads the comma-separated list of transaction set names from configuration and keeps one
 * PrefTransactionSetInfo per name. Each set's id is its position in the list. Lookups by name or
 * by id fall back to the first set, after a debug log, when no set matches. init must run before
 * any lookup, because lookups index the list directly.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;

import java.util.ArrayList;

public class PrefTransactionSetManager
{
	ArrayList			m_TransactionSets = new ArrayList();
	/**
	 * Static, so every manager shares the database most recently passed to init.
	 */
	static PrefDB   logDB_;

	/**
	 * Always returns true, whether or not a database has been recorded.
	 */
	public static boolean badXactionSetSpecHandler(String warning)
	{
		if (logDB_ != null)
			logDB_.logMessage(warning);
		return true;
	}
	
	public PrefTransactionSetManager()
	{}
	
	public boolean init(PrefDB pDB)
	{
		String strValue = pDB.getStringConfigValue("db.applic.transaction.source");
		if (strValue == null)
			strValue = "user_transaction";
		// Example: "a, b" gives the names "a" and "b" with ids 0 and 1. A trailing comma empties
		// strValue and ends the loop.
		while (!strValue.equals(""))
		{
			int iIndex = strValue.indexOf(',');
			String strName;
			if (iIndex != -1)
			{
				strName = strValue.substring(0, iIndex);
				strValue = strValue.substring(iIndex + 1, strValue.length());
			}
			else
			{
				strName = strValue;
				strValue = "";
			}
			strName = strName.trim();
			PrefTransactionSetInfo info = new PrefTransactionSetInfo();
			info.init(pDB, m_TransactionSets.size(), strName);
			m_TransactionSets.add(info);
		}
		logDB_ = pDB;
		// False only when the list produced no names, for example an empty config value.
		return m_TransactionSets.size() != 0;
	}
	
	/**
	 * Name matching ignores case. A null or empty name goes straight to the fallback.
	 */
	public PrefTransactionSetInfo getInfo(String strTransactionSet)
	{
		if (strTransactionSet != null && !strTransactionSet.equals(""))
		{
			for (int i = 0; i < m_TransactionSets.size(); i++)
			{
				if (strTransactionSet.equalsIgnoreCase(((PrefTransactionSetInfo) m_TransactionSets.get(i)).getName()))
					return ((PrefTransactionSetInfo) m_TransactionSets.get(i));
			}
		}
		//-- unknown set: log it and fall back to the first set
		String warning = "badTransactionSetSpec: " + strTransactionSet;
		Logger.getLogger("Server").debug(warning) ;
		return ((PrefTransactionSetInfo) m_TransactionSets.get(0));
	}
	
	public PrefTransactionSetInfo getInfo(int lSetID)
	{
		// Ids past the end are redirected to set 0 with a debug log.
		if (lSetID >= m_TransactionSets.size())
		{
			String warning = "badTransactionSetSpec: " + lSetID;
			Logger.getLogger("Server").debug(warning) ;
			lSetID = 0;
		}
		return ((PrefTransactionSetInfo) m_TransactionSets.get(lSetID));
	}
	
	public int getNumSets()
	{ return m_TransactionSets.size(); }

	/**
	 * Uses the same case-insensitive match as getInfo but has no fallback.
	 */
	public boolean isValid(String strTransactionSet)
	{
		boolean valid = false;
		if (strTransactionSet != null && !strTransactionSet.equals(""))
		{
			for (int i = 0; i < m_TransactionSets.size(); i++)
			{
				if (strTransactionSet.equalsIgnoreCase(((PrefTransactionSetInfo) m_TransactionSets.get(i)).getName()))
					return true;
			}
		}
		return valid;
	}
}
