/*
 * A Gallery that moves to another item every five seconds and turns each fling into a single
 * one-item move. A Timer fires on its own thread and posts a message to a Handler, whose
 * handleMessage injects a left or right D-pad key press, and destroy stops the timer. A static
 * helper also downloads an image into a local advert folder and returns its path, reusing a file
 * that already exists.
 */
package com.welvolio.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.lzy.okgo.OkGo;
import com.welvolio.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class AdvertGallery extends Gallery {
    private static final int timerAnimation = 1;
    private static final int delay = 5000;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the view, which keeps the key injection off the timer thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case timerAnimation: {
                    // From the last item it steps left, otherwise right; with three items it moves
                    // 0, 1, 2, then alternates between 2 and 1.
                    if (getSelectedItemPosition() >= getCount() - 1) {
                        onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
                    } else {
                        onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                    }
                    break;
                }
            }
        }
    };

    private final Timer timer = new Timer();

    private final TimerTask task = new TimerTask() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(timerAnimation);
        }
    };

    public AdvertGallery(Context context) {
        super(context);
        // First tick after 5000 ms, then every 5000 ms until destroy; each constructor schedules
        // the task once.
        timer.schedule(task, delay, delay);
    }

    public AdvertGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        timer.schedule(task, delay, delay);
    }

    public AdvertGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        timer.schedule(task, delay, delay);
    }

    public static String downloadImage(String fileUrl) {
        // The file name is everything after the last slash, so a URL ending in /b.png is cached as
        // b.png; with no slash the whole string is used.
        String name = fileUrl.substring(fileUrl.lastIndexOf("/") + 1,
                fileUrl.length());

        File file = new File(StorageUtil.getStoragePath() + "advert/" + name);

        // An existing file is returned without any network call.
        if (!file.exists()) {
            try {
                // execute() is synchronous, so the calling thread blocks until the whole body has
                // been read.
                InputStream input = OkGo.get(fileUrl).tag(fileUrl)
                        .execute().body().byteStream();
                // 文件目录是否存在
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }

                // 创建目标文件
                file.createNewFile();

                FileOutputStream fileOut = new FileOutputStream(file);

                byte[] buf = new byte[1024];

                int l;

                while ((l = input.read(buf)) != -1) {
                    fileOut.write(buf, 0, l);
                }

                fileOut.close();
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
                // On an I/O failure the partial file is deleted, yet its path is still returned.
                file.delete();
            }
        }

        return file.getAbsolutePath();
    }

    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A finger moving right means going to the previous item; fling speed is ignored and
        // exactly one step is taken.
        int keyCode = isScrollingLeft(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;

        onKeyDown(keyCode, null);

        return true;
    }

    public void destroy() {
        // Stops further ticks; a cancelled Timer cannot schedule tasks again.
        timer.cancel();
    }
}
