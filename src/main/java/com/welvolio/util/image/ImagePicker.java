/*
 * Starts gallery, camera and crop activities and turns their results into a file path passed to
 * ResultCallback. launchPicker starts the gallery or camera, and handleResult is called with the
 * same request code from the activity result. For crop modes, startCrop and buildCropIntent launch
 * the system crop action, whose result returns as request 12322. Static fields link these calls:
 * photoFile ties a camera launch to its result. cropOutputFile names the file the next crop result
 * is read from, and it is also reassigned by every compression branch.
 */
package com.welvolio.util.image;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImagePicker {
    /**
     * Target file of the latest camera launch, set by launchPicker and read by handleResult for
     * request 12323. It stays null until a camera launch has run.
     */
    private static File photoFile;

    /**
     * Values passed as cropType. Each crop mode selects an aspect ratio and output size in
     * startCrop, and MODE_NONE skips cropping.
     */
    public static int MODE_NONE = 0;
    public static int MODE_SQUARE = 1;
    public static int MODE_THREE_TWO = 2;
    public static int MODE_FIVE_THREE = 3;
    public static int MODE_TWO_ONE = 4;
    // only the path back, no crop
    public static int MODE_RETURN_PATH = MODE_NONE;


    // 请求码: 12321 选择图片, 12323 拍照, 12322 裁剪
    public static void launchPicker(Context context, int code) {
        if (12321 == code) {
            try {
                ImageFileHelper.openGallery(context);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (12323 == code) {
            try {
                // Creates the photo directory if needed, then a new file inside it. That file is
                // kept in photoFile so the 12323 result knows where the photo is expected.
                File path = ImageFileHelper.photoDir;
                if (!path.exists()) {
                    path.mkdirs();
                }
                path = new File(path, ImageFileHelper.newImageName());
                photoFile = path;
                // The context is then cast to Activity; a non-Activity context throws, and the
                // exception is caught and printed.
                Intent intent = ImageFileHelper.buildCaptureIntent(context, path);
                ((Activity) context).startActivityForResult(intent, 12323);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private static File cropOutputFile;
    // cropType决定裁剪时所需的参数
    public static void handleResult(final Activity context, int code, Intent data, int cropType, ResultCallback callback) {
        // 选择图片
        if (code == 12321) {
            // Before KitKat the result may carry a content Uri, which is resolved through
            // handleMediaUri. Otherwise it carries only a Bitmap in the "data" extra, which is
            // saved to a file first.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                try {
                    Uri uri = data.getData();
                    if (uri != null) {
                        handleMediaUri(context, uri, cropType, callback);
                    } else {
                        uri = data.getData();
                        Bundle extras = data.getExtras();
                        Bitmap myBitmap = null;
                        if (extras != null) {
                            myBitmap = (Bitmap) extras.getParcelable("data");
                        }
                        if (myBitmap != null) {
                            String path = ImageFileHelper.saveBitmap(myBitmap);
                            if (null != callback) {

                                File file=new File(path);
                                // Files over 8 MiB (8,388,608 bytes) are rejected with a toast and
                                // nothing is delivered.
                                if(file.length()>1024*1024*8){
                                    ToastUtil.showToast("选择图片不能大于8M!");
                                    return;
                                }
                                if (cropType != MODE_NONE) {
                                    // uri is null on this branch, so startCrop builds a file URI
                                    // from the saved bitmap file.
                                    startCrop(context, uri, new File(path), cropType);
                                } else {
                                    cropOutputFile = new File(ImageFileHelper.imageCacheDir + File.separator + ImageFileHelper.newImageName());
                                    callback.Success(compressPath(path, cropOutputFile.toString()));
                                }

                            }
                        }

                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else {
                // From KitKat on, the Uri is resolved to a file path by ImageFileHelper. A null
                // path ends handling without a callback.
                Uri uri = data.getData();
                String k = ImageFileHelper.getInstance().getPathFromUri(context.getApplicationContext(), uri);
                if (k == null) {
                    return;
                }

                if (null != callback) {
                    File file=new File(k);
                    if(file.length()>1024*1024*8){
                        ToastUtil.showToast("选择图片不能大于8M!");
                        return;
                    }
                    cropOutputFile = new File(ImageFileHelper.imageCacheDir + File.separator + ImageFileHelper.newImageName());
                    System.out.println(cropOutputFile.toString());
                    callback.Success(compressPath(k,cropOutputFile.toString()));
                }
                // With a crop mode, the callback first receives the compressed pick here and
                // later, on request 12322, the cropped file. The crop starts even when callback is
                // null.
                if (cropType != MODE_NONE) {
                    startCrop(context, uri, new File(k), cropType);
                }

            }

        } else if (code == 12323) {
            // Without a callback the camera result is dropped and no crop is started.
            if (callback == null) {
                return;
            }
            if (cropType != MODE_NONE) {
                startCrop(context, null, photoFile, cropType);
            } else {

                cropOutputFile = new File(ImageFileHelper.imageCacheDir + File.separator + ImageFileHelper.newImageName());
                callback.Success(compressPath(photoFile.getAbsolutePath(), cropOutputFile.toString()));
            }

        } else if (code == 12322) {
            if (callback == null) {
                return;
            }
            // When no crop target is known, a bundled white image from the assets is copied into
            // the cache path, only if it is not there yet. Its path is then delivered in place of
            // a crop result.
            if (cropOutputFile == null) {
                try {
                    InputStream inputStream=context.getAssets().open("empty_white.jpg");
                    cropOutputFile=new File(MyApplication.getCachePath()+"empty_white.jpg");
                    if(!cropOutputFile.exists()){
                        FileOutputStream fos=new FileOutputStream(cropOutputFile);
                        byte[]b=new byte[1024];
                        int i;
                        while((i=inputStream.read(b))!=-1){
                            fos.write(b,0,i);
                        }
                        inputStream.close();
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // 等待裁剪结果写入文件
            File cropFile=new File(cropOutputFile.getAbsolutePath());
            // buildCropIntent creates the target empty, so this waits once for one second for
            // the crop app to write data. A missing file skips the wait. A file still empty after
            // the wait means no crop result, and the callback is not called. The calling
            // thread is blocked while it waits.
            if (cropFile.exists()&&cropFile.length()<=0){
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (cropFile.exists()&&cropFile.length()<=0){
                return;
            }
            // The crop output is delivered as is, without going through ImageCompressor.
            String path = cropOutputFile.getAbsolutePath();
            callback.Success(path);
        }
    }

    /**
     * Returns toPath when compressAndSave succeeds. On false or an IOException it returns
     * originPath, so callers receive the original image when compression fails.
     */
    public static String compressPath(String originPath, String toPath) {
        boolean f;
        try {
            f=ImageCompressor.compressAndSave(originPath, toPath);
        } catch (IOException e1) {
            e1.printStackTrace();
            f=false;
        }
        if (f) {
            return toPath;
        }
        return originPath;
    }

    public static String compressToCache(String originPath) {
        boolean f ;
        // The class lock serializes callers, so one call's name creation and compression finish
        // before the next starts.
        synchronized (ImagePicker.class) {
            String c = ImageFileHelper.imageCacheDir + File.separator + ImageFileHelper.newImageName();
            try {
                f=ImageCompressor.compressIfLarge(originPath, c);
            } catch (IOException e1) {
                f=false;
                e1.printStackTrace();
            }
            // True also covers files that compressIfLarge only copied, so small images get a cache
            // path too.
            if (f) {
                return c;
            }
            return originPath;
        }
    }

    public static void startCrop(Context context, Uri originUri, File originPath, int cropType) {
        Intent cropIntent = null;
        try {
            if (originUri != null) { //原图的路径
                if (cropType == ImagePicker.MODE_THREE_TWO) {
                    cropIntent = buildCropIntent(originUri, 3, 2, 960, 640);
                } else if (cropType == MODE_TWO_ONE) {
                    cropIntent = buildCropIntent(originUri, 2, 1, 960, 480);
                } else if (cropType == MODE_FIVE_THREE) {
                    cropIntent = buildCropIntent(originUri, 5, 3, 960, 576);
                } else if (cropType == MODE_SQUARE) {
                    cropIntent = buildCropIntent(originUri, 1, 1, 400, 400);
                }
            } else {
                if (cropType == MODE_FIVE_THREE) {
                    originUri = Uri.parse("file://" + Uri.decode(originPath.getAbsolutePath()));
                    cropIntent = buildCropIntent(originUri, 5, 3, 960, 576);
                } else if (cropType == MODE_TWO_ONE) {
                    originUri = Uri.parse("file://" + Uri.decode(originPath.getAbsolutePath()));
                    cropIntent = buildCropIntent(originUri, 2, 1, 960, 480);
                } else if (cropType == MODE_THREE_TWO) {
                    originUri = Uri.parse("file://" + Uri.decode(originPath.getAbsolutePath()));
                    cropIntent = buildCropIntent(originUri, 3, 2, 960, 640);
                } else if (cropType == MODE_SQUARE) {
                    originUri = Uri.parse("file://" + Uri.decode(originPath.getAbsolutePath()));
                    cropIntent = buildCropIntent(originUri, 1, 1, 400, 400);
                }
            }


            ((Activity) context).startActivityForResult(cropIntent, 12322);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Also replaces cropOutputFile with a new empty file in the image cache, deleting any file of
     * that name and creating missing parent directories. The 12322 branch of handleResult reads
     * this file and waits while it is still empty. An IOException here is only logged, and the
     * intent is returned anyway.
     */
    public static Intent buildCropIntent(Uri originUri, int aspectX, int aspectY, int outputX, int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(originUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);


        cropOutputFile = new File(ImageFileHelper.imageCacheDir + File.separator + ImageFileHelper.newImageName());
        try {
            if (cropOutputFile.exists()) {
                cropOutputFile.delete();
            }
            cropOutputFile.getParentFile().mkdirs();
            cropOutputFile.createNewFile();// create the file
        } catch (IOException e) {
            Log.e("io", e.getMessage());
        }
        intent.putExtra("output", Uri.fromFile(cropOutputFile));// ues it to return crop map
        intent.putExtra("return-data", false);// the result is written to the file, not returned as bitmap
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", false);
        return intent;
    }

    /**
     * Resolves a content Uri to a file path in two queries. The first column of the first row is
     * taken as a document id and cut after its last colon, so "image:42" becomes "42". That id is
     * looked up as _ID in external MediaStore images to read DATA. Both queries must return a row.
     * The compressed file is delivered, then for crop modes a crop of the original Uri starts.
     */
    public static void handleMediaUri(Context context, Uri uri, int cropType, ResultCallback callback) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, null, null, null, null);
        cursor.moveToFirst();
        String documentId = cursor.getString(0);
        documentId = documentId.substring(documentId.lastIndexOf(":") + 1);
        cursor.close();
        cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{documentId}, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();
        if (null != callback) {
            cropOutputFile = new File(ImageFileHelper.imageCacheDir + File.separator + ImageFileHelper.newImageName());
            callback.Success(compressPath(path, cropOutputFile.toString()));
        }
        if (cropType != MODE_NONE) {
            startCrop(context, uri, new File(path), cropType);
        }
    }


}
