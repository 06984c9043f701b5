/*
 * Captures what a subclass's run() writes to System.out by swapping in a byte-buffered stream, and
 * restores the previous stream in finally even when run() throws.
 */
package com.obteria.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Test helper: what run() prints to System.out.
 */
public abstract class PrintedOutput {

    protected abstract void run() throws Throwable;

    public String get() throws Throwable {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            run();
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }
}
