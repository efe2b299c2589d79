/*
 * Shows toasts from any thread by posting to the main looper and reusing one Toast held by a
 * lazily created singleton. showShortToast and showLongToast use the app context from
 * AppContextHolder and do nothing when it is absent. Empty messages are ignored.
 */
package com.bellalor.commonlib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils
{
    protected Handler mainHandler;
    protected Toast toast;
    /**
     * volatile is what makes the double-checked locking in getInstance hand a fully built instance
     * to other threads.
     */
    protected static volatile ToastUtils instance;
    
    private ToastUtils() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.toast = null;
    }
    
    public static ToastUtils getInstance() {
        if (ToastUtils.instance == null) {
            synchronized (ToastUtils.class) {
                if (ToastUtils.instance == null) {
                    ToastUtils.instance = new ToastUtils();
                }
            }
        }
        return ToastUtils.instance;
    }
    
    private void showToast(final Context context, final String message, final int n) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The Toast is created once with the first context. Later calls only replace its
                // text and duration, so all messages share one Toast. This runs on the main
                // thread.
                if (toast == null) {
                    toast = Toast.makeText(context, message, n);
                }
                else {
                    toast.setText(message);
                    toast.setDuration(n);
                }
                toast.show();
            }
        });
    }
    
    public void showShortToast(final String s) {
        if (AppContextHolder.getAppContext() != null) {
            // Duration 0 is Toast.LENGTH_SHORT; showLongToast passes 1, which is
            // Toast.LENGTH_LONG.
            this.showToast(AppContextHolder.getAppContext(), s, 0);
        }
    }
    
    public void show(final String s) {
        this.showShortToast(s);
    }
    
    public void showLongToast(final String s) {
        if (AppContextHolder.getAppContext() != null) {
            this.showToast(AppContextHolder.getAppContext(), s, 1);
        }
    }
}
