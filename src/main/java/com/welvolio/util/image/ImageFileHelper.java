package com.welvolio.util.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.welvolio.util.MyApplication;
import com.welvolio.util.RandomUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files for ImagePicker: camera photos go to photoDir, picked, compressed and cropped copies to
 * imageCacheDir, each under a new name.
 */
public class ImageFileHelper {
    /**
     * Only imageCacheDir is created in the static block; nothing here creates photoDir.
     */
    public static final File photoDir = new File(MyApplication.getImageDir());
    public static final String imageCacheDir = MyApplication.getCachePath() + "image";
    private static final ImageFileHelper instance = new ImageFileHelper();

    static {
        new File(imageCacheDir).mkdirs();
    }

    public static ImageFileHelper getInstance() {
        return instance;
    }

    public static String newImageName() {
        return "IMG_" + RandomUtil.randomString() + ".jpg";
    }

    /** The system gallery; its answer comes back with request code 12321. */
    public static void openGallery(Context context) {
        // context must be an Activity: the cast below throws ClassCastException for an application
        // or service context.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        ((Activity) context).startActivityForResult(intent, 12321);
    }

    /** The camera, writing its photo into file (shared through the app's FileProvider). */
    public static Intent buildCaptureIntent(Context context, File file) {
        // Authority is package name + ".fileprovider"; getUriForFile throws if no provider is
        // declared with it.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Without the write grant the camera app cannot write to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /** Saves the bitmap as a JPEG in imageCacheDir and returns its path (null if it cannot). */
    public static String saveBitmap(Bitmap bitmap) {
        File file = new File(imageCacheDir, newImageName());
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The file behind uri: its path for file: URIs and media rows that name one, else a copy of
     * its content in imageCacheDir (null if that copy fails).
     */
    public String getPathFromUri(Context context, Uri uri) {
        // file: URIs need no lookup; their path is used directly.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                // The DATA column can name a file the app may not read, so it is used only when
                // canRead holds.
                if (path != null && new File(path).canRead()) return path;
            }
        } catch (Exception ignored) {
            // the provider has no DATA column
        }
        File copy = new File(imageCacheDir, newImageName());
        // Any failure, including a null stream, deletes the partial copy so no half-written file
        // is left.
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        } catch (Exception e) {
            e.printStackTrace();
            copy.delete();
            return null;
        }
        return copy.getAbsolutePath();
    }
}
