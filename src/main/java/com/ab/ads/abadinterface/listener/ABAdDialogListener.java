package com.ab.ads.abadinterface.listener;

/**
 * 应用下载前弹窗选择之后回调
 */
public interface ABAdDialogListener {

    /**
     * 立即下载
     */
    void onDialogComfirm();

    /**
     * 暂不下载
     */
    void onDialogCancel();

    /**
     * 弹窗展示
     */
    void onDialogShow();
}
