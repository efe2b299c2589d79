/*
 * Shrinks image files into JPEG copies, or copies them byte for byte when shrinking is not needed.
 * Both compress methods decode only the bounds first, then reopen the file and decode pixels with
 * an inSampleSize. For very tall images, and in compressIfLarge also very wide ones, that sample
 * size comes from file size; for other images it comes from a halving loop over the dimensions.
 * The bitmap is written as JPEG to the save path and then recycled.
 */
package com.welvolio.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.welvolio.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImageCompressor {
    static ArrayList<String> list = new ArrayList<>();
    static ArrayList<String> path = new ArrayList<>();

    /**
     * Copies sourceFile into targetFile through 4 KiB buffered reads, creating or overwriting the
     * target. Any exception is caught and printed and nothing is returned or thrown. Both streams
     * are closed in finally, each guarded against null.
     */
    public static void copyFile(File sourceFile, File targetFile) {
        BufferedInputStream inBuff = null;
        BufferedOutputStream outBuff = null;
        try {
            // 新建文件输入流并对它进行缓冲
            inBuff = new BufferedInputStream(new FileInputStream(sourceFile));
            // 新建文件输出流并对它进行缓冲
            outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));
            // 缓冲数组
            byte[] b = new byte[1024 * 4];
            int len = 0;
            while ((len = inBuff.read(b)) != -1) {
                outBuff.write(b, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 关闭流
            if (inBuff != null)
                try {
                    inBuff.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (outBuff != null)
                try {
                    outBuff.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

        }
    }

    /**
     * Returns true only when a bitmap was decoded and JPEG compression into savePath succeeded.
     * Returns false without writing when decoding yields no bitmap, including after a caught
     * OutOfMemoryError. A missing origin file throws from the FileInputStream constructor.
     */
    public static boolean compressAndSave(String originPath, String savePath) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels. It consumes
        // the stream, which is why each real decode below opens a new one.
        options.inJustDecodeBounds = true;
        BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(new File(originPath)));
        Bitmap bitmap = BitmapFactory.decodeStream(bufferedInputStream, null, options);
        bufferedInputStream.close();

        int quality = 80;
        int factor = 0;
        // Images more than twice as tall as wide are sampled by file size instead of by
        // dimensions. Above 4 MiB (4,194,304 bytes) the sample size is 4. Above 1024*768*4 =
        // 3,145,728 bytes it is 2. Otherwise the image decodes at full size. These images are
        // saved at quality 100 instead of 80.
        if (options.outWidth * 2 < options.outHeight) {
            // 超高图按文件大小缩小
            bufferedInputStream = new BufferedInputStream(new FileInputStream(new File(originPath)));
            options.inSampleSize = 1;
            File sourceFile = new File(originPath);

            if (sourceFile.length() > 1024 * 1024 * 4) {
                options.inSampleSize = 4;
            } else if (sourceFile.length() > 1024 * 768 * 4) {
                options.inSampleSize = 2;
            }

            quality = 100;
            options.inJustDecodeBounds = false;
            try {
                bitmap = BitmapFactory.decodeStream(bufferedInputStream, null, options);
            } catch (OutOfMemoryError e) {
                LogUtils.logMessage("图片过大，手机已经hold不住了");
                e.printStackTrace();
            }
        } else {
            // 逐级减半直到宽高都不超过1000
            boolean collect = true;
            while (collect) {
                LogUtils.logMessage("width=" + options.outWidth + " height=" + options.outHeight);
                // Finds the smallest shift that brings both sides to 1000 or less. For 4000x3000,
                // factor 0 gives 4000x3000, factor 1 gives 2000x1500, and factor 2 gives 1000x750
                // and stops.
                int outWidth = options.outWidth >> factor;
                int outHeight = options.outHeight >> factor;
                if (outWidth <= 1000 && outHeight <= 1000) {
                    break;
                }
                factor += 1;
            }
            bufferedInputStream = new BufferedInputStream(new FileInputStream(new File(originPath)));

            // Uses half the loop's divisor: factor 2 gives 4/2 = 2, so 4000x3000 decodes at
            // 2000x1500. Factor 0 gives (int)1/2 = 0, which BitmapFactory treats like 1, a
            // full-size decode.
            options.inSampleSize = (int) Math.pow(2, factor) / 2;
            options.inJustDecodeBounds = false;
            try {
                bitmap = BitmapFactory.decodeStream(bufferedInputStream, null, options);
            } catch (OutOfMemoryError e) {
                LogUtils.logMessage("图片过大，手机已经hold不住了");
                e.printStackTrace();
            }
        }
        File file = new File(savePath);
        file.exists();
        if (bitmap == null) {
            return false;
        }
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        boolean r = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        out.flush();
        out.close();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (r)
            return true;
        else
            return false;
    }

    /**
     * Files under 2 MiB minus 2 KiB (2,095,104 bytes) are copied unchanged. Larger files go
     * through the same two-stage decode as compressAndSave, with a 2000 bound per side. Images
     * more than twice as tall as wide, or twice as wide as tall, are sampled by 4 above 6 MiB and
     * by 2 above 4 MiB. Output is JPEG at quality 100.
     */
    public static boolean compressIfLarge(String originPath, String savePath) throws IOException {
        File sourceFile = new File(originPath);
        if (sourceFile.length() < 1024 * 1024 * 2 - 2048) {
            // 文件较小时直接复制，不压缩
            copyFile(sourceFile, new File(savePath));
            return true;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(new File(originPath)));
        Bitmap bitmap = BitmapFactory.decodeStream(bufferedInputStream, null, options);
        bufferedInputStream.close();

        int factor = 0;
        int MAX = 2000;
        if ((options.outWidth * 2 < options.outHeight) || (options.outHeight * 2 < options.outWidth)) {
            // 超高或超宽图按文件大小缩小
            bufferedInputStream = new BufferedInputStream(new FileInputStream(new File(originPath)));
            options.inSampleSize = 1;

            if (sourceFile.length() > 1024 * 1024 * 6) {
                options.inSampleSize = 4;
            } else if (sourceFile.length() > 1024 * 1024 * 4) {
                options.inSampleSize = 2;
            }
            options.inJustDecodeBounds = false;
            try {
                bitmap = BitmapFactory.decodeStream(bufferedInputStream, null, options);
            } catch (OutOfMemoryError e) {
                LogUtils.logMessage("图片过大，手机已经hold不住了");
                e.printStackTrace();
            }
        } else {
            // 逐级减半直到宽高都不超过MAX
            boolean collect = true;
            while (collect) {
                LogUtils.logMessage("width=" + options.outWidth + " height=" + options.outHeight);
                int outWidth = options.outWidth >> factor;
                int outHeight = options.outHeight >> factor;
                if (outWidth <= MAX && outHeight <= MAX) {
                    break;
                }
                factor += 1;
            }
            bufferedInputStream = new BufferedInputStream(new FileInputStream(new File(originPath)));

            // A 5000x4000 image stops at factor 2 (1250x1000), and 4/2 = 2 decodes it at
            // 2500x2000.
            options.inSampleSize = (int) Math.pow(2, factor) / 2;
            options.inJustDecodeBounds = false;
            try {
                bitmap = BitmapFactory.decodeStream(bufferedInputStream, null, options);
            } catch (OutOfMemoryError e) {
                LogUtils.logMessage("图片过大，手机已经hold不住了");
                e.printStackTrace();
            }
        }

        File file = new File(savePath);
        file.exists();
        boolean r = false;
        if (bitmap != null) {
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            r = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } else {
            // 压缩失败就copy路径
            copyFile(sourceFile, new File(savePath));
            Log.e("图片压缩失败", "path=" + originPath + " newpath=" + savePath);
            r = true;

        }

        if (r)
            return true;
        else
            return false;
    }
}
