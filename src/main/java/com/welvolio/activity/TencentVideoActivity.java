/*
 * Plays a video page in a full-screen, landscape WebView. onCreate takes the "href" extra or a
 * default address, and if VideoIdParser finds a video id, swaps the address for an embedded player
 * page for that id. It then sets up the WebView, loads the address and adds progress, error, link
 * and download handlers. The back key either closes the screen at once (the "isNoBack" extra) or
 * first steps back through WebView history.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.welvolio.R;
import com.welvolio.util.VideoIdParser;

public class TencentVideoActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Used when the intent carries no or an empty "href" extra.
     */
    private String href = "https://www.videohome.example";
    /**
     * Set from the "isNoBack" extra; true makes back close the screen without walking history.
     */
    private boolean isNoBack=false;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // 是否触发按键为back键
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            // Returns false after handling, so the key-down goes no further; the key-up and all
            // other keys still reach super.
            if (isNoBack) {
                finish();
            }else {
                if (webView.canGoBack()) { // 表示按返回键时的操作
                    webView.goBack(); // 后退
                } else {
                    finish();
                }
            }
            return false;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String tempHref= getIntent().getStringExtra("href");
        if (TextUtils.isEmpty(tempHref)==false) {
            href=tempHref;
        }
        //获得视频id
        String videoId = VideoIdParser.parse(href);
        System.out.println("视频id=" + videoId);
        // With no id found, the original address is loaded as is.
        if (TextUtils.isEmpty(videoId) == false) {
            //用腾讯视频播放地址替换原地址
            href = "http://v.qq.com/iframe/player.html?vid=" + videoId + "&tiny=0&auto=0";
        }
        //设置横屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_tencent_video);
        isNoBack = getIntent().getBooleanExtra("isNoBack", false);
        webView = ((WebView) findViewById(R.id.webView));
        progressBar = ((ProgressBar) findViewById(R.id.progressBar));
        //设置支持JavaScript
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setPluginState(WebSettings.PluginState.ON);
        //自适应屏幕
        s.setLoadWithOverviewMode(true);
        s.setUseWideViewPort(true);
        s.setDomStorageEnabled(true);
        //        ua
        s.setUserAgentString(s.getUserAgentString() + " hunyu");
        s.getUserAgentString();
        //加载视频
        webView.loadUrl(href);
        //设置进度条
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is visible while loading is below 100 and hidden at 100.
                if (newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
                //设置进度条进度
                progressBar.setProgress(newProgress);
            }
        });
        //设置地址加载监听
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书错误时取消加载
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                //加载错误
                try {
                    webView.stopLoading();
                } catch (Exception e) {
                }
                try {
                    webView.clearView();
                } catch (Exception e) {
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Plain http and https links open in this same WebView; other schemes return false
                // and get the WebView's default handling.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    //加载新地址
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }
        });
        //下载链接交给系统处理
        webView.setDownloadListener(new MyWebViewDownLoadListener());
    }

    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads are handed to an ACTION_VIEW intent; startActivity throws
            // ActivityNotFoundException if no app can handle the address.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Reloads the page before the activity is torn down.
        webView.reload();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Reloads the page each time the screen pauses, so the page starts over when the user
        // comes back.
        webView.reload();
        super.onPause();
    }

}
