/*
 * Shares links, images, mini-program cards and text to WeChat, and news links to QQ, through their
 * SDKs. Every share method stores the caller's ShareCallback in one static field and calls start
 * on it at once. Only the QQ listener later calls success, so callbacks passed to WeChat shares
 * never see success from this code. The link and mini-program shares first load their thumbnail
 * asynchronously with ImageLoader and send the request only when loading succeeds. Image shares on
 * Android 7.0+ with a new enough WeChat replace the file path with a FileProvider URI.
 */
package com.welvolio.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.FileProvider;

import com.welvolio.util.log.Log;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

public class ShareHelper {
    /**
     * Used as the description whenever a caller passes an empty summary, and always for timeline
     * link shares.
     */
    public static String defaultSummary = "“喜事通”婚礼人工具！";
    /**
     * One listener instance serves every QQ share and reports to whatever callback is stored in
     * shareCallback at completion time.
     */
    public static QQShareListener qqListener = new QQShareListener();
    /**
     * Only the most recently set callback is kept, so a later share replaces the callback of an
     * earlier one that is still pending.
     */
    public static ShareCallback shareCallback;

    public interface ShareCallback {
        public void start();

        public void success();
    }

    /**
     * 判断7.0是否能分享文件
     */
    public static boolean isNougatOrLater() {
        // True from API level 24 (Android 7.0) on; image shares need this and the WeChat check
        // below before they switch to a content URI.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }



    public static boolean isWeChatTimelineSupported(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        int wxSdkVersion = api.getWXAppSupportAPI();
        // Compares the API level reported by the installed WeChat against a fixed threshold.
        return (wxSdkVersion >= 0x27000D00);
    }

    /**
     * Returns null when the file is null or missing, so an image share would then pass a null path
     * to WeChat.
     */
    public static String getFileUri(Context context, File file) {
        if (file != null && file.exists()) {
            //Android7.0以上URI访问File
            Uri uri = FileProvider.getUriForFile(context, "com.welvolio.fileprovider", file);
            //赋予微信读取权限读取
            context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return uri.toString();
        }
        return null;
    }

    /**
     * 设置分享的回调
     *
     * @param callback
     */
    public static void setShareCallback(ShareCallback callback) {
        // Setting a callback fires start immediately, before the share request is sent; passing
        // null clears the stored callback.
        shareCallback = callback;
        if (callback != null) {
            callback.start();
        }
    }

    /**
     * 分享给QQ好友
     *
     * @param context
     * @param imageUrl
     * @param title
     * @param summary
     */
    public static void shareNewsToQQ(Activity activity, Context context, String imageUrl, String title, String summary, String targetUrl, ShareCallback callback) {
        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);// 创建腾讯实例
        // 设置分享的内容
        String usedSummary;
        if (TextUtils.isEmpty(summary)) {
            usedSummary = defaultSummary;
        } else {
            usedSummary = summary;
        }
        // Bundle keys and values are read by the QQ SDK in shareToQQ; the summary falls back to
        // defaultSummary when empty.
        Bundle bundle = new Bundle();
        // 标题
        bundle.putString("title", title);
        // 摘要
        bundle.putString("summary", usedSummary);
        // 内容地址
        bundle.putString("targetUrl", targetUrl);
        // 网络图片
        bundle.putString("imageUrl", imageUrl);
        bundle.putString("cflag", "");
        setShareCallback(callback);
        tencent.shareToQQ(activity, bundle, qqListener);
    }

    public static void shareNewsWithTypeToQQ(Activity activity, Context context, String imageUrl, String title, String summary, String targetUrl, ShareCallback callback) {
        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);// 创建腾讯实例
        // 设置分享的内容
        String usedSummary;
        if (TextUtils.isEmpty(summary)) {
            usedSummary = defaultSummary;
        } else {
            usedSummary = summary;
        }
        Bundle bundle = new Bundle();
        // This req_type entry is the only difference from shareNewsToQQ.
        bundle.putInt("req_type", 1);
        // 标题
        bundle.putString("title", title);
        // 摘要
        bundle.putString("summary", usedSummary);
        // 内容地址
        bundle.putString("targetUrl", targetUrl);
        // 网络图片
        bundle.putString("imageUrl", imageUrl);
        bundle.putString("cflag", "");
        setShareCallback(callback);
        tencent.shareToQQ(activity, bundle, qqListener);
    }

    /**
     * 分享链接到微信朋友圈
     *
     * @param context
     * @param title
     * @param targetUrl
     */
    public static void shareWebpageToTimeline(final Context context, String imageUrl, final String title, final String targetUrl, final ShareCallback callback) {
        // The share happens only after the image loads. On failure the user sees a toast, no
        // request is sent and the callback's start is never called.
        ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                ToastUtil.show("分享加载图片失败！");
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = targetUrl;// 分享链接
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = title;
                // Timeline link shares take no summary parameter, so the description is always
                // defaultSummary.
                msg.description = defaultSummary;
                // The loaded image is scaled to a 200x200 thumbnail regardless of its aspect
                // ratio.
                msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, 200, 200, true));

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds serves as the transaction id that identifies
                // this request.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;// 分享到朋友圈
                setShareCallback(callback);
                api.sendReq(req);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });

    }

    /**
     * 分享链接给微信好友
     *
     * @param context
     * @param title
     */
    public static void shareWebpageToSession(final Context context, String imageUrl, final String title, final String summary, final String targetUrl, final ShareCallback callback) {

        ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                ToastUtil.show("分享加载图片失败！");
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = targetUrl;// 分享链接
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = title;
                // Unlike the timeline share, a non-empty caller summary is used here.
                if (TextUtils.isEmpty(summary)) {
                    msg.description = defaultSummary;
                } else {
                    msg.description = summary;
                }
                msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, 200, 200, true));

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;// 分享给好友
                setShareCallback(callback);
                api.sendReq(req);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }

    /**
     * 分享图片到朋友圈
     *
     * @param context
     * @param filePath
     */
    public static void shareImageToTimeline(Context context, String filePath, ShareCallback callback) {
        String finalPath = filePath;
        // Both checks must pass before the file path is replaced with a content URI string that
        // WeChat has been granted read access to; otherwise the raw path is sent.
        if (isWeChatTimelineSupported(context) && isNougatOrLater()) {
            finalPath = getFileUri(context, new File(filePath));
        }
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        WXMediaMessage msg = new WXMediaMessage();
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(finalPath);
        msg.mediaObject = imgObj;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;// 分享给朋友圈
        setShareCallback(callback);
        api.sendReq(req);
    }

    public static void shareImageToSession(Context context, String filePath, ShareCallback callback) {
        String finalPath = filePath;
        // Same path-to-URI switch as shareImageToTimeline; only the scene differs.
        if (isWeChatTimelineSupported(context) && isNougatOrLater()) {
            finalPath = getFileUri(context, new File(filePath));
        }
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        WXMediaMessage msg = new WXMediaMessage();
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(finalPath);
        msg.mediaObject = imgObj;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;// 分享给好友
        setShareCallback(callback);
        api.sendReq(req);
    }

    /** Same as shareImageToSession (微信好友). */
    public static void shareImageToFriend(Context context, String filePath, ShareCallback callback) {
        shareImageToSession(context, filePath, callback);
    }

    /** Same as shareImageToTimeline (朋友圈). */
    public static void shareImageToMoments(Context context, String filePath, ShareCallback callback) {
        shareImageToTimeline(context, filePath, callback);
    }

    public static void shareMiniProgram(final Context context, final String webpageUrl, final String path, String imageUrl, final String title, final String summary, final ShareCallback callback) {
        ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                ToastUtil.show("分享加载图片失败！");
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // Mini-program shares use their own app id, separate from the one the other WeChat
                // shares use.
                IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_MINIPROGRAM_APP_ID");
                String usedSummary = summary;
                if (TextUtils.isEmpty(usedSummary)) {
                    usedSummary = defaultSummary;
                }
                WXMiniProgramObject miniProgram = new WXMiniProgramObject();
                miniProgram.miniprogramType = 0;
                miniProgram.webpageUrl = webpageUrl;// 兼容低版本的网页链接
                miniProgram.userName = "YOUR_MINIPROGRAM_ORIGINAL_ID";     // 小程序原始id
                miniProgram.path = path;            //小程序页面路径；
                WXMediaMessage msg = new WXMediaMessage(miniProgram);
                msg.title = title;                    // 小程序消息title
                msg.description = usedSummary;               // 小程序消息desc
                // The cover image is scaled to 500x400, a different size from the 200x200
                // thumbnails of link shares.
                msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, 500, 400, true));//小程序消息封面图片

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                // Mini-program cards are sent to a chat session only, never to the timeline.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                req.message = msg;
                setShareCallback(callback);
                api.sendReq(req);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });

    }

    /**
     * 分享文字，scene=0 聊天界面；scene=1 朋友圈
     *
     * @param context
     * @param text
     */
    public static void shareTextToWeChat(Context context, int scene, String text, ShareCallback callback) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        // 初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // The same text fills both the text object and the message description; scene is passed to
        // WeChat unchecked.
        msg.description = text;
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;
        setShareCallback(callback);
        // 调用api接口发送数据到微信
        api.sendReq(req);
    }

    /**
     * QQ分享监听
     */

    public static class QQShareListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            // The response is logged before the stored callback, if any, is told the share
            // succeeded.
            Log.debug("test", response.toString());
            if (shareCallback != null) {
                shareCallback.success();
            }
        }

        @Override
        public void onError(UiError e) {
            // Errors only show a toast; the stored callback is not notified.
            ToastUtil.show("分享出现错误！");
        }

        @Override
        public void onCancel() {
        }
    }
}
