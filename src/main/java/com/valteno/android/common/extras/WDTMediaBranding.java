/*
 * Shows a branding image in an ImageView subclass and keeps it current from a URL that the
 * subclass supplies. Construction displays the cached download if one exists, and otherwise the
 * subclass's bundled asset. Attaching to a window schedules UpdateBrandingRunnable on a Handler,
 * timed from the last check stored in WDTPrefs under the subclass's key. Each run sends a GET
 * carrying the cached file's modification time, and a 200 response is shown and cached. After
 * every response the check time is saved, and while the view is still attached the next run is
 * posted one UPDATE_INTERVAL later.
 */
package com.valteno.android.common.extras;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.graphics.WDTBitmapDecoder;
import com.valteno.android.common.networking.WDTUrl;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.common.utils.WDTDateUtils;
import com.valteno.android.common.utils.WDTFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

/********************************************************************************
  handles branding images for media
 ********************************************************************************/
public abstract class WDTMediaBranding extends ImageView
{
/********************************************************************************/
  // construction
/********************************************************************************/
  public WDTMediaBranding(Context inContext)
  {
    super(inContext);

    privateInit(inContext);
  }
  
  public WDTMediaBranding(Context inContext, AttributeSet inAttrs)
  {
    super(inContext, inAttrs);

    privateInit(inContext);
  }
  
  public WDTMediaBranding(Context inContext, AttributeSet inAttrs, int inDefStyle)
  {
    super(inContext, inAttrs, inDefStyle);

    privateInit(inContext);
  }
  
  /**
   * The Handler is created here on the constructing thread's looper. Being non-null lets
   * onAttachedToWindow start polling; after a 404 sets it to null, attaching again no longer
   * polls.
   */
  private void privateInit(Context inContext)
  {
    loadBrandingImage(inContext);
    // Polling starts when the view is attached to a window.
    this.mUpdateBrandingTimer = new Handler();
  }

  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    // Any pending run is dropped before scheduling, so reattaching does not leave two polls
    // queued.
    if (this.mUpdateBrandingTimer != null)
    {
      this.mUpdateBrandingTimer.removeCallbacks(this.mUpdateBrandingRunnable);
      this.scheduleBrandingUpdate();
    }
  }

  @Override
  protected void onDetachedFromWindow()
  {
    // Stops polling while detached. reschedule also checks getWindowToken, so a response that
    // arrives after detach does not restart polling.
    if (this.mUpdateBrandingTimer != null)
      this.mUpdateBrandingTimer.removeCallbacks(this.mUpdateBrandingRunnable);
    super.onDetachedFromWindow();
  }

/********************************************************************************/
  // public api
/********************************************************************************/
  public void loadBrandingImage(Context inContext)
  {
    // The cache path is derived from the current URL, so after a URL change the default asset
    // shows until the new image has been downloaded.
    String imagePath = this.pathToBrandingImage();

    WDTBitmapDecoder decoder = new WDTBitmapDecoder();
    WDTBitmapDecoder.WDTBitmapDecoderCompletionBlock onComplete = new WDTBitmapDecoder.WDTBitmapDecoderCompletionBlock()
    {
      @Override
      public void onComplete(Bitmap inBitmap)
      {
        if (inBitmap != null)
        {
          WDTMediaBranding.this.setImageBitmap(inBitmap);
        }
      }
    };

    if (WDTFileUtils.fileExistsAtPath(imagePath))
    {
      decoder.setTag(imagePath);
      decoder.decodeFile(imagePath, onComplete);
    }
    else
    {
      String assetName = this.getDefaultImageAssetName();
      decoder.setTag(assetName);
      decoder.decodePackageAsset(assetName, onComplete);
    }
  }
	
/********************************************************************************/
  // subclass implementations
/********************************************************************************/
  protected abstract int getDefaultImageResource();
  protected abstract String getDefaultImageAssetName();
  protected abstract String getUpdateDefaultsKey();
  protected abstract String urlStringForBrandingImage();

  /**
   * Format string with four %s slots, available to subclasses through String.format.
   */
  protected static final String BRANDING_URL_FORMAT = "http://content.media-branding.example/clients/demo/%s/%s/%s_%s.png";
  
/********************************************************************************/
	// privates
/********************************************************************************/
	private static final long UPDATE_INTERVAL = WDTDateUtils.MILLIS_PER_MINUTE * 5;
  private UpdateBrandingRunnable mUpdateBrandingRunnable;
  private Handler mUpdateBrandingTimer;
	
  /**
   * Creates a new Handler and runnable each time. With UPDATE_INTERVAL at five times
   * MILLIS_PER_MINUTE, a last check two minutes ago delays the first run by three minutes, and a
   * last check older than the interval runs it at once.
   */
  private void scheduleBrandingUpdate()
  {
    this.mUpdateBrandingTimer = new Handler();
    this.mUpdateBrandingRunnable = new UpdateBrandingRunnable();

  	String key = this.getUpdateDefaultsKey();
    long lastUpdate = WDTPrefs.longForKey(key);
    long lastUpdateInterval = System.currentTimeMillis() - lastUpdate;
    if (lastUpdateInterval > UPDATE_INTERVAL)
      this.mUpdateBrandingTimer.post(mUpdateBrandingRunnable);
    else
      this.mUpdateBrandingTimer.postDelayed(mUpdateBrandingRunnable, UPDATE_INTERVAL - lastUpdateInterval);
  }
  
  private File cachePathWithName(String inName)
  {
    File cacheDir = WDTBaseApplication.getInstance().getCacheDir();
    File folder = new File(cacheDir, inName);
    if (!folder.exists())
      folder.mkdir();

    return folder;
  }
  
  private String pathToBrandingImage()
  {
    String urlString = this.urlStringForBrandingImage();
    // The substring from the last slash keeps that slash, so a URL ending in /logo_x.png maps to
    // <cache>/branding/logo_x.png. The URL must contain a slash, and subclasses whose URLs share
    // the same last segment share one cache file.
    String filename = urlString.substring(urlString.lastIndexOf("/"));
    File cacheDir = this.cachePathWithName("branding");
    return cacheDir.getAbsolutePath().concat(filename);
  }
  
  class UpdateBrandingRunnable implements Runnable, WDTUrl.WDTUrlListener
  {
    String  mCachedImagePath;

    @Override
    public void run()
    {
      String urlString = WDTMediaBranding.this.urlStringForBrandingImage();
      WDTUrl url = new WDTUrl("GET", urlString);
      url.setTimeout(30000);
      this.mCachedImagePath = WDTMediaBranding.this.pathToBrandingImage();
      if (WDTFileUtils.fileExistsAtPath(this.mCachedImagePath))
      {
        File cachedImage = new File(this.mCachedImagePath);
        long modDate = cachedImage.lastModified();
        url.setLastModified(modDate);
      }
      url.request(this);
      // Balanced by popNetworkActivity in completeUpdateBranding, which both the success and the
      // failure callbacks call.
      WDTBaseApplication.getInstance().pushNetworkActivity();
    }

    private void completeUpdateBranding(final WDTUrl inUrl, byte[] inData)
    {
      WDTBaseApplication.getInstance().popNetworkActivity();
      // Any response other than a 200 with data leaves the cached file and the displayed image as
      // they are.
      boolean success = ((inUrl.getResponseCode() == HttpURLConnection.HTTP_OK) && (inData != null));
      if (success)
      {
        WDTBitmapDecoder.WDTBitmapDecoderCompletionBlock onComplete = new WDTBitmapDecoder.WDTBitmapDecoderCompletionBlock()
        {
          @Override
          public void onComplete(Bitmap inBitmap)
          {
            if (inBitmap != null)
            {
              WDTMediaBranding.this.setImageBitmap(inBitmap);
            }
          }
        };

        WDTBitmapDecoder decoder = new WDTBitmapDecoder();
        decoder.decodeByteArray(inData, 0, inData.length, onComplete);
        // The download overwrites the cached file. If writing fails, the partial file is deleted
        // so the next run does not send its modification time.
        File newImage = new File(this.mCachedImagePath);
        boolean written = false;
        try
        {
          FileOutputStream out = new FileOutputStream(newImage);
          try
          {
            out.write(inData);
          }
          finally
          {
            out.close();
          }
          written = true;
        }
        catch (IOException e)
        {
        }
        if (written)
        {
          // Stamping the file with the server's modification time makes the next run send that
          // time back with its request.
          long modDate = inUrl.getLastModified();
          newImage.setLastModified(modDate);
        }
        else
          newImage.delete();
      }
      else if (inUrl.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND)
      {
        // no branding image exists, so stop polling for updates
        if (WDTMediaBranding.this.mUpdateBrandingTimer != null)
          WDTMediaBranding.this.mUpdateBrandingTimer.removeCallbacks(WDTMediaBranding.this.mUpdateBrandingRunnable);
        // Nulling the Handler makes reschedule skip reposting and onAttachedToWindow skip
        // scheduling, so polling stays off for this view instance.
        WDTMediaBranding.this.mUpdateBrandingTimer = null;
      }
    }

    @Override
    public void urlTaskDidComplete(WDTUrl inUrl, byte[] inResult)
    {
      this.completeUpdateBranding(inUrl, inResult);
      this.reschedule();
    }

    @Override
    public void urlTaskDidFail(WDTUrl inUrl)
    {
      this.completeUpdateBranding(inUrl, null);
      this.reschedule();
    }

    private void reschedule()
    {
      long currentTime = System.currentTimeMillis();
      String key = WDTMediaBranding.this.getUpdateDefaultsKey();
      // The check time is saved after every response, failures and 404s included, so a later
      // scheduleBrandingUpdate waits a full interval from it.
      WDTPrefs.setLongForKey(currentTime, key);
      WDTPrefs.synchronize();
      // Reposts only while the view is attached and polling has not been stopped. Removing
      // callbacks first keeps at most one run pending.
      if (WDTMediaBranding.this.mUpdateBrandingTimer != null && WDTMediaBranding.this.getWindowToken() != null)
      {
        WDTMediaBranding.this.mUpdateBrandingTimer.removeCallbacks(WDTMediaBranding.this.mUpdateBrandingRunnable);
        WDTMediaBranding.this.mUpdateBrandingTimer.postDelayed(WDTMediaBranding.this.mUpdateBrandingRunnable, UPDATE_INTERVAL);
      }
    }
  }

}
