package com.valteno.android.common.extras;

import android.os.Handler;
import android.os.Looper;

import com.valteno.android.common.application.WDTApplicationStateListener;
import com.valteno.android.common.application.WDTApplicationStateService;

/********************************************************************************
  this is a class that manages timer functionality.
 
  features:
  1. pausing and resuming the timer
  2. ability to call out of the timer to a thread to operate with.
 ********************************************************************************/
public class WDTTimer implements WDTApplicationStateListener
{

/********************************************************************************/
  // public API
/********************************************************************************/
	// allow this class to be forced to operate on the main thread
	public WDTTimer(Runnable inRunnable, long inTimerIntervalMillis, long inInitialIntervalMillis, boolean runInMainThread)
	{
    this.mAssignedTask = inRunnable;
    this.mTimerIntervalMillis = inTimerIntervalMillis;
    this.mThread = null;
    this.mCancelled = false;
    // When true, the task runs on the main thread and blocks it for as long as the task takes.
    this.mForegroundTask = runInMainThread;

    // timer callbacks are scheduled on the main looper
    this.mHandler = new Handler(Looper.getMainLooper());
    this.mHandler.postDelayed(this.mInternalRunnable,
                              inInitialIntervalMillis);
    
    // App suspend and resume call pause() and resume().
    WDTApplicationStateService.addListener(this);
	}

	public void invoke()
	{
	  // In main-thread mode the thread is never started, so isAlive() is always false and a tick
	  // is always posted.
	  if (this.mThread == null || !this.mThread.isAlive())
	  {
	    this.mHandler.removeCallbacks(this.mInternalRunnable);
      this.mHandler.post(this.mInternalRunnable);
	  }
	}
	
	public boolean cancelled()
	{
	  return this.mCancelled;
	}
	
	public void pause()
	{
	  // This removes pending ticks only. A task thread that is already running is not stopped.
	  this.mHandler.removeCallbacks(this.mInternalRunnable);
	  this.mCancelled = true;
	}
	
	public void resume()
	{
	  this.mCancelled = false;
	  this.invoke();
	}

	@Override
	public void onApplicationResume() 
  {
		this.resume();
  }

	@Override
	public void onApplicationSuspend() 
  {
		this.pause();
	}

	
/********************************************************************************/
  // privates
/********************************************************************************/
  private Handler mHandler = null;
  private Runnable mAssignedTask = null;
  private Thread mThread;
  private boolean  mCancelled;
  private long  mTimerIntervalMillis;
  private boolean mForegroundTask;
  
  private Runnable mInternalRunnable = new Runnable() 
  {
    @Override
    public void run()
    {
      boolean isThreadRunning = (mThread != null && mThread.isAlive());
      if (!isThreadRunning)
      {
        mThread = new Thread(mAssignedTask);
        // Thread.run() runs the task on this thread without starting a new one. The next tick is
        // posted only after the task returns, so the interval counts from its end. With start(),
        // it counts from its start.
        if (mForegroundTask)
          mThread.run();
        else
          mThread.start();
      }
      // A tick that skips a running task still reposts, so the chain continues.
      mHandler.postDelayed(mInternalRunnable, mTimerIntervalMillis);
    }
  };
  
}
