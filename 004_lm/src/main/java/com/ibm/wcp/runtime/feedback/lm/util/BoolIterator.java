/*
 * Walks every boolean value stored in an IntBoolTable. It visits the buckets of table.dataList in
 * index order, and each bucket's chain from its head. currentObject is the entry the next call to
 * next() will return, so hasNext only tests it for null. position is the bucket that entry came
 * from.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

//*******************************************************************
//*                                                                 *
//* File : BoolIterator.java                                        *
//* Description : Iterates through values of an IntBoolTable        *
//*                                                                 *
//*******************************************************************
public class BoolIterator
{
	//**************
	// Data members
	//**************
	IntBoolTable table;
	int position;
	HashBoolObject currentObject = null;

	//***********
	// Behaviors
	//***********
	public BoolIterator(IntBoolTable source)
	{
		table = source;
		position = 0;
		while(position<table.dataList.length)
		{
			if(table.dataList[position] != null)
			{
				currentObject = (HashBoolObject) table.dataList[position];
				break;
			}
			position++;
		}
	}

	public boolean hasNext()
	{
		return(currentObject != null);
	}

	public boolean next()
	{
		if(currentObject == null)
		{
			// Once exhausted, next returns false, which looks the same as a stored false, so loops
			// should stop on hasNext.
			return false;
		}
		else
		{
			boolean data = currentObject.value;
			if(currentObject.next != null)
			{
				currentObject = (HashBoolObject) currentObject.next;
				return data;
			}
			else
			{	
				// At the end of a chain, scan forward for the next non-empty bucket; if none is
				// left, currentObject becomes null but the value just read is still returned.
				position++;
				while(position<table.dataList.length)
				{
					if(table.dataList[position] != null)
					{
						currentObject = (HashBoolObject) table.dataList[position];
						return data;
					}
					position++;
				}
				currentObject = null;
				return data;
			}
		}
	}
}
