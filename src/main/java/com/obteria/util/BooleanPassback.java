package com.obteria.util;

/**
 * 
 * Enables passing of a boolean value which can be updated by async process
 * or a different thread. 
 *
 */
public class BooleanPassback {

    /**
     * Single mutable flag shared between the creator and whoever receives this object.
     */
    boolean value;

    public BooleanPassback(boolean initial) {
        this.value = initial;
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
    
}
