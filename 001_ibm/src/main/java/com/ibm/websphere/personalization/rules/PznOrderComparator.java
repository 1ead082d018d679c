package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.PersonalizationException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Chains sort conditions. Each later condition only breaks ties left by the earlier ones.
 */
public class PznOrderComparator implements Comparator {

  ArrayList sortConditions = new ArrayList();

  protected class SortCondition
  {
    protected String getter;
    protected String direction;

    SortCondition(String g, String d)
    {
      getter = g;
      direction = d;
    }

    /** @return negative if obj1 < obj2, positive if obj1 > obj2, or 0 if equal; reversed for "descending" **/

    protected int compare(Object obj1, Object obj2) throws PersonalizationException
    {
      int same = 0;
      try
      {
        Class cls1 = obj1.getClass();
        // The getter is looked up on each object's own runtime class. The two objects may differ
        // in class if both have a public no-argument method of that name.
        Method meth1 = cls1.getMethod(getter, null);
        Object val1 = meth1.invoke(obj1, null);

        Class cls2 = obj2.getClass();
        Method meth2 = cls2.getMethod(getter, null);
        Object val2 = meth2.invoke(obj2, null);

        // These null checks return before the direction is applied, so nulls sort first even for
        // "descending".
        if (val1 == null && val2 == null)
          return 0;
        if (val1 == null)
          return -1;
        if (val2 == null)
          return 1;
        if (val1.equals(val2))
        {
          return same;
        }


        if (val1 instanceof java.lang.Comparable)
          same = ((Comparable) val1).compareTo(val2);
        else { // do your best
          // Non-Comparable values compare by their string form. For example, values printing as
          // "10" and "9" put "10" first.
          same = val1.toString().compareTo(val2.toString());
        }
      }
      catch (Exception ex1)
      {
        String[] noData = new String[0];
        throw new PersonalizationException ("PznOrderComparator:compare() - Error  attempting to get values to compare: " + ex1.toString(), noData);
      }

      // Any direction other than "descending" (case-insensitive) sorts ascending.
      if (direction.equalsIgnoreCase("descending"))
        same = -same;

    return same;
    }
  }

  /** 
   * Add each sort condition.  order of primary, secondary, ... tertiary
   * determined by the order the conditions are added.
   * 
   * @param getter, a String indicating the getter attribute (i.e.  getId)
   * @param direction, a String indicating  the sort direction (i.e.  DESCENDING)
   * 
   */
  public void addCondition(String getter, String direction)
  {
    sortConditions.add ( new SortCondition ( getter, direction ));
  }

  /**
   *  Compares two objects
  */
  public int compare (Object obj1, Object obj2)
  {
    int same = 0;

    try
    {
      int i = 0;
      // Stops at the first condition that returns nonzero, so the order of addCondition calls sets
      // precedence.
      while ( same == 0  && i < sortConditions.size() )
      {
        same = ((SortCondition)sortConditions.get(i)).compare(obj1, obj2);
        i++;
      }
    }
    catch (PersonalizationException e)  /* Comparator.compare cannot throw checked exceptions */
    {
      throw new IllegalArgumentException(e.toString());
    }

    // If a getter fails, the error is rethrown as an unchecked exception.
    return same;
  }
}
