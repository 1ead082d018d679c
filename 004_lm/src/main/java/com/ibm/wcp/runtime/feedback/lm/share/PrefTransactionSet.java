/*
 * Contract for one set of transactions, meaning storage for a rater's transactions across items
 * and transaction types. It covers adding, updating and removing transactions, and iterating over
 * all of them or narrowed by item and type, with or without a per-user filter. It also covers
 * committing changes and counting. A loader fills the set through load and repeated onLoad
 * callbacks, and the dirty and loaded flags record its state.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;

import java.util.Iterator;
import java.util.Properties;

public interface PrefTransactionSet 
{
	public abstract int getID();
	
	public abstract PrefRater getRater();
	public abstract PrefTransactionTypeSet getTransactionTypes();

	public abstract boolean add(PrefTransaction pTrx);
	public abstract boolean update(PrefTransaction pTrx);
	public abstract boolean remove(PrefTransaction pTrx);
	/**
	 * Unlike remove, erase drops every transaction at once.
	 */
	public abstract void erase();	//-- remove all transactions from this storage
	
	public abstract PrefTransactionItemIterator getItems();
	public abstract Iterator getIterator(int actId, int itemId);
	public abstract Iterator getIterator(int itemId);
	public abstract Iterator getIterator();
	public abstract Iterator getFilteredIterator(PrefDB pDB, Properties user, int itemId, int xId);
	public abstract Iterator getFilteredIterator(PrefDB pDB, Properties user, int itemId);
	public abstract Iterator getFilteredIterator(PrefDB pDB, Properties user);
	public abstract boolean commit();

	public abstract float getNumUpdated();
	public abstract void clearNumUpdated();
	
	public abstract int getSize();
	public abstract int getNumTransactions(int id, int ixId);
	public abstract int getNumTransactions(int id);
	public abstract int getNumTransactions();
	
	//-- interface used by data loader for callbacks
	public abstract boolean load();
	public abstract boolean isDirty();
	public abstract boolean isLoaded();
	public abstract void setDirty();
	public abstract void setClean();
	public abstract void setLoaded();
	/**
	 * Called once per stored row during load. The row gives the user, item, transaction type,
	 * time, raw count and decay-weighted count.
	 */
	public abstract boolean onLoad(int userID, int itemID, int xid, long timeStamp, double count, double weightedCount);
}
