/*
 * A set of ints kept as the keys of an IntObjectTable, each mapped to the same placeholder object,
 * so membership, iteration and size all come from the table's keys.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

//*******************************************************************
//*                                                                 *
//* File : IntSet.java                                              *
//* Description : A set of ints backed by an IntObjectTable         *
//*                                                                 *
//*******************************************************************
public class IntSet
{
	//**************
	// Data members
	//**************
	Object placeholder = new Object();
	IntObjectTable backing = new IntObjectTable();
	
	//***********
	// Behaviors
	//***********
	public boolean add(int value)
	{
		// The placeholder is never null, so add and remove base their results only on whether the
		// table hands back null.
		return (backing.put(value, placeholder) == null);
	}
	
	public boolean contains(int value)
	{
		return backing.containsKey(value);
	}

	public boolean remove(int value)
	{
		return (backing.remove(value) != null);
	}

	public IntIterator iterator()
	{
		return backing.keys();
	}
	
	public int size()
	{
		return backing.size();
	}

}
