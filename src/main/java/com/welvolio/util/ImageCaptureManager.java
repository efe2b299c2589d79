/*
 * Builds a camera intent whose photo goes into a freshly created JPEG file, handed to the camera
 * app as a FileProvider content URI.
 */
package com.welvolio.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * Camera capture into a new file of the app's pictures folder.
 */
public class ImageCaptureManager {

    private final Activity activity;

    public ImageCaptureManager(Activity activity) {
        this.activity = activity;
    }

    /** An ACTION_IMAGE_CAPTURE intent writing to a new JPEG file. */
    public Intent createCaptureIntent() throws IOException {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // files folder takes over.
        if (dir == null) dir = activity.getFilesDir();
        if (!dir.exists() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        // createTempFile adds its own random part after the prefix, so two captures in the same
        // millisecond still get distinct files.
        File image = File.createTempFile("JPEG_" + System.currentTimeMillis() + "_", ".jpg", dir);
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", image);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Without this grant the camera app could not write through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }
}
