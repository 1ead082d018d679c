/*
 * A hash map from int keys to doubles using separate chaining. dataList is the bucket array of
 * HashDoubleObject chains, and count is the number of keys. IntHashIterator and
 * DoubleTableIterator read the buckets directly, and main is an interactive console test. put, get
 * and remove use -1 to mean the key was absent, so a stored -1 looks the same; containsKey tells
 * the two apart.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class IntDoubleTable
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
    public double put(int key, double data)
    {
        int index = hash(key);
        HashDoubleObject oldObj = (HashDoubleObject) dataList[index];
        HashDoubleObject newObj;
        // The chain is searched first, so an existing key is updated in place and count does not
        // change.
        while(oldObj != null)
        {
            if(oldObj.key == key)
            {
                double tmp = oldObj.value;
                oldObj.value = data;
                return tmp;
            }
            else
            {
                oldObj = (HashDoubleObject) oldObj.next;
            }
        }
        // A new key goes at the head of its bucket, so it is met before older entries in lookups
        // and iteration.
        newObj = new HashDoubleObject();
        oldObj = (HashDoubleObject)dataList[index];
        dataList[index] = newObj;
        newObj.next = oldObj;
        newObj.value = data;
        newObj.key = key;
        newObj.value = data;
        count++;
        // -1 marks a new key, the same result as replacing a stored -1.
        return -1;
    }

    public double remove(int key)
    {
        HashDoubleObject currentObj = null;
        HashDoubleObject oldObj = null;
        int index = hash(key);
        currentObj = (HashDoubleObject) dataList[index];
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
            currentObj = (HashDoubleObject) currentObj.next;
        }
        return -1;        
    }

    public double get(int key)
    {
        HashDoubleObject currentObj = null;
        int index = hash(key);
        currentObj = (HashDoubleObject) dataList[index];
        while(currentObj != null)
        {
            if(currentObj.key == key)
            {
                return currentObj.value; 
            }
            currentObj = (HashDoubleObject) currentObj.next;
        }
        return -1;        
    }

    public boolean containsKey(int key)
    {
        HashDoubleObject currentObj = null;
        int index = hash(key);
        currentObj = (HashDoubleObject) dataList[index];
        while(currentObj != null)
        {
            if(currentObj.key == key)
            {
                return true; 
            }
            currentObj = (HashDoubleObject) currentObj.next;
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

    public DoubleIterator values()
    {
        return (DoubleIterator) new DoubleTableIterator(this);
    }

    public IntDoubleTable ()
    {
        // put never grows the array, so with 100 buckets and 1000 keys each chain averages 10
        // entries.
        this(100);
    }

    public void clear()
    {
	// Swaps in a fresh array of the size given at construction, which drops all chains at once;
	// the default constructor gives 100.
	dataList = new HashDoubleObject[ capacity] ;	
	count = 0;
    }

    public IntDoubleTable (int size)
    {
	// capacity is kept so clear can rebuild the array; it must be positive, since hash divides by
	// the array length.
	capacity = size;
        dataList = new HashDoubleObject[ capacity] ;
    }

    //**************
    // For testing
    public static void main(String [] args)
    {
	int key = 0;
	double value = 0;
	try
	{
	    //create a buffered reader
	    BufferedReader reader = 
		new BufferedReader(new InputStreamReader(System.in));

	    //Create a table
	    IntDoubleTable hash = new IntDoubleTable();

	    // Runs until input fails. A non-numeric key or value, or end of input, throws
	    // NumberFormatException, which the IOException handler does not catch.
	    while(true)
	    {
		//Prompt
		System.out.println("\nEnter key");
		//Read input
		key = Integer.parseInt(reader.readLine());
		//Prompt
		System.out.println("Enter Value");
		//Read input
		value = Double.valueOf(reader.readLine());
		//Put the pair into the table
		hash.put(key, value);
		//Print the table
		System.out.println("\nPairs:");
		IntIterator it = hash.keys();
		while(it.hasNext())
		{
		    key = it.next();
		    value = hash.get(key);
		    System.out.println("K: "+key+" v: "+value);
		}
		System.out.println("\nValues:");
		// The values come in the same bucket and chain order as the keys printed above.
		DoubleIterator iter = hash.values();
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
