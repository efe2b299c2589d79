/*
 * Compresses an image into the app's "Compressor/" directory. The image is scaled toward at most
 * 612x816 and saved as JPEG at a settable quality. The constructor creates that directory.
 * compress and compressTo give the output a random base name that keeps only the suffix of the
 * given name, then hand the work to BitmapIO.saveCompressed.
 */
package com.welvolio.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

/**
 * <p>
 * 描述：图片压缩
 * </p>
 */
public class ImageCompressor {

    private int maxWidth = 612;
    private int maxHeight = 816;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    private int quality = 95;
    private String outputDir = MyApplication.getAppDir() + "Compressor/";

    public ImageCompressor(Context context) {
        File output = new File(outputDir);
        if (!output.exists()) {
            output.mkdirs();
        }
    }

    public synchronized File compress(File imageFile) throws IOException {
        // The source file's name is used only for its suffix; the output still gets a random base
        // name.
        return compressTo(imageFile, imageFile.getName());
    }

    public File compressTo(File imageFile, String nameAndSuffix) throws IOException {
        String fileSuffix = "";
        if (nameAndSuffix != null) {
            if (nameAndSuffix.contains(".")) {
                // The suffix includes the dot and is taken from the last one. For example,
                // "a.b.jpg" gives ".jpg", and a name without a dot gives no suffix.
                fileSuffix = nameAndSuffix.substring(nameAndSuffix.lastIndexOf("."), nameAndSuffix.length());
            }
        }
        String fileName = outputDir + RandomUtil.randomName() + fileSuffix;
        return BitmapIO.saveCompressed(imageFile, maxWidth, maxHeight, format, quality, fileName);
    }

    /**
     * Returns this so calls can be chained. The value goes unchecked to Bitmap.compress, which
     * expects 0 to 100.
     */
    public ImageCompressor setQuality(int quality) {
        this.quality = quality;
        return this;
    }
}
