/*
 * Runnable that takes the shared lock and signals the shared condition once, waking one thread
 * waiting on it.
 */
package com.jieli.toylib;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public class TalkbackPlayTask implements Runnable {
    private static final String TAG = "TalkbackPlayTask";
    protected String mFile;
    private final Condition cond;
    private final Lock lock;
    public TalkbackPlayTask(String file, Lock lock, Condition cond) {
        this.mFile = file;
        this.lock = lock;
        this.cond = cond;
    }

    @Override
    public void run() {
        // signal requires holding the condition's lock, or it throws IllegalMonitorStateException.
        lock.lock();
        cond.signal();
        lock.unlock();
    }

}
