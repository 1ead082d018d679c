package com.ibm.wcp.runtime.feedback.lm.db;

import java.util.Iterator;

public abstract class PrefSearch
{
	PrefDB m_pDB;
	
	/**
	 * Always returns null whatever the name, so callers must handle a null search.
	 */
	public static PrefSearch createSearch(String strName, PrefDB pDB){
		return null;
	}
	
    public PrefSearch(PrefDB pDB){
        m_pDB = pDB;
    }	

	abstract public boolean reinit();

	public PrefDB getDB()
	{
		return m_pDB;
	}

    /*
     * Find the similar items to given item by weight. Returned iterator might be null.
     */
	abstract public Iterator findItem(String strName, double dWeight, int lMaxCount);

    /*
     * Find the items by given item_name.  Returned iterator might be null.
     */
	public Iterator findItemByName(String strName, int lMaxCount) {return null;}

	/**
	 * Does nothing by default.
	 */
	public void onDBInit(){
	}
}
