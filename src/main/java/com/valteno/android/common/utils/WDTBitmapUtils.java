package com.valteno.android.common.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.application.WDTBaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * Utility methods for working with Bitmap objects.
 */
public final class WDTBitmapUtils {

    private static Method sRotateImageViewMethod;

    // Static
    static {
          initClass();
    }

    /**
     * Initializes class data members.
     */
    private static void initClass() {
        // Look up View.setRotation(float) by reflection; null when it is not available
        try {
            Class<View> viewClass = View.class;
            Class[] paramFloat = {Float.TYPE};
            sRotateImageViewMethod = viewClass.getDeclaredMethod("setRotation", paramFloat);
        } catch (NoSuchMethodException nsme) {
            sRotateImageViewMethod = null;
        }

    }

    /**
     * Handles out of memory conditions.
     *
     * @param inBitmap  The bitmap being tested for validity.
     */
    public static void handleMemoryCondition(Bitmap inBitmap) {
        // If we can't create the bitmap, try to recover some memory
        if (inBitmap == null) {
            Runtime.getRuntime().gc();
        }
    }

    /**
     * Attempts to create a Bitmap object from an array of bytes.
     *
     * @param inData    Array of bytes containing image data.
     * @param inOffset  Specifies an offset offset into the array at which the image data begins. This is typically 0.
     * @param inLength The length of the image data. This can be the entire length of the data and is useful when disperate data, like XML, is being
     *                 stored in the same array.
     * @return          Bitmap object created from byte array; returns null if the Bitmap could not be created.
     */
    public static Bitmap decodeByteArray(byte[] inData, int inOffset, int inLength)  {
        Bitmap tmpBitmap = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[16 * 1024];

            tmpBitmap = BitmapFactory.decodeByteArray(inData, inOffset, inLength, options);

        } catch (IllegalArgumentException iae) {

            tmpBitmap = null;

        } catch (OutOfMemoryError oome) {

            tmpBitmap = null;

        }

        // Handle out of memory condition, if there is one
        handleMemoryCondition(tmpBitmap);

        return tmpBitmap;
    }

    /**
     * Attempts to create a Bitmap object from an array of bytes and using options specified in a BitmapFactory.Options object.
     *
     * @param inData    Array of bytes containing image data.
     * @param inOffset  Specifies an offset offset into the array at which the image data begins. This is typically 0.
     * @param inLength The length of the image data. This can be the entire length of the data and is useful when disperate data, like XML, is being
     *                 stored in the same array.
     * @param inOptions The BitmapFactory.Options to apply when creating the Bitmap.
     * @return          Bitmap object created from byte array; returns null if the Bitmap could not be created.
     */
    public static Bitmap decodeByteArray(byte[] inData, int inOffset, int inLength, BitmapFactory.Options inOptions)  {
        Bitmap tmpBitmap = null;

        try {

            tmpBitmap = BitmapFactory.decodeByteArray(inData, inOffset, inLength, inOptions);

        } catch (IllegalArgumentException iae) {

            tmpBitmap = null;

        } catch (OutOfMemoryError oome) {

            tmpBitmap = null;

        }

        // Handle out of memory condition, if there is one
        handleMemoryCondition(tmpBitmap);

        return tmpBitmap;
    }

    /**
     * Attempts to create a Bitmap object from the specified file.
     *
     * @param inPathname    Complete path of file that contains image data.
     * @return              Bitmap object created from data in file; returns null if the Bitmap could not be created.
     */
    public static Bitmap decodeFile(String inPathname) {
        Bitmap tmpBitmap = null;

        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[16 * 1024];

            tmpBitmap = BitmapFactory.decodeFile(inPathname, options);

        } catch (IllegalArgumentException iae) {

            tmpBitmap = null;

        } catch (OutOfMemoryError oome) {

            tmpBitmap = null;

        }

        // Handle out of memory condition, if there is one
        handleMemoryCondition(tmpBitmap);

        return tmpBitmap;
    }

    /**
     * Attempts to create a Bitmap object from the specified file and using options specified in a BitmapFactory.Options object.
     *
     * @param inPathname    Complete path of file that contains image data.
     * @param inOptions     The BitmapFactory.Options to apply when creating the Bitmap.
     * @return              Bitmap object created from data in file; returns null if the Bitmap could not be created.
     */
    public static Bitmap decodeFile(String inPathname, BitmapFactory.Options inOptions) {
        Bitmap tmpBitmap = null;

        try {

            tmpBitmap = BitmapFactory.decodeFile(inPathname, inOptions);

        } catch (IllegalArgumentException iae) {

            tmpBitmap = null;

        } catch (OutOfMemoryError oome) {

            tmpBitmap = null;

        }

        // Handle out of memory condition, if there is one
        handleMemoryCondition(tmpBitmap);

        return tmpBitmap;
    }

    /**
     * Attempts to create a Bitmap from the resource with the specified id.
     *
     * @param inResId   The id of the resource to create the Bitmap from.
     * @return          A Bitmap object containing data from the specified resource; returns null if it can't be created.
     */
    public static Bitmap decodeResource(int inResId) {
        Bitmap tmpBitmap = null;

        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[16 * 1024];

            Context appContext = WDTBaseApplication.getInstance();
            Resources resources = appContext.getResources();
            tmpBitmap = BitmapFactory.decodeResource(resources, inResId, options);

        } catch (IllegalArgumentException iae) {

            tmpBitmap = null;

        } catch (OutOfMemoryError oome) {

            tmpBitmap = null;

        }

        // Handle out of memory condition, if there is one
        handleMemoryCondition(tmpBitmap);

        return tmpBitmap;
    }

    /**
     * Attempts to create a Bitmap from the resource with the specified id using options specified in a BitmapFactory.Options object.
     *
     * @param inResId   The id of the resource to create the Bitmap from.
     * @param inOptions The BitmapFactory.Options to apply when creating the Bitmap.
     * @return          A Bitmap object containing data from the specified resource; returns null if it can't be created.
     */
    public static Bitmap decodeResource(int inResId, BitmapFactory.Options inOptions) {
        Bitmap tmpBitmap = null;

        try {

            Context appContext = WDTBaseApplication.getInstance();
            Resources resources = appContext.getResources();
            tmpBitmap = BitmapFactory.decodeResource(resources, inResId, inOptions);

        } catch (IllegalArgumentException iae) {

            tmpBitmap = null;

        } catch (OutOfMemoryError oome) {

            tmpBitmap = null;

        }

        // Handle out of memory condition, if there is one
        handleMemoryCondition(tmpBitmap);

        return tmpBitmap;
    }

    /**
     * Attempts to create a Bitmap object from the specified input stream.
     *
     * @param inStream  InputStream that contains image data.
     * @return          Bitmap object created from data in stream; returns null if the Bitmap could not be created.
     */
    public static Bitmap decodeStream(InputStream inStream) {
        Bitmap tmpBitmap = null;

        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[16 * 1024];

            tmpBitmap = BitmapFactory.decodeStream(inStream, null, options);

        } catch (IllegalArgumentException iae) {

            tmpBitmap = null;

        } catch (OutOfMemoryError oome) {

            tmpBitmap = null;

        }

        // Handle out of memory condition, if there is one
        handleMemoryCondition(tmpBitmap);

        return tmpBitmap;

    }

    /**
     * Attempts to create a Bitmap object from the specified input stream and using the specified width and height attributes.
     *
     * @param inStream  InputStream that contains image data
     * @param inWidth   The desired width of the resulting Bitmap.
     * @param inHeight  The desired height of the resulting Bitmap.
     * @return          Bitmap object created from data in stream; returns null if the Bitmap could not be created.
     */
    public static Bitmap decodeStreamWithDimension(InputStream inStream, int inWidth, int inHeight) {
        Bitmap tmpBitmap = null;

        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;

            Bitmap originalBitmap = BitmapFactory.decodeStream(inStream, null, options);
            if (originalBitmap != null) {
                tmpBitmap = Bitmap.createScaledBitmap(originalBitmap, inWidth, inHeight, true);

                if (tmpBitmap != originalBitmap) {
                    originalBitmap.recycle();
                }
            }

        } catch (IllegalArgumentException iae) {

            tmpBitmap = null;

        } catch (OutOfMemoryError oome) {

            tmpBitmap = null;

        }

        // Handle out of memory condition, if there is one
        handleMemoryCondition(tmpBitmap);

        return tmpBitmap;

    }

    /**
     * Attempts to create a Bitmap object from the specified file name. This will only work for files contained in the package/images asset folder.
     *
     * @param inFileName  The name of the file containing the bitmap data.
     * @return          Bitmap object created from file data; returns null if the Bitmap could not be created.
     */
    public static Bitmap decodePackageAssetImageWithFileName(String inFileName) {
        Bitmap tmpBitmap = null;

        InputStream inStream = null;
        String imagePath = "package/images/" + inFileName;
        try {

            AssetManager mngr = WDTBaseApplication.getInstance().getAssets();
            inStream = mngr.open(imagePath);
            tmpBitmap = decodeStream(inStream);

        } catch (IOException ioe) {

            tmpBitmap = null;

        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException closeIoe) {
                    // Ignore close failures
                }
            }
        }

        // Handle out of memory condition, if there is one
        handleMemoryCondition(tmpBitmap);

        return tmpBitmap;
    }

    /**
     * Returns a new Bitmap object with rounded corners.
     *
     * @param inBitmap      The bitmap to be altered.
     * @param inPixels      The number of pixels to round the corners by.
     * @return              A new Bitmap containing the contents of the input bitmap with rounded corners.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap inBitmap, int inPixels) {

        Bitmap output = Bitmap.createBitmap(inBitmap.getWidth(), inBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, inBitmap.getWidth(), inBitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = inPixels;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(inBitmap, rect, rect, paint);

        inBitmap.recycle();

        handleMemoryCondition(output);

        return output;
    }

    /**
     * A new Bitmap object with rounded corners derived from a resource with the specified id..
     * @param inResource        The resources object.
     * @param inDrawableRes     The id of the resource to load as the Bitmap.
     * @param inPixels          The number of pixels to round the corners by.
     * @return                  A new Bitmap containing the Bitmap from the resource with the specified id with rounded corners.
     */
    public static Bitmap getRoundedRectBitmapForResource(Resources inResource, int inDrawableRes, int inPixels) {
        Bitmap bitmap = BitmapFactory.decodeResource(inResource, inDrawableRes);
        return getRoundedCornerBitmap(bitmap, inPixels);
    }

    /**
     * Calculates a sample size for the given options object.
     * @param inOptions     The BitmapFactory.Options object whose sample size will be determined.
     * @param inReqWidth    The requested width.
     * @param inReqHeight   The requested height.
     * @return              The sample size based on the required dimensions.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options inOptions, int inReqWidth, int inReqHeight) {
        // Raw height and width of image
        final int height = inOptions.outHeight;
        final int width = inOptions.outWidth;
        int inSampleSize = 1;

        if (height > inReqHeight || width > inReqWidth) {

            // Calculate ratios of height and width to requested height and width
            if (width > height) {
                inSampleSize = Math.round((float)height / (float)inReqHeight);
            } else {
                inSampleSize = Math.round((float)width / (float)inReqWidth);
            }

        }

        return inSampleSize;
    }

    /**
     * Gets a bitmap from the specified file and adjusts theo its size so that it will fit in the specified size.
     * @param inFilePath        File containing the image data.
     * @param inRequiredSize    Required size (width or height).
     * @return                  A bitmap created from the specified input sized to fit within the specified widgth/height.
     */
    public static Bitmap resizeBitmapToSize(String inFilePath, int inRequiredSize) {
        Bitmap returnBitmap = null;

        // Decode image size
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(inFilePath, bitmapOptions);

        // Find the correct scale value. It should be the power of 2.
        final int REQUIRED_SIZE = inRequiredSize;
        int width_tmp = bitmapOptions.outWidth, height_tmp = bitmapOptions.outHeight;
        int scale = 1;
        while (true) {
            if (width_tmp < REQUIRED_SIZE && height_tmp < REQUIRED_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        // Decode with inSampleSize
        BitmapFactory.Options bitmapOptions2 = new BitmapFactory.Options();
        bitmapOptions2.inSampleSize = scale;
        returnBitmap = BitmapFactory.decodeFile(inFilePath, bitmapOptions2);

        handleMemoryCondition(returnBitmap);

        return returnBitmap;
    }

    public static void rotateImageViewBitmap(ImageView inImageView, int inResId, float inAngle) {
        boolean rotateWorked = true;

        // If View.setRotation is available, just use it
        if (sRotateImageViewMethod != null) {
            try {
                sRotateImageViewMethod.invoke(inImageView, inAngle);
            } catch (Exception e) {
                rotateWorked = false;
            }
        } else {
            rotateWorked = false;
        }

        // Otherwise decode the resource and use a matrix to rotate it
        if (!rotateWorked) {
            Context appContext = WDTBaseApplication.getInstance();
            Resources resources = appContext.getResources();

            Bitmap tmpBitmap = BitmapFactory.decodeResource(resources, inResId);

            Matrix matrix = new Matrix();
            matrix.postRotate(inAngle, tmpBitmap.getWidth() / 2,  tmpBitmap.getHeight() / 2);
            Bitmap rotatedBitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight(), matrix, false);

            // If creating a rotated bitmap did not return the original bitmap, release it
            if(rotatedBitmap != tmpBitmap){
                tmpBitmap.recycle();
            }

            handleMemoryCondition(rotatedBitmap);

            inImageView.setImageBitmap(rotatedBitmap);
        }

    }

    public static void shareScreenshot(View inRootView, String inAccompanyingText) {
        String  errMessage  = null;
        Context context     = inRootView.getContext();

        // If external storage is not writable, report it
        if ( !WDTDeviceUtils.getExternalStorageWritable() ) {
            errMessage = WDTResourceUtils.getStringById(R.string.dialogMsgNoExternalStorage);
        } else {
            Bitmap screenshotBmp = null;

            try {
                inRootView.setDrawingCacheEnabled(true);
                screenshotBmp = inRootView.getDrawingCache();

                File              sharedFileDir   = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File              sharedFile      = new File(sharedFileDir, "screenshot.png");
                FileOutputStream  outStream       = new FileOutputStream(sharedFile);

                try {
                    screenshotBmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                    outStream.flush();
                } finally {
                    outStream.close();
                }

                // Send the file as an attachment
                WDTIntentUtils.sendFileAsAttachment(context, sharedFile, inAccompanyingText);

            } catch (Exception e) {
                errMessage = WDTResourceUtils.getStringById(R.string.dialogMsgSharingErr);
            } finally {
                if (screenshotBmp != null) {
                    inRootView.destroyDrawingCache();
                }

            }
        }

        // If we ran into a problem, alert the user but don't fail
        if (WDTStringUtils.isValid(errMessage)) {
            String errTitle  = WDTResourceUtils.getStringById(R.string.dialogTitleSharingErr);
            WDTInterfaceUtils.displayDialogWithOK(context, errTitle, errMessage);
        }
    }

    /**
     * Recycles bitmap (if there is one) currently being used for an ImageView.
     *
     * @param inImageView The ImageView that has a bitmap ready for recycling.
     */
    public static void recycleOldBitmapFromImageView(ImageView inImageView) {
        BitmapDrawable oldBitmapDrawable = (BitmapDrawable) inImageView.getDrawable();
        if (oldBitmapDrawable != null) {
            Bitmap oldBitmap = oldBitmapDrawable.getBitmap();
            if (oldBitmap != null) {
                oldBitmap.recycle();
            }
        }
    }

}
