/*
 * Yields each value of an ObjectIntTable by walking slot chains in slot order. The constructor
 * finds the first occupied slot, and each next() returns the current value before stepping along
 * the chain or on to the next occupied slot.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

public class ObjectIntTableValueIterator implements IntIterator
{
    ObjectIntTable table;
    int position;	
    
    HashObjIntObject currentObject=null;
 
    public ObjectIntTableValueIterator(ObjectIntTable source)
    {
        table=source;
        position=0;
	position=0;
	while (position<table.dataList.length)
	{
	    if (table.dataList[position]!=null)
	    {
		currentObject = (HashObjIntObject)table.dataList[position]; 
		break;
	    }
	    position++;
	}
    }

    public boolean hasNext()
    {
	return currentObject!=null;
    }

    public int next()
    {
	// After the last value, next() returns -1 rather than throwing.
	if (currentObject==null) return -1;
	int data = currentObject.value;
	if (currentObject.next!=null)
	{
	    currentObject=(HashObjIntObject)currentObject.next;
	    return data;
	}
	else
	{
	    // When the chain ends, the scan continues from the following slot; if none remain,
	    // currentObject is set to null so hasNext() reports false.
	    position++;
	    while (position<table.dataList.length )
	    {
	        if ( table.dataList[position]!=null)
       	        {
	           currentObject = (HashObjIntObject)table.dataList[position]; 
	           return data;
                }
	        position++;
	    }
	    currentObject=null;
	    return data;
	}		
    }
}
