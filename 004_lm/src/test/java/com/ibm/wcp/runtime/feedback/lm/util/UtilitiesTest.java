/*
 * Checks the list sorts in Utilities with a Comparator that answers whether the first key is less
 * than the second. sort and insertionSort must keep equal keys in input order. mergeSort need only
 * leave the keys in order.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class UtilitiesTest
{
    // Entries are {key, input position}; the comparator sees only the key.
    private static final Comparator BY_KEY = new Comparator()
    {
        public boolean compare(Object first, Object second)
        {
            return ((int[]) first)[0] < ((int[]) second)[0];
        }
    };

    private static List<int[]> entries(int n)
    {
        List<int[]> list = new ArrayList<>();
        for (int i = 0; i < n; i++)
        {
            // i * 7919 mod 13 scatters keys 0 to 12, and i = 1 gives 7919 mod 13 = 2. Lists of 37
            // or 100 entries repeat keys, which creates ties.
            list.add(new int[] { (i * 7919) % 13, i });
        }
        return list;
    }

    /**
     * Checks the size and non-decreasing keys. When stable is set, equal keys must also keep their
     * input positions ascending.
     */
    private static void assertOrdered(List<int[]> list, int n, boolean stable)
    {
        assertEquals(n, list.size());
        for (int i = 1; i < list.size(); i++)
        {
            int[] a = list.get(i - 1);
            int[] b = list.get(i);
            assertTrue(a[0] <= b[0], "keys out of order at " + i);
            if (stable && a[0] == b[0])
            {
                assertTrue(a[1] < b[1], "ties out of input order at " + i);
            }
        }
    }

    @Test
    void sortsKeepEveryElementInOrderAndSortKeepsTies()
    {
        // Sizes 0 and 1 cover the empty and single-element lists.
        for (int n : new int[] { 0, 1, 2, 37, 100 })
        {
            List<int[]> list = entries(n);
            Utilities.sort(list, BY_KEY);
            assertOrdered(list, n, true);

            list = entries(n);
            Utilities.insertionSort(list, BY_KEY);
            assertOrdered(list, n, true);

            list = entries(n);
            Utilities.mergeSort(list, BY_KEY);
            assertOrdered(list, n, false);
        }
    }
}
