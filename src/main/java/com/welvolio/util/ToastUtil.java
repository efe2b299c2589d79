/*
 * Funnels every toast name into two calls on the ToastUtils singleton. showLongToast and
 * showToastLong reach showLong and every other method reaches show, so the name chosen changes
 * only how long the toast stays, never its look or level.
 */
package com.welvolio.util;

import com.bellalor.commonlib.utils.ToastUtils;

/**
 * 提示：the app's toast calls under their many names, all handed to ToastUtils (the long ones
 * show longer).
 */
public class ToastUtil {

    /**
     * msg is handed on without any check, so null or empty text goes to ToastUtils as it is.
     */
    public static void show(String msg) {
        ToastUtils.getInstance().showShortToast(msg);
    }

    public static void showLong(String msg) {
        ToastUtils.getInstance().showLongToast(msg);
    }

    /**
     * The error, warning, success, info, integral and reward variants differ only in name: each
     * shows the same short toast as show.
     */
    public static void showToast(String msg) { show(msg); }
    public static void showError(String msg) { show(msg); }
    public static void showMessage(String msg) { show(msg); }
    public static void showWarning(String msg) { show(msg); }
    public static void showSuccess(String msg) { show(msg); }
    public static void showTip(String msg) { show(msg); }
    public static void showErrorToast(String msg) { show(msg); }
    public static void showShort(String msg) { show(msg); }
    public static void showSuccessToast(String msg) { show(msg); }
    public static void showInfo(String msg) { show(msg); }
    public static void showHint(String msg) { show(msg); }
    public static void showNotice(String msg) { show(msg); }
    public static void showIntegral(String msg) { show(msg); }
    public static void showShortToast(String msg) { show(msg); }
    public static void showText(String msg) { show(msg); }
    public static void showIntegralToast(String msg) { show(msg); }
    public static void showWarningToast(String msg) { show(msg); }
    public static void showEmpty(String msg) { show(msg); }
    public static void showInfoToast(String msg) { show(msg); }
    public static void showReward(String msg) { show(msg); }
    /**
     * d and e also show a toast to the user; they write nothing to the log.
     */
    public static void d(String msg) { show(msg); }
    public static void e(String msg) { show(msg); }
    public static void showLongToast(String msg) { showLong(msg); }
    public static void showToastLong(String msg) { showLong(msg); }
}
