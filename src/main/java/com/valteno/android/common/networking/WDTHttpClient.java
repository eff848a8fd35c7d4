/*
 * Runs WDTUrl requests on a fixed-size operation queue and keeps its own list of the requests that
 * are queued or running, so all of them can be cancelled at once. A request joins the list when
 * enqueued. It leaves the list when dequeued, after it executes (afterExecute), or when
 * cancelAllRequests clears the list. Each access to the list is synchronized on the list, because
 * enqueueing, completion and cancellation run on different threads.
 */
package com.valteno.android.common.networking;

import com.valteno.android.common.utils.WDTLog;

import java.util.ArrayList;

public class WDTHttpClient extends WDTOperationQueue {

    //------------------------------------------------------
	//Members
	//------------------------------------------------------
	private ArrayList<WDTUrl> mAsyncTasks = new ArrayList<WDTUrl>();

	
	//------------------------------------------------------
	//Init/Reset
	//------------------------------------------------------

    /**
     * Constructor
     * @param inNumConcurrentOperations
     */
    public WDTHttpClient(
			int inNumConcurrentOperations) {

		super(inNumConcurrentOperations);

	}

	
	//------------------------------------------------------
	//Overrides
	//------------------------------------------------------
	
	public void enqueue(WDTUrl inUrl, WDTUrl.WDTUrlCallback inCallback) {

        // The callback is attached before scheduling, so it is already set when a worker thread
        // runs the request.
        inUrl.setRunnableCallback(inCallback);
        // The request is tracked before it is handed to the executor. Adding it afterwards could
        // let a fast request finish and be removed first, which would leave a stale entry in the
        // list.
        addTask(inUrl);
        super.enqueue(inUrl);

    }

	public void dequeue(WDTUrl inUrl) {

		inUrl.cancel();
		removeTask(inUrl);
		super.dequeue(inUrl);

	}

	@Override
	protected void afterExecute(Runnable inRunnable, Throwable inThrowable) {

		super.afterExecute(inRunnable, inThrowable);
		// This runs after each task, whether it completed or threw, so finished requests drop out
		// of the tracking list.
		removeTask((WDTUrl) inRunnable);

	}

	
	//------------------------------------------------------
	//Methods
	//------------------------------------------------------

    /**
     * Cancel all requests.
     */
	public void cancelAllRequests() {

        WDTLog.log("WDTHttpClient.cancelAllRequests");

		synchronized (mAsyncTasks) {

			for (WDTUrl task : mAsyncTasks) {
				task.cancel();
			}
			
			mAsyncTasks.clear();

		}

	}

    /**
     * Track currently scheduled/running task.
     *
     * @param inUrl   task to track
     */
	private void addTask(WDTUrl inUrl) {

		synchronized (mAsyncTasks) {

			mAsyncTasks.add(inUrl);

		}

	}
	
	private void removeTask(WDTUrl inUrl) {

		synchronized (mAsyncTasks) {

			if (mAsyncTasks.contains(inUrl)) {
				mAsyncTasks.remove(inUrl);
			}

		}

	}

}
