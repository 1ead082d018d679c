package com.ibm.wcp.runtime.feedback.lm.util;

import com.ibm.wcp.runtime.feedback.sa.webmart.WebMartConstants;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Utilities {

  static Properties properties = new Properties();

  public static Properties getEnvironment()
  {
    return properties;
  }

  //----------------------------------------------------------------------------
  //   merges list2 into list1
  //----------------------------------------------------------------------------
  static void merge( List list1, List list2, Comparator comparer )
  {
    // Both lists must already be sorted; list2 is emptied into list1. A list2 element moves ahead
    // only when strictly before, so on ties list1 elements stay first. Because moved elements are
    // removed, list2Index stays 0.
    int list1Index = 0;
    int list1Limit = list1.size();
    int list2Index = 0;
    int list2Limit = list2.size();

    // list1 is considered more stable than list2
    while ( (list1Index < list1Limit) && (list2Index < list2Limit) )
    {

      if ( comparer.compare( list2.get( list2Index ), list1.get( list1Index ) ) )
      {
        transfer( list1, list1Index, list2, list2Index, list2Index + 1 );
        // transfer grew list1 and shrank list2, so both limits are refreshed.
        list1Limit = list1.size();
        list2Limit = list2.size();
      }
      else
      {
        list1Index += 1;
      }
    }

    if ( list2Index < list2Limit )
    {
      transfer( list1, list1Limit, list2, list2Index, list2Limit );
    }
  }

  //----------------------------------------------------------------------------
  //   moves the element at position2 of list2 to position1 of list1
  //----------------------------------------------------------------------------
  static void splice( List list1, int position1, List list2, int position2 )
  {
    // Skips moves within one list that would leave the element where it is.
    if ( ((position1 != position2) && (position1 != position2 + 1)) ||
        (list1 != list2) )
    {
      transfer( list1, position1, list2, position2, position2 + 1 );
    }
  }

  //----------------------------------------------------------------------------
  //   moves the range [firstPosition2, lastPosition2) of list2 to position1 of list1
  //----------------------------------------------------------------------------
  static void transfer( List list1, int position1, List list2, int firstPosition2, int lastPosition2 )
  {

    // Elements are taken from the back so lower indices stay valid. Each is inserted at position1,
    // so their order is kept, e.g. moving [1,3) of [a,b,c] to 0 yields b,c.
    if ( (list1 != list2) || (position1 != lastPosition2) )
    {
      for ( int position2 = lastPosition2 - 1; position2 >= firstPosition2; position2-- )
      {
        Object object = list2.remove( position2 );
        list1.add( position1, object );
      }
    }
  }

  //----------------------------------------------------------------------------
  //   public static void sort(List list, Comparator comp) - list merging algorithm
  //----------------------------------------------------------------------------
  public static void sort( List list, Comparator comp )
  {
    //Each iteration, we pop a value off the front of the list
    // and carry it along as we merge our way up the list.

    if ( list.size() < 2 )
    {
      return;   // already sorted

    }

    // Bottom-up merge sort. counter[i] holds either 2^i sorted elements or none, like the bits of
    // a binary count; after 5 elements, counter[0] has 1 and counter[2] has 4. The input is
    // emptied and then refilled.
    int i;
    int fill = 0;       // fill is the index of the next empty element of counter;
    ArrayList carry = new ArrayList(); //this list will hold the incoming value used for merging;
    ArrayList counter[];       // counter[i] is an ArrayList containing either 2^i or 0 values;
    ArrayList tmp;  //used for swapping
    counter = new ArrayList[ 64 ];  // handles up to 2^64 values

    while ( !list.isEmpty() )
    {
      /* splice 1 Object into the carry list */
      splice( carry, 0, list, 0 );  // here we pop off one value

      // Merging carry into counter[i] and swapping leaves the merged run in carry and an empty
      // list in counter[i]. The carry then moves up to the next level.
      for ( i = 0; i < fill && counter[ i ] != null && !counter[ i ].isEmpty(); i++ )
      {
        merge( counter[ i ], carry, comp ); // a bit like binary addition
        tmp = carry;
        carry = counter[ i ];
        counter[ i ] = tmp;
      }

      // move the carry into the counter
      if ( counter[ i ] == null )
      {
        counter[ i ] = carry;
        carry = new ArrayList();
      }
      else
      {
        tmp = counter[ i ];
        counter[ i ] = carry;
        carry = tmp;
      }

      if ( i == fill )
      {
        fill++;
      }
    }

    // Each lower level merges into the next one up, so counter[fill - 1] ends with every element.
    // Earlier input sits in the higher level, which keeps ties in order.
    for ( i = 1; i < fill; i++ )
    {
      merge( counter[ i ], counter[ i - 1 ], comp );
    }

    list.clear();
    list.addAll( counter[ fill - 1 ] );
  }

  //-----------------------------------------------------------------------------
  //
  //    Merge sort.
  //
  //-----------------------------------------------------------------------------
  public static void mergeSort( List list, Comparator comp )
  {
    mergeSortImp( list, comp );
  }

  //----------------------------------------------------------------------------
  //
  //    Merge sort.
  //
  //----------------------------------------------------------------------------
  public static void mergeSortImp( List list, Comparator comp )
  {
    //---------------------------------------------
    // temp holds copy of list
    //---------------------------------------------
    ArrayList temp = new ArrayList( list.size() );
    // temp is filled with nulls so that set() works at every index. An empty list gives r = -1 and
    // nothing is done.
    int size = list.size();
    int count = 0;

    while ( count < size )
    {
      temp.add( null );
      ++count;
    }

    mergeSortMerge( list, 0, size - 1, comp, temp );
  }

  //----------------------------------------------------------------------------
  // private static void mergeSortMerge( List list, int l, int r, Comparator comp, List temp )
  //----------------------------------------------------------------------------
  private static void mergeSortMerge( List list, int l, int r, Comparator comp, List temp )
  {
    if ( r > l )
    {
      int mid = (r + l) / 2;
      mergeSortMerge( list, l, mid, comp, temp );
      mergeSortMerge( list, mid + 1, r, comp, temp );
      int i;

      for ( i = l; i <= mid; i++ )
      {
        temp.set( i, list.get( i ) );
      }

      int j;

      for ( j = mid + 1; j <= r; j++ )
      {
        // The right half is copied reversed, e.g. l=0, mid=1, r=3 puts list[2] at temp[3] and
        // list[3] at temp[2]. The merge then walks i up and j down, and each half's largest
        // element stops the other index without bounds checks. On ties the right-half element is
        // taken.
        temp.set( r + mid - j + 1, list.get( j ) );
      }

      j = r;
      i = l;

      for ( int k = l; k <= r; k++ )
      {
        list.set(  k,  comp.compare( temp.get( i ), temp.get( j ) )
          ? temp.get( i++ )
          : temp.get( j-- )  );
      }
    }
  }

  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  public static void insertionSort( List list, Comparator comp )
  {
    if ( list.size() < 2 )
    {
      return;   // already sorted
    }

    int count = 1;

    do
    {
      insert( list, 0, count, comp );  // insert list[ last ] into the range[ first, last )
    }
    while ( ++count < list.size() );
  }

  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  private static void insert( List list, int first, int last, Comparator comp )
  {
    Object obj;

    // first is always 0 here. An element strictly before list[0] goes straight to the front.
    if ( comp.compare( list.get( last ), list.get( first ) ) )
    {
      obj = list.remove( last );
      list.add( 0, obj );
    }
    else
    {
      int next = last;
      obj = list.remove( last );

      // The loop ends at list[first] at the latest, since the check above showed obj is not before
      // it. It stops after equal elements, so ties keep their order.
      do
      {
        next--;
      }
      while ( comp.compare( obj, list.get( next ) ) );

      // next - correctly positioned last element
      list.add( next + 1, obj );
    }
  }

  /**
   * Maps the driver name to a code: 0 for DB2 when the catalog query succeeds, 5 for DB2 with
   * short column names, a failed query, or KEY_DB2390, and 6 for AS/400. It also returns 1 Oracle,
   * 2 MSSQL, 3 Cloudscape, 4 Informix, and -1 for an unrecognised driver or any exception.
   */
  static public int determineDB( Connection conn )
  {

    Integer iDB = null;
    int m_dbType = -1;

    try
    {
      // Get the name of the driver and check the lookup hashtable
      // that can be used to lookup type.
      DatabaseMetaData dmd = conn.getMetaData();
      String driverName = dmd.getDriverName();
      driverName = driverName.toUpperCase();

      Integer ii = (Integer)WebMartConstants.DRIVERS_TO_DB.get( driverName );

      if ( ii != null )
      {
        iDB = ii.intValue();
      }
      else
      {// It is not in lookup table, so guess based on substring matches
        if ( driverName.indexOf( "DB2" ) >= 0 )
        {
          iDB = WebMartConstants.KEY_DB2;
        }
        else if ( driverName.indexOf( "ORACLE" ) >= 0 )
        {
          iDB = WebMartConstants.KEY_ORL;
        }
        else if ( driverName.indexOf( "INFORMIX" ) >= 0 )
        {
          iDB = WebMartConstants.KEY_INFORMIX;
        }
        else if ( driverName.toLowerCase().indexOf( "s/400" ) >= 0 )
        {// AS/400 driver
          iDB = WebMartConstants.KEY_DB2;
        }
      }

      // For DB2 bucket based on server type
      if ( iDB.equals( WebMartConstants.KEY_DB2 ) )
      {
        if ( conn.getMetaData().getMaxColumnNameLength() < 19 )
        {
          m_dbType = 5;
        }
        else
        {
          if ( driverName.toLowerCase().indexOf( "s/400" ) >= 0 )
          {// AS/400 driver
            m_dbType = 6;
          }
          else
          {
            Statement stmt = null;
            try
            {
              // Preset so that a failing catalog query leaves 5.
              m_dbType = 5;

              // if the catalog query succeeds the server gets type 0
              stmt = conn.createStatement();
              stmt.executeQuery( "select schemaname from syscat.schemata" );


              m_dbType = 0;
            }
            catch ( SQLException sqle )
            {
            }
            finally
            {
              if ( stmt != null )
              {
                try
                {
                  stmt.close();
                }
                catch ( SQLException sqle )
                {
                }
              }
            }
          }
        }
      }
      else if ( iDB.equals( WebMartConstants.KEY_DB2390 ) )
      {
        m_dbType = 5;
      }
      else if ( iDB.equals( WebMartConstants.KEY_ORL ) )
      {
        m_dbType = 1;
      }
      else if ( iDB.equals( WebMartConstants.KEY_MSSQL ) )
      {
        m_dbType = 2;
      }
      else if ( iDB.equals( WebMartConstants.KEY_CLOUDSCAPE ) )
      {
        m_dbType = 3;
      }
      else if ( iDB.equals( WebMartConstants.KEY_INFORMIX ) )
      {
        m_dbType = 4;
      }
    }
    catch ( Exception e )
    {
      e.printStackTrace( System.out );


      Logger.getLogger( "Server" ).error( e );
    }

    return m_dbType;
  }

  public static void main( String[] args )
  {
    ArrayList list = new ArrayList();

    for ( int i = 0; i < 10; i++ )
    {
      list.add( new Integer( (int)Math.round( Math.random() * 100 ) ) );
    }

    System.out.println( "Unsorted:" );

    for ( int i = 0; i < 10; i++ )
    {
      System.out.print( list.get( i ) + " " );
    }

    Comparator comp =
        new Comparator()
        {
          // The sorts expect this contract: true only when first strictly precedes second.
          public boolean compare( Object first, Object second )
          { /* return true if first is less */
            return ((Integer)first).intValue() < ((Integer)second).intValue();
          }
        };

    Utilities.sort( list, comp );

    System.out.println( "\n\nSorted:" );

    for ( int i = 0; i < 10; i++ )
    {
      System.out.print( list.get( i ) + " " );
    }

    System.out.println();
  }
}
