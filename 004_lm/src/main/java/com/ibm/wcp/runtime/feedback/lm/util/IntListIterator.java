/*
 * Reads an IntList front to back through its package fields, with position as the next index.
 * list.size is read on every call, so adds and removals made during the walk change what is read.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

//*******************************************************************
//*                                                                 *
//* File : IntListIterator.java                                     *
//* Description : iterate through an IntList                        *
//*                                                                 *
//*******************************************************************
public class IntListIterator implements IntIterator
{
	//**************
	// Data members
	//**************
	IntList list;
	int position;
		
	//***********
	// Behaviors
	//***********
	public IntListIterator(IntList source)
	{
		list = source;
		position = 0;
	}

	public boolean hasNext()
	{
		return(position < list.size);
	}

	public int next()
	{
		if(position >= list.size)
		{
			// Past the end this returns -1; rely on hasNext, since -1 may be stored.
			return -1;
		}
		else
		{
			return(list.dataList[position++]);
		}
	}
}
