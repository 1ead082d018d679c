/*
 * Maps object keys to int values with separate chaining over the inherited dataList. Each call
 * hashes the key to a slot and walks the linked nodes there, comparing keys with equals. The slot
 * count never changes after construction, and count is kept in step by put and remove.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

import java.util.Iterator;

public class ObjectIntTable extends ObjectKeyTable
{
    int count=0;

    private int hash(Object key)
    {
        // Uses |hashCode| modulo the slot count, so a null key throws NullPointerException and a
        // capacity of zero throws ArithmeticException.
        return   Math.abs( key.hashCode() ) % dataList.length;
    }

    public int put(Object key, int data)
    {
        int index=hash(key);
        HashObjIntObject oldObj = (HashObjIntObject)dataList[index];
	while (oldObj!=null)
	{
	    // If the key is found, the node is reused: the value is swapped and the previous one
	    // returned, without touching count.
	    if (oldObj.key.equals(key))
	    {
                int tmp = oldObj.value;
	        oldObj.value=data;
                return tmp;
	    }
            oldObj=(HashObjIntObject)oldObj.next;
	}    
        HashObjIntObject newObj = new HashObjIntObject();
        // The node is pushed on the chain head, so the latest key in a slot is found first.
        oldObj = (HashObjIntObject)dataList[index];
        dataList[index]=newObj; 
	newObj.next=oldObj;
	newObj.value=data;
	newObj.key=key;
	newObj.value=data;
	count++;
        return -1;
    }

    public int remove(Object key)
    {
        HashObjIntObject currentObj=null;
        HashObjIntObject oldObj=null;
	int index = hash(key);
        currentObj = (HashObjIntObject)dataList[index];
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
	    // oldObj remembers the previous node so that a mid-chain match can be unlinked.
	    oldObj=currentObj;
            currentObj=(HashObjIntObject)currentObj.next;
	}
	return -1;
    }

    public int get(Object key)
    {
	HashObjIntObject currentObj = (HashObjIntObject)dataList[hash(key)];
	while (currentObj!=null)
	{
	    if (currentObj.key.equals(key))
	    {
		return currentObj.value;
	    }
	    currentObj=(HashObjIntObject)currentObj.next;
	}
	// -1 is the absent-key result here and in put and remove; use containsKey to tell it from a
	// stored -1.
	return -1;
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
    
    public IntIterator values()
    {
	return new ObjectIntTableValueIterator(this);
    }

    public ObjectIntTable()
    {
	this(40);    
    }

    public ObjectIntTable(int capacity)
    {
        dataList=new HashObjIntObject[capacity];
    }
}
