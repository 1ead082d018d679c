/*
 * Contract for the transaction types of one set. Types are looked up by id or name, each type has
 * a running adjusted total, and key-value data can be stored per type.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

public interface PrefTransactionTypeSet
{
	/**
	 * Wildcard type id meaning every type.
	 */
	public final static int ALL_TYPES =-1;
	public abstract boolean isValid(int id);
	public abstract int getSize();
	
	//-- transactionType data
	public abstract String getName(int id);
	public abstract int getID(String strName);
	public abstract PrefTransactionType getType(int id);
	public abstract double getAdjTotal(int id);
	public abstract boolean getData(int id, String strKey, PrefField field);
	public abstract boolean setData(int id, String strKey, PrefField field);
	public abstract boolean getData(String strName, String strKey, PrefField field);
	public abstract boolean setData(String strName, String strKey, PrefField field);

	//-- interface to PrefTransactionSet for callbacks
	public abstract void adjustCount(PrefTransaction pTrx);	//-- update the count for the associated activity
}
