/*
 * Keeps one rater's transactions of one set as PrefTrxData entries with loaded, dirty and deleted
 * flags. The entries are read on first use, and a failed read leaves the set unloaded so the next
 * call retries. add, update, remove and erase change only the entries and their flags; select
 * hands out new PrefTransaction objects for the live entries. commit turns the flags into delete
 * and insert statements.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * One rater's transactions in one transaction set, kept as PrefTrxData (the data id is the
 * item id) and loaded from the set's table (user_id, item_id, type_id, time_stamp, value,
 * adj_count) on first use. Unless the set allows multiple transactions, a new transaction of
 * an item and type already held is merged into the held one.
 */
public class PrefTrxSet implements PrefTransactionSet
{
	PrefRater				m_pRater;
	int						m_lSetID;
	PrefTransactionSetInfo	m_pInfo;
	/**
	 * A deleted entry stays here, flagged, until commit drops it, and every lookup skips flagged
	 * entries.
	 */
	ArrayList				m_data = new ArrayList();
	boolean					m_boolLoaded;
	boolean					m_boolDirty;
	/**
	 * The sum of the adjusted counts passed to add since the last clearNumUpdated; update does not
	 * add to it.
	 */
	float					m_fNumUpdated;

	public PrefTrxSet(PrefRater pRater, int lSetID)
	{
		m_pRater = pRater;
		m_lSetID = lSetID;
		m_pInfo = pRater.getDB().getTransactionSetMgr().getInfo(lSetID);
	}

	public int getID()							{ return m_lSetID; }
	public PrefRater getRater()					{ return m_pRater; }
	public PrefTransactionTypeSet getTransactionTypes()	{ return m_pInfo.getTypeSet(); }
	public boolean isDirty()					{ return m_boolDirty; }
	public boolean isLoaded()					{ return m_boolLoaded; }
	public void setDirty()						{ m_boolDirty = true; }
	public void setClean()						{ m_boolDirty = false; }
	public void setLoaded()						{ m_boolLoaded = true; }
	public float getNumUpdated()				{ return m_fNumUpdated; }
	public void clearNumUpdated()				{ m_fNumUpdated = 0; }

	private String field(String strKey)			{ return m_pInfo.getFieldName(strKey); }
	private String table()						{ return m_pInfo.getDB().getDBTableName(m_pInfo.getTableName()); }

	public boolean load()
	{
		PrefRow key = new PrefRow();
		key.add(new PrefField(m_pRater.getID()));
		PrefRowSet rows = new PrefRowSet();
		String strSQL = "select " + field("item_id") + ", " + field("type_id") + ", " + field("time_stamp") + ", "
			+ field("value") + ", " + field("adj_count") + " from " + table() + " where " + field("user_id") + " = ?";
		if (!m_pRater.getDB().getFields(strSQL, key, rows))
			return false;
		// Set only after a successful read. load itself does not check this flag and appends the
		// rows again if it is called twice.
		m_boolLoaded = true;
		for (int i = 0; i < rows.getSize(); i++)
		{
			PrefRow row = rows.getRow(i);
			onLoad(m_pRater.getID(), row.getField(0).getIntValue(), row.getField(1).getIntValue(), row.getField(2).getLongValue(),
				row.getField(3).getDoubleValue(), row.getField(4).getDoubleValue());
		}
		return true;
	}

	public boolean onLoad(int userID, int itemID, int xid, long timeStamp, double count, double weightedCount)
	{
		PrefTrxData data = new PrefTrxData();
		data.set(itemID, xid, timeStamp, count, weightedCount);
		// The loaded flag tells commit that this entry has a stored row, which must be deleted
		// before the new values are inserted.
		data.setLoaded();
		m_data.add(data);
		return true;
	}

	private void ensureLoaded()
	{
		if (!m_boolLoaded)
			load();
	}

	/**
	 * Returns the first live entry of the item and type. When multiple transactions are allowed,
	 * update and remove therefore act only on that first entry.
	 */
	private PrefTrxData find(int lItemID, int lType)
	{
		ensureLoaded();
		for (int i = 0; i < m_data.size(); i++)
		{
			PrefTrxData data = (PrefTrxData) m_data.get(i);
			if (!data.isDeleted() && data.getID() == lItemID && data.getType() == lType)
				return data;
		}
		return null;
	}

	public boolean add(PrefTransaction pTrx)
	{
		ensureLoaded();
		if (!m_boolLoaded)
			return false;
		// When multiple transactions are allowed, every add appends a new entry; otherwise a live
		// entry of the same item and type takes the merge.
		PrefTrxData data = m_pInfo.allowMultipleXactions() ? null : find(pTrx.getItemID(), pTrx.getType());
		if (data != null)
		{
			// The held entry is merged under its type's rules, using a default type when the id is
			// unknown, and written back into the same entry, which keeps its loaded flag.
			PrefTransaction held = makeTransaction(data);
			PrefTransactionType type = getTransactionTypes().getType(pTrx.getType());
			if (type == null)
				type = new PrefTransactionType();
			held.merge(pTrx, type);
			data.set(held.getItemID(), held.getType(), held.getTimeStamp(), held.getValue(), held.getAdjustedCount());
		}
		else
		{
			data = new PrefTrxData();
			data.set(pTrx.getItemID(), pTrx.getType(), pTrx.getTimeStamp(), pTrx.getValue(), pTrx.getAdjustedCount());
			m_data.add(data);
		}
		data.setDirty();
		// The incoming transaction is counted even when it was merged: two adds of count 0.5 to
		// one item raise m_fNumUpdated by 1.0 while only one entry is held.
		getTransactionTypes().adjustCount(pTrx);
		m_fNumUpdated += pTrx.getAdjustedCount();
		m_boolDirty = true;
		return true;
	}

	public boolean update(PrefTransaction pTrx)
	{
		PrefTrxData data = find(pTrx.getItemID(), pTrx.getType());
		if (data == null)
			return false;
		data.set(pTrx.getItemID(), pTrx.getType(), pTrx.getTimeStamp(), pTrx.getValue(), pTrx.getAdjustedCount());
		data.setDirty();
		m_boolDirty = true;
		return true;
	}

	/**
	 * This only flags the entry; commit deletes its row and drops it from the list.
	 */
	public boolean remove(PrefTransaction pTrx)
	{
		PrefTrxData data = find(pTrx.getItemID(), pTrx.getType());
		if (data == null)
			return false;
		data.setDeleted();
		m_boolDirty = true;
		return true;
	}

	public void erase()
	{
		ensureLoaded();
		for (int i = 0; i < m_data.size(); i++)
			((PrefTrxData) m_data.get(i)).setDeleted();
		// The set becomes dirty even when it held nothing.
		m_boolDirty = true;
	}

	PrefTransaction makeTransaction(PrefTrxData data)
	{
		// A new object is built on each call, so changing a returned transaction leaves the held
		// entry as it was.
		return new PrefTransaction(m_pRater.getID(), data.getID(), data.getType(), data.getTimestamp(), data.getValue(), data.getAdjustedCount());
	}

	/** The held transactions of a type and an item; -1 (ALL_TYPES) for either means any. */
	ArrayList select(int actId, int itemId)
	{
		// An item id of -1 matches every item; for example, select(ALL_TYPES, 42) returns every
		// live transaction of item 42.
		ensureLoaded();
		ArrayList list = new ArrayList();
		for (int i = 0; i < m_data.size(); i++)
		{
			PrefTrxData data = (PrefTrxData) m_data.get(i);
			if (!data.isDeleted() && (actId == PrefTransactionTypeSet.ALL_TYPES || data.getType() == actId)
				&& (itemId == -1 || data.getID() == itemId))
				list.add(makeTransaction(data));
		}
		return list;
	}

	public PrefTransactionItemIterator getItems()
	{
		final ArrayList items = new ArrayList();
		Iterator it = select(PrefTransactionTypeSet.ALL_TYPES, -1).iterator();
		while (it.hasNext())
		{
			Integer item = new Integer(((PrefTransaction) it.next()).getItemID());
			// The linear contains check keeps each item id once, in the order it first appeared.
			if (!items.contains(item))
				items.add(item);
		}
		return new PrefTransactionItemIterator()
		{
			int m_iPos = 0;
			public int nextElement()			{ return ((Integer) items.get(m_iPos++)).intValue(); }
			public boolean hasMoreElements()	{ return m_iPos < items.size(); }
		};
	}

	public Iterator getIterator(int actId, int itemId)	{ return select(actId, itemId).iterator(); }
	public Iterator getIterator(int itemId)				{ return select(PrefTransactionTypeSet.ALL_TYPES, itemId).iterator(); }
	public Iterator getIterator()						{ return select(PrefTransactionTypeSet.ALL_TYPES, -1).iterator(); }

	/**
	 * The transactions that every filter of the set ("&lt;set&gt;.filter", a comma list) accepts.
	 */
	public Iterator getFilteredIterator(PrefDB pDB, Properties user, int itemId, int xId)
	{
		ArrayList list = select(xId, itemId);
		// An empty filter list yields no tokens, so every selected transaction is returned.
		StringTokenizer filters = new StringTokenizer(m_pInfo.getFilters(), ",");
		while (filters.hasMoreTokens())
		{
			PrefTransactionFilter filter = pDB.getTransactionFilterMgr().getFilter(filters.nextToken().trim());
			// A filter name the manager does not resolve gives null and is skipped. The loop walks
			// backwards so that a removal does not shift entries not yet checked.
			for (int i = list.size() - 1; filter != null && i >= 0; i--)
				if (!filter.processTransaction(user, m_lSetID, m_pRater, (PrefTransaction) list.get(i)))
					list.remove(i);
		}
		return list.iterator();
	}
	public Iterator getFilteredIterator(PrefDB pDB, Properties user, int itemId)
	{ return getFilteredIterator(pDB, user, itemId, PrefTransactionTypeSet.ALL_TYPES); }
	public Iterator getFilteredIterator(PrefDB pDB, Properties user)
	{ return getFilteredIterator(pDB, user, -1, PrefTransactionTypeSet.ALL_TYPES); }

	public int getSize()									{ return select(PrefTransactionTypeSet.ALL_TYPES, -1).size(); }
	public int getNumTransactions(int id, int ixId)		{ return select(ixId, id).size(); }
	public int getNumTransactions(int id)					{ return select(PrefTransactionTypeSet.ALL_TYPES, id).size(); }
	public int getNumTransactions()						{ return getSize(); }

	/**
	 * Writes the changed and deleted transactions to the set's table. Only a stored transaction's
	 * rows are deleted first, so a set of multiple transactions keeps the other rows of an item.
	 */
	public boolean commit()
	{
		if (!m_boolDirty)
			return true;
		PrefDB pDB = m_pRater.getDB();
		boolean boolRet = true;
		String strDelete = "delete from " + table() + " where " + field("user_id") + " = ? and " + field("item_id") + " = ? and "
			+ field("type_id") + " = ?";
		String strInsert = "insert into " + table() + " (" + field("user_id") + ", " + field("item_id") + ", " + field("type_id") + ", "
			+ field("time_stamp") + ", " + field("value") + ", " + field("adj_count") + ") values (?, ?, ?, ?, ?, ?)";
		// The loop walks backwards because deleted entries are removed from m_data in place.
		for (int i = m_data.size() - 1; i >= 0; i--)
		{
			PrefTrxData data = (PrefTrxData) m_data.get(i);
			if (!data.isDirty())
				continue;
			PrefRow key = new PrefRow();
			key.add(new PrefField(m_pRater.getID()));
			key.add(new PrefField(data.getID()));
			key.add(new PrefField(data.getType()));
			// Only an entry that has a stored row, whether read or written earlier, needs its row
			// deleted first.
			if (data.isLoaded())
				boolRet &= pDB.updateFields(strDelete, key);
			if (data.isDeleted())
			{
				m_data.remove(i);
				continue;
			}
			// The key row grows into the six insert parameters, in the order of the insert's
			// columns.
			PrefField time = new PrefField();
			time.setValue(java.math.BigDecimal.valueOf(data.getTimestamp()));
			key.add(time);
			PrefField value = new PrefField();
			value.setValue(data.getValue());
			key.add(value);
			PrefField count = new PrefField();
			count.setValue(data.getAdjustedCount());
			key.add(count);
			// &= carries on after a failure, so the remaining entries are still written.
			boolRet &= pDB.updateFields(strInsert, key);
			data.setLoaded();
			data.setClean();
		}
		// A failed statement keeps the set dirty, so the next commit is not skipped.
		m_boolDirty = !boolRet;
		return boolRet;
	}
}
