/*
 * Walks every double value in an IntDoubleTable: the buckets of table.dataList in index order,
 * then each chain from its head. Because put links new entries at the head, the newest entry of a
 * bucket comes first. currentObject is the entry next() will hand out, so hasNext only tests it
 * for null.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

//*******************************************************************
//*                                                                 *
//* File : DoubleTableIterator.java                                 *
//* Description : Iterates through values of an IntDoubleTable      *
//*                                                                 *
//*******************************************************************
public class DoubleTableIterator implements DoubleIterator
{
	//**************
	// Data members
	//**************
	IntDoubleTable table;
	int position;
	HashDoubleObject currentObject = null;

	//***********
	// Behaviors
	//***********
	public DoubleTableIterator(IntDoubleTable source)
	{
		table = source;
		position = 0;
		while(position<table.dataList.length)
		{
			if(table.dataList[position] != null)
			{
				currentObject = (HashDoubleObject) table.dataList[position];
				break;
			}
			position++;
		}
	}

	public boolean hasNext()
	{
		return(currentObject != null);
	}

	public double next()
	{
		if(currentObject == null)
		{
			return -1;
		}
		else
		{
			double data = currentObject.value;
			if(currentObject.next != null)
			{
				currentObject = (HashDoubleObject) currentObject.next;
				return data;
			}
			else
			{	
				// When a chain ends, scan forward for the next non-empty bucket; if none remains,
				// currentObject becomes null and the value just read is still returned.
				position++;
				while(position<table.dataList.length)
				{
					if(table.dataList[position] != null)
					{
						currentObject = (HashDoubleObject) table.dataList[position];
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
