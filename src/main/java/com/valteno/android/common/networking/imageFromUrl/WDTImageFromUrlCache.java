package com.valteno.android.common.networking.imageFromUrl;

import android.graphics.Bitmap;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.extras.WDTBackgroundTimer;
import com.valteno.android.common.utils.WDTBitmapUtils;
import com.valteno.android.common.utils.WDTDateUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class WDTImageFromUrlCache
{
    static final int CACHE_FILE_LIMIT = 500;
    private static final String sCachedFileNamePrepend = "imageFromUrlCache";
    /**
     * Names look like "imageFromUrlCache.<url with '/' replaced by '_'>". The folder uses the same
     * prefix, and the purge deletes only files whose names start with it.
     */
    private static final String sFilenameFormat = WDTImageFromUrlCache.sCachedFileNamePrepend + ".%s";
    static final int PURGE_TIME_INTERVAL = (WDTDateUtils.MILLIS_PER_MINUTE * 5);

    private static WDTBackgroundTimer sPurgeTimer;

    // used to track a set of current images in cache.  String key is the filename
    static Map<String, String> sImageCache = new HashMap<String, String>();

    /**
     * Runs every PURGE_TIME_INTERVAL (5 minutes) and deletes cached files last modified more than
     * 3 minutes ago. An image therefore survives between 3 and just under 8 minutes.
     */
    private static Runnable sPurgeCacheRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            long kStaleDataInterval = WDTDateUtils.MILLIS_PER_MINUTE * 3;

            File cacheDir = WDTImageFromUrlCache.getImageFromUrlCacheFolder();
            File[] cachedImages = cacheDir.listFiles();
            long currentTime = System.currentTimeMillis();
            for (int i = 0; i < cachedImages.length; i++)
            {
                long modDate = cachedImages[i].lastModified();

                if (cachedImages[i].getName().startsWith(sCachedFileNamePrepend) && (currentTime - modDate) > kStaleDataInterval)
                {
                    cachedImages[i].delete();
                    synchronized (sImageCache)
                    {
                        // Dropping the key after the delete keeps checkCache() from reporting a
                        // file that is gone.
                        sImageCache.remove(cachedImages[i].getName());
                    }
                }
            }
        }
    };

    /*
     * Gets the folder that all bitmaps are cached in.
     */
    private static File getImageFromUrlCacheFolder()
    {
        File cacheDir = WDTBaseApplication.getInstance().getCacheDir();
        File folder = new File(cacheDir, sCachedFileNamePrepend);
        if (!folder.exists())
        {
            folder.mkdir();
        }
        return folder;
    }

    public static String makeKey(String inUrl)
    {
        return String.format(sFilenameFormat, inUrl.replace('/', '_'));
    }

    /*
     * Static-only utility class.
     */
    private WDTImageFromUrlCache()
    {
    }

    /*
     * Adds a bitmap to the cache.
     * 
     * @param String inUrl - the download url for the image - should be unique
     * 
     * @param byte[] inData - an array of bytes containing image data
     * 
     * @return boolean - true if file saved, false if not.
     */
    public static boolean cache(String inUrl, byte[] inData)
    {
        boolean success = true;
        String url = inUrl.replace('/', '_');

        // it is critical that this is synchronized so big crazy issues
        String filename = String.format(sFilenameFormat, url);
        // The key is registered before the file is written, so a concurrent request() can see it
        // while the file is still empty. The length check in request() covers that case.
        synchronized (sImageCache)
        {
            sImageCache.put(filename, "true");
        }

        File cacheDir = WDTImageFromUrlCache.getImageFromUrlCacheFolder();

        // TODO: check inData isn't null, or something, lol
        File newImage = new File(cacheDir, filename);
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
        }
        catch (FileNotFoundException fe)
        {
            success = false;
        }
        catch (IOException ie)
        {
            success = false;
        }
        return success;
    }

    /*
     * Requests a bitmap status be checked. If not in cache (thanks to
     * checkCache() being called to stay in sync with folder), returns null. If
     * cached & valid, returns bitmap
     * 
     * @param String inUrl - a url string used to identify image
     * 
     * @return Bitmap - returns null or valid bitmap object
     */
    public static Bitmap request(String inUrl)
    {
        Bitmap bm = null;
        String url = inUrl.replace('/', '_');
        // Make sure it is in cache
        if (WDTImageFromUrlCache.checkCache(url))
        {
            // Now make sure it isn't corrupt
            String filename = String.format(sFilenameFormat, (url));
            File cacheDir = WDTImageFromUrlCache.getImageFromUrlCacheFolder();
            File requestedFile = new File(cacheDir, filename);
            // A zero length means nothing has been written yet, so decoding is skipped and null is
            // returned.
            if (requestedFile.length() > 0)
            {
                bm = WDTBitmapUtils.decodeFile(requestedFile.getAbsolutePath());
            }
        }
        return bm;
    }

    /*
     * Checks the status of the cache, determines if a requesting person might
     * get a useful file or not
     * 
     * @param String inUrl - the url for which to check for a cache status
     * 
     * @return boolean - true OR false
     */
    public static boolean checkCache(String inUrl)
    {
        // The purge timer starts on the first lookup, not the first write, and is never replaced
        // once created.
        if (sPurgeTimer == null)
        // start the timer if needed
        {
            sPurgeTimer = new WDTBackgroundTimer(sPurgeCacheRunnable,
                    WDTImageFromUrlCache.PURGE_TIME_INTERVAL, WDTImageFromUrlCache.PURGE_TIME_INTERVAL);
        }

        boolean success = true;
        String url = inUrl.replace('/', '_');

        String filename = String.format(sFilenameFormat, url);
        // show me whatcha got on file, lol
        synchronized (sImageCache)
        {
            // Only keys added by cache() in this process are found. Files left on disk from
            // earlier runs count as missing.
            String result = sImageCache.get(filename);
            success = (result != null);
        }
        return success;
    }
}
