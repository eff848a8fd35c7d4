package com.valteno.android.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WDTDispatchUtils {

    /**
     * Created on first request and never shut down here. All callers share it, so tasks queue
     * behind each other.
     */
    private static ExecutorService sSingleThreadExecutor = null;
    private static Handler sMainThreadHandler = null;				//Keep a handler for scheduling main thread work

    /**
     * Returns an ExecutorService useful for background tasks.  It is shared amongst other
     * classes and consequently tasks are run in a sequential manner.
     * @return A shared single-thread executor useful for background tasks.
     */
    public static synchronized ExecutorService getSingleThreadExecutor() {
        if (sSingleThreadExecutor == null) {
            sSingleThreadExecutor = Executors.newSingleThreadExecutor();
        }

        return sSingleThreadExecutor;
    }

    /**
     * Returns the Handler for the main thread of the application.
     * @return The Handler for the application's main thread.
     */
    public static Handler mainThreadHandler() {
        if (sMainThreadHandler == null) {
            sMainThreadHandler = new Handler(Looper.getMainLooper());
        }

        return sMainThreadHandler;
    }


    //Posts a runnable to the calling thread's looper
    public static void performRunnable(Runnable inRunnable) {
        // Binds to the calling thread's Looper. Calling from a thread without one throws.
        Handler handler = new Handler();
        handler.post(inRunnable);
    }

    public static void performRunnableAfterDelay(Runnable inRunnable, long inDelayMillis) {
        Handler handler = new Handler();
        handler.postDelayed(inRunnable, inDelayMillis);
    }



    //Executes a runnable on the MainThread immediately
    public static void performMainThreadRunnable(Runnable inRunnable) {
        Handler handler = mainThreadHandler();
        // Always queued, even from the main thread, so it never runs inline.
        handler.post(inRunnable);
    }

    /**
     * Execute a Runnable on the main thread after a delay.
     * @param inRunnable The runnable to execute.
     * @param inDelayMillis Number of milliseconds to delay before executing the runnable.
     */
    public static void performMainThreadRunnableAfterDelay(Runnable inRunnable,
            long inDelayMillis) {
        Handler handler = mainThreadHandler();
        handler.postDelayed(inRunnable, inDelayMillis);
    }

    /**
     * Executes a Runnable in the background immediately.  Thread creation can be expensive
     * so use with care.
     * @param inRunnable The runnable to execute.
     */
    public static void performBackgroundRunnable(Runnable inRunnable) {
        // Starts a new thread per call, with no pooling and no ordering between calls.
        Thread backgroundThread = new Thread(inRunnable);
        backgroundThread.start();
    }

    /**
     * Schedules on the main thread the start of a background thread that runs the Runnable
     * after a delay.
     * @param inRunnable The runnable to execute.
     * @param inDelayMillis Number of milliseconds to delay before executing the runnable.
     */
    public static void performBackgroundRunnableAfterDelay(final Runnable inRunnable,
            long inDelayMillis) {
        // Only the thread start is posted to the main thread. The runnable itself runs off the
        // main thread, and a busy main thread delays the start.
        Runnable backgroundTask = new Runnable() {

            @Override
            public void run() {
                Thread backgroundThread = new Thread(inRunnable);
                backgroundThread.start();
            }

        };

        Handler handler = mainThreadHandler();
        handler.postDelayed(backgroundTask, inDelayMillis);
    }

}
