/*
 * Displays the work attached to a wedding order user, either as a web-hosted video or as a list of
 * images. onCreate configures the web view and its clients, then calls loadData, which posts the
 * weddingOrderUserId intent extra to the server and, on success, switches the layout to whichever
 * form the response carries. A non-empty video URL takes priority over the image list. Image URLs
 * go into workImages, which the inner ImageAdapter reads by position. Once the video page reports
 * full progress, a delayed synthetic tap is sent to the centre of the web view.
 */
package com.welvolio.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.AppUtils;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.ImageOptions;
import com.welvolio.view.LinearListView;
import com.welvolio.view.X5WebView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WeddingOrderWorkCheckActivity extends BaseActivity {

    private LinearListView workImgListView;
    private ImageAdapter imageAdapter;
    /**
     * Backing list for ImageAdapter, filled from the comma-separated workImgs string; this class
     * only appends to it and never clears it, so a second successful load adds to the earlier
     * entries.
     */
    private List<String> workImages = new ArrayList<>();
    private X5WebView webView;
    private View lRootView;
    private ScrollView workImgScrollView;

    @Override
    protected void loadData() {
        super.loadData();
        HttpParams params = new HttpParams();
        params.put("weddingOrderUserId",getIntent().getStringExtra("weddingOrderUserId"));

        // The request is tagged with this activity, so OkGo calls belonging to this screen can be
        // matched by that tag.
        OkGo.<String>post(MyApplication.baseUrl + "weddingOrderWorkCheck.do").tag(this).params(params).execute(new ProgressJsonCallback(this, "加载数据")
        {
            @Override
            public void onSuccess(int code, String msg, JSONObject obj, String response) throws Exception {

                // Code 1 means success; any other code shows the server's message and leaves the
                // layout untouched, and a success with both fields empty changes nothing either.
                if(code == 1) {

                    // org.json getString throws when a key is absent, which ends this handler
                    // before any view is changed.
                    String videoStr = obj.getString("workVidoeUrl");
                    String imgStr = obj.getString("workImgs");

                    // When both fields are present the video wins: the image scroll view is hidden
                    // and the page background goes black behind the player.
                    if(!TextUtils.isEmpty(videoStr)){
                        webView.setVisibility(View.VISIBLE);
                        workImgScrollView.setVisibility(View.GONE);

                        lRootView.setBackgroundColor(Color.parseColor("#000000"));

                        webView.loadUrl(videoStr);

                    } else if(!TextUtils.isEmpty(imgStr)){
                        webView.setVisibility(View.GONE);
                        workImgScrollView.setVisibility(View.VISIBLE);

                        lRootView.setBackgroundColor(getResources().getColor(R.color.white));
                        // split keeps empty strings between commas but drops trailing ones, so
                        // "a.jpg,b.jpg" yields two rows while "a.jpg,,b.jpg" yields three, the
                        // middle one with an empty URL.
                        String[] imgs = imgStr.split(",");
                        for (String img : imgs) {
                            workImages.add(img);
                        }
                        // The adapter reads workImages directly, so it is created and attached
                        // only after every URL has been added.
                        imageAdapter = new ImageAdapter();
                        workImgListView.setDivider(-1);
                        workImgListView.setAdapter(imageAdapter);
                    }
                }else{
                    ToastUtil.show(msg);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_order_work_check);
        setTitleMessage("用户作品");
        setBackButton();
        MyApplication.initConfig();
        webView = findViewById(R.id.webview);

        WebSettings s = webView.getSettings();
        s.setLoadWithOverviewMode(true);
        s.setBuiltInZoomControls(true);


        s.setJavaScriptEnabled(true);
        s.setUseWideViewPort(true);
        s.setSupportZoom(true);

        s.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置缓存模式
        s.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 开启DOM storage API功能
        s.setDomStorageEnabled(true);
        // 开启database storage API功能
        s.setDatabaseEnabled(true);
        s.setUseWideViewPort(true);
        s.setAllowFileAccess(true);
        s.setSupportZoom(true);
        s.setLoadWithOverviewMode(true);
        s.setPluginState(WebSettings.PluginState.ON);
        // This second cache-mode call overrides the LOAD_DEFAULT set above, so pages are loaded
        // without using the cache.
        s.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs beginning with either prefix are consumed by returning true, so the web
                // view does not navigate to them; every other URL gets the default handling.
                if (url.startsWith("intent") || url.startsWith("youku")) {
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int i) {
                // 加载完成后在页面中心模拟点击
                if (i >= 100) {
                    // Progress can report 100 more than once, and each report posts another tap
                    // 800 ms later; the isFinishing check drops the tap if the activity is closing
                    // by then. Example: a 1080 by 1920 view is tapped at (540, 960).
                    baseHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                AppUtils.simulateClick(webView, webView.getWidth() / 2, webView.getHeight() / 2);
                            }
                        }
                    }, 800);
                }
            }
        });
        // loadData runs last so the web view already has its settings and clients before a video
        // URL can be loaded into it.
        this.loadData();
    }

    /**
     * Rows are addressed only by position: getItem returns null and every id is 0, so item lookups
     * through the adapter carry no data.
     */
    class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return workImages.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call rather than reusing convertView, and every
            // loading-listener callback is empty, so each row's outcome is left to the image
            // loader and ImageOptions.DEFAULT.
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.product_picture_item, null);
            ImageView mImageView = view.findViewById(R.id.pImg);
            ImageLoader.getInstance().displayImage(workImages.get(position), mImageView, ImageOptions.DEFAULT, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            return view;
        }
    }

}
