/*
 * Gives runnables an integer priority and orders them by it, so a priority queue hands out the
 * lowest value first. For example, foreground (-2) comes before the default of 0, which comes
 * before background (10) and lowest (19).
 */
package com.valteno.android.common.networking;

import android.os.Process;

/**
 * Runnable implementation that can be ordered for execution
 * order if used with PriorityBlockingQueue.
 */
public abstract class WDTPrioritizedRunnable implements Runnable, Comparable<WDTPrioritizedRunnable> {

    private Integer mPriority;

	public WDTPrioritizedRunnable() {

        mPriority = 0;
	}

    public WDTPrioritizedRunnable(int inPriority) {

        // Only the three listed Process priorities are kept. Any other value, such as 5, becomes
        // 0.
        switch (inPriority) {
            case Process.THREAD_PRIORITY_BACKGROUND:
            case Process.THREAD_PRIORITY_LOWEST:
            case Process.THREAD_PRIORITY_FOREGROUND:
                mPriority = inPriority;
                break;
            default:
                mPriority = 0;
                break;
        }

    }

    public int getPriority() {
        return mPriority.intValue();
    }

    @Override
    public int compareTo(WDTPrioritizedRunnable inOther) {
        return mPriority.compareTo(inOther.mPriority);
    }
}
