/*
 * Hosts an ad landing page in a WebView created in onCreate, with an optional video player and a
 * floating download bar. onCreate reads a serialized WebIntentData from the launching intent, then
 * sets up the WebView, the float layer and the video player. The two later setup steps read
 * webIntentData, and the WebView setup loads landingUrl. When the page asks for a file upload, a
 * chooser or camera intent is started and the WebView's ValueCallback is kept in a field until
 * onActivityResult answers it with a Uri or null. A JavaScript bridge lets the page start sharing,
 * and resume and destroy notify a static landing page listener.
 */
package com.ab.ads.abnativead;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import decoder.StringDecoder2;

import com.ab.ads.R;
import com.ab.ads.abadinterface.configs.ABAdNativeVideoPolicy;
import com.ab.ads.abadinterface.entity.ABAdShareData;
import com.ab.ads.abadinterface.entity.Image;
import com.ab.ads.abadinterface.listener.ABAdLandingPageListener;
import com.ab.ads.bellalor.BellalorGlobals;
import com.ab.ads.download.DeviceRequestInfo;
import com.ab.ads.download.ImageSaver;
import com.ab.ads.download.LandingPageLauncher;
import com.ab.ads.download.WebViewLoader;
import com.ab.ads.entity.WebIntentData;
import com.ab.ads.service.DownloadService;
import com.ab.ads.view.ABDialog;
import com.ab.ads.view.ADVideoView;
import com.ab.ads.view.SaveImgDialog;
import com.bellalor.commonlib.utils.PermissionUtils;
import com.bellalor.commonlib.utils.Logger;
import com.bellalor.commonlib.utils.StringUtils;
import com.bellalor.commonlib.utils.ToastUtils;
import com.bellalor.commonlib.utils.image.ImageLoader2;

import java.io.File;

/**
 * The launching intent must carry a WebIntentData under extraKey, because readIntentExtras calls
 * its getters directly and every init step depends on the values it yields.
 */
public class ABAdWebActivity extends AppCompatActivity {

    public final static String defaultTag = StringDecoder2.decode(new byte[]{}, "");

    /**
     * Key under which the launching intent stores the WebIntentData that readIntentExtras reads.
     */
    private final static String extraKey = StringDecoder2.decode(new byte[]{}, "");
    /**
     * Launch data holding the URLs, video, icon and app details. It is set once by
     * readIntentExtras and read by each init method and by the JS bridge.
     */
    private WebIntentData webIntentData;
    private WebView webView;
    private TextView titleView;
    /**
     * Click-tracking URL, reported when the float layer's download button is pressed.
     */
    private String clickUrl;

    private Handler handler;
    /**
     * Single-Uri upload callback used below API 21. It is answered and cleared by
     * deliverFileResult or by the 5173 branch of onActivityResult.
     */
    private ValueCallback<Uri> uploadMessage;

    /**
     * Multi-Uri callback handed over by onShowFileChooser on API 21 and up. deliverFileResult and
     * handleChooserResult set it to null after answering, so the WebView gets one reply per
     * request.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Output Uri given to the request-100 capture intent. onActivityResult delivers this Uri for
     * that request without reading the result intent.
     */
    private Uri captureUri;
    /**
     * Output Uri of the request-120 capture, used only when the result intent has no data Uri of
     * its own.
     */
    private Uri optionCaptureUri;

    private ABDialog abDialog;
    private SaveImgDialog saveImgDialog;
    /**
     * Set by the alert's confirm button before the dialog is dismissed, so the dismiss listener
     * confirms the JsResult instead of cancelling it.
     */
    private boolean dialogConfirmed;

    private String landingUrl;
    /**
     * Holds the volume value that the next click on the voice button applies. It starts false
     * while the player starts with volume true.
     */
    private boolean voiceEnabled = false;

    /**
     * Set true when the DownloadListener hands a URL to an external activity, and false when
     * shouldOverrideUrlLoading opens a URL outside the WebView.
     */
    private boolean downloadStarted = false;

    private boolean unusedFlag = false;

    /**
     * Path made of the external storage root, a fixed segment, this thread's CPU time in
     * milliseconds at construction, and a fixed suffix.
     */
    private java.io.File tempFile = new java.io.File(
            Environment.getExternalStorageDirectory().getPath() + StringDecoder2.decode(new byte[]{}, "")
                    + SystemClock.currentThreadTimeMillis() + StringDecoder2.decode(new byte[]{}, ""));

    /**
     * Adds an ADVideoView only when the launch data has a video URL. Without one, the video views
     * keep the visibility set in the layout.
     */
    private void initVideoPlayer() {
        String videoUrl = webIntentData.GetVideoUrl();
        if (videoUrl == null) {
            return;
        }

        Image coverImg = webIntentData.GetCoverImg();

        int videoPos = webIntentData.GetVideoPos();
        ABAdNativeVideoPolicy videoPolicy = webIntentData.GetVideoPolicy();

        final ADVideoView videoPlayer = new ADVideoView(this, videoUrl,
                coverImg, videoPos, videoPolicy);
        videoPlayer.setVolume(true);

        final ImageView voiceBtn = (ImageView) findViewById(R.id.video_voice);
        voiceBtn.setVisibility(View.VISIBLE);
        voiceBtn.setImageResource(R.drawable.ab_img_voice_on);
        voiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracing the toggle: the first click passes false, shows the closed icon and
                // flips the flag to true. The second click passes true, shows the on icon and
                // flips the flag back to false.
                videoPlayer.setVolume(voiceEnabled);
                voiceBtn.setImageResource(voiceEnabled ? R.drawable.ab_img_voice_on : R.drawable.ab_img_voice_close);
                voiceEnabled = !voiceEnabled;
            }
        });

        FrameLayout videoHolder = (FrameLayout) findViewById(R.id.video_holder);
        // The player fills the holder's width and wraps its height.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        videoHolder.addView(videoPlayer, lp);
        RelativeLayout videoRelate = (RelativeLayout) findViewById(R.id.video_relate);
        videoRelate.setVisibility(View.VISIBLE);
    }

    /**
     * Turns a chooser result into the Uri array the WebView expects. A ClipData with n items
     * yields n Uris, but a non-null data string then replaces that array with one parsed Uri. A
     * cancelled or empty result sends null.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleChooserResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, or no pending callback, leave the callback untouched.
        if (requestCode != 5173 || filePathCallback == null) return;

        Uri[] results = null;
        if (resultCode == RESULT_OK && data != null) {
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    results[i] = clipData.getItemAt(i).getUri();
                }
            }
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }

        filePathCallback.onReceiveValue(results);
        filePathCallback = null;
    }

    /**
     * Sends one Uri, or null, to the callback that matches the device API level: the array
     * callback from 21 up, and the single-Uri one below. It returns quietly when that callback is
     * not pending, and clears it after use so a later result cannot answer it again.
     */
    private void deliverFileResult(Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (filePathCallback == null) return;

            if (uri != null) {
                filePathCallback.onReceiveValue(new Uri[]{uri});
            } else {
                filePathCallback.onReceiveValue(null);
            }
            filePathCallback = null;
        } else {
            if (uploadMessage == null) return;

            if (uri != null) {
                uploadMessage.onReceiveValue(uri);
            } else {
                uploadMessage.onReceiveValue(null);
            }
            uploadMessage = null;
        }
    }

    /**
     * The float layer shows only when the launch data carries an icon URL. Its download button
     * reports the click URL, then starts DownloadService with the download URL, app name and
     * package name.
     */
    private void initFloatLayer() {
        if (webIntentData.GetIconUrl() == null) {
            return;
        }

        // These values are captured as finals when the layer is set up, and the click listener
        // below uses those captured values.
        final String downloadUrl = webIntentData.GetDownloadUrl();
        final String iconUrl = webIntentData.GetIconUrl();
        final String title = webIntentData.GetTitle();
        final String desc = webIntentData.GetDesc();
        final String appName = webIntentData.GetAppName();
        final String pkg = webIntentData.GetPkgName();

        View floatLayer = findViewById(R.id.float_layer);
        floatLayer.setVisibility(View.VISIBLE);
        // 拦截点击事件，防止点向网页
        floatLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ImageView icon = (ImageView) findViewById(R.id.float_layer_icon);
        TextView titleTxt = (TextView) findViewById(R.id.float_layer_title);
        TextView descTxt = (TextView) findViewById(R.id.float_layer_desc);
        TextView downloadBtn = (TextView) findViewById(R.id.float_layer_download);

        ImageLoader2.getInstance().loadImage(this, iconUrl, icon);
        titleTxt.setText(title);
        descTxt.setText(desc);
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the permission that PermissionUtils.hasLocationPermission checks, the
                // click only logs a warning. It neither reports the click nor starts the download.
                if (!PermissionUtils.hasLocationPermission(ABAdWebActivity.this)) {
                    Logger.warn(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, ""), false);
                    return;
                }
                // The click is reported before the service is started.
                BellalorGlobals.getInstance().getClickReporter().report(clickUrl);

                // The three extras use fixed strings as keys, so any reader of this intent needs
                // the same keys.
                Intent intent = new Intent(ABAdWebActivity.this, DownloadService.class);
                intent.putExtra(StringDecoder2.decode(new byte[]{}, ""), downloadUrl);
                intent.putExtra(StringDecoder2.decode(new byte[]{}, ""), appName);
                intent.putExtra(StringDecoder2.decode(new byte[]{}, ""), pkg);
                startService(intent);
            }
        });
    }

    /**
     * landingUrl and clickUrl are copied out here because initWebView and the download listener
     * read these fields rather than webIntentData.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            webIntentData = (WebIntentData) intent.getSerializableExtra(extraKey);
            landingUrl = webIntentData.GetLandingUrl();
            clickUrl = webIntentData.GetClickUrl();
        }
    }

    /**
     * JS 回调不在 UI 线程执行，访问 WebView 前需切换到 UI 线程。
     */
    public final class Android {
        /**
         * Called from page script. It builds share data from the page's values, falling back to
         * the current page URL when the description is empty and to the ad's show image URL when
         * the image is empty. The title always comes from webView.getTitle().
         */
        @JavascriptInterface
        public void setUrlInfo(final String title, final String desc, final String imgUrl) {
            Logger.error(StringDecoder2.decode(new byte[]{}, ""), Thread.currentThread().getName(), true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With a share listener in the global config, the listener receives the built
                    // ABAdShareData. Otherwise a system chooser starts with landingUrl as an extra
                    // and the toolbar text as its title.
                    if (BellalorGlobals.getInstance().getConfig().getShareListener() != null) {
                        ABAdShareData shareData = new ABAdShareData();
                        // For a desc of null or "", the description becomes webView.getUrl().
                        String desc2 = !StringUtils.isNullOrEmpty(desc) ? desc : webView.getUrl();
                        shareData.setDesc(desc2);

                        String imgUrl2 = !StringUtils.isNullOrEmpty(imgUrl) ? imgUrl : webIntentData.GetShowImgUrl();
                        shareData.setImgUrl(imgUrl2);

                        shareData.setLandingUrl(webView.getUrl());

                        String title2 = webView.getTitle();
                        shareData.setTitle(title2);

                        BellalorGlobals.getInstance().getConfig().getShareListener().onShareResource(shareData, ABAdWebActivity.this);
                    } else {
                        Intent intent = new Intent(StringDecoder2.decode(new byte[]{}, ""));
                        intent.setType(StringDecoder2.decode(new byte[]{}, ""));
                        intent.putExtra(StringDecoder2.decode(new byte[]{}, ""), landingUrl);
                        startActivity(Intent.createChooser(intent, titleView.getText()));
                    }
                }
            });
        }
    }

    /**
     * Binds the toolbar buttons, configures the WebView's settings and clients, then loads
     * landingUrl with spaces removed. It must run after webView is created and after
     * readIntentExtras.
     */
    private void initWebView() {
        titleView = (TextView) findViewById(R.id.web_title);
        final ImageView backBtn = (ImageView) findViewById(R.id.web_back);
        final ImageView forwardBtn = (ImageView) findViewById(R.id.web_forward);
        ImageView closeBtn = (ImageView) findViewById(R.id.web_close);
        ImageView shareBtn = (ImageView) findViewById(R.id.web_share);
        // The WebView is destroyed before the activity finishes, so no view should use webView
        // after this click.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
                webView.removeAllViews();
                webView.destroy();
                finish();
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        forwardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewLoader.loadBlankPage(webView);
            }
        });

        webView.setVerticalScrollBarEnabled(false);
        // Exposes the Android bridge to page script under a fixed name, so the loaded page can
        // call setUrlInfo.
        webView.addJavascriptInterface(new Android(), StringDecoder2.decode(new byte[]{}, ""));
        final WebSettings webSettings = webView.getSettings();
        // Cached resources are used whenever they are present, even if they have expired. The
        // network is used only when the cache misses.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setDefaultTextEncodingName(StringDecoder2.decode(new byte[]{}, ""));
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setTextZoom(100);//不随系统的字体改变而改变
        webSettings.setUseWideViewPort(true);//自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        // On API 16 and up, where these setters exist, script in file URLs may not reach other
        // file or universal origins.
        if (Build.VERSION.SDK_INT >= 16) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
        }
        webSettings.setSupportZoom(true);
        if (Build.VERSION.SDK_INT >= 21) {
            //5.0以上开启混合模式加载
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            // On 21 and up, third-party cookies are off by default, so they are enabled here for
            // this WebView.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After each page finishes, the back and forward icons switch to their active
                // drawables according to the current history.
                backBtn.setImageResource(webView.canGoBack() ? R.drawable.ab_web_back_click : R.drawable.ab_web_back);
                forwardBtn.setImageResource(webView.canGoForward() ? R.drawable.ab_web_forward_click : R.drawable.ab_web_forward);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load instead of proceeding.
                handler.cancel();
            }

            // Returns true when the activity handles the URL itself and false to let the WebView
            // load it. The checks run in order: a first fixed suffix is swallowed, and a URL
            // matching neither fixed prefix is opened outside through DeviceRequestInfo.openUrl. A
            // fixed marker in the URL makes it load normally, and a second fixed suffix goes to an
            // activity intent. Any other URL is loaded into this view. An exception falls through
            // to false.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.error(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, "") + url, false);

                // A null URL is left to the WebView.
                if (url == null) return false;
                try {
                    if (url.endsWith(StringDecoder2.decode(new byte[]{}, ""))) {
                        return true;
                    }
                    if (!url.startsWith(StringDecoder2.decode(new byte[]{}, "")) &&
                            !url.startsWith(StringDecoder2.decode(new byte[]{}, ""))) {
                        DeviceRequestInfo.openUrl(ABAdWebActivity.this, url);
                        downloadStarted = false;
                        return true;
                    }
                    if (url.contains(StringDecoder2.decode(new byte[]{}, ""))) {
                        return false;
                    }
                    if (url.endsWith(StringDecoder2.decode(new byte[]{}, ""))) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(StringDecoder2.decode(new byte[]{}, ""), uri);
                        startActivity(intent);
                        return true;
                    }
                    // Loading into the same view keeps the navigation in this activity and in its
                    // back and forward history.
                    view.loadUrl(url);
                    return true;
                } catch (Exception e) {
                    Logger.error(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, ""), false);
                }
                return false;

            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Replaces the system alert with a one-button ABDialog. The JsResult is settled in
                // the dismiss listener, so each dismissal answers the page, and it confirms only
                // after the button was pressed.
                abDialog = new ABDialog(ABAdWebActivity.this);
                abDialog.setMessage(message);
                abDialog.setButtonCount(1);
                abDialog.setConfirmButton(StringDecoder2.decode(new byte[]{}, ""), new ABDialog.DialogButtonListener() {
                    @Override
                    public void onButtonClick() {
                        abDialog.dismiss();
                        dialogConfirmed = true;
                    }
                });
                abDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (dialogConfirmed) {
                            result.confirm();
                        } else {
                            result.cancel();
                        }
                    }
                });
                abDialog.show();
                // Returning true tells the WebView the alert is handled here, and it waits for the
                // JsResult.
                return true;
            }

            // Returns true when this activity takes charge of the callback. With no accept types,
            // default handling runs. Without capture mode, a chooser opens as request 5173. With
            // capture mode, a type matching the first pattern starts capture request 120, one
            // matching the second starts capture request 100, and otherwise default handling runs.
            @Override
            @RequiresApi(api = 21)
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                boolean captureMode = fileChooserParams.isCaptureEnabled();
                String[] types = fileChooserParams.getAcceptTypes();
                // 没有可接受的类型时交给默认处理
                if (types == null || types.length == 0) {
                    return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                }

                // 不需要 Capture 时直接打开文件选择器
                if (!captureMode) {
                    ABAdWebActivity.this.filePathCallback = filePathCallback;
                    ABAdWebActivity.this.openFileChooser();
                    return true;
                }

                // The first pattern is checked across all types first. The second pattern is
                // checked only if no type matched the first.
                boolean firstTypeMatched = false;
                for (String type : types) {
                    if (type.contains(StringDecoder2.decode(new byte[]{}, ""))) {
                        firstTypeMatched = true;
                        break;
                    }
                }
                if (firstTypeMatched) {
                    // The callback is stored only when the capture activity actually started.
                    if (startCaptureWithOption()) {
                        ABAdWebActivity.this.filePathCallback = filePathCallback;
                    }
                    return true;
                }

                boolean secondTypeMatched = false;
                for (String type : types) {
                    if (type.contains(StringDecoder2.decode(new byte[]{}, ""))) {
                        secondTypeMatched = true;
                        break;
                    }
                }
                if (secondTypeMatched) {
                    if (startCapture()) {
                        ABAdWebActivity.this.filePathCallback = filePathCallback;
                    }
                    return true;
                }
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }


            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
            }

            //加载进度回调
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            //网页标题回调
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // The page title replaces the toolbar text, which setUrlInfo's fallback later uses
                // as the chooser title.
                titleView.setText(title);
            }
        });

        // A long press on an image opens a save dialog, and returning true consumes the press.
        // Other hit types, and any exception, return false so the default long-press handling goes
        // on.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                    if (null != hitTestResult && hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                        saveImgDialog = new SaveImgDialog(ABAdWebActivity.this);
                        saveImgDialog.setCallback(new SaveImgDialog.SaveImgCallback() {
                            @Override
                            public void onSave() {
                                // For an IMAGE_TYPE hit, getExtra holds the image URL. Saving runs
                                // on a new thread so ImageSaver's work stays off the UI thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ImageSaver.saveImage(hitTestResult.getExtra(), ABAdWebActivity.this);
                                    }
                                }).start();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        saveImgDialog.show();
                        return true;
                    }
                } catch (Exception e) {

                }
                return false;
            }
        });

        // Downloads are not handled inside the WebView. The URL goes to an activity intent, and
        // downloadStarted is set.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String s1, String contentDisposition, String s3, long l) {
                Log.e(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, "") + url);
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(StringDecoder2.decode(new byte[]{}, ""), uri);
                startActivity(intent);
                downloadStarted = true;
            }
        });

        // Every space is removed, so "a b/c d" becomes "ab/cd". landingUrl must be non-null here.
        landingUrl = landingUrl.replaceAll(" ", "");
        webView.loadUrl(landingUrl);
    }

    /**
     * Prepares a capture intent that writes to a new file named from the current time in
     * milliseconds plus a fixed suffix. It returns true only when the permission check passes, an
     * activity resolves and startActivityForResult with request 100 does not throw. A missing
     * permission shows a toast.
     */
    private boolean startCapture() {
        File outputDirectory = null;
        if (StringDecoder2.decode(new byte[]{}, "").equals(Environment.getExternalStorageState())) {
            outputDirectory = getExternalCacheDir();
        }
        // getExternalCacheDir can return null when external storage is not available, so the
        // internal cache directory is the fallback.
        if (outputDirectory == null) {
            outputDirectory = getCacheDir();
        }
        File outputFile = new File(outputDirectory, System.currentTimeMillis() + StringDecoder2.decode(new byte[]{}, ""));

        Intent capture = new Intent(StringDecoder2.decode(new byte[]{}, ""));
        // Above N, that is from API 25, the file is exposed through FileProvider with an authority
        // built from the package name plus a fixed suffix, along with a read grant. Older versions
        // pass a plain file Uri.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            captureUri = FileProvider.getUriForFile(this, getPackageName() + StringDecoder2.decode(new byte[]{}, ""), outputFile);
            capture.putExtra(StringDecoder2.decode(new byte[]{}, ""), captureUri);
            capture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            captureUri = Uri.fromFile(outputFile);
            capture.putExtra(StringDecoder2.decode(new byte[]{}, ""), captureUri);
            capture.addCategory(StringDecoder2.decode(new byte[]{}, ""));
        }
        // checkSelfPermission returns 0, which is PERMISSION_GRANTED, when the permission is held.
        boolean hasPermission = ContextCompat.checkSelfPermission(this, StringDecoder2.decode(new byte[]{}, "")) == 0;
        if (hasPermission) {
            if (capture.resolveActivity(getPackageManager()) != null) {
                try {
                    startActivityForResult(capture, 100);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            ToastUtils.getInstance().showShortToast(StringDecoder2.decode(new byte[]{}, ""));
        }
        return false;
    }

    /**
     * Starts a system chooser as request 5173. onActivityResult routes its result to
     * handleChooserResult or to the single-Uri callback.
     */
    private void openFileChooser() {
        Intent intent = new Intent(StringDecoder2.decode(new byte[]{}, ""));
        intent.addCategory(StringDecoder2.decode(new byte[]{}, ""));
        intent.setType(StringDecoder2.decode(new byte[]{}, ""));
        startActivityForResult(Intent.createChooser(intent, StringDecoder2.decode(new byte[]{}, "")), 5173);
    }

    /**
     * Uses the same output file and Uri setup as startCapture, adds an extra with the value 5,
     * keeps the Uri in optionCaptureUri and starts as request 120.
     */
    private boolean startCaptureWithOption() {
        File outputDirectory = null;
        if (StringDecoder2.decode(new byte[]{}, "").equals(Environment.getExternalStorageState())) {
            outputDirectory = getExternalCacheDir();
        }
        if (outputDirectory == null) {
            outputDirectory = getCacheDir();
        }
        File outputFile = new File(outputDirectory, System.currentTimeMillis() + StringDecoder2.decode(new byte[]{}, ""));

        Intent capture = new Intent(StringDecoder2.decode(new byte[]{}, ""));
        capture.putExtra(StringDecoder2.decode(new byte[]{}, ""), 5);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            optionCaptureUri = FileProvider.getUriForFile(this, getPackageName() + StringDecoder2.decode(new byte[]{}, ""), outputFile);
            capture.putExtra(StringDecoder2.decode(new byte[]{}, ""), optionCaptureUri);
            capture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            optionCaptureUri = Uri.fromFile(outputFile);
            capture.putExtra(StringDecoder2.decode(new byte[]{}, ""), optionCaptureUri);
            capture.addCategory(StringDecoder2.decode(new byte[]{}, ""));
        }
        boolean hasPermission = ContextCompat.checkSelfPermission(this, StringDecoder2.decode(new byte[]{}, "")) == 0;
        if (hasPermission) {
            if (capture.resolveActivity(getPackageManager()) != null) {
                try {
                    startActivityForResult(capture, 120);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            ToastUtils.getInstance().showShortToast(StringDecoder2.decode(new byte[]{}, ""));
        }
        return false;
    }

    /**
     * Either callback, or both, may be pending, and each pending one receives null.
     */
    private void cancelPendingCallbacks() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
        }
    }

    /**
     * Routes results by request code: 120 and 100 are captures and 5173 is the chooser. A non-OK
     * result for these codes, or any other code, answers the pending callbacks with null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 120) {
            if (resultCode == RESULT_OK) {
                // The Uri returned by the capture app wins. When data is null or has no data Uri,
                // optionCaptureUri from startCaptureWithOption is sent instead.
                Uri resultUri = data == null ? null : data.getData();
                deliverFileResult(resultUri == null ? optionCaptureUri : resultUri);
            } else {
                cancelPendingCallbacks();
            }
            return;
        }

        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                deliverFileResult(captureUri);
            } else {
                cancelPendingCallbacks();
            }
            return;
        }

        if (requestCode == 5173) {
            if (resultCode == RESULT_OK) {
                // With nothing pending, the result has no receiver and is dropped.
                if (uploadMessage == null && filePathCallback == null) return;

                // 5.0之前使用 uploadMessage 回调
                Uri fileUri = data == null ? null : data.getData();
                // The array callback takes precedence, and handleChooserResult's own request-code
                // check passes because the code here is 5173.
                if (filePathCallback != null) {
                    handleChooserResult(requestCode, resultCode, data);
                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(fileUri);
                    uploadMessage = null;
                }
            } else {
                cancelPendingCallbacks();
            }
            return;
        }
        // unrecognized request code, cancel callbacks
        cancelPendingCallbacks();
    }

    /**
     * The WebView is created in code inside a try, so a failure during creation can be caught. A
     * stack trace that contains a fixed marker shows a toast and finishes the activity. Other
     * failures are logged and startup continues.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ab_activity_web);

        FrameLayout webViewContainer = (FrameLayout) findViewById(R.id.fl_web_container);
        try {
            webView = new WebView(this);
            FrameLayout.LayoutParams wvLp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(wvLp);
            webViewContainer.addView(webView);
        } catch (Exception e) {

            String crush = Log.getStackTraceString(e);
            if (crush.contains(StringDecoder2.decode(new byte[]{}, ""))) {
                ToastUtils.getInstance().showShortToast(StringDecoder2.decode(new byte[]{}, ""));
                finish();
                return;
            }

            Logger.errorCaller(Log.getStackTraceString(e), true);
        }

        // readIntentExtras must come first, because the three init calls after it read
        // webIntentData and landingUrl.
        readIntentExtras();
        initWebView();
        initFloatLayer();
        initVideoPlayer();
        handler = new Handler();
    }

    /**
     * Dismisses the save dialog so it does not outlive the window, then tells the static landing
     * page listener, if one is set, that the page closed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != saveImgDialog) {
            saveImgDialog.dismiss();
        }
        ABAdLandingPageListener listener = LandingPageLauncher.landingPageListener;
        if (listener != null) {
            listener.onAdLandingPageDismiss();
        }
    }

    /**
     * Runs on every resume, so coming back from a chooser or camera reports the landing page as
     * shown again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ABAdLandingPageListener listener = LandingPageLauncher.landingPageListener;
        if (listener != null) {
            listener.onAdLandingPageShow();
        }
    }
}
