/*
 * Maps object keys to double values in a chained hash table. Each operation hashes the key to one
 * slot of the inherited dataList and walks that slot's linked nodes, matching keys with equals.
 * The slot count is fixed at construction, count tracks entries, and keys() and values() give
 * iterators direct access to dataList.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

import java.util.Iterator;

public class ObjectDoubleTable extends ObjectKeyTable
{
    int count=0;

    private int hash(Object key)
    {
        // Slot index is |hashCode| modulo the slot count, so a null key throws
        // NullPointerException and a zero-length array throws ArithmeticException.
        return   Math.abs( key.hashCode() ) % dataList.length;
    }

    public double put(Object key, double data)
    {
        int index=hash(key);
        HashObjDoubleObject oldObj = (HashObjDoubleObject)dataList[index];
	while (oldObj!=null)
	{
	    // A matching key only has its value replaced; the old value is returned and count stays
	    // the same.
	    if (oldObj.key.equals(key))
	    {
                double tmp = oldObj.value;
	        oldObj.value=data;
                return tmp;
	    }
            oldObj=(HashObjDoubleObject)oldObj.next;
	}    
        HashObjDoubleObject newObj = new HashObjDoubleObject();
        // The new node goes at the chain head, so keys A then B in one slot chain as B, A.
        oldObj = (HashObjDoubleObject)dataList[index];
        dataList[index]=newObj; 
	newObj.next=oldObj;
	newObj.value=data;
	newObj.key=key;
	newObj.value=data;
	count++;
        return -1.0f;
    }

    public double remove(Object key)
    {
        HashObjDoubleObject currentObj=null;
        HashObjDoubleObject oldObj=null;
	int index = hash(key);
        currentObj = (HashObjDoubleObject)dataList[index];
	while (currentObj!=null)
	{                    	
	    if (currentObj.key.equals(key))
	    {
	        if (oldObj==null)   //in this case we are removing first in list.
		{
                    dataList[index]=currentObj.next;	
		}
	        else
		{
                    oldObj.next = currentObj.next;
		}
                count--;
		return currentObj.value;   
 	    }
	    // oldObj trails currentObj so that a match further down can be spliced out of the chain.
	    oldObj=currentObj;
            currentObj=(HashObjDoubleObject)currentObj.next;
	}
	return -1.0f;
    }

    public double get(Object key)
    {
	HashObjDoubleObject currentObj = (HashObjDoubleObject)dataList[hash(key)];
	while (currentObj!=null)
	{
	    if (currentObj.key.equals(key))
	    {
		return currentObj.value;
	    }
	    currentObj=(HashObjDoubleObject)currentObj.next;
	}
	// -1 also marks a missing key for put and remove; containsKey tells absence apart from a
	// stored -1.
	return -1.0f;
    }

    public boolean containsKey(Object key)
    {
	ObjectHashObject currentObj = dataList[hash(key)];
	while (currentObj!=null)
	{
	    if (currentObj.key.equals(key))
	    {
		return true;
	    }
	    currentObj=currentObj.next;
	}
	return false;
    }

    public int size()
    {
	return count;
    }

    public Iterator keys()
    {
	return new ObjKeyIterator(this);
    }
    
    public DoubleIterator values()
    {
	return new ObjectDoubleTableValueIterator(this);
    }

    public ObjectDoubleTable()
    {
	this(40);    
    }

    public ObjectDoubleTable(int capacity)
    {
        dataList=new HashObjDoubleObject[capacity];
    }
}
