package com.obteria.util;

import junit.framework.TestCase;

public class WeakValueHashMapTest extends TestCase {

    /**
     * The value still referenced stays; the other drops out once collected.
     */
    public void testUnreferencedValueDropsOut() throws Exception {
        WeakValueHashMap map = new WeakValueHashMap();
        Object kept = new Object();
        map.put("kept", kept);
        map.put("dropped", new Object());
        for (int i = 0; i < 100 && map.containsKey("dropped"); i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertFalse(map.containsKey("dropped"));
        assertSame(kept, map.get("kept"));
        map.clearUnreferencedValues();
        assertEquals(1, map.size());
    }
}
