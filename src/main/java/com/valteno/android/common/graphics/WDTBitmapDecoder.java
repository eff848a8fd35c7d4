/*
 * Runs bitmap decoding from a file, an app resource, an input stream, a byte array or a packaged
 * asset on AsyncTask background threads, and hands each result to a caller's completion block on
 * the main thread. Each decode call builds one task subclass, starts it and records it in
 * mAsyncTasks. A finished task removes itself, and cancel() stops and forgets every recorded task.
 * All task subclasses share one base that can rescale the decoded bitmap through rescaleBitmapTo.
 * That setting only reaches tasks already recorded, so it must follow the decode call it should
 * affect. Decode failures are not thrown; the block receives null instead.
 */
package com.valteno.android.common.graphics;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.utils.WDTBitmapUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class WDTBitmapDecoder {
	
	/**
	 * Callback for one decode; it receives the bitmap, or null when decoding failed, was rejected
	 * or ran out of memory.
	 */
	public interface WDTBitmapDecoderCompletionBlock {
		void onComplete(Bitmap bitmap);
	}
	
	/**
	 * Base for all decode tasks: subclasses decode in doInBackground and pass the result through
	 * postProcessInBackground, and this class delivers it on the main thread and unregisters
	 * itself from the outer decoder's list.
	 */
	private abstract class WDTBitmapDecodeTask extends AsyncTask<Void, Void, Bitmap> {
		
		private final WDTBitmapDecoderCompletionBlock mCompletionBlock;
		private boolean mSuccess;
		/**
		 * Cleared by either cancel path; once false, onPostExecute neither calls the block nor
		 * touches mAsyncTasks.
		 */
		private boolean mRunning;
		
		/**
		 * Target size for optional rescaling; a 0 in either dimension turns rescaling off.
		 */
		private int mScaleWidth;
		private int mScaleHeight;
		private Matrix mMatrix;
		
		public WDTBitmapDecodeTask(final WDTBitmapDecoderCompletionBlock inCompletionBlock) {
			mCompletionBlock = inCompletionBlock;
			mSuccess = true;
			mRunning = true;
			
			mScaleWidth = 0;
			mScaleHeight = 0;
			mMatrix = null;
		}
		
		@Override
	    protected void onPostExecute(Bitmap bitmap) {
			// A null result is reported as null rather than skipped, so a task that finishes while
			// still running calls a non-null block once.
			if (mRunning) {
				if (null != mCompletionBlock) {
					if (mSuccess && bitmap != null) {
						mCompletionBlock.onComplete(bitmap);
					} else {
						mCompletionBlock.onComplete(null);
					}
				}
				
				synchronized (mAsyncTasks) {
	    			// Removal by index after indexOf, because the task may already be gone if the
	    			// decoder's cancel() cleared the list.
	    			final int thisIndex = mAsyncTasks.indexOf(this);
	    			if (-1 != thisIndex) {
	    				mAsyncTasks.remove(thisIndex);
	    			}
	    		}
			}
		}
		
		@Override
		protected void onCancelled () {
			super.onCancelled();
			mRunning = false;
		}
		
		/**
		 * Clears mRunning at once rather than waiting for onCancelled, which AsyncTask delivers
		 * later on the main thread.
		 */
		public void cancel() {
			this.cancel(true);
			mRunning = false;
		}
		
		/**
		 * Synchronized with postProcessInBackground, so a background pass sees either the old or
		 * the new size-and-matrix triple, never a mix; a call that waits for a running pass has no
		 * effect on this task.
		 */
		public synchronized void rescaleBitmapTo(final int scaleWidth, final int scaleHeight, final Matrix matrix) {
			mScaleWidth = scaleWidth;
			mScaleHeight = scaleHeight;
			mMatrix = matrix;
		}
		
		/**
		 * Returns the input unchanged when it is null or either target dimension is 0. With a
		 * matrix, createBitmap takes the region of size mScaleWidth x mScaleHeight from (0,0) and
		 * applies the matrix with filtering. Without one, the whole bitmap is scaled to that size.
		 */
		protected synchronized Bitmap postProcessInBackground(final Bitmap inBitmap) {
			Bitmap bitmap = inBitmap;
			
			if (null != bitmap && mScaleWidth != 0 && mScaleHeight != 0) {
				Bitmap tmpBitmap = null;
				if (null != mMatrix) {
					tmpBitmap = Bitmap.createBitmap(bitmap, 0, 0, mScaleWidth, mScaleHeight, mMatrix, true);
				} else {
					tmpBitmap = Bitmap.createScaledBitmap(bitmap, mScaleWidth, mScaleHeight, true);
				}
				// The factories may return the source itself, for example when scaling to its
				// current size, and recycling it then would destroy the result, so the original is
				// freed only when a new bitmap was made.
				if (tmpBitmap != bitmap) {
					bitmap.recycle();
				}
				bitmap = tmpBitmap;
			}
			
			return bitmap;
		}
	}
	
	/**
	 * Decodes an image file by path.
	 */
	private class WDTBitmapDecodeFileTask extends WDTBitmapDecodeTask {
		
        private final String mPathname;
        private BitmapFactory.Options mOptions;

        public WDTBitmapDecodeFileTask(final String inPathname, BitmapFactory.Options inOptions, final WDTBitmapDecoderCompletionBlock inCompletionBlock) {
        	super(inCompletionBlock);
        	mPathname = inPathname;
        	mOptions = inOptions;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
        	Bitmap bitmap = null;
        	
        	try {
	        	// Options are built here, on the background thread, only when the caller gave
	        	// none; a caller-supplied object is used as is and has its out fields filled by
	        	// the decoder.
	        	if (null == mOptions) {
	            	mOptions = new BitmapFactory.Options();
	            	mOptions.inDither = false;						// Disable dithering
	                mOptions.inPurgeable = true;					// Tell to gc that whether it needs free memory, the Bitmap can be cleared
	                mOptions.inInputShareable = true;				// Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
	                // A 16 KiB scratch buffer for the decoder to use while decoding.
	                mOptions.inTempStorage = new byte[16 * 1024];
	            }
	            
        		bitmap = BitmapFactory.decodeFile(mPathname, mOptions);
        		
        		// If rescaling throws OutOfMemoryError, this assignment is skipped, so bitmap
        		// still holds the unscaled decode and that is what gets returned.
        		bitmap = super.postProcessInBackground(bitmap);
        	} catch (IllegalArgumentException ex) {
			} catch (OutOfMemoryError ex) { }
        	
        	// Called with the result even when it is null after a failure.
        	WDTBitmapUtils.handleMemoryCondition(bitmap);
        	
        	return bitmap;
        }
    }
	
	/**
	 * Decodes a resource by its id.
	 */
	private class WDTBitmapDecodeResourceTask extends WDTBitmapDecodeTask {
    	
        private final int mId;
        private final Resources mResources;
        private BitmapFactory.Options mOptions;

        public WDTBitmapDecodeResourceTask(final int inId, BitmapFactory.Options inOptions, final WDTBitmapDecoderCompletionBlock inCompletionBlock) {
        	super(inCompletionBlock);
        	// Resources come from the application singleton on the constructing thread, so
        	// WDTBaseApplication must be set up before decodeResource is called.
        	mResources = WDTBaseApplication.getInstance().getResources();
        	mId = inId;
        	mOptions = inOptions;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
        	Bitmap bitmap = null;
        	
        	try {
	        	if (null == mOptions) {
	            	mOptions = new BitmapFactory.Options();
	            	mOptions.inDither = false;						// Disable dithering
	                mOptions.inPurgeable = true;					// Tell to gc that whether it needs free memory, the Bitmap can be cleared
	                mOptions.inInputShareable = true;				// Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
	                mOptions.inTempStorage = new byte[16 * 1024];
	            }
	            
        		bitmap = BitmapFactory.decodeResource(mResources, mId, mOptions);
        		
        		bitmap = super.postProcessInBackground(bitmap);
        	} catch (IllegalArgumentException ex) {
			} catch (OutOfMemoryError ex) { }
        	
        	WDTBitmapUtils.handleMemoryCondition(bitmap);
        	
        	return bitmap;
        }
    }
	
	/**
	 * Decodes from a stream it takes ownership of.
	 */
	private class WDTBitmapDecodeStreamTask extends WDTBitmapDecodeTask {
		
        private final InputStream mStream;
        private BitmapFactory.Options mOptions;

        public WDTBitmapDecodeStreamTask(final InputStream inStream, BitmapFactory.Options inOptions, final WDTBitmapDecoderCompletionBlock inCompletionBlock) {
        	super(inCompletionBlock);
        	mStream = inStream;
        	mOptions = inOptions;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
        	Bitmap bitmap = null;
        	
        	try {
	        	if (null == mOptions) {
	            	mOptions = new BitmapFactory.Options();
	            	mOptions.inDither = false;						// Disable dithering
	                mOptions.inPurgeable = true;					// Tell to gc that whether it needs free memory, the Bitmap can be cleared
	                mOptions.inInputShareable = true;				// Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
	                mOptions.inTempStorage = new byte[16 * 1024]; 	
	            }
	            
	        	
        		// Null padding rectangle: only the bitmap is wanted.
        		bitmap = BitmapFactory.decodeStream(mStream, null, mOptions);
        		
        		bitmap = super.postProcessInBackground(bitmap);
        	} catch (IllegalArgumentException ex) {
			} catch (OutOfMemoryError ex) {
			} finally {
				// The stream is read to its end here, so it is closed here too.
				try {
					mStream.close();
				} catch (IOException ioe) {}
			}
        	
        	WDTBitmapUtils.handleMemoryCondition(bitmap);
        	
        	return bitmap;
        }
	}
	
	/**
	 * Decodes mLength bytes of mData starting at mOffset; the array is held by reference, so
	 * changing it before the task runs changes what is decoded.
	 */
	private class WDTBitmapDecodeByteArrayTask extends WDTBitmapDecodeTask {
		
        private final byte[] mData;
        private final int mOffset;
        private final int mLength;
        private BitmapFactory.Options mOptions;

        public WDTBitmapDecodeByteArrayTask(final byte[] inData, final int inOffset, final int inLength, BitmapFactory.Options inOptions, final WDTBitmapDecoderCompletionBlock inCompletionBlock) {
        	super(inCompletionBlock);
        	mData = inData;
        	mOffset = inOffset;
        	mLength = inLength;
        	mOptions = inOptions;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
        	Bitmap bitmap = null;
        	
        	try {
	        	if (null == mOptions) {
	            	mOptions = new BitmapFactory.Options();
	            	mOptions.inDither = false;						// Disable dithering
	                mOptions.inPurgeable = true;					// Tell to gc that whether it needs free memory, the Bitmap can be cleared
	                mOptions.inInputShareable = true;				// Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
	                mOptions.inTempStorage = new byte[16 * 1024]; 	
	            }
	            
        		bitmap = BitmapFactory.decodeByteArray(mData, mOffset, mLength, mOptions);
        		
        		bitmap = super.postProcessInBackground(bitmap);
        	} catch (IllegalArgumentException ex) {
			} catch (OutOfMemoryError ex) { }
        	
        	WDTBitmapUtils.handleMemoryCondition(bitmap);
        	
        	return bitmap;
        }
	}
	
	/**
	 * Caller-defined id and tag carried with the decoder; no decoding code reads them.
	 */
	private int mId;
	private Object mTag;
	
	/**
	 * Tasks started and not yet finished or cancelled; every access locks on the list itself,
	 * since tasks remove themselves from onPostExecute.
	 */
	private ArrayList<WDTBitmapDecodeTask> mAsyncTasks;
	
	public WDTBitmapDecoder() {
		mId = 0;
		mTag = null;
		mAsyncTasks = new ArrayList<WDTBitmapDecodeTask>();
	}
	
	/**
	 * Cancels every recorded task, so their completion blocks are not called, and empties the
	 * list; decodes started after this call are unaffected.
	 */
	public void cancel() {
		synchronized (mAsyncTasks) {
			for (final WDTBitmapDecodeTask task : mAsyncTasks) {
				task.cancel();
			}
			mAsyncTasks.clear();
		}
	}
	
	public void setId(final int inId) {
		mId = inId;
	}
	
	public int getId() {
		return mId;
	}
	
	public void setTag(Object inTag) {
		mTag = inTag;
	}
	
	public Object getTag() {
		return mTag;
	}
	
	/**
	 * Applies only to tasks recorded now; a later decode call starts with no rescaling.
	 */
	public void rescaleBitmapTo(final int scaleWidth, final int scaleHeight, final Matrix matrix) {
		synchronized (mAsyncTasks) {
			for (final WDTBitmapDecodeTask task : mAsyncTasks) {
				task.rescaleBitmapTo(scaleWidth, scaleHeight, matrix);
			}
		}
	}
	
	/**
	 * Without options, the task builds the defaults shown in its doInBackground.
	 */
	public void decodeByteArray(final byte[] inData, final int inOffset, final int inLength, final WDTBitmapDecoderCompletionBlock inCompletionBlock) {
		WDTBitmapDecodeByteArrayTask task = new WDTBitmapDecodeByteArrayTask(inData, inOffset, inLength, null, inCompletionBlock);
		task.execute();
		
		synchronized (mAsyncTasks) {
			mAsyncTasks.add(task);
		}
	}
	
	public void decodeByteArray(final byte[] inData, final int inOffset, final int inLength, BitmapFactory.Options inOptions, final WDTBitmapDecoderCompletionBlock inCompletionBlock) {
		WDTBitmapDecodeByteArrayTask task = new WDTBitmapDecodeByteArrayTask(inData, inOffset, inLength, inOptions, inCompletionBlock);
		task.execute();
		
		synchronized (mAsyncTasks) {
			mAsyncTasks.add(task);
		}
	}
	
	public void decodeFile(final String inPathname, final WDTBitmapDecoderCompletionBlock inCompletionBlock) {
		WDTBitmapDecodeFileTask task = new WDTBitmapDecodeFileTask(inPathname, null, inCompletionBlock);
		task.execute();
		
		synchronized (mAsyncTasks) {
			mAsyncTasks.add(task);
		}
	}
	
	public void decodeFile(final String inPathname, BitmapFactory.Options inOptions, final WDTBitmapDecoderCompletionBlock inCompletionBlock) {
		WDTBitmapDecodeFileTask task = new WDTBitmapDecodeFileTask(inPathname, inOptions, inCompletionBlock);
		task.execute();
		
		synchronized (mAsyncTasks) {
			mAsyncTasks.add(task);
		}
	}
	
	public void decodeResource(final int inId, final WDTBitmapDecoderCompletionBlock inCompletionBlock) {
		WDTBitmapDecodeResourceTask task = new WDTBitmapDecodeResourceTask(inId, null, inCompletionBlock);
		task.execute();
		
		synchronized (mAsyncTasks) {
			mAsyncTasks.add(task);
		}
	}
	
	public void decodeResource(final int inId, BitmapFactory.Options inOptions, final WDTBitmapDecoderCompletionBlock inCompletionBlock) {
		WDTBitmapDecodeResourceTask task = new WDTBitmapDecodeResourceTask(inId, inOptions, inCompletionBlock);
		task.execute();
		
		synchronized (mAsyncTasks) {
			mAsyncTasks.add(task);
		}
	}
	
	public void decodeStream(final InputStream inStream, final WDTBitmapDecoderCompletionBlock inCompletionBlock) {
		WDTBitmapDecodeStreamTask task = new WDTBitmapDecodeStreamTask(inStream, null, inCompletionBlock);
		task.execute();
		
		synchronized (mAsyncTasks) {
			mAsyncTasks.add(task);
		}
	}
	
	/**
	 * Opens the asset under package/images/ synchronously on the calling thread, then decodes it
	 * through decodeStream, whose task closes it.
	 */
	public void decodePackageAsset(final String inFileName, final WDTBitmapDecoderCompletionBlock inCompletionBlock) {
		final AssetManager assetManager = WDTBaseApplication.getInstance().getAssets();
		final String assetPath = "package/images/" + inFileName;
		InputStream inStream = null;
		try {
			inStream = assetManager.open(assetPath);
		} catch( IOException ioe ){}
		
		if (null != inStream) {
			this.decodeStream(inStream, inCompletionBlock);
		} else {
			// On an open failure the block runs at once on the calling thread with null, so
			// inCompletionBlock must not be null here, unlike the asynchronous paths that check
			// for null.
			inCompletionBlock.onComplete(null);
		}
	}
	
	/**
	 * Decodes a file subsampled by a power of two, reading only its bounds first, on the calling
	 * thread.
	 */
	public void decodeAndResampleFile(final String inFilePath, final int inRequiredSize, 
										final WDTBitmapDecoderCompletionBlock inCompletionBlock) {
	    BitmapFactory.Options opt1 = new BitmapFactory.Options();
	    opt1.inJustDecodeBounds = true;
	    
	    // inJustDecodeBounds makes the decoder fill outWidth and outHeight without allocating
	    // pixels.
	    WDTBitmapUtils.decodeFile(inFilePath, opt1);
	    
	    int width_tmp = opt1.outWidth;
	    int height_tmp = opt1.outHeight;
	    int scale = 1;
	    // Halve until both dimensions drop below the required size
	    while (true) { 
	       if (width_tmp < inRequiredSize && height_tmp < inRequiredSize) { 
	          break;
	       } 
	       // Example: a 1000x600 image with inRequiredSize 300 becomes 500x300 (scale 2), then
	       // 250x150 (scale 4), where both are below 300, so inSampleSize is 4.
	       width_tmp /= 2;
	       height_tmp /= 2;
	       scale *= 2;
	    } 

	    BitmapFactory.Options opt2 = new BitmapFactory.Options();
	    // Only inSampleSize is set, so the defaults the file task builds for a null options object
	    // are not applied to this decode.
	    opt2.inSampleSize = scale;

	    this.decodeFile(inFilePath, opt2, inCompletionBlock);
	}
	
}
