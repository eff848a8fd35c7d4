/*
 * Runs submitted tasks one at a time, in priority order, on a single worker thread that all
 * instances share. Each instance keeps its own priority queue of wrapped tasks and one active
 * task. execute queues a task and starts it only when nothing is active. Each wrapped task calls
 * scheduleNext when it ends, which starts the next queued task.
 */
package com.valteno.android.common.networking;

import android.os.Process;

import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;

public class WDTSerialExecutor implements Executor {

    /**
     * Static and created lazily by the first constructor under the class lock, so every instance
     * hands work to the same thread.
     */
    private static ExecutorService mSingleThreadExecutor;

    final Queue<WDTPrioritizedRunnable> mTasks = new PriorityBlockingQueue<WDTPrioritizedRunnable>();
    private Runnable mActive;

    public WDTSerialExecutor() {

        synchronized (WDTSerialExecutor.class) {
            if (mSingleThreadExecutor == null) {
                mSingleThreadExecutor = Executors.newSingleThreadExecutor();
            }
        }
    }

    @Override
    public synchronized void execute(final Runnable inRunnable) {

        // Without a priority argument the wrapper gets priority 0, so it runs after queued
        // foreground tasks and before background ones.
        WDTSerialExecutorRunnable r = new WDTSerialExecutorRunnable(inRunnable);
        mTasks.offer(r);
        if (mActive == null) {
            scheduleNext();
        }
    }

    public synchronized void execute(final Runnable inRunnable, final int inPriority) {
        WDTSerialExecutorRunnable r = new WDTSerialExecutorRunnable(inRunnable, inPriority);
        mTasks.offer(r);

        if (mActive == null) {
            scheduleNext();
        }

    }

    protected synchronized void scheduleNext() {
        // When the queue is empty, mActive becomes null, which lets the next execute call start
        // work again.
        if ((mActive = mTasks.poll()) != null) {
            mSingleThreadExecutor.execute(mActive);
        }
    }

    class WDTSerialExecutorRunnable extends WDTPrioritizedRunnable {

        Runnable mRunnable;

        public WDTSerialExecutorRunnable(final Runnable inRunnable) {

            mRunnable = inRunnable;

        }

        public WDTSerialExecutorRunnable(final Runnable inRunnable, final int inPriority) {

            super(inPriority);
            mRunnable = inRunnable;

        }

        @Override
        public void run() {

            // The worker thread takes each task's priority before it runs. For example, a
            // THREAD_PRIORITY_BACKGROUND task runs at 10 and a default task runs at 0.
            Process.setThreadPriority(getPriority());

            try {
                mRunnable.run();
            } finally {
                // This is in finally so that a task that throws still starts the next one.
                // Otherwise mActive would stay set and the queue would stall.
                scheduleNext();
            }

        }

    }

}
