/*
 * Checks that FilteringIterator yields each non-null result of getFilteredObjectFor over a wrapped
 * iterator, in order.
 */
package com.obteria.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

public class FilteringIteratorTest extends TestCase {

    /**
     * Odd numbers map to null and are skipped; the others are doubled.
     */
    public void testFilter() {
        Iterator it = new FilteringIterator(Arrays.asList(new Integer[] { 1, 2, 3, 4, 5 }).iterator()) {
            public Object getFilteredObjectFor(Object o) {
                int i = ((Integer) o).intValue();
                return i % 2 == 1 ? null : Integer.valueOf(i * 2);
            }
        };
        List result = new ArrayList();
        while (it.hasNext()) {
            result.add(it.next());
        }
        // From 1 to 5, only 2 and 4 pass, and they are doubled to 4 and 8.
        assertEquals(Arrays.asList(new Integer[] { 4, 8 }), result);
        // Past the end, next() must return null rather than throw.
        assertNull(it.next());
    }
}
