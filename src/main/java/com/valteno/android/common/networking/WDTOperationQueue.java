package com.valteno.android.common.networking;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WDTOperationQueue extends ThreadPoolExecutor {

    /**
     * Operation queue running up to inNumConcurrentOperations tasks at once.
     *
     * @param inNumConcurrentOperations
     */
	public WDTOperationQueue(int inNumConcurrentOperations) {
		// Core and maximum sizes are equal and the queue is effectively unbounded. So at most
		// inNumConcurrentOperations tasks run at once and the rest wait in order.
		super(inNumConcurrentOperations, inNumConcurrentOperations, 0L, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(Integer.MAX_VALUE));
	}

	public void enqueue(Runnable inRunnable) {

		execute(inRunnable);

	}
	
	public void dequeue(Runnable inRunnable) {

		// This removes only a task still queued, not one already running.
		remove(inRunnable);

	}
	
	// The pool size is fixed at construction and cannot be changed.
	@Override
	final public void setCorePoolSize(int inCorePoolSize) {
	}

	/**
	 * A no-op, like setCorePoolSize.
	 */
	@Override
	final public void setMaximumPoolSize(int inMaximumPoolSize) {
	}

}
