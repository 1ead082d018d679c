/*
 * A growable array of primitive doubles, where only the first size slots of dataList count as
 * elements. Inserts and removals shift the tail with System.arraycopy, and all growth goes through
 * ensureCapacity. DoubleListIterator reads these fields directly.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

//*******************************************************************
//*                                                                 *
//* File : DoubleList.java                                          *
//* Description : Links doubles together to form an indexed list    *
//*                                                                 *
//*******************************************************************
public class DoubleList
{
	//**************
	// Data members
	//**************
	double [] dataList;	  // Underlying storage
	int size;				  // Number of elements in use
	
	//***********
	// Behaviors
	//***********
	public double set(int index, double value)
    {
	if(index >= size || index < 0)
	{throw new IndexOutOfBoundsException("Index: "+index+", Size: "+size);}
        double oldVal = dataList[index];
        dataList[index] = value;
        return oldVal;
    }
	public void add(int index, double value) 
    {
	if(index > size || index < 0) {throw new IndexOutOfBoundsException(
						  "Index: "+index+", Size: "+size);}
	ensureCapacity(size+1);
	// Moves the elements from index onward up by one to open the slot; inserting at index == size
	// appends and moves nothing.
	System.arraycopy(dataList, index, dataList, index + 1, size - index);
	dataList[index] = value;
	size++;
    }
	public void add(double value)
	{
		ensureCapacity(size+1);
		dataList[size++] = value;
	}
	
	public double get(int index) 
    {
	    return dataList[index];
    }

	public void clear()
	{
		// Only resets the count; the old values stay in the array and the capacity is kept.
		size = 0;
	}
	
	public double remove(int index) 
    {
	if(index >= size || index < 0)
	{throw new IndexOutOfBoundsException("Index: "+index+", Size: "+size);}

	// The number of elements after index that slide down one place: with size 5 and index 1 that
	// is 3, elements 2 to 4.
	int length = size - index - 1;
	double oldVal = dataList[index];

	System.arraycopy(dataList, index+1, dataList, index, length);
	size--;
	return oldVal;
    }
	public boolean contains(double value)
    {
		return indexOf(value) != -1;
    }
	
	public int indexOf(double value)
	{
	// Uses ==, so NaN is never found and 0.0 matches -0.0.
	for(int count = 0; count < size; count++)
	    {if((dataList[count]) == value)
	    {return count;}
	}
	return -1;
	}
	public int size()
	{
		return size;
	}
	
	public boolean isEmpty()
	{
		return size == 0;
	}
	
	public void ensureCapacity(int capacity)
    {
        int oldSize = dataList.length;
        if (capacity > oldSize)
        {
            // Grows by about half, so 10 slots become 16 and 0 become 1; a request larger than
            // that is used as is.
            int newCapacity = (oldSize * 3) / 2 + 1;
            if (capacity > newCapacity)
            {
                newCapacity = capacity;
            }
            double [] newList = new double[newCapacity];
            System.arraycopy(dataList, 0, newList, 0, dataList.length);
            dataList = newList;
        }
    }
	
	public DoubleIterator iterator()
	{
		return(new DoubleListIterator(this));
	}

	public DoubleList()
	{
		this(10);
	}

	public DoubleList(int capacity)
	{
		dataList = new double[capacity];
	}
}
