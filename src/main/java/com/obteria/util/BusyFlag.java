package com.obteria.util;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A lock that one thread holds at a time; the holder may take it again and must free it as often.
 */
public class BusyFlag {

    ReentrantLock lock = new ReentrantLock();

    public void getBusyFlag() {
        lock.lock();
    }

    public void freeBusyFlag() {
        lock.unlock();
    }
}
