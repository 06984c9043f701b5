package com.obteria.util;

import java.util.Iterator;

/**
 * Wraps an Iterator and returns, for each of its elements, the object produced by
 * getFilteredObjectFor().  Elements for which getFilteredObjectFor() returns null
 * are skipped.  Iteration ends at the end of the wrapped Iterator or at its first
 * null element.
 * 
 * For example:
 * 
 * Take an Iterator who's elements are of type HashMap.Entry[] of keys and values 
 * and convert the Entry[]s to the Strings of the values... 
 * 
 *      Iterator it = new HashMap().entrySet().iterator();
 *      Iterator valuesIt = new FilteringIterator(it) {
 *          public Object getFilteredObjectFor(Object o) {
 *              return ((HashMap.Entry)o).getValue();
 *          }
 *      };
 *      
 */
public abstract class FilteringIterator implements Iterator {

    Iterator it; // what we are filtering into
    
    /**
     * One-element lookahead, filled by hasNext and handed out by the next call to next.
     */
    Object nextO = null; 
    
    public FilteringIterator(Iterator it) {
        this.it = it;
    }

    /**
     * @return the next filtered object, or null if there are no more  
     */
    public Object next() {
    
        Object o = null;
        
        if (nextO != null) 
        {     
            o = nextO;
            nextO = null;
            return o;
        }
        
        // A null element from the wrapped iterator ends the iteration even if more elements
        // follow.
        for (o = it.hasNext() ? it.next() : null; o != null; o = it.hasNext() ? it.next() : null) {         
            o = getFilteredObjectFor(o);
            if (o != null)
                return o;
        }
        // Returns null instead of throwing NoSuchElementException at the end.
        return null;
    }

    /**
     * Override this method to convert on or many of the objects in the 
     * iterator that this filer is operating on.
     * @param anO
     * @return The filtered object for the input anO.  If the filtered object
     * is null, then FilteringIterator will not return anO. 
     */
    
    public abstract Object getFilteredObjectFor(Object anO);
    
    public boolean hasNext() {

        // have we grabbed the next one?  If so, return true
        if (nextO != null)
            return true;
        
        // ok, grab the next one and return true if it exits otherwise we
        // run out and we return false
        nextO = next();
        // Because null marks the end, null is never returned as an element; elements filtered to
        // null are simply skipped.
        if (nextO != null)
            return true;
        
        return false;
    }

    /**
     * @throws UnsupportedOperationException
     */
    public void remove() {
        throw new UnsupportedOperationException();
    }

}
