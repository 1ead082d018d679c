/*
 * Reads a DoubleList front to back through its package fields, with position as the next index.
 * list.size is read on every call, so adds or removals made during the walk change what is read.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

//*******************************************************************
//*                                                                 *
//* File : DoubleListIterator.java                                  *
//* Description : iterate through a DoubleList                      *
//*                                                                 *
//*******************************************************************
public class DoubleListIterator implements DoubleIterator
{
	//**************
	// Data members
	//**************
	DoubleList list;
	int position;
		
	//***********
	// Behaviors
	//***********
	public DoubleListIterator(DoubleList source)
	{
		list = source;
		position = 0;
	}

	public boolean hasNext()
	{
		return(position < list.size);
	}

	public double next()
	{
		if(position >= list.size)
		{
			// Past the end this returns -1; check hasNext, since -1 may also be a stored value.
			return -1;
		}
		else
		{
			return(list.dataList[position++]);
		}
	}
}
