package com.jieli.toylib;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs queued talkback tasks strictly one after another on a fixed executor, using lock and cond
 * as a handshake.
 */
public class TalkbackThreadPool {
    private static final String TAG = "TalkbackThreadPool";
    private LinkedList<TalkbackPlayTask> mAsyncTasks;
    private int mPoolSize;
    private ExecutorService mThreadPool;
    private Thread poolThread;

    private final Lock lock = new ReentrantLock();
    private final Condition cond = lock.newCondition();
    public Lock getLock() {
        return lock;
    }

    public Condition getCond() {
        return cond;
    }

    public TalkbackThreadPool(int poolSize) {
        this.mPoolSize = poolSize;
        mThreadPool = Executors.newFixedThreadPool(poolSize);
        mAsyncTasks = new LinkedList<TalkbackPlayTask>();
    }

    public void addAsyncTask(TalkbackPlayTask task) {
        synchronized (mAsyncTasks) {
            mAsyncTasks.addLast(task);
            mAsyncTasks.notify();
        }
    }

    /**
     * Waits for the next queued task; returns null once the waiting thread is interrupted.
     */
    private TalkbackPlayTask getAsyncTask() {
        synchronized (mAsyncTasks) {
            try {
                while (mAsyncTasks.size() == 0) {
                    mAsyncTasks.wait();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (mAsyncTasks.size() > 0) {
                return mAsyncTasks.removeFirst();
            } else {
                return null;
            }
        }
    }

    public void start() {
        if (poolThread == null) {
            poolThread = new Thread(new PoolRunnable());
            poolThread.start();
        }
    }

    /**
     * Interrupting ends the loop before the next task, and the loop then shuts the executor down
     * and puts a new one in its place.
     */
    public void stop() {
        if (poolThread != null) {
            poolThread.interrupt();
            poolThread = null;
        }
    }

    public void executeOne(TalkbackPlayTask task) {
        // Stopping the queue first lets this task replace whatever was pending.
        stop();
        mThreadPool.execute(task);
    }

    private class PoolRunnable implements Runnable {
        @Override
        public void run() {
            TalkbackPlayTask task = null;
            try {
                // Run queued tasks one at a time; each task signals cond when it finishes.
                while(!Thread.currentThread().isInterrupted()
                        && (task = getAsyncTask()) != null) {
                    // The lock is taken before submitting, so the task cannot signal before await
                    // is waiting; otherwise the signal could be lost.
                    lock.lock();
                    mThreadPool.execute(task);
                    try {
                        cond.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                    } finally {
                        lock.unlock();
                    }
                }
            } finally {
                // The loop ends only when stopped; a new executor takes later tasks.
                mThreadPool.shutdown();
                mThreadPool = Executors.newFixedThreadPool(mPoolSize);
                poolThread = null;
            }
        }
    }

}
