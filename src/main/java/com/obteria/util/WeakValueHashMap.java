package com.obteria.util;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class acts as a HashMap(Object,Object) but the values in it that are not
 * strongly referenced elsewhere will be garbage collected.  This map will not be accurate
 * unless maintanence is performed, so it is suggested that 'clearUnreferencedValues()'
 * be called before any 'get' or 'size' method call. 'containsKey', 'get' and 'put'
 * perform the maintenance for you already.
 *
 */
public class WeakValueHashMap extends HashMap 
{
	private static final long serialVersionUID = 3977303234983573560L;
	/**
	 * Cleared references arrive on refQ. reverseMap maps each reference back to its key so the
	 * entry can be removed.
	 */
	ReferenceQueue refQ = new ReferenceQueue();
	HashMap reverseMap = new HashMap();
	public WeakValueHashMap(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}
	public WeakValueHashMap(int initialCapacity) {
		super(initialCapacity);
	}
	public WeakValueHashMap() {
		super();
	}
	public WeakValueHashMap(Map m) {
		super();
		// Through put, so each value is held by a WeakReference.
		putAll(m);
	}
	
	public synchronized Object get(Object key)
	{
		// Dead entries are purged first, so a collected value reads as null.
		clearUnreferencedValues();
		Reference val = (Reference) super.get(key);
		return val != null ? val.get() : null;
	}
	
	public synchronized void clearUnreferencedValues()
	{
		Object val = null;
		//Proactivly clear out the 'dead' values
		while ((val = refQ.poll()) != null)
		{
			Object key = reverseMap.remove(val);
			// A key put again since holds a newer reference, which stays.
			if (super.get(key) == val)
				remove(key);		
		}			
	}
	
	public synchronized Object put(Object key, Object value) 
	{
		clearUnreferencedValues();
		
		Reference nextRef = null;
		// A Reference passed in is unwrapped, so stored values are never nested references.
		if (value instanceof Reference)
			value = ((Reference)value).get();
		
		if (value != null)
		{
			nextRef = new WeakReference(value, refQ);
			reverseMap.put(nextRef, key);
			// The return value is the previous WeakReference, not the previous value.
			return super.put(key, nextRef);
		}
		else
		{
			// A null or already-cleared value is not stored, and any existing entry for the key
			// stays.
			return null;
		}
	}
	
	
	public synchronized void putAll(Map m)
	{
		// HashMap's own putAll would store the values unwrapped.
		for (Iterator it = m.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry e = (Map.Entry) it.next();
			put(e.getKey(), e.getValue());
		}
	}
	
	/**
	 * This is a copy that skips cleared values, so its size can be smaller than size().
	 */
	public synchronized Collection values() {
		Collection snapshot = new ArrayList(size());
		Object val = null;
		for (Iterator it = super.values().iterator(); it.hasNext();)
		{
			Reference ref = (Reference)it.next();
			val = ref.get();
			if (val != null)
				snapshot.add(val);
		}
		
		return snapshot;
	}
	/* (non-Javadoc)
	 * @see java.util.HashMap#containsKey(java.lang.Object)
	 */
	public synchronized boolean containsKey(Object key) {
		// A key whose value has been collected reports false.
		if (get(key) != null)
			return true;
		
		return false;
	}
}
