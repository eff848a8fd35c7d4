package com.valteno.android.common.utils;

import android.content.res.AssetManager;

import com.valteno.android.common.application.WDTBaseApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Provides file IO methods for loading common assets like plist.
 */
public final class WDTFileUtils {

    /**
     * Load a property list file and return an input stream for that file
     * @return InputStream of the property list file
     */
    public static InputStream loadPropertyList(String inFileName) {
        // Null if the asset cannot be opened. Callers hand it to XMLPropertyListParser, which
        // closes it.
        InputStream plistStream = null;

        try {
            String path = "common/plist/" + inFileName;
            AssetManager assetManager = WDTBaseApplication.getInstance().getAssets();
            plistStream = assetManager.open(path);
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return plistStream;
    }

    public static InputStream loadPackageSpecificPropertyList(String inFileName) {
        // A missing file is expected here, so null is returned without logging.
        InputStream packageStream = null;

        try {
            String path = "package/plist/" + inFileName;
            AssetManager assetManager = WDTBaseApplication.getInstance().getAssets();
            packageStream = assetManager.open(path);
        }
        catch (IOException ioe) {
            // This is ignorable; may not have one
        }
        return packageStream;
    }

    public static byte[] readAsset(String inAssetPath) {
        // Stays null if opening or reading fails.
        byte[] buffer = null;
        try {
            AssetManager am = WDTBaseApplication.getInstance().getApplicationContext().getAssets();
            InputStream is = am.open(inAssetPath);
            int size = is.available();
            buffer = new byte[size];
            int offset = 0;
            int count;
            while (offset < size && (count = is.read(buffer, offset, size - offset)) > 0) {
                offset += count;
            }
            is.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Get an input stream to a package asset
     * @param inWhat - denotes the asset type/directory to open from
     */
    public static InputStream getPackageAssetInputStream(String inFileName, String inWhat) {
        InputStream packageStream = null;
        try {
            // For example, inWhat "images" and inFileName "a.png" give "package/images/a.png".
            String path = "package/" + inWhat + "/" + inFileName;
            AssetManager assetManager = WDTBaseApplication.getInstance().getAssets();
            packageStream = assetManager.open(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return packageStream;
    }

    public static boolean fileExists(File inParentDir, String inFilename) {
        String[] filesInDir = inParentDir.list();
        // list() returns null when the directory does not exist or cannot be read
        if (filesInDir == null) {
            return false;
        }
        List<String> filesArray = Arrays.asList(filesInDir);
        // Exact, case-sensitive name match.
        return filesArray.contains(inFilename);
    }

    public static boolean fileExistsAtPath(String inFilePath) {
        // Splits at the last slash, so "/x/y/log.txt" gives "/x/y" and "log.txt". With no slash,
        // substring(0, -1) throws.
        int lastIndex = inFilePath.lastIndexOf("/");
        String filePath = inFilePath.substring(0, lastIndex);
        String filename = inFilePath.substring(lastIndex + 1);

        boolean fileExists = false;
        File parentDir = new File(filePath);
        if (parentDir.exists()) {
            String[] filesInDir = parentDir.list();
            List<String> filesArray = Arrays.asList(filesInDir != null ? filesInDir : new String[0]);

            fileExists = filesArray.contains(filename);
        }

        return fileExists;
    }

    /**
     * Does nothing unless WDTDeviceUtils.initialize has run and found storage writable. Appends if
     * the file exists and creates it otherwise.
     */
    public static void writeToExternalFileAndClose(File inFile, String inString) {
        //Write to the file
        if (WDTDeviceUtils.getExternalStorageAvailable() &&
                WDTDeviceUtils.getExternalStorageWritable()) {
            try {
                BufferedWriter writeLog = new BufferedWriter(new FileWriter(
                        inFile.getAbsolutePath(),inFile.exists()));
                try {
                    writeLog.write(inString);
                } finally {
                    writeLog.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
