/*
 * Builds paths under a folder on the device's external storage root, and checks or creates files
 * and folders there.
 */
package com.bellalor.commonlib.utils;

import android.os.Environment;

import java.io.File;

public class StorageUtils
{
    private String storageRoot;
    
    public StorageUtils() {
        // The root is the external storage directory followed by a StringDecoder3 suffix. Child
        // names are appended by plain concatenation, so any separator must come from the suffix or
        // the child.
        this.storageRoot = Environment.getExternalStorageDirectory() + StringDecoder3.decode(new byte[]{}, "");
    }
    
    public static boolean isExternalStorageMounted() {
        // Compares the external storage state with a StringDecoder3 value using equals, so any
        // other state gives false.
        return Environment.getExternalStorageState().equals(StringDecoder3.decode(new byte[]{}, ""));
    }
    
    public static boolean fileExists(final String pathname) {
        return new File(pathname).exists();
    }
    
    public File createDir(final String child) {
        final File file = new File(this.storageRoot + child);
        // mkdir creates only the last path element and fails when parents are missing. The File is
        // returned either way, so call exists() when it matters.
        file.mkdir();
        return file;
    }
    
    public String getStorageRoot() {
        return this.storageRoot;
    }
    
    public boolean existsInRoot(final String child) {
        return new File(this.storageRoot + child).exists();
    }
}
