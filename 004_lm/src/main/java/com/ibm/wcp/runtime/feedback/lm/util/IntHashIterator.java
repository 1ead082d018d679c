/*
 * Walks the keys of any PrimativeKeyTable through its bucket array and PrimativeHashObject chains,
 * so IntBoolTable and IntDoubleTable both use it for keys(). The order is bucket index, then chain
 * order from the head. currentObject holds the entry whose key next() returns, and position is the
 * bucket it came from.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

//*******************************************************************
//*                                                                 *
//* File : IntHashIterator.java                                     *
//* Description : Iterates through keys of a PrimativeKeyTable      *
//*                                                                 *
//*******************************************************************
public class IntHashIterator implements IntIterator
{
	//**************
	// Data members
	//**************
	PrimativeKeyTable table;
	int position;
	PrimativeHashObject currentObject = null;

		
	//***********
	// Behaviors
	//***********
	public IntHashIterator(PrimativeKeyTable source)
	{
		table = source;
		position = 0;
		while(position<table.dataList.length)
		{
			if(table.dataList[position] != null)
			{
				currentObject = table.dataList[position];
				break;
			}
			position++;
		}
	}

	public boolean hasNext()
	{
		return(currentObject != null);
	}

	public int next()
	{
		if(currentObject == null)
		{
			// Exhaustion returns -1, which is also a valid key, so loops should stop on hasNext.
			return -1;
		}
		else
		{
			int data = currentObject.key;
			if(currentObject.next != null)
			{
				currentObject = currentObject.next;
				return data;
			}
			else
			{	
				position++;
				while(position<table.dataList.length)
				{
					if(table.dataList[position] != null)
					{
						currentObject = table.dataList[position];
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
