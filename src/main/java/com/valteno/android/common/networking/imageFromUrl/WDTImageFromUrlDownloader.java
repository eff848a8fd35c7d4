/*
 * Loads images from URLs into ImageViews on one background worker, checking WDTImageFromUrlCache
 * first and downloading then caching on a miss. downloadAndSetImage tags the view with its URL,
 * pushes a request onto the front of a shared queue and starts a worker only when none is active.
 * QueueRunner drains that queue newest-first and posts each bitmap back through a Handler, which
 * applies it only if the view still exists and still carries that URL as its tag. Size, corner
 * rounding, animation and the listener are per-instance settings shared by every request.
 */
package com.valteno.android.common.networking.imageFromUrl;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.graphics.WDTImageDimensions;
import com.valteno.android.common.utils.WDTBitmapUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class WDTImageFromUrlDownloader
{
    static WDTImageFromUrlDownloader sInstance;
    
    /**
     * Holds the view only weakly so a queued request does not keep a discarded view alive; the
     * view may be gone by the time its result is ready.
     */
    private class QueueItem
    {
        public String mUrl;
        public WeakReference<ImageView> mImageViewRef;
        
        public QueueItem(String inUrl, WeakReference<ImageView> inImageView)
        {
            mUrl = inUrl;
            mImageViewRef = inImageView;
        }
    }
    
    private class QueueRunner implements Runnable
    {
        @Override
        public void run()
        {
            // The same runner object is handed to every new Thread, so this lock keeps two workers
            // from running the loop at once.
            synchronized (this)
            {
                while (true)
                {
                    final QueueItem item;
                    synchronized (mQueue)
                    {
                        // The emptiness check and the flag reset happen under the same lock that
                        // downloadAndSetImage uses, so a request added after this point sees the
                        // flag false and starts a new worker, and none added before it is
                        // stranded.
                        if (mQueue.size() == 0)
                        {
                            mRunnerActive = false;
                            break;
                        }
                        // Index 0 holds the most recent request, so with A then B queued, B is
                        // handled first.
                        item = mQueue.remove(0);
                    }

                    if (item != null && item.mUrl != null)
                    {
                        final Bitmap bitmap = this.getBitmapFromCache(item.mUrl);
                        if (bitmap != null)
                        {
                            mHandler.post(new Runnable() {
                                public void run() {
                                    ImageView iv = item.mImageViewRef.get();
                                    // Runs on the Handler's thread; the tag check drops the result
                                    // when the view has since been given a different URL.
                                    if (iv != null && iv.getTag().equals(item.mUrl))
                                    {
                                        setImageViewWithBitmap(iv, bitmap);
                                    }
                                }
                            });
                        }
                        else {
                            // A null result from a failed connection, read or decode posts
                            // nothing, so the view keeps what it showed.
                            final Bitmap downloadedBitmap = this.downloadImageFromNetwork(item.mUrl);
                            if (downloadedBitmap != null)
                            {
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        ImageView iv = item.mImageViewRef.get();
                                        if (iv != null && iv.getTag().equals(item.mUrl))
                                        {
                                            setImageViewWithBitmap(iv, downloadedBitmap);
                                        }
                                    }
                                });
                            }                            
                        }
                    }
                }
            }
        }

        private Bitmap getBitmapFromCache(String url)
        {
            Bitmap bitmap = null;

            // checkCache also starts the cache's purge timer on first use; request returns null
            // for an empty cache file, which sends the item down the network path.
            if (WDTImageFromUrlCache.checkCache(url))
            {
                bitmap = WDTImageFromUrlCache.request(url);
            }

            return bitmap;
        }

        private Bitmap downloadImageFromNetwork(String inUrl)
        {
            Bitmap bm = null;
            InputStream is = null;
            BufferedInputStream bis = null;

            // Malformed URLs and I/O errors are swallowed, leaving bm null for the caller.
            try
            {
                URL url = new URL(inUrl);
                URLConnection conn = url.openConnection();
                conn.connect();
                is = conn.getInputStream();
                bis = new BufferedInputStream(is);

                // With no dimension set the image is decoded at full size.
                if (mImageDimension != null)
                {
                    bm = WDTBitmapUtils.decodeStreamWithDimension(bis, mImageDimension.width, mImageDimension.height);
                }
                else
                {
                    bm = WDTBitmapUtils.decodeStream(bis);
                }
                addBitmapToCache(inUrl, bm);
            }
            catch (MalformedURLException e)
            {
            }
            catch (IOException e)
            {
            }
            finally
            {
                try
                {
                    if (is != null)
                    {
                        is.close();
                    }
                    if (bis != null)
                    {
                        bis.close();
                    }
                }
                catch (IOException e)
                {
                }
            }

            return bm;
        }

        private void addBitmapToCache(String url, Bitmap inBitmap)
        {
            if (inBitmap != null)
            {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the cached copy matches the decoded, possibly resized,
                // bitmap; the quality value has no effect for PNG.
                inBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                byte[] byteArray = stream.toByteArray();
                WDTImageFromUrlCache.cache(url, byteArray);
            }
        }
    }
        
    public interface WDTImageDownloadedAndSetListener
    {
        void imageDownloadedAndSet();
    }
    
    /**
     * One listener for the whole instance: once set by downloadAndSetImageWithListener it stays
     * and fires for every later image set, including ones queued through downloadAndSetImage.
     */
    WDTImageDownloadedAndSetListener mImageDownloadedAndSetListener;
    private final ArrayList<QueueItem> mQueue = new ArrayList<QueueItem>();
    /**
     * Created without a Looper argument, it posts to the thread that constructs this downloader;
     * the view updates are only valid if that is the UI thread.
     */
    private final Handler mHandler = new Handler();
    private QueueRunner mRunner = new QueueRunner();
    private Thread mThread = new Thread(mRunner);
    /**
     * True from the enqueue that starts a worker until that worker finds the queue empty; read and
     * written only under the mQueue lock.
     */
    private boolean mRunnerActive = false;
    private WDTImageDimensions mImageDimension;
    /**
     * Zero or less leaves corners unrounded.
     */
    private int mRoundedCornerPixels = 0;
    private boolean mAnimationActive = true;
    
    public void setRoundedCorners(int inPixels)
    {
        mRoundedCornerPixels = inPixels;
    }
    
    public void setDimension(int inWidth, int inHeight)
    {
        mImageDimension = new WDTImageDimensions(inWidth, inHeight);
    }
    
    /**
     * Ignores its argument: any call turns animation off, so later requests neither clear the view
     * first nor fade in.
     */
    public void setAnimationActive(boolean inAnimationSet)
    {
        // currently disabled...
        mAnimationActive = false;
    }
    
    public void downloadAndSetImageWithListener(String inUrl, ImageView inImageView, WDTImageDownloadedAndSetListener inImageDownloadedAndSetListener)
    {
        mImageDownloadedAndSetListener = inImageDownloadedAndSetListener;
        this.downloadAndSetImage(inUrl, inImageView);
    }
    
    public void downloadAndSetImage(String inUrl, ImageView inImageView)
    {
        // TODO: cancel all past existing threads/urls in relation to this new image coming in
        if (mAnimationActive)
        {
            inImageView.setImageBitmap(null);
        }
        // The tag is the key checked before a result is applied; a newer call for the same view
        // overwrites it, so the older result is dropped.
        inImageView.setTag(inUrl);

        // TODO: handle brand-new item into list, but also what if synonymous with running thread?
        QueueItem item = new QueueItem(inUrl, new WeakReference<ImageView>(inImageView));
        boolean startRunner;
        synchronized (mQueue)
        {
            mQueue.add(0, item);
            // Only the call that flips the flag from false starts a worker.
            startRunner = !mRunnerActive;
            mRunnerActive = true;
        }

        // A Thread can be started only once, so a used one is replaced. An active runner reaches
        // the new item in its loop.
        if (!startRunner)
            return;
        if (mThread.getState() == Thread.State.NEW)
        {
            mThread.start();
        }
        else
        {
            mThread = new Thread(mRunner);
            mThread.start();
        }
    }
    
    /**
     * Called only from runnables posted to mHandler.
     */
    private void setImageViewWithBitmap(ImageView inImageView, Bitmap inBitmap)
    {
        if (mRoundedCornerPixels > 0)
        {
            inImageView.setImageBitmap(WDTBitmapUtils.getRoundedCornerBitmap(inBitmap, mRoundedCornerPixels));
        }
        else
        {
            inImageView.setImageBitmap(inBitmap);
        }
        
        // The listener fires after the bitmap is set but before the fade-in starts.
        if (mImageDownloadedAndSetListener != null)
        {
            mImageDownloadedAndSetListener.imageDownloadedAndSet();
        }

        if (mAnimationActive)
        {
            Animation myFadeInAnimation = AnimationUtils.loadAnimation(inImageView.getContext(), R.anim.fadein_image);
            inImageView.startAnimation(myFadeInAnimation);
        }
        
        inImageView.setVisibility(View.VISIBLE);
    }
}
