package com.ibm.wcp.runtime.feedback.lm.util;

import java.util.Iterator;

//*******************************************************************
//*                                                                 *
//* File : ObjKeyIterator.java                                      *
//* Description : Iterates through keys of an ObjectKeyTable        *
//*                                                                 *
//*******************************************************************
public class ObjKeyIterator implements Iterator
{
	//**************
	// Data members
	//**************
	ObjectKeyTable table;
	int position;
	ObjectHashObject currentObject = null;

	//***********
	// Behaviors
	//***********
	public ObjKeyIterator(ObjectKeyTable source)
	{
		// Starts on the head of the lowest non-empty bucket.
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

	/**
	 * Returns the current key after moving ahead, bucket by bucket and each chain from its head.
	 * Past the end this returns null.
	 */
	public Object next()
	{
		if(currentObject == null)
		{
			return null;
		}
		Object data = currentObject.key;
		if(currentObject.next != null)
		{
			currentObject = currentObject.next;
			return data;
		}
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

	/**
	 * Does nothing; the table is left unchanged.
	 */
	public void remove()
	{
	}
}
