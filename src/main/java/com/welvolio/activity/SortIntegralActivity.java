/*
 * Shows a ranking-rules web page inside a WebView. onCreate adds the stored access token to the
 * page address, configures the WebView and starts the load. A chrome client drives the progress
 * bar, and a view client handles load errors, SSL errors and link navigation. A button opens
 * MusicVipActivity and records a statistics event.
 */
package com.welvolio.activity;

import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.welvolio.R;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.LogUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.StatisticsUtil;

import java.util.HashMap;
import java.util.Map;

public class SortIntegralActivity extends BaseActivity {

	private WebView webView;

	private ProgressBar progressBar;

	private Button btnVip;

	/**
	 * Built from the application base URL; onCreate may append the token to it once, so the field
	 * holds the final address that is loaded.
	 */
	private String href = MyApplication.baseUrl + "integral.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sort_integral_activity);

		setTitleMessage("排名规则说明");

		setBackButton();

		webView = (WebView) this.findViewById(R.id.web_view);

		progressBar = (ProgressBar) this.findViewById(R.id.progressbar);

		// Passes enterType 3 to MusicVipActivity through startIntent's parameter map, then records
		// the click event.
		btnVip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, Object> params2 = new HashMap<String, Object>();
				params2.put("enterType", 3);
				startIntent(MusicVipActivity.class, params2);
				StatisticsUtil.recordEvent("5me_2_05_vip");
			}
		});

		// The query decides the separator. A bare address such as base + "integral.html" has no
		// query, so "?acccessToken=..." is appended. An address that already has a query gets
		// "&acccessToken=..." unless the query already contains that key, which avoids adding the
		// token twice.
		String query = Uri.parse(href).getQuery();

		if (TextUtils.isEmpty(query)) {
			href = href + "?acccessToken=" + AppPreferenceStore.getAccessToken();
		} else {
			if (!query.contains("acccessToken")) {
				href = href + "&acccessToken=" + AppPreferenceStore.getAccessToken();
			}
		}

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings .setDomStorageEnabled(true);
		String userAgent = webSettings.getUserAgentString();
		LogUtils.logMessage("userAgent=" + userAgent);
		// Adds " hunyuvip" to the default user agent of this WebView; the value before and after
		// the change is logged.
		webSettings.setUserAgentString(userAgent + " hunyuvip");
		LogUtils.logMessage("userAgent=" + webSettings.getUserAgentString());

		webView.loadUrl(href);
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is shown only below 100: progress 40 shows it at 40, and 100 hides it.
				progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
				progressBar.setProgress(newProgress);
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			// Stop and clear are wrapped separately, so an exception from stopLoading still lets
			// clearView run; both exceptions are discarded.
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

			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the request instead of proceeding.
				handler.cancel();
			}

			// http and https links open in this same WebView and count as handled; other schemes
			// return false and get the WebView's default handling.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http:") || url.startsWith("https:")) {
					view.loadUrl(url);
					return true;
				}

				return false;
			}
		});
	}
}
