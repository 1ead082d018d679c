/*
 * Enumeration-style walk over item ids returned as primitive ints.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

public interface PrefTransactionItemIterator
{
	public int nextElement();
	public boolean hasMoreElements();
}
