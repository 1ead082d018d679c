/*
 * Maps int keys to objects in a chained hash table whose bucket array dataList and capacity come
 * from PrimativeKeyTable. hash picks a bucket, and put, get, containsKey and remove walk its chain
 * of HashObjObject nodes, with count tracking entries.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;

public class UnsortedIntObjectTable extends PrimativeKeyTable
{
  /**
   * Raised only when put adds a new key and lowered only when remove unlinks one.
   */
  int count = 0;

  private int hash( int key )
  {
    int index = key % dataList.length;

    // keep negative keys inside the bucket array
    return ( index < 0 ) ? index + dataList.length : index;
  }

  public Object put( int key, Object data )
  {
    //check array
    HashObjObject oldObj;
    int index = hash( key );
    oldObj = (HashObjObject)dataList[ index ];

    // A key already present has its value swapped in place, so each key occurs at most once.
    while ( oldObj != null )
    {
      if ( oldObj.key == key )
      {// found existing element, replace
        Object tmp = oldObj.value;
        oldObj.value = data;

        // Returns the old value; a null here looks the same as a fresh insert.
        return tmp;
      }

      oldObj = (HashObjObject)oldObj.next;
    }

    // not existant, insert
    HashObjObject newObj = new HashObjObject();
    // New nodes go at the chain head in constant time; put never resizes, so chains lengthen once
    // count passes the bucket count.
    oldObj = (HashObjObject)dataList[ index ];
    dataList[ index ] = newObj;
    newObj.next = oldObj;
    newObj.value = data;
    newObj.key = key;
    newObj.value = data;
    count++;

    return null;
  }

  public Object remove( int key )
  {
    // oldObj trails currentObj so a match can be unlinked from its predecessor, or from the bucket
    // slot when it is the head.
    HashObjObject oldObj = null;
    HashObjObject currentObj = null;
    int index = hash( key );
    currentObj = (HashObjObject)dataList[ index ];

    while ( currentObj != null )
    {
      if ( currentObj.key == key )
      {// found match
        if ( oldObj == null )
        { // first item in the chain
          dataList[ index ] = currentObj.next;
        }
        else
        {
          oldObj.next = currentObj.next;
        }

        count--;

        return currentObj.value;
      }
      else
      {
        oldObj = currentObj;
        currentObj = (HashObjObject)currentObj.next;
      }
    }

    // Same null as a key mapped to null; containsKey tells the two apart.
    return null;
  }

  public Object get( int key )
  {
    HashObjObject currentObj = null;
    int index = hash( key );
    currentObj = (HashObjObject)dataList[ index ];

    while ( currentObj != null )
    {
      if ( currentObj.key == key )
      {// found match
        return currentObj.value;
      }
      else
      {
        currentObj = (HashObjObject)currentObj.next;
      }
    }

    return null;
  }

  public boolean containsKey( int key )
  {
    PrimativeHashObject currentObj = null;
    int index = hash( key );
    currentObj = dataList[ index ];

    while ( currentObj != null )
    {
      if ( currentObj.key == key )
      {// found match
        return true;
      }
      else
      {
        currentObj = currentObj.next;
      }
    }

    return false;
  }

  public int size()
  {
    return count;
  }

  public IntIterator keys()
  {
    return new IntHashIterator( this );
  }

  public Iterator values()
  {
    return new UnsortedIntObjectTableValueIterator( this );
  }

  public UnsortedIntObjectTable()
  {
    this( 40 );
  }

  public void clear()
  {
    // Drops every chain by allocating a fresh array of the constructor's capacity.
    dataList = new HashObjObject[ capacity ];
    count = 0;
  }

  public UnsortedIntObjectTable( int size )
  {
    capacity = size;
    dataList = new HashObjObject[ capacity ];
  }

  /**
   * Interactive check: each round puts one key and value read from standard input, then prints all
   * pairs through keys and get and all values through values.
   */
  public static void main( String argv[] )
  {
    try
    {
      BufferedReader reader = new BufferedReader( new
        InputStreamReader( System.in ) );
      UnsortedIntObjectTable hash = new UnsortedIntObjectTable();

      while ( true )
      {
        System.out.println( "\nEnter key" );
        int key = Integer.parseInt( reader.readLine() );
        System.out.println( "Enter Value" );
        Object value   = reader.readLine();
        hash.put( key, value );
        System.out.println( "\nPairs:" );
        IntIterator it = hash.keys();
        while( it.hasNext() )
        {
          key = it.next();
          value = hash.get( key );
          System.out.println( "K: " + key + " v: " + value );
        }

        System.out.println( "\nValues:" );
        Iterator iter = hash.values();
        while( iter.hasNext() )
        {
          System.out.print( iter.next() + " " );
        }
        System.out.println();
      }
    }
    catch ( IOException e )
    {
    }
  }
}
