/*
 * Exercises the growable primitive lists IntList and DoubleList and the bit vector PrefBitVector.
 * The tests cover growth past the starting size, positional insert and remove, iteration, and
 * out-of-range errors.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ListsTest
{
    /**
     * Joins the values read through the list's iterator with single spaces.
     */
    private static String contents(IntList list)
    {
        StringBuilder s = new StringBuilder();
        IntIterator it = list.iterator();
        while (it.hasNext())
        {
            s.append(it.next()).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    void intListKeepsOrderThroughGrowthInsertAndRemove()
    {
        // A starting capacity of 0 makes the very first add grow the list.
        IntList list = new IntList(0);
        for (int i = 1; i <= 5; i++)
        {
            list.add(i * 10);
        }
        list.add(0, 5);
        IntList more = new IntList();
        more.add(21);
        more.add(22);
        // Inserting 21 and 22 at index 3 of 5 10 20 30 40 50 shifts 30 and everything after it two
        // places right.
        list.addAll(3, more);
        assertEquals("5 10 20 21 22 30 40 50", contents(list));
        assertEquals(21, list.remove(3));
        assertEquals(4, list.indexOf(30));
        assertEquals(7, list.size());
        // After the remove the size is 7, so set at 7 is out of range. addAll at 8, further past
        // the end, throws the array variant.
        assertThrows(IndexOutOfBoundsException.class, () -> list.set(7, 1));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> list.addAll(8, more));
    }

    @Test
    void doubleListKeepsOrderThroughGrowthInsertAndRemove()
    {
        DoubleList list = new DoubleList(1);
        list.add(1.5);
        list.add(3.5);
        list.add(1, 2.5);
        assertEquals(1.5, list.remove(0));
        assertEquals(2.5, list.set(0, 2.0));
        assertEquals(2, list.size());
        DoubleIterator it = list.iterator();
        assertEquals(2.0, it.next());
        assertEquals(3.5, it.next());
        assertFalse(it.hasNext());
        assertEquals(-1, list.indexOf(Double.NaN));
    }

    @Test
    void bitVectorGrowsAndKeepsWordBoundaryBitsApart()
    {
        // Bits 31, 32 and 33 sit around the starting size of 32, and 70 forces more growth. The
        // unset neighbours must stay clear.
        PrefBitVector bits = new PrefBitVector(32);
        bits.set(1);
        bits.set(32);
        bits.set(33);
        bits.set(70);
        assertTrue(bits.get(1) && bits.get(32) && bits.get(33) && bits.get(70));
        assertFalse(bits.get(2) || bits.get(31) || bits.get(64) || bits.get(71));
        bits.clear(32);
        assertFalse(bits.get(32));
        assertTrue(bits.get(1));
        bits.clearAll();
        assertFalse(bits.isAnySet());
    }
}
