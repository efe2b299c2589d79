/*
 * Shows a server-hosted web page in a WebView under a title bar whose extra button opens a chat.
 * onCreate builds the page address and appends the stored access token to its query. It then turns
 * on JavaScript and DOM storage and attaches clients that drive the progress bar, handle load and
 * certificate errors, keep http and https links inside the view, and pass downloads to another
 * app. The back key steps through the WebView history before closing the activity, and the page is
 * reloaded on every pause.
 */
package com.welvolio.activity;

import android.content.Intent;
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

import androidx.media.R;

import com.welvolio.tencentim.ChatLauncher;
import com.welvolio.util.MyApplication;
import com.welvolio.util.AppUtils;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.LogUtils;

public class OpenWordTougaoActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private String href = "";
    private String shareTitle;
    private boolean isNoBack = false; // when set, back closes the page instead of going back in the web history

    /**
     * Only the back key's down event is intercepted: while isNoBack is false and the WebView has
     * history it steps back one page, otherwise it finishes the activity; every other key event
     * goes to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (!isNoBack && webView.canGoBack()) {
                webView.goBack();
                return false;
            }
            finish();
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        String href = getIntent().getStringExtra("href");
        if (!TextUtils.isEmpty(href)) {
            this.href = href;
        }
        // The address actually used is MyApplication.serverUrl followed by openword.html, and the
        // scheme check and query handling below work on this value.
        this.href = MyApplication.serverUrl + "openword.html";
        setContentView(R.layout.activity_web);
        isNoBack = this.getIntent().getBooleanExtra("", false);

        findViewById(R.id.title).setVisibility(View.VISIBLE);
        setBackButton();
        setTitleMessage("");


        // The title-bar button opens a chat with the account returned by
        // AppPreferenceStore.getPutKeFu, using ChatLauncher.chatType.
        setTitleButton("", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ChatLauncher.startChat(OpenWordTougaoActivity.this, AppPreferenceStore.getPutKeFu(),
                        ChatLauncher.chatType, "");
            }
        });

        // Addresses with the hyaction scheme are not shown here: they go to
        // AppUtils.startUriActivity and the activity closes at once, so the WebView set-up below
        // is skipped.
        if (this.href.startsWith("hyaction://")) {
            AppUtils.startUriActivity(this, Uri.parse(this.href));
            finish();
        } else {
            String query = Uri.parse(this.href).getQuery();
            if (TextUtils.isEmpty(query)) {
                this.href += "?accessToken=" + AppPreferenceStore.getAccessToken();
            } else if (!query.contains("accessToken")) {
                this.href += "&accessToken=" + AppPreferenceStore.getAccessToken();
            }


            webView = (WebView) findViewById(R.id.web_view);
            progressBar = (ProgressBar) findViewById(R.id.web_progress);

            WebSettings webSettings = webView.getSettings();
            // JavaScript and DOM storage are turned on for the page's scripts; overview mode
            // together with the wide viewport scales the page to the screen width.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setDomStorageEnabled(true);
            String userAgent = webSettings.getUserAgentString();
            LogUtils.logMessage("userAgent=" + userAgent);
            webSettings.setUserAgentString(userAgent + "");
            LogUtils.logMessage("userAgent=" + webSettings.getUserAgentString());

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // The bar stays visible while the page loads and is hidden once progress
                    // reaches 100.
                    progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                    progressBar.setProgress(newProgress);
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);

                }


            });
            webView.setWebViewClient(new WebViewClient() {

                // On a load error the page is stopped and the view blanked; each call has its own
                // try block, so a failure in the first still lets the second run.
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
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
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Cancelling makes the WebView refuse a page whose certificate fails
                    // validation instead of loading it.
                    handler.cancel();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // http and https links are loaded in this same WebView and reported as
                    // handled; for any other scheme, returning false leaves the URL to the
                    // WebView's default handling.
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        view.loadUrl(url);
                        return true;
                    }
                    return false;
                }
            });
            webView.setDownloadListener(new MyWebViewDownLoadListener());
            // This child of the title bar is shown and closes the activity when tapped.
            View title = findViewById(R.id.title).findViewById(2131231717);

            title.setVisibility(View.VISIBLE);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });
            webView.loadUrl(this.href);

        }
    }

    @Override
    protected void onDestroy() {
        webView.reload();
        super.onDestroy();

    }

    @Override
    public void onPause() {
        webView.reload();
        super.onPause();
    }

    /**
     * The WebView does not save downloads itself: the URL goes out in an ACTION_VIEW intent to
     * whichever installed app handles it. The user agent, content disposition, MIME type and
     * length are ignored.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
}
