package com.obteria.util;

import java.util.concurrent.locks.Condition;

/**
 * A condition on a BusyFlag. Each call must be made while holding that flag.
 */
public class CondVar {

    Condition condition;

    public CondVar(BusyFlag flag) {
        condition = flag.lock.newCondition();
    }

    /**
     * Gives the flag up while waiting and holds it again on return.
     */
    public void cvWait() throws InterruptedException {
        condition.await();
    }

    public void cvSignal() {
        condition.signal();
    }

    public void cvBroadcast() {
        condition.signalAll();
    }
}
