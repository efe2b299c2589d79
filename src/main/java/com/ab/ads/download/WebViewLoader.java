/*
 * Loads one shared URL, decoded once at class load, into either a platform WebView or an X5
 * WebView, with one overload for each type.
 */
package com.ab.ads.download;

import android.webkit.WebView;

import decoder.StringDecoder2;

public class WebViewLoader {

  private static String blankPageUrl = StringDecoder2.decode(new byte[] {}, "");

  public static void loadBlankPage(WebView webView) {
    webView.loadUrl(blankPageUrl);
  }

  public static void loadBlankPage(com.tencent.smtt.sdk.WebView x5WebView) {
    x5WebView.loadUrl(blankPageUrl);
  }
}
