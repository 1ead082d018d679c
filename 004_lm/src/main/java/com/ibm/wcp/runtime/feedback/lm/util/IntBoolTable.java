/*
 * A hash map from int keys to booleans using separate chaining. dataList is the bucket array, each
 * bucket is a singly linked chain of HashBoolObject entries, and count is the number of keys.
 * IntHashIterator and BoolIterator read the buckets directly, and main is an interactive console
 * test. A missing key reads as false, so only containsKey tells a stored false from an absent key.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class IntBoolTable
    extends PrimativeKeyTable
{
    //**************
    // Data members
    //**************
    int count = 0;

    //*****************
    // Private methods
    //*****************
    private int hash(int key)
    {
        // The bucket is the key modulo the bucket count: with 100 buckets, key 205 goes to bucket
        // 5. The count must be positive. A negative remainder is shifted into the array, as in
        // UnsortedIntObjectTable.
        int index = key % dataList.length;
        return (index < 0) ? index + dataList.length : index;
    }

    //***********
    // Behaviors
    //***********
    public boolean put(int key, boolean data)
    {
        int index = hash(key);
        HashBoolObject oldObj = (HashBoolObject) dataList[index];
        HashBoolObject newObj;
        // The chain is searched first, so an existing key is updated in place and count does not
        // change.
        while(oldObj != null)
        {
            if(oldObj.key == key)
            {
                boolean tmp = oldObj.value;
                oldObj.value = data;
                return tmp;
            }
            else
            {
                oldObj = (HashBoolObject) oldObj.next;
            }
        }
        // A new key is linked at the head of its bucket, so lookups and iteration reach it before
        // older entries.
        newObj = new HashBoolObject();
        oldObj = (HashBoolObject)dataList[index];
        dataList[index] = newObj;
        newObj.next = oldObj;
        newObj.value = data;
        newObj.key = key;
        newObj.value = data;
        count++;
        // Returns false for a new key, the same result as replacing a stored false.
        return false;
    }

    public boolean remove(int key)
    {
        HashBoolObject currentObj = null;
        HashBoolObject oldObj = null;
        int index = hash(key);
        currentObj = (HashBoolObject) dataList[index];
        while(currentObj != null)
        {
            if(currentObj.key == key)
            {
                // oldObj trails currentObj; null means the match is the chain head, so the bucket
                // slot itself is repointed.
                if(oldObj == null)
                {
                    dataList[index] = currentObj.next;
                }
                else
                {
                    oldObj.next = currentObj.next;
                }
                count--;
                return currentObj.value; 
            }
            oldObj = currentObj;
            currentObj = (HashBoolObject) currentObj.next;
        }
        return false;        
    }

    public boolean get(int key)
    {
        HashBoolObject currentObj = null;
        int index = hash(key);
        currentObj = (HashBoolObject) dataList[index];
        while(currentObj != null)
        {
            if(currentObj.key == key)
            {
                return currentObj.value; 
            }
            currentObj = (HashBoolObject) currentObj.next;
        }
        return false;        
    }

    public boolean containsKey(int key)
    {
        HashBoolObject currentObj = null;
        int index = hash(key);
        currentObj = (HashBoolObject) dataList[index];
        while(currentObj != null)
        {
            if(currentObj.key == key)
            {
                return true; 
            }
            currentObj = (HashBoolObject) currentObj.next;
        }
        return false;
    }

    public int size()
    {
        return count;
    }

    public IntIterator keys()
    {
        return (IntIterator) new IntHashIterator(this);
    }

    public BoolIterator values()
    {
        return new BoolIterator(this);
    }

    public IntBoolTable ()
    {
        // put never grows the bucket array, so with 100 buckets and 1000 keys each chain averages
        // 10 entries.
        this(100);
    }

    public IntBoolTable (int capacity)
    {
        // capacity must be positive: hash divides by the array length, so 0 makes every lookup
        // throw ArithmeticException.
        dataList = new HashBoolObject[ capacity] ;
    }

    //**************
    // For testing
    public static void main(String [] args)
    {
	int key = 0;
	boolean value = false;
	try
	{
	    //create a buffered reader
	    BufferedReader reader = 
		new BufferedReader(new InputStreamReader(System.in));

	    //Create a table
	    IntBoolTable hash = new IntBoolTable();

	    // Runs until input fails. A key that is not a number, or end of input (a null line), makes
	    // Integer.parseInt throw NumberFormatException, which the IOException handler does not
	    // catch.
	    while(true)
	    {
		//Prompt
		System.out.println("\nEnter key");
		//Read input
		key = Integer.parseInt(reader.readLine());
		//Prompt
		System.out.println("Enter Value");
		//Read input
		value = Boolean.valueOf(reader.readLine());
		//Put the pair into the table
		hash.put(key, value);
		//Print the table
		System.out.println("\nPairs:");
		// After each put, prints every pair in iteration order, then the values alone, which come
		// in the same bucket and chain order.
		IntIterator it = hash.keys();
		while(it.hasNext())
		{
		    key = it.next();
		    value = hash.get(key);
		    System.out.println("K: "+key+" v: "+value);
		}
		System.out.println("\nValues:");
		BoolIterator iter = hash.values();
		while(iter.hasNext())
		{
		    System.out.print(iter.next() + " ");
		}
		System.out.println();
	    }
	}
	catch(IOException e)
	    {}//Ignore I/O errors
    }
}
