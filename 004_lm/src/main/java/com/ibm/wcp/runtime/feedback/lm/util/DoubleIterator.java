/*
 * A common way to walk doubles from a DoubleList or an IntDoubleTable: test hasNext, then call
 * next.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

//*******************************************************************
//*                                                                 *
//* File : DoubleIterator.java                                      *
//* Description : Iterates through double values                    *
//*                                                                 *
//*******************************************************************
public interface DoubleIterator
{
	//***********
	// Behaviors
	//***********
	boolean hasNext();
	/**
	 * DoubleListIterator and DoubleTableIterator return -1 once exhausted, so test hasNext first.
	 */
	double next();
}
