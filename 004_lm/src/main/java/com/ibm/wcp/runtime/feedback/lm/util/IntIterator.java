/*
 * A common way to walk ints, used for table keys and IntList elements alike: test hasNext, then
 * call next.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

//*******************************************************************
//*                                                                 *
//* File : IntIterator.java                                         *
//* Description : Iterator through keys of a table                  *
//*                                                                 *
//*******************************************************************
public interface IntIterator
{
	//***********
	// Behaviors
	//***********
	boolean hasNext();
	/**
	 * IntHashIterator and IntListIterator return -1 after the last value.
	 */
	int next();
}
