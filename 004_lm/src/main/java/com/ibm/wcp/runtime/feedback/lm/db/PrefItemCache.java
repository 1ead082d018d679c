/*
 * Specializes PrefCache for items: the two createItem factories build PrefItem objects from a name
 * or a numeric id, getItems returns values() of the inherited m_IDMap, and print does nothing.
 */
package com.ibm.wcp.runtime.feedback.lm.db;

import com.ibm.wcp.runtime.feedback.lm.share.PrefDBItem;
import com.ibm.wcp.runtime.feedback.lm.share.PrefItem;

import java.util.Iterator;

public class PrefItemCache extends PrefCache
{
	public PrefItemCache(PrefDB db)
	{
		super(db);
	}

	public PrefItemCache(PrefDB db, int lMaxSize)
	{
		super(db, lMaxSize);
	}

    public void print(){
    }
    
	public Iterator getItems()
	{
		return m_IDMap.values();
	}
    
	public PrefDBItem createItem(PrefDB m_db, String strName){
		return new PrefItem(m_db, strName);
	}

	public PrefDBItem createItem(PrefDB m_db, int lID){
		return new PrefItem(m_db, lID);
	}
}
