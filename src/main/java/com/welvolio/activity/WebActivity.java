/*
 * Shows the page from the "href" extra in a WebView with JavaScript and DOM storage on, plus a
 * progress bar that hides once loading reaches 100. The title comes from the "title" extra; when
 * that is empty, the page's own title is used as it arrives. Both the toolbar back button and the
 * back key go through goBack. goBack steps back in the page history unless "isNoBack" is set, and
 * otherwise closes the screen.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.welvolio.R;

/**
 * 网页: shows the page "href" under the title "title" (else the page's own title). Back steps
 * back through the page's history unless "isNoBack" is set, then closes.
 */
public class WebActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private boolean noBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        final String title = getIntent().getStringExtra("title");
        String href = getIntent().getStringExtra("href");
        noBack = getIntent().getBooleanExtra("isNoBack", false);
        // A missing title shows as empty until onReceivedTitle fills it.
        setTitleMessage(title == null ? "" : title);
        setBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.web_progress);
        webView = (WebView) findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        // With overview mode on, wide pages are zoomed out to fit the screen width.
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // Applies only when no title was passed in, so a given title is never replaced.
                if (TextUtils.isEmpty(title) && pageTitle != null) {
                    setTitleMessage(pageTitle);
                }
            }
        });
        // With no href, the WebView stays blank.
        if (!TextUtils.isEmpty(href)) {
            webView.loadUrl(href);
        }
    }

    private void goBack() {
        if (!noBack && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity itself is torn down.
        webView.destroy();
        super.onDestroy();
    }
}
