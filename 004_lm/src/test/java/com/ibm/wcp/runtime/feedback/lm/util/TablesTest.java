/*
 * Tests the primitive-keyed and object-keyed hash tables. The tests cover keys sharing a bucket
 * chain, replacement, removal, clearing, and iteration over keys and values. Keys are gathered
 * into a TreeSet, so the checks do not depend on iteration order. Missing entries in the
 * number-valued tables read as -1.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Iterator;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class TablesTest
{
    /**
     * Collects the iterated keys into a sorted set, which makes the comparison order-independent.
     */
    private static TreeSet<Integer> keys(IntIterator it)
    {
        TreeSet<Integer> keys = new TreeSet<>();
        while (it.hasNext())
        {
            keys.add(it.next());
        }
        return keys;
    }

    @Test
    void intBoolTableChainsKeysOfOneBucketIncludingNegativeOnes()
    {
        // With 10 buckets, 1, 11, 21 and -9 share one chain.
        IntBoolTable table = new IntBoolTable(10);
        // put returns the previous value, false when the key was new. Putting 1 again returns its
        // old true.
        assertFalse(table.put(1, true));
        table.put(11, false);
        table.put(21, true);
        table.put(-9, true);
        table.put(5, true);
        assertTrue(table.put(1, false));
        assertEquals(5, table.size());
        assertEquals("[-9, 1, 5, 11, 21]", keys(table.keys()).toString());
        // remove returns the removed value: true for 21, but false for 11 even though 11 was
        // present.
        assertTrue(table.remove(21));
        assertFalse(table.remove(11));
        assertFalse(table.containsKey(11));
        assertTrue(table.get(-9));
        assertFalse(table.get(1));
        // What remains is -9 true, 1 false and 5 true, which makes two trues.
        int trues = 0;
        BoolIterator values = table.values();
        while (values.hasNext())
        {
            trues += values.next() ? 1 : 0;
        }
        assertEquals(2, trues);
        assertEquals(3, table.size());
    }

    @Test
    void intDoubleTableReplacesRemovesAndClears()
    {
        // Twelve keys from -4 to 7 go into a table created with size 3. Each put of a new key
        // returns -1.
        IntDoubleTable table = new IntDoubleTable(3);
        for (int i = -4; i < 8; i++)
        {
            assertEquals(-1, table.put(i, i / 2.0));
        }
        // The previous value of 7 was 7 / 2.0 = 3.5.
        assertEquals(3.5, table.put(7, 9.0));
        assertEquals(-1.5, table.remove(-3));
        assertEquals(1.0, table.remove(2));
        // A removed key reads as -1, the same as a missing one.
        assertEquals(-1, table.get(2));
        assertEquals(10, table.size());
        double sum = 0;
        DoubleIterator values = table.values();
        while (values.hasNext())
        {
            sum += values.next();
        }
        // The values of -4 to 7 halved, less those of -3 and 2, and with 7 now holding 9.
        assertEquals(-2 - 1 - 0.5 + 0 + 0.5 + 1.5 + 2 + 2.5 + 3 + 9, sum);
        table.clear();
        assertEquals(0, table.size());
        assertFalse(table.keys().hasNext());
        assertFalse(table.containsKey(7));
    }

    @Test
    void intSetOverIntObjectTableAddsOnceAndIterates()
    {
        // Steps of 5 from -50 to 50 give 21 members, and adding 10 again returns false.
        IntSet set = new IntSet();
        for (int i = -50; i <= 50; i += 5)
        {
            assertTrue(set.add(i));
        }
        assertFalse(set.add(10));
        assertEquals(21, set.size());
        assertTrue(set.remove(-50));
        assertFalse(set.remove(-50));
        assertFalse(set.contains(-50));
        assertTrue(set.contains(45));
        // After removing -50, 20 remain: -45 is the lowest and 50 the highest.
        TreeSet<Integer> members = keys(set.iterator());
        assertEquals(20, members.size());
        assertEquals(-45, members.first());
        assertEquals(50, members.last());
    }

    @Test
    void unsortedIntObjectTableValuesFollowTheKeys()
    {
        // The keys and values iterators walk the entries in step, so pairing them must agree with
        // get.
        UnsortedIntObjectTable table = new UnsortedIntObjectTable(4);
        for (int i = 0; i < 10; i++)
        {
            table.put(i, "v" + i);
        }
        assertEquals("v4", table.remove(4));
        // put returns the value it replaced.
        assertEquals("v8", table.put(8, "eight"));
        IntIterator keys = table.keys();
        Iterator values = table.values();
        while (keys.hasNext())
        {
            int key = keys.next();
            assertEquals(table.get(key), values.next());
        }
        assertFalse(values.hasNext());
        assertEquals(9, table.size());
    }

    @Test
    void objectKeyedTablesIterateTheirKeysAndValues()
    {
        // Both tables are created with size 3 and then take five keys.
        ObjectIntTable counts = new ObjectIntTable(3);
        ObjectDoubleTable weights = new ObjectDoubleTable(3);
        String[] names = { "a", "b", "c", "d", "e" };
        for (int i = 0; i < names.length; i++)
        {
            counts.put(names[i], i);
            weights.put(names[i], i * 0.5);
        }
        assertEquals(1, counts.remove("b"));
        // A removed key reads as -1.
        assertEquals(-1, counts.get("b"));
        // e held 4 * 0.5 = 2.0 before the replace.
        assertEquals(2.0, weights.put("e", 4.0));
        TreeSet<Object> keys = new TreeSet<>();
        int sum = 0;
        Iterator it = counts.keys();
        IntIterator values = counts.values();
        // keys and values advance together, so each key pairs with its own count.
        while (it.hasNext())
        {
            keys.add(it.next());
            sum += values.next();
        }
        assertEquals("[a, c, d, e]", keys.toString());
        assertEquals(0 + 2 + 3 + 4, sum);
        double total = 0;
        for (Iterator w = weights.keys(); w.hasNext(); )
        {
            total += weights.get(w.next());
        }
        // 0 + 0.5 + 1 + 1.5 for a to d, plus 4 for the replaced e.
        assertEquals(0 + 0.5 + 1 + 1.5 + 4, total);
    }
}
