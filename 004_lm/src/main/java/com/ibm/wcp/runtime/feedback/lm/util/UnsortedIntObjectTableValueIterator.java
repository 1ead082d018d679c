/*
 * Yields table values bucket by bucket in index order, following each chain from its head;
 * position is the current bucket and currentObject the node next returns.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

import java.util.Iterator;

public class UnsortedIntObjectTableValueIterator
  implements Iterator
{
  UnsortedIntObjectTable table;
  int position;
  HashObjObject currentObject = null;

  public UnsortedIntObjectTableValueIterator( UnsortedIntObjectTable source )
  {
    table = source;
    // find the first element of the table
    position = 0;
    position = 0;

    // Skips empty buckets; an empty table leaves currentObject null, so hasNext is false at once.
    while ( position < table.dataList.length )
    {
      if ( table.dataList[ position ] != null )
      {
        currentObject = (HashObjObject)table.dataList[ position ];

        break;
      }

      position++;
    }
  }

  public boolean hasNext()
  {
    return currentObject != null;
  }

  public Object next()
  {
    if ( currentObject == null )
    {
      // Past the end it returns null rather than throwing.
      return null;
    }

    Object data = currentObject.value;

    if ( currentObject.next != null )
    {
      currentObject = (HashObjObject)currentObject.next;
    }
    else
    {
      // At a chain's end, scan forward for the next non-empty bucket.
      position++;

      while ( position < table.dataList.length )
      {
        if ( table.dataList[ position ] != null )
        {
          currentObject = (HashObjObject)table.dataList[ position ];

          return data;
        }

        position++;
      }

      currentObject = null;
    }

    return data;
  }// next()

  public void remove()
  {
    // optional method
  }
}
