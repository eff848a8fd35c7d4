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
public class WDTBackgroundTimer implements WDTApplicationStateListener
{

/********************************************************************************/
  // public API
/********************************************************************************/
	public WDTBackgroundTimer(Runnable inRunnable, long inTimerIntervalMillis, long inInitialIntervalMillis)
	{
	  mAssignedTask = inRunnable;
	  mTimerIntervalMillis = inTimerIntervalMillis;
	  mThread = null;
	  mCancelled = false;
    // Handler() binds to the calling thread's looper and throws if that thread has none, so the
    // main looper is used in that case.
    if (Looper.myLooper() == null)
      mHandler = new Handler(Looper.getMainLooper());
    else
	  mHandler = new Handler();
	  // The first tick fires after the initial delay. Each tick posts the next one.
	  mHandler.postDelayed(mInternalRunnable, inInitialIntervalMillis);
	  // Registers for app suspend and resume, which call pause() and resume().
	  WDTApplicationStateService.addListener(this);
	}

	public void invoke()
	{
	  // A tick is posted only when no task thread is alive. Otherwise the call does nothing.
	  if (mThread == null || !mThread.isAlive())
	  {
	    mHandler.removeCallbacks(mInternalRunnable);
      mHandler.post(mInternalRunnable);
	  }
	}
	
	public boolean cancelled()
	{
	  return mCancelled;
	}
	
	public void pause()
	{
	  // This removes pending ticks only. A task thread that is already running keeps running.
	  mHandler.removeCallbacks(mInternalRunnable);
	  mCancelled = true;
	}
	
	public void resume()
	{
	  mCancelled = false;
	  invoke();
	}

	@Override
	public void onApplicationResume() {
		resume();
  }

	@Override
	public void onApplicationSuspend() {
		pause();
	}

  
/********************************************************************************/
  // privates
/********************************************************************************/
  private Handler  	mHandler = null;
  private Runnable  mAssignedTask = null;
  private Thread  	mThread;
  private boolean   mCancelled;
  private long  		mTimerIntervalMillis;
  
  private Runnable  mInternalRunnable = new Runnable() {
                                          @Override
                                          public void run()
                                          {
                                            // A tick that finds the previous task still alive
                                            // does not start it again, but still reposts itself.
                                            boolean isThreadRunning = (mThread != null && mThread.isAlive());
                                            if (! isThreadRunning)
                                            {
                                              mThread = new Thread(mAssignedTask);
                                              mThread.start();
                                            }
                                            // The interval counts from when the task starts, not
                                            // from when it finishes.
                                            mHandler.postDelayed(mInternalRunnable, mTimerIntervalMillis);
                                          }
                                        };
}
