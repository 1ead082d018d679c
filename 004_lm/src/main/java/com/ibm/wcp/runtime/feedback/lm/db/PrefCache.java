package com.ibm.wcp.runtime.feedback.lm.db;

import com.ibm.wcp.runtime.feedback.lm.share.PrefDBItem;
import com.ibm.wcp.runtime.feedback.lm.util.IntIterator;
import com.ibm.wcp.runtime.feedback.lm.util.IntList;
import com.ibm.wcp.runtime.feedback.lm.util.UnsortedIntObjectTable;

/**
 * Keeps the stored objects (items) by id, creating each on first request. Purge drops the
 * ones not asked for within an age. With a maximum size, a full cache first drops the one
 * asked for longest ago.
 */
public abstract class PrefCache
{
	protected PrefDB					m_db;
	protected int						m_lMaxSize;
	protected UnsortedIntObjectTable	m_IDMap = new UnsortedIntObjectTable();

	public PrefCache(PrefDB db)
	{
		this(db, -1);
	}
	public PrefCache(PrefDB db, int lMaxSize)
	{
		m_db = db;
		m_lMaxSize = lMaxSize;
	}

	public abstract PrefDBItem createItem(PrefDB db, String strName);
	public abstract PrefDBItem createItem(PrefDB db, int lID);

	public synchronized PrefDBItem find(int lID)
	{
		PrefDBItem item = (PrefDBItem) m_IDMap.get(lID);
		if (item == null)
		{
			item = createItem(m_db, lID);
			add(item);
		}
		item.touch();
		return item;
	}

	/** Found by name; an item that is not stored is handed out but not kept. */
	public synchronized PrefDBItem find(String strName)
	{
		PrefDBItem item = createItem(m_db, strName);
		if (item.isTemporary())
			return item;
		PrefDBItem cached = (PrefDBItem) m_IDMap.get(item.getID());
		if (cached != null)
			item = cached;
		else
			add(item);
		item.touch();
		return item;
	}

	void add(PrefDBItem item)
	{
		if (m_lMaxSize > 0 && m_IDMap.size() >= m_lMaxSize)
		{
			PrefDBItem oldest = null;
			IntIterator keys = m_IDMap.keys();
			while (keys.hasNext())
			{
				PrefDBItem cand = (PrefDBItem) m_IDMap.get(keys.next());
				if (oldest == null || cand.getLastAccessTime() < oldest.getLastAccessTime())
					oldest = cand;
			}
			m_IDMap.remove(oldest.getID());
		}
		m_IDMap.put(item.getID(), item);
	}

	/** Drops the items not asked for within the last lAgeSec seconds; returns how many. */
	public synchronized int purge(long lAgeSec)
	{
		long lLimit = System.currentTimeMillis() - lAgeSec * 1000;
		IntList old = new IntList();
		IntIterator keys = m_IDMap.keys();
		while (keys.hasNext())
		{
			int lID = keys.next();
			if (((PrefDBItem) m_IDMap.get(lID)).getLastAccessTime() < lLimit)
				old.add(lID);
		}
		for (int i = 0; i < old.size(); i++)
			m_IDMap.remove(old.get(i));
		return old.size();
	}

	public synchronized void clear()
	{
		m_IDMap.clear();
	}

	public synchronized int getSize()
	{
		return m_IDMap.size();
	}
}
