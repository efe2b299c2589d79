/*
 * Shows the user agreement page in a WebView, at the address ResourceUrls builds from
 * privacy_protocol.html.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvolio.R;
import com.welvolio.util.ResourceUrls;

/**
 * 用户协议: the user agreement page of the web site.
 */
public class UserXieYiActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userxieyi);
        setTitleMessage("用户协议");
        setBackButton();
        WebView webView = (WebView) findViewById(R.id.web_xieyi);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(ResourceUrls.webUrl("privacy_protocol.html"));
    }
}
