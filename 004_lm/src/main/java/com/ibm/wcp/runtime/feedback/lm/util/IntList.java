/*
 * A growable array of primitive ints with the same layout as DoubleList: the first size slots of
 * dataList are the elements, and all growth goes through ensureCapacity. Bulk inserts copy another
 * IntList through its iterator, and IntListIterator reads the fields directly.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

//*******************************************************************
//*                                                                 *
//* File : IntList.java                                             *
//* Description : Links integers together to form an indexed list   *
//*                                                                 *
//*******************************************************************
public class IntList
{
	//**************
	// Data members
	//**************
	int [] dataList;	  // Underlying storage
	int size;				  // Number of elements in use
	
	//***********
	// Behaviors
	//***********
	public int set(int index, int value)
    {
	if(index >= size || index < 0)
	{throw new IndexOutOfBoundsException("Index: "+index+", Size: "+size);}
        int oldVal = dataList[index];
        dataList[index] = value;
        return oldVal;
    }
	public boolean addAll(IntList c)
	{
		int numNew = c.size();
        int index = size;
        // Room is reserved first, so the copy loop can write past the old size without checks.
        ensureCapacity(index + numNew);
		IntIterator e = c.iterator();
        // The loop runs on the count taken before copying, so appending a list to itself copies
        // its original elements once: 3 elements become 6.
        for (int i=0; i<numNew; i++)
        {
			dataList[index++] = e.next();
		}
		size += numNew;
		return numNew != 0;
	}
	public boolean addAll(int index, IntList c)
	{
		if (index < 0 || index > size)
        {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        int numNew = c.size();
		ensureCapacity(size + numNew);
		// The elements from index onward move up by numNew to open a gap: with size 5, index 2 and
		// 3 new elements, numMoved is 3, and elements 2 to 4 move to 5 to 7.
		int numMoved = size - index;
		if (numMoved > 0)
		{
            System.arraycopy(dataList, index, dataList, index + numNew, numMoved);
        }
		IntIterator e = c.iterator();
        for (int i=0; i<numNew; i++)
        {
            dataList[index++] = e.next();
        }
        size += numNew;
        return numNew != 0;
    }
	public void add(int index, int value) 
    {
	if(index > size || index < 0) {throw new IndexOutOfBoundsException(
						  "Index: "+index+", Size: "+size);}
	ensureCapacity(size+1);
	System.arraycopy(dataList, index, dataList, index + 1, size - index);
	dataList[index] = value;
	size++;
    }
	public void put(int index, int value)
	{
		// Overwrites a slot in place and leaves size unchanged, whereas add(int, int) shifts the
		// tail.
		if(index > size || index < 0)
		{throw new IndexOutOfBoundsException("Index: "+
								index+", Size: "+size);}
		dataList[index] = value;
	}
	public void add(int value)
	{
		ensureCapacity(size+1);
		dataList[size++] = value;
	}
	
	public int get(int index) 
    {
	    return dataList[index];
    }

	public void clear()
	{
		// Resets the count only; the capacity and old values are kept.
		size = 0;
	}
	
	public int remove(int index) 
    {
	if(index >= size || index < 0)
	{throw new IndexOutOfBoundsException("Index: "+index+", Size: "+size);}

	// The elements after index slide down one place; the last old slot keeps a stale copy beyond
	// size.
	int length = size - index - 1;
	int oldVal = dataList[index];

	System.arraycopy(dataList, index+1, dataList, index, length);
	size--;
	return oldVal;
    }
	public boolean contains(int value)
    {
		return indexOf(value) != -1;
    }
	
	public int indexOf(int value)
	{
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
            // Grows by about half, so capacity 10 becomes 16; a larger request, such as addAll
            // needing 40, is used as is.
            int newCapacity = (oldSize * 3) / 2 + 1;
            if (capacity > newCapacity)
            {
                newCapacity = capacity;
            }
            int [] newList = new int[newCapacity];
            System.arraycopy(dataList, 0, newList, 0, dataList.length);
            dataList = newList;
        }
    }
	
	public IntIterator iterator()
	{
		return(new IntListIterator(this));
	}

	public IntList()
	{
		this(10);
	}

	public IntList(int capacity)
	{
		dataList = new int[capacity];
	}
}
