package com.obteria.util;

import java.util.HashMap;
import java.util.Map;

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

    /**
     * Putting a key again keeps the new value when the old one is collected.
     */
    public void testPutAgain() throws Exception {
        WeakValueHashMap map = new WeakValueHashMap();
        Object kept = new Object();
        map.put("key", new Object());
        map.put("key", kept);
        for (int i = 0; i < 100 && map.reverseMap.size() > 1; i++) {
            System.gc();
            Thread.sleep(20);
            map.clearUnreferencedValues();
        }
        assertEquals(1, map.reverseMap.size());
        assertSame(kept, map.get("key"));
    }

    /**
     * Values from a map, given to the constructor or to putAll, read back as themselves.
     */
    public void testFromMap() {
        Map values = new HashMap();
        Object kept = new Object();
        values.put("key", kept);
        assertSame(kept, new WeakValueHashMap(values).get("key"));
        WeakValueHashMap map = new WeakValueHashMap();
        map.putAll(values);
        assertSame(kept, map.get("key"));
    }
}
