/*
 * Walks every value of an ObjectDoubleTable slot by slot, following each slot's chain before
 * moving on. The constructor positions on the first non-empty slot, and next() returns the current
 * value and then advances.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

public class ObjectDoubleTableValueIterator implements DoubleIterator
{
    ObjectDoubleTable table;
    int position;	
    
    HashObjDoubleObject currentObject=null;
 
    public ObjectDoubleTableValueIterator(ObjectDoubleTable source)
    {
        table=source;
        position=0;
	position=0;
	while (position<table.dataList.length)
	{
	    if (table.dataList[position]!=null)
	    {
		currentObject = (HashObjDoubleObject)table.dataList[position]; 
		break;
	    }
	    position++;
	}
    }

    public boolean hasNext()
    {
	return currentObject!=null;
    }

    public double next()
    {
	// Once exhausted, next() returns -1 instead of throwing.
	if (currentObject==null) return -1.0f;
	double data = currentObject.value;
	if (currentObject.next!=null)
	{
	    currentObject=(HashObjDoubleObject)currentObject.next;
	    return data;
	}
	else
	{
	    // At the end of a chain, later slots are scanned; if none is left, currentObject becomes
	    // null and hasNext() turns false.
	    position++;
	    while (position<table.dataList.length )
	    {
	        if ( table.dataList[position]!=null)
       	        {
	           currentObject = (HashObjDoubleObject)table.dataList[position]; 
	           return data;
                }
	        position++;
	    }
	    currentObject=null;
	    return data;
	}		
    }
}
