/*
 * Shows an ad landing page in an X5 WebView, with an optional app-download float layer and an
 * optional cover video, all driven by the WebIntentData read from the launching Intent. onCreate
 * builds the WebView into fl_web_container and then calls readIntentData before initWebView,
 * initFloatLayer and initVideo, because each of those reads intentData, landingUrl or clickUrl.
 * When the page asks to upload a file, the pending ValueCallback is kept in fileCallback or
 * filePathCallback and an activity is started with request code 5173, 100 or 120. onActivityResult
 * sends the result back to the pending callback. A JavaScript bridge lets the page push share
 * data, and onResume and onDestroy notify the static landing-page listener.
 */
package com.ab.ads.abnativead;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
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
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;

public class ABAdX5WebActivity extends AppCompatActivity {
    public static final String EXTRA_DATA = StringDecoder2.decode(new byte[]{}, "");
    /**
     * Created in code in onCreate rather than inflated from the layout, and shared by every button
     * listener, client callback and the JavaScript bridge.
     */
    private WebView webView;
    private TextView titleView;
    private WebIntentData intentData;
    public final class Android {
        @JavascriptInterface
        public void setUrlInfo(String jsonString, String desc, String imgUrl) {
            Logger.error(StringDecoder2.decode(new byte[]{}, ""), Thread.currentThread().getName(), true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (BellalorGlobals.getInstance().getModuleHandler().getShareListener() != null) {
                        ABAdShareData data = new ABAdShareData();
                        // Null or empty values fall back to live state: an empty desc becomes the
                        // URL currently shown, which after in-page navigation may differ from
                        // landingUrl, and an empty imgUrl becomes the intent's show-image URL.
                        data.setDesc(!StringUtils.isNullOrEmpty(desc) ? desc : webView.getUrl());
                        data.setImgUrl(!StringUtils.isNullOrEmpty(imgUrl) ? imgUrl : intentData.GetShowImgUrl());
                        data.setLandingUrl(webView.getUrl());
                        data.setTitle(webView.getTitle());
                        BellalorGlobals.getInstance().getModuleHandler().getShareListener().onShareResource(data, ABAdX5WebActivity.this);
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
     * Key under which readIntentData fetches the serialized WebIntentData from the launching
     * Intent.
     */
    private static final String KEY_INTENT_DATA = StringDecoder2.decode(new byte[]{}, "");
    /**
     * Holds the volume value the next click will apply, not the current state. The video starts
     * with volume on while this is false, so the first click passes false to setVolume and shows
     * the closed icon.
     */
    private boolean voiceOn = false;
    private ABDialog jsDialog;
    /**
     * jsConfirmed is set by the alert's OK button and read when the dialog is dismissed; nothing
     * resets it, so once true it stays true. downloadStarted is set by the download listener and
     * cleared when a URL is handed to DeviceRequestInfo.
     */
    private boolean jsConfirmed, downloadStarted = false;
    /**
     * The path is fixed when the activity instance is constructed, joining the external storage
     * root, a decoded segment, the calling thread's CPU time in milliseconds and a decoded suffix.
     */
    private File tempFile = new File(Environment.getExternalStorageDirectory().getPath() + StringDecoder2.decode(new byte[]{}, "") + SystemClock.currentThreadTimeMillis() + StringDecoder2.decode(new byte[]{}, ""));
    /**
     * Does nothing when the intent carries no video URL, so the video_relate area stays hidden.
     */
    private void initVideo() {
        String videoUrl = intentData.GetVideoUrl();
        if (videoUrl == null) {
            return;
        }
        Image image = intentData.GetCoverImg();
        int pos = intentData.GetVideoPos();
        ABAdNativeVideoPolicy videoPolicy = intentData.GetVideoPolicy();
        final ADVideoView v = new ADVideoView(this, videoUrl, image, pos, videoPolicy);
        // The video starts with sound on, which matches the voice_on icon set just below.
        v.setVolume(true);
        final ImageView voiceButton = findViewById(R.id.video_voice);
        voiceButton.setVisibility(View.VISIBLE);
        voiceButton.setImageResource(R.drawable.ab_img_voice_on);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trace: the first click applies false (muted) and flips voiceOn to true; the
                // second click applies true and flips it back to false.
                v.setVolume(voiceOn);
                voiceButton.setImageResource(voiceOn ? R.drawable.ab_img_voice_on : R.drawable.ab_img_voice_close);
                voiceOn = !voiceOn;
            }
        });
        FrameLayout frame = findViewById(R.id.video_holder);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the video spans the holder
        // and takes its own height.
        frame.addView(v,new FrameLayout.LayoutParams(-1, -2));
        RelativeLayout layout = findViewById(R.id.video_relate);
        layout.setVisibility(View.VISIBLE);
    }


    /**
     * The float layer is shown only when the intent has an icon URL. The download fields are read
     * once here and captured by the click listener.
     */
    private void initFloatLayer() {
        if (intentData.GetIconUrl() == null) {
            return;
        }
        final String downloadUrl = intentData.GetDownloadUrl();
        String iconUrl = intentData.GetIconUrl();
        String title = intentData.GetTitle();
        String desc = intentData.GetDesc();
        final String appName = intentData.GetAppName();
        final String pkgName = intentData.GetPkgName();
        View frame = findViewById(R.id.float_layer);
        frame.setVisibility(View.VISIBLE);
        // An empty click listener makes the layer clickable, so taps on it are consumed instead of
        // reaching the views beneath.
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ImageView iconView = findViewById(R.id.float_layer_icon);
        // This local shadows the titleView field; the field keeps pointing at the web title bar.
        TextView titleView = findViewById(R.id.float_layer_title);
        TextView descView = findViewById(R.id.float_layer_desc);
        TextView downloadView = findViewById(R.id.float_layer_download);
        ImageLoader2.getInstance().loadImage(this, iconUrl, iconView);
        titleView.setText(title);
        descView.setText(desc);
        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The download proceeds only when location permission is already held. Otherwise
                // it logs a warning and returns without asking for the permission.
                if (!PermissionUtils.hasLocationPermission(ABAdX5WebActivity.this)) {
                    Logger.warn(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, ""), false);
                    return;
                }
                // The click is reported to clickUrl before DownloadService is started with the
                // download URL, app name and package name as extras.
                BellalorGlobals.getInstance().getReportHelper().reportClick(clickUrl);
                Intent intent = new Intent(ABAdX5WebActivity.this, DownloadService.class);
                intent.putExtra(StringDecoder2.decode(new byte[]{}, ""), downloadUrl);
                intent.putExtra(StringDecoder2.decode(new byte[]{}, ""), appName);
                intent.putExtra(StringDecoder2.decode(new byte[]{}, ""), pkgName);
                startService(intent);
            }
        });
    }

    /**
     * Sets intentData, landingUrl and clickUrl. It assumes the extra is present, since
     * GetLandingUrl is called on the result without a null check. initWebView later needs
     * landingUrl to be non-null.
     */
    private void readIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            intentData = (WebIntentData) intent.getSerializableExtra(KEY_INTENT_DATA);
            landingUrl = intentData.GetLandingUrl();
            clickUrl = intentData.GetClickUrl();
        }
    }

    /**
     * Wires the toolbar buttons, configures the WebView settings and clients, and finally loads
     * landingUrl. It needs webView to have been created and readIntentData to have run.
     */
    private void initWebView() {
        titleView = findViewById(R.id.web_title);
        final ImageView backButton = findViewById(R.id.web_back);
        final ImageView forwardButton = findViewById(R.id.web_forward);
        ImageView closeButton = findViewById(R.id.web_close);
        ImageView shareButton = findViewById(R.id.web_share);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing reloads, removes child views and destroys the WebView before finishing,
                // so webView must not be used after this click.
                webView.reload();
                webView.removeAllViews();
                webView.destroy();
                finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back and forward act only when history allows it; onPageFinished keeps their
                // icons in step with that history.
                if (webView.canGoBack()) {
                    webView.goBack();
                }

            }
        });
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }

            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share button only passes the WebView to WebViewLoader.loadBlankPage. The
                // share sheet itself is raised from the bridge's setUrlInfo.
                WebViewLoader.loadBlankPage(webView);
            }
        });

        // The extension is null when the X5 core is not in use, and then the scrollbar fading
        // tweak is skipped.
        IX5WebViewExtension extension = webView.getX5WebViewExtension();
        if (extension != null) {
            extension.setScrollBarFadingEnabled(false);
        }

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Exposes the Android bridge under a decoded name, so page script can call setUrlInfo.
        webView.addJavascriptInterface(new Android(), StringDecoder2.decode(new byte[]{}, ""));

        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName(StringDecoder2.decode(new byte[]{}, ""));
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDatabaseEnabled(true);
        settings.setLoadWithOverviewMode(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setAppCacheEnabled(false);
        // App cache is off and the cache mode is LOAD_NO_CACHE, so every load goes to the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        // File access stays enabled, but file URLs may not read other file URLs or other origins;
        // these setters exist only from API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(false);
        }

        settings.setSupportZoom(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are accepted per WebView, and only from API 21 where the call
            // exists.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (webView.canGoBack()) {
                    backButton.setImageResource(R.drawable.ab_web_back_click);
                } else {
                    backButton.setImageResource(R.drawable.ab_web_back);
                }
                if (webView.canGoForward()) {
                    forwardButton.setImageResource(R.drawable.ab_web_forward_click);
                } else {
                    forwardButton.setImageResource(R.drawable.ab_web_forward);
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Every SSL error cancels the load, so pages with certificate errors do not
                // render.
                sslErrorHandler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                Logger.error(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, "") + s, false);

                if (s == null) return false;
                try {
                    // URLs ending in one decoded suffix are swallowed: true is returned and
                    // nothing is loaded.
                    if (s.endsWith(StringDecoder2.decode(new byte[]{}, ""))) {
                        return true;
                    } else if (s.startsWith(StringDecoder2.decode(new byte[]{}, "")) || s.startsWith(StringDecoder2.decode(new byte[]{}, ""))) {
                        if (s.contains(StringDecoder2.decode(new byte[]{}, ""))) {
                            return false;
                        } else if (s.endsWith(StringDecoder2.decode(new byte[]{}, ""))) {
                            Uri uri = Uri.parse(s);
                            Intent intent = new Intent(StringDecoder2.decode(new byte[]{}, ""), uri);
                            startActivity(intent);
                            return true;
                        } else {
                            webView.loadUrl(s);
                            return true;
                        }
                    } else {
                        // Any other URL goes to DeviceRequestInfo.openUrl, and downloadStarted is
                        // cleared.
                        DeviceRequestInfo.openUrl(ABAdX5WebActivity.this, s);
                        downloadStarted = false;
                        return true;
                    }
                } catch (Exception ex) {
                    Logger.error(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, ""), false);
                    return false;
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                // The page title replaces the toolbar title each time it arrives.
                super.onReceivedTitle(webView, s);
                titleView.setText(s);
            }

            @Override
            public boolean onJsAlert(WebView webView, String s, String s1, final JsResult jsResult) {
                jsDialog = new ABDialog(ABAdX5WebActivity.this);
                jsDialog.setMessage(s1);
                jsDialog.setButtonCount(1);
                jsDialog.setPositiveButton(StringDecoder2.decode(new byte[]{}, ""), new ABDialog.DialogButtonListener() {
                    @Override
                    public void onClick() {
                        jsDialog.dismiss();
                        jsConfirmed = true;
                    }
                });
                jsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (jsConfirmed) jsResult.confirm();
                        else jsResult.cancel();
                    }
                });
                jsDialog.show();
                return true;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uriValueCallback, String s, String s1) {
                boolean capture = !TextUtils.isEmpty(s1);
                // A null or unmatched accept type falls through to the generic content chooser,
                // which always keeps the callback.
                if (s != null) {
                    if (s.contains(StringDecoder2.decode(new byte[]{}, ""))) {
                        if (capture && openVideoCapture()) {
                            fileCallback = uriValueCallback;
                        }
                    } else if (s.contains(StringDecoder2.decode(new byte[]{}, ""))) {
                        if (capture && openImageCapture()) {
                            fileCallback = uriValueCallback;
                        }
                    } else {
                        fileCallback = uriValueCallback;
                        openContentChooser();
                    }
                } else {
                    fileCallback = uriValueCallback;
                    openContentChooser();
                }
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath, FileChooserParams fileChooserParams) {
                boolean capture = fileChooserParams.isCaptureEnabled();
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                if (acceptTypes == null || acceptTypes.length <= 0) {
                    return super.onShowFileChooser(view, filePath, fileChooserParams);
                }
                if (!capture) {
                    filePathCallback = filePath;
                    openContentChooser();
                    return true;
                } else {
                    boolean video = false;
                    for (String type : acceptTypes) {
                        if (type.contains(StringDecoder2.decode(new byte[]{}, ""))) {
                            video = true;
                            break;
                        }
                    }
                    if (video) {
                        // The callback is stored only if the capture activity actually started.
                        // True is returned either way, so the default chooser does not also open.
                        if (openVideoCapture())
                            filePathCallback = filePath;
                        return true;
                    }
                    boolean image = false;
                    for (String type : acceptTypes) {
                        if (type.contains(StringDecoder2.decode(new byte[]{}, ""))) {
                            image = true;
                            break;
                        }
                    }
                    if (image) {
                        if (openImageCapture())
                            filePathCallback = filePath;
                        return true;
                    }
                }
                return super.onShowFileChooser(view, filePath, fileChooserParams);
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
            }
        });

        // A long press on an image offers a save dialog, and saving runs on a new thread so the
        // image fetch does not block the UI. Any other hit type, or any exception, returns false
        // so default long-press handling continues.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                    if (hitTestResult != null) {
                        if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                            saveImgDialog = new SaveImgDialog(ABAdX5WebActivity.this);
                            saveImgDialog.setCallback(new SaveImgDialog.SaveImgCallback() {
                                @Override
                                public void onSave() {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // getExtra on an image hit gives the image URL, which
                                            // ImageSaver uses with this activity as context.
                                            ImageSaver.saveImage(hitTestResult.getExtra(), ABAdX5WebActivity.this);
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
                    }
                } catch (Exception ex) {
                }
                return false;
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
                Logger.error(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, "") + s, true);
                Uri uri = Uri.parse(s);
                Intent intent = new Intent(StringDecoder2.decode(new byte[]{}, ""), uri);
                startActivity(intent);
                downloadStarted = true;
            }
        });
        landingUrl = landingUrl.replaceAll(" ", "");

        webView.loadUrl(landingUrl);
    }

    /**
     * Created at the end of onCreate.
     */
    private Handler handler;

    private String landingUrl, clickUrl;

    /**
     * fileCallback serves the legacy single-Uri upload path (openFileChooser); filePathCallback
     * serves the API 21+ array path (onShowFileChooser).
     */
    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * These remember the capture target, because the camera may return a result Intent without
     * data. onActivityResult then falls back to these URIs.
     */
    private Uri photoUri;
    private Uri videoUri;

    @TargetApi(21)
    private void handleFileChooserResult(final int requestCode, final int resultCode, final Intent intent) {
        Uri[] result = null;
        if (requestCode == 5173 && filePathCallback != null) {
            if (resultCode == RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();

                if (clipData != null) {
                    result = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); ++i) {
                        ClipData.Item item = clipData.getItemAt(i);
                        result[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    result = new Uri[]{Uri.parse(dataString)};
            }
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        }
    }

    private void openContentChooser() {
        // Starts a chooser for openable content with request code 5173; onActivityResult routes
        // that code back to the pending upload callback.
        Intent i = new Intent(StringDecoder2.decode(new byte[]{}, ""));
        i.addCategory(StringDecoder2.decode(new byte[]{}, ""));
        i.setType(StringDecoder2.decode(new byte[]{}, ""));
        startActivityForResult(Intent.createChooser(i, StringDecoder2.decode(new byte[]{}, "")), 5173);
    }

    /**
     * The file goes in the external cache dir when the storage state matches a decoded value,
     * otherwise in the internal cache. Above API 24 the target is shared as a FileProvider URI
     * (package name plus a decoded suffix) with read permission granted; older versions pass a
     * plain file URI. It returns true only when the camera activity was started. photoUri is set
     * even when it returns false.
     */
    private boolean openImageCapture() {
        File imageStorageDir = null;
        if (StringDecoder2.decode(new byte[]{}, "").equals(Environment.getExternalStorageState())) {
            imageStorageDir = getExternalCacheDir();
        }
        if (imageStorageDir == null) {
            imageStorageDir = getCacheDir();
        }
        File file = new File(imageStorageDir, System.currentTimeMillis() + StringDecoder2.decode(new byte[]{}, ""));
        Intent captureIntent = new Intent(StringDecoder2.decode(new byte[]{}, ""));
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile(ABAdX5WebActivity.this, getPackageName() + StringDecoder2.decode(new byte[]{}, ""), file);
            captureIntent.putExtra(StringDecoder2.decode(new byte[]{}, ""), photoUri);
            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            photoUri = Uri.fromFile(file);
            captureIntent.putExtra(StringDecoder2.decode(new byte[]{}, ""), photoUri);
            captureIntent.addCategory(StringDecoder2.decode(new byte[]{}, ""));
        }
        // Without the decoded permission, the user gets a toast and false is returned, so callers
        // do not keep the upload callback.
        if (ContextCompat.checkSelfPermission(ABAdX5WebActivity.this, StringDecoder2.decode(new byte[]{}, "")) == PackageManager.PERMISSION_GRANTED) {
            if (captureIntent.resolveActivity(getPackageManager()) != null) {
                try {
                    startActivityForResult(captureIntent, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            } else {
                return false;
            }
        } else {
            ToastUtils.getInstance().showShortToast(StringDecoder2.decode(new byte[]{}, ""));
            return false;
        }
    }

    /**
     * Builds the video capture request the same way as openImageCapture, but with request code 120
     * and an extra set to 5. It returns true only when the capture activity starts.
     */
    private boolean openVideoCapture() {
        File videoStorageDir = null;
        if (StringDecoder2.decode(new byte[]{}, "").equals(Environment.getExternalStorageState())) {
            videoStorageDir = getExternalCacheDir();
        }
        if (videoStorageDir == null) {
            videoStorageDir = getCacheDir();
        }
        File file = new File(videoStorageDir, System.currentTimeMillis() + StringDecoder2.decode(new byte[]{}, ""));
        Intent captureIntent = new Intent(StringDecoder2.decode(new byte[]{}, ""));
        captureIntent.putExtra(StringDecoder2.decode(new byte[]{}, ""), 5);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            videoUri = FileProvider.getUriForFile(ABAdX5WebActivity.this, getPackageName() + StringDecoder2.decode(new byte[]{}, ""), file);
            captureIntent.putExtra(StringDecoder2.decode(new byte[]{}, ""), videoUri);
            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            videoUri = Uri.fromFile(file);
            captureIntent.putExtra(StringDecoder2.decode(new byte[]{}, ""), videoUri);
            captureIntent.addCategory(StringDecoder2.decode(new byte[]{}, ""));
        }
        if (ContextCompat.checkSelfPermission(ABAdX5WebActivity.this, StringDecoder2.decode(new byte[]{}, "")) == PackageManager.PERMISSION_GRANTED) {
            if (captureIntent.resolveActivity(getPackageManager()) != null) {
                try {
                    startActivityForResult(captureIntent, 120);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            } else {
                return false;
            }
        } else {
            ToastUtils.getInstance().showShortToast(StringDecoder2.decode(new byte[]{}, ""));
            return false;
        }
    }

    /**
     * Which callback receives the Uri is decided by the SDK version, not by which callback is set.
     * On API 21 and later only filePathCallback is served, e.g. a pending fileCallback there gets
     * nothing. The callback used is cleared after one delivery.
     */
    private void deliverUploadResult(final Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (filePathCallback != null) {
                if (uri != null) {
                    filePathCallback.onReceiveValue(new Uri[]{uri});
                } else {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = null;
            }
        } else {
            if (fileCallback != null) {
                if (uri != null) {
                    fileCallback.onReceiveValue(uri);
                } else {
                    fileCallback.onReceiveValue(null);
                }
                fileCallback = null;
            }
        }
    }

    /**
     * Sends null to every pending callback, so the page learns the upload ended, but does not
     * clear the fields.
     */
    private void cancelPendingCallbacks() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 120 && resultCode == RESULT_OK) {
            Uri result = intent != null ? intent.getData() : null;
            deliverUploadResult(result != null ? result : videoUri);
        } else if (requestCode == 100 && resultCode == RESULT_OK) {
            deliverUploadResult(photoUri);
        } else if (requestCode == 5173 && resultCode == RESULT_OK) {
            // A chooser result with no pending callback is ignored.
            if (fileCallback == null && filePathCallback == null) return;
            Uri result = intent == null ? null : intent.getData();
            if (filePathCallback != null) {
                handleFileChooserResult(requestCode, resultCode, intent);
            } else if (fileCallback != null) {
                fileCallback.onReceiveValue(result);
                fileCallback = null;
            }
        } else cancelPendingCallbacks();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ab_activity_web_x5);

        FrameLayout flWebContainer = findViewById(R.id.fl_web_container);
        try {
            // 使用new WebView构造函数方式初始化WebView
            webView = new WebView(ABAdX5WebActivity.this);
            Log.d(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, "") + (webView.getX5WebViewExtension() == null ? StringDecoder2.decode(new byte[]{}, "") : StringDecoder2.decode(new byte[]{}, "")));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(params);
            flWebContainer.addView(webView);
        } catch (Exception e) {
            String errorMsg = Log.getStackTraceString(e);
            if (errorMsg.contains(StringDecoder2.decode(new byte[]{}, ""))) {
                ToastUtils.getInstance().showShortToast(StringDecoder2.decode(new byte[]{}, ""));
                finish();
                return;
            } else {
                Logger.errorCaller(errorMsg, true);
            }

        }

        readIntentData();
        initWebView();
        initFloatLayer();
        initVideo();
        handler = new Handler();
    }

    private SaveImgDialog saveImgDialog;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (saveImgDialog != null) {
            saveImgDialog.dismiss();
        }
        ABAdLandingPageListener listener = LandingPageLauncher.landingPageListener;
        if (listener != null) {
            listener.onAdLandingPageDismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ABAdLandingPageListener listener = LandingPageLauncher.landingPageListener;
        if (listener != null) {
            listener.onAdLandingPageShow();
        }
    }
}
