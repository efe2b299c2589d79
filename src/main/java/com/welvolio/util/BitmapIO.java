/*
 * Downsamples an image file by a power-of-two factor and writes it to a destination path in a
 * chosen format and quality. saveCompressed calls decodeSampled, which reads only the image
 * bounds, asks calculateInSampleSize for the reduction factor and then decodes the pixels at that
 * reduced size. The bitmap is compressed into a new file at the destination path, and that path is
 * returned as a File.
 */
package com.welvolio.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class BitmapIO {

    /*package*/
    static File saveCompressed(File imageFile, int maxWidth, int maxHeight, Bitmap.CompressFormat compressFormat, int quality, String destFilePath) throws IOException {
        // Starts as null so that the finally block flushes and closes only a stream that was
        // actually opened.
        FileOutputStream fos = null;
        try {
            Bitmap scaledBitmap = decodeSampled(imageFile, maxWidth, maxHeight);
            // decodeSampled returns null when the file cannot be decoded; that is reported
            // before the destination file is created.
            if (scaledBitmap == null) {
                throw new IOException("Cannot decode image: " + imageFile.getAbsolutePath());
            }
            fos = new FileOutputStream(destFilePath);
            // The boolean result of compress is not checked, so a failed encode still returns the
            // destination file.
            scaledBitmap.compress(compressFormat, quality, fos);
        } finally {
            if (fos != null) {
                fos.flush();
                fos.close();
            }
        }
        // A new File for the same path the caller passed in, built after the stream is closed.
        return new File(destFilePath);
    }

    /*package*/
    static Bitmap decodeSampled(File imageFile, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth and
        // outHeight, which calculateInSampleSize reads.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        // This second decode uses the computed inSampleSize. It returns null when the file cannot
        // be decoded, which saveCompressed reports as an IOException.
        return BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // A factor of 1 means full size; it is kept whenever the image already fits in both
        // dimensions.
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // The factor keeps doubling only while both halved dimensions still reach the request,
            // so the result stays at least as large as requested. Example: a 4000x3000 image with
            // a request of 612x816 gives halfWidth 2000 and halfHeight 1500; 1500 >= 816 doubles
            // the factor to 2, then 750 < 816 stops the loop, so the factor is 2.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

}
