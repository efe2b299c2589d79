/*
 * Base for tab-hosting screens. On creation it checks the stored login tokens, fetches the ad
 * configuration and runs an optional interstitial ad step. It also offers helpers that subclasses
 * call to fetch start-up data and show server-driven prompts. Almost every helper sends a POST to
 * a path under MyApplication.baseUrl, tagged with this activity, and its JSON callback acts only
 * when status is 1. The interstitial step ends in the abstract interstitialAfterShow hook, reached
 * either directly or through onActivityResult. WeChat binding registers a broadcast receiver that
 * onDestroy unregisters.
 */
package com.welvolio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.tencentim.PushTokenManager;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.AppUtils;
import com.welvolio.util.CustomerServiceUtil;
import com.welvolio.util.DateUtil;
import com.welvolio.util.LogUtils;
import com.welvolio.util.LoginChecker;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ResourceUrls;
import com.welvolio.util.StartupUtil;
import com.welvolio.util.StorageUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.BaseDialog;
import com.welvolio.view.PopWindowUtil;
import com.welvolio.view.SignInDialog;
import com.welvolio.view.WenJuanNewDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.imsdk.utils.IMFunc;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;

/**
 * Subclasses supply interstitialAfterShow and decide when to call the protected fetch helpers such
 * as getStartInfo, checkWenjuanNew and getTodaySignInfo, none of which onCreate calls itself.
 */
public abstract class BaseTabActivity extends TabActivity {
    /**
     * Request code that links the launch in loadBellaLorInterstitialAd to the check in
     * onActivityResult; a subclass launching other screens for result must not reuse 1001, or
     * their RESULT_OK would also trigger interstitialAfterShow.
     */
    public static final int REQUEST_CODE_MAIN_INTERSTITIAL_AD = 1001;

    /**
     * Assigned in onCreate to the most recently created instance, giving static access to it from
     * outside the activity.
     */
    public static Activity instance;
    /**
     * Created with the activity on the main thread, so the work posted to it (the relogin alert,
     * the delayed startup tasks) runs on the UI thread.
     */
    protected Handler handler = new Handler();

    /**
     * Non-null only after handleWeixinBind has registered a receiver; onDestroy uses that to
     * decide whether to unregister.
     */
    private WeixinLoginReceiver weixinLoginReceiver;

    /**
     * Uses reflection to reach Activity's private mActivityInfo and set its orientation to
     * unspecified, so no fixed orientation is recorded for the platform to check. If the field
     * can't be reached, it prints the stack trace and returns false. onCreate calls it only on
     * Android 8.0 with a translucent or floating window.
     */
    private boolean fixOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Handles the WEIXIN_LOGIN_SUCCESS action registered in handleWeixinBind and sends the
     * broadcast's "code" extra to weixinAuthLogin.do, with a progress dialog shown while the
     * request runs. An error comes back as a toast; success comes back as a non-cancelable alert
     * carrying the server's message, whose button has an empty handler.
     */
    class WeixinLoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String code = intent.getStringExtra("code");
            HttpParams httpParams = new HttpParams();
            httpParams.put("code", code);
            // Tagging with the activity puts this request in the same OkGo tag group as every
            // other request this screen sends, so they can be cancelled together by tag.
            PostRequest request = OkGo.post(MyApplication.baseUrl + "weixinAuthLogin.do").tag(BaseTabActivity.this).params(httpParams);
            request.execute(new ProgressJsonCallback(BaseTabActivity.this, "微信授权中") {

                @Override
                public void onError(String errorMsg) {
                    super.onError(errorMsg);
                    ToastUtil.showToast(errorMsg);
                }

                @Override
                public void onSuccess(int status, String message, JSONObject body, String responseBody) throws Exception {
                    new AlertDialog(BaseTabActivity.this).builder()
                            .setTitle("提示")
                            .setMsg(message)
                            .setCancelable(false)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                }
            });
        }
    }

    /**
     * Hands push-token registration to PushTokenManager; onCreate calls this on every creation of
     * the screen.
     */
    private void prepareThirdPushToken() {
        PushTokenManager.getInstance().registerPushToken();

        IMFunc.isBrandHuawei();
    }

    private void getHuaWeiPushToken() {
        b.l.a.a.a.a_2.a(new b.l.a.a.a.b.b.a_2() {
            @Override
            public void onResult(int i) {
                LogUtils.logMessage("huawei push get token result code: " + i);
            }
        });
    }

    /**
     * Shows an EasyPermissions dialog whose positive button leads to this app's system settings
     * page, with the return arriving in onActivityResult under settingsRequestCode. This class's
     * onActivityResult acts only on REQUEST_CODE_MAIN_INTERSTITIAL_AD, so a subclass must handle
     * settingsRequestCode itself.
     */
    public void showPermissionDialog(String rationaleText, int settingsRequestCode) {
        new AppSettingsDialog.Builder(this).setRationale(rationaleText)
                .setTitle("提示")
                .setPositiveButton("去设置")
                .setNegativeButton("取消")
                .setRequestCode(settingsRequestCode)
                .build()
                .show();
    }

    /**
     * On Android 8.0 a request is dropped entirely when the window is translucent or floating,
     * because that release throws for fixed orientations on such windows. Every other case reaches
     * the platform unchanged.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O) {
            if (isTranslucentOrFloating()) {
                return;
            }
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Reads the theme's window attributes through the internal R.styleable.Window array and passes
     * them to the hidden ActivityInfo.isTranslucentOrFloating. Any reflection failure is printed
     * and yields false, in which case setRequestedOrientation and onCreate behave as on other
     * releases.
     */
    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            // The receiver argument is null because the hidden method is static.
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    /**
     * Each call merges a default Configuration into the resources before returning them. As a
     * result, font scale comes back as 1 and sp-sized text ignores the system font-size setting.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * Hook run once the interstitial step is over: directly when the server returns an empty
     * interstitial id, or from onActivityResult when the ad screen finishes with RESULT_OK.
     * Nothing in this class calls it when status is not 1 or when the ad screen returns another
     * result.
     */
    protected abstract void interstitialAfterShow();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate because the platform's check of a fixed orientation on
        // translucent windows happens inside Activity.onCreate on this release.
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O) {
            if (isTranslucentOrFloating()) {
                fixOrientation();
            }
        }
        super.onCreate(savedInstanceState);
        BaseTabActivity.instance = this;
        // Tags crash reports with the stored user id, so reports from this session are tied to
        // that account.
        CrashReport.setUserId(AppPreferenceStore.getUserId());

        prepareThirdPushToken();

        // A missing access or auth token counts as an expired login. relogin only posts its alert,
        // so the rest of this method still runs and the alert appears after onCreate returns.
        String accessToken = AppPreferenceStore.getAccessToken();
        String authToken = AppPreferenceStore.getAuthToken();
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(authToken)) {
            relogin("账号登录已过期");
        }

        // For a user who is logged out on a launch other than the first, the privacyProtocolNew6
        // preference is set to true.
        if (!LoginChecker.isLoggedIn(this) && !MyApplication.isFirstRun()) {
            AppPreferenceStore.putBoolean("privacyProtocolNew6", true);
        }

        // StartupUtil.runStartupTasks runs 5000 ms after creation, on the main thread through
        // handler, with false passed as its first argument.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                StartupUtil.runStartupTasks(false, BaseTabActivity.this);
            }
        }, 5000);

        // Both requests go out at once without waiting for each other, so their callbacks may
        // arrive in either order.
        getAdConfig();

        loadInterstitialData();
    }

    /**
     * Asks youeInterstitialGetId.do for an interstitial id. With status 1 it records adType, then
     * either ends the interstitial step at once when the id is empty or shows the ad through
     * loadBellaLorInterstitialAd. The id is only tested for emptiness here. Example:
     * {"youeGuanggaoId":"","adType":"2"} stores "2" and calls interstitialAfterShow right away.
     */
    protected void loadInterstitialData() {
        HttpParams httpParams = new HttpParams();
        PostRequest request = OkGo.post(MyApplication.baseUrl + "youeInterstitialGetId.do").tag(this).params(httpParams);
        request.execute(new JsonCallback() {
            @Override
            public void onSuccess(int status, String message, JSONObject body, String responseBody) throws Exception {
                if (status == 1) {
                    // getString throws JSONException when a key is missing, so a response lacking
                    // either key reaches neither branch and leaves adType unchanged.
                    String interstitialId = body.getString("youeGuanggaoId");
                    adType = body.getString("adType");
                    if (TextUtils.isEmpty(interstitialId)) {
                        interstitialAfterShow();
                    } else {
                        loadBellaLorInterstitialAd();
                    }
                }
            }
        });
    }

    protected void loadYoueInterstitialAd(String interstitialId) {
    }

    /**
     * Ad type reported by the server; it stays "1" until a successful interstitial response
     * replaces it.
     */
    private String adType = "1";

    /**
     * Waits for MyApplication.loadBellaLor to report success before opening
     * BaseTableInterstitialActivity for result, with the isMain extra set to true. If that
     * callback's onSuccess never runs, interstitialAfterShow is not reached on this path.
     */
    private void loadBellaLorInterstitialAd() {
        MyApplication.loadBellaLor(new MyApplication.AppInitCallback() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent(BaseTabActivity.this, BaseTableInterstitialActivity.class);
                intent.putExtra("isMain", true);
                startActivityForResult(intent, BaseTabActivity.REQUEST_CODE_MAIN_INTERSTITIAL_AD);
            }
        });
    }

    /**
     * Writes the server's ad config string to preferences when status is 1; otherwise the
     * previously stored value stays in place.
     */
    private void getAdConfig() {
        HttpParams httpParams = new HttpParams();
        PostRequest postRequest = OkGo.post(MyApplication.baseUrl + "getAdConfig.do").tag(this).params(httpParams);
        postRequest.execute(new JsonCallback() {
            @Override
            public void onSuccess(int status, String message, JSONObject body, String responseBody) throws Exception {
                if (status == 1) {
                    String adConfig = body.getString("config");
                    AppPreferenceStore.setAdConfig(adConfig);
                }
            }

        });
    }

    /**
     * What the server holds for a hub at its start: the splash slots that WelcomeActivity and
     * SplashActivity read on the next launch, the start images and video adverts to cache, and the
     * prompts (popup ad, WeChat binding, message alert). Each part goes to its setter or handler.
     */
    protected void getStartInfo() {
        PostRequest postRequest = OkGo.post(MyApplication.baseUrl + "getStartInfo.do").tag(this).params(new HttpParams());
        postRequest.execute(new JsonCallback() {
            @Override
            public void onSuccess(int status, String message, JSONObject body, String responseBody) throws Exception {
                // Keys are read in this order with getString, which throws on a missing key. A
                // response lacking one stops the handler there: the earlier preferences stay
                // written and the later caches and prompts are skipped.
                if (status == 1) {
                    AppPreferenceStore.setSplashBellaLorId(body.getString("splashBellaLorId"));
                    AppPreferenceStore.setSplashBellaLorYlhId(body.getString("splashBellaLorYlhId"));
                    AppPreferenceStore.setSplashBellaLorCsjId(body.getString("splashBellaLorCsjId"));
                    AppPreferenceStore.setSplashAdMoreAndroidId(body.getString("splashAdMoreAndroidId"));
                    AppPreferenceStore.setYoueFlag(body.getString("youeFlag"));
                    AppPreferenceStore.setYoueSplashId(body.getString("youeSplashId"));
                    AppPreferenceStore.setOpenAppAdToast(body.getString("openAppAdToast"));
                    handleGuangGaoImage(body.getString("guangGao"));
                    // An empty videoAdvert string skips handleVideoAdvert entirely, including its
                    // cleanup of old cached videos.
                    if (!TextUtils.isEmpty(body.getString("videoAdvert"))) {
                        handleVideoAdvert(new JSONArray(body.getString("videoAdvert")));
                    }
                    // Each of these three handlers can show a dialog, so one response may stack up
                    // to three prompts.
                    handlePopDialogGuanggao(body.getString("popGuanggaoId"), body.getString("popGuanggaoImage"), body.getString("popGuanggaoUrl"));
                    handleWeixinBind(body);
                    handleMessageAlert(body);
                }
            }
        });
    }

    /**
     * super runs first. Only a RESULT_OK return from the main interstitial screen continues to
     * interstitialAfterShow; every other code or result is left to subclasses.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_MAIN_INTERSTITIAL_AD) {
                interstitialAfterShow();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * All three values must be non-empty. A finishing activity gets no dialog, since showing a
     * window on it can fail, and any exception from building or showing the dialog is printed, not
     * thrown.
     */
    protected void handlePopDialogGuanggao(String popGuanggaoId, String popGuanggaoImage, String popGuanggaoUrl) {
        if (!TextUtils.isEmpty(popGuanggaoId) && !TextUtils.isEmpty(popGuanggaoImage) && !TextUtils.isEmpty(popGuanggaoUrl)) {
            try {
                if (!this.isFinishing()) {
                    GuanggaoDialog guanggaoDialog = new GuanggaoDialog(this, popGuanggaoId, popGuanggaoImage, popGuanggaoUrl);
                    guanggaoDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Keeps the videoaAvert folder as a download cache. It first removes zero-length files and
     * files last modified more than 30 days ago, then downloads each listed video not already on
     * disk. Files are named by id and URL tail, so a present video is not fetched again until the
     * age cleanup removes it.
     */
    protected void handleVideoAdvert(final JSONArray videoAdvertArray) {
        File fileDir = new File(StorageUtil.getStoragePath() + "videoaAvert");
        if (fileDir.exists()) {
            File[] files = fileDir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    // A zero-length file is a placeholder created below whose download never wrote
                    // data; removing it lets the loop below fetch that video again.
                    long length = file.length();
                    if (length == 0) {
                        file.delete();
                    } else {
                        long lastModify = file.lastModified();
                        // The cut-off is the current time minus 30 days, recomputed for each file.
                        // A file written by a download is therefore kept for about 30 days after
                        // that write.
                        long thirtyDaysAgo = DateUtil.addToDate(new Date(), Calendar.DATE, -30).getTime();
                        if (lastModify < thirtyDaysAgo) {
                            file.delete();
                        }
                    }
                }
            }
        }

        // Entries are handled one by one; an entry whose file already exists starts no request.
        for (int i = 0; i < videoAdvertArray.length(); i++) {
            try {
                JSONObject videoAdvertJSONObject = videoAdvertArray.getJSONObject(i);
                String videoAdvertId = videoAdvertJSONObject.getString("videoAdvertId");
                String videoUrl = videoAdvertJSONObject.getString("videoUrl");
                // Example: videoAdvertId "7" with a videoUrl ending in /v/intro.mp4 gives
                // "7_intro.mp4"; a URL ending in "/" gives just "7_".
                String fileName = videoAdvertId + "_" + videoUrl.substring(videoUrl.lastIndexOf("/") + 1, videoUrl.length());
                final File file = new File(StorageUtil.getStoragePath() + "videoaAvert/" + fileName);
                if (!file.exists()) {
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    try {
                        // The empty file is created before the request, so the existence check
                        // treats the video as cached and a repeated call does not start a second
                        // download. A failed download deletes it again.
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // FileCallback writes into the placeholder's folder under the same name; its
                    // success and progress callbacks are empty.
                    GetRequest getRequest = OkGo.get(videoUrl).tag(this);
                    getRequest.execute(new FileCallback(file.getParentFile().getAbsolutePath(), file.getName()) {

                        @Override
                        public void onSuccess(File file, Call call, Response response) {
                        }

                        @Override
                        public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            // Deletes the placeholder, whether empty or partly written, so the
                            // next call retries this video.
                            file.delete();
                        }
                    });
                }
            } catch (JSONException e) {
                // A malformed entry is printed and skipped; later entries are still processed.
                e.printStackTrace();
            }
        }

    }

    /**
     * When weixinBind is "1", registers the WeChat login receiver and then shows the binding
     * dialog, so the login broadcast is already handled while the dialog is up. A missing or null
     * key does nothing.
     */
    protected void handleWeixinBind(JSONObject body) {
        if (!body.isNull("weixinBind")) {
            try {
                String weixinBind = body.getString("weixinBind");
                if (TextUtils.equals(weixinBind, "1")) {
                    weixinLoginReceiver = new WeixinLoginReceiver();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("com.welvolio.WEIXIN_LOGIN_SUCCESS_ACTION");
                    // From Android 13 the receiver is registered as not exported; on older
                    // releases only senders holding the WEIXIN_LOGIN permission can reach it.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                        registerReceiver(weixinLoginReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        registerReceiver(weixinLoginReceiver, intentFilter, "com.welvolio.permission.WEIXIN_LOGIN", null);
                    }
                    // The receiver stays registered even when the dialog is skipped for a
                    // finishing activity; onDestroy still unregisters it.
                    if (!this.isFinishing()) {
                        WeixinBindDialog weixinBindDialog = new WeixinBindDialog(this);
                        weixinBindDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a server-defined, non-cancelable alert when messageAlertId is non-empty and buttons
     * has at least one entry. Entry 0 becomes the negative button, entry 1 the positive one, and
     * later entries are ignored. Each click reports the alert id and the button text to
     * submitMessageAlert.do, then opens clickAction as a URI if non-empty. Example: two entries,
     * only the second with a clickAction, give two buttons, and only the second navigates. Missing
     * keys or malformed JSON are printed and show nothing.
     */
    protected void handleMessageAlert(JSONObject body) {
        try {
            final String messageAlertId = body.getString("messageAlertId");
            String title = body.getString("title");
            String content = body.getString("content");
            String buttons = body.getString("buttons");
            if (!TextUtils.isEmpty(messageAlertId)) {
                AlertDialog alertDialog = new AlertDialog(this)
                        .builder()
                        .setTitle(title)
                        .setMsg(content)
                        .setCancelable(false);
                // buttons must hold a JSON array string; a parse failure drops the whole alert.
                JSONArray buttonArray = new JSONArray(buttons);
                if (buttonArray.length() > 0) {
                    JSONObject buttonObj1 = buttonArray.getJSONObject(0);
                    final String clickAction1 = buttonObj1.getString("clickAction");
                    final String text1 = buttonObj1.getString("text");
                    alertDialog.setNegativeButton(text1, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HttpParams httpParams = new HttpParams();
                            httpParams.put("messageAlertId", messageAlertId);
                            httpParams.put("clickButton", text1);
                            PostRequest postRequest = OkGo.post(MyApplication.baseUrl + "submitMessageAlert.do")
                                    .tag(BaseTabActivity.this)
                                    .params(httpParams);
                            postRequest.execute(new JsonCallback() {
                                @Override
                                public void onSuccess(int status, String message, JSONObject body, String responseBody) throws Exception {

                                }
                            });

                            // The report is only queued, not awaited, before navigation starts.
                            if (!TextUtils.isEmpty(clickAction1)) {
                                AppUtils.startUriActivity(BaseTabActivity.this, Uri.parse(clickAction1));
                            }
                        }
                    });

                    if (buttonArray.length() > 1) {
                        JSONObject buttonObj2 = buttonArray.getJSONObject(1);
                        final String clickAction2 = buttonObj2.getString("clickAction");
                        final String text2 = buttonObj2.getString("text");
                        alertDialog.setPositiveButton(text2, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HttpParams httpParams = new HttpParams();
                                httpParams.put("messageAlertId", messageAlertId);
                                httpParams.put("clickButton", text2);
                                PostRequest postRequest = OkGo.post(MyApplication.baseUrl + "submitMessageAlert.do")
                                        .tag(BaseTabActivity.this)
                                        .params(httpParams);
                                postRequest.execute(new JsonCallback() {
                                    @Override
                                    public void onSuccess(int status, String message, JSONObject body, String responseBody) throws Exception {

                                    }
                                });

                                if (!TextUtils.isEmpty(clickAction2)) {
                                    AppUtils.startUriActivity(BaseTabActivity.this, Uri.parse(clickAction2));
                                }
                            }
                        });
                    }

                    alertDialog.show();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Caches start images in guanggao/ and then stores the raw JSON list in preferences. An entry
     * with "img" uses that URL as is; otherwise the size-specific URL is picked by exact screen
     * size, defaulting to 1080x1920. Example: a 720x1280 screen takes img_720_1280, while a
     * 1080x2400 screen takes img_1080_1920. Any exception, such as a missing key or a failed
     * createNewFile, ends the loop and skips setGuangGao.
     */
    protected void handleGuangGaoImage(String guangGao) {
        WindowManager wm = this.getWindow().getWindowManager();
        final int screenwidth = wm.getDefaultDisplay().getWidth();
        final int screenHeight = wm.getDefaultDisplay().getHeight();
        LogUtils.logMessage("screenwidth=" + screenwidth + " screenHeight=" + screenHeight);
        try {
            if (!TextUtils.isEmpty(guangGao)) {
                JSONArray array = new JSONArray(guangGao);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String url;
                    if (jsonObject.isNull("img")) {
                        url = jsonObject.getString("img_1080_1920");
                        if (screenwidth == 720 && screenHeight == 1280) {
                            url = jsonObject.getString("img_720_1280");
                        } else if (screenwidth == 480 && screenHeight == 800) {
                            url = jsonObject.getString("img_480_800");
                        }
                    } else {
                        url = jsonObject.getString("img");
                    }
                    // The file name is the URL's last path segment, so two URLs sharing that
                    // segment share one cache file.
                    String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                    final File file = new File(StorageUtil.getStoragePath() + "guanggao/" + fileName);
                    if (!file.exists()) {
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        // The placeholder makes the existence check skip this image on the next
                        // call, even before its download completes.
                        file.createNewFile();
                        GetRequest getRequest = OkGo.get(url).tag(this);
                        getRequest.execute(new FileCallback(file.getParentFile().getAbsolutePath(), file.getName()) {

                            @Override
                            public void onSuccess(File file, Call call, Response response) {

                            }

                            @Override
                            public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {

                            }
                        });
                    }
                }

                // Reached only after every entry has been handled without an exception.
                AppPreferenceStore.setGuangGao(guangGao);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts to handler, so the alert is built on the main thread after the current message, and a
     * finishing activity gets none. Its button clears the login state but keeps the stored
     * username, then opens LoginActivity and finishes this screen.
     */
    protected void relogin(final String reason) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    AlertDialog dialog = new AlertDialog(BaseTabActivity.this).builder()
                            .setTitle("提示")
                            .setMsg(reason)
                            .setCancelable(false)
                            .setPositiveButton("重新登录", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Read before clearLoginState and written back after it, so
                                    // the username is kept whatever the clear removes.
                                    String username = AppPreferenceStore.getStoredString("username");
                                    MyApplication.clearLoginState();
                                    AppPreferenceStore.putString("username", username);
                                    Intent intent = new Intent(BaseTabActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                    dialog.show();
                }
            }
        });
    }

    /**
     * Prompt shown when the server asks for WeChat binding. It can't be cancelled by back or an
     * outside touch, and its show override lays it out along the bottom edge.
     */
    class WeixinBindDialog extends Dialog {

        public WeixinBindDialog(Context context) {
            super(context, R.style.CommonDialog);
            this.setCancelable(false);
            this.setCanceledOnTouchOutside(false);
        }

        public WeixinBindDialog(Context context, int themeResId) {
            super(context, R.style.CommonDialog);
            this.setCancelable(false);
            this.setCanceledOnTouchOutside(false);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            View dialogView = LayoutInflater.from(BaseTabActivity.this).inflate(R.layout.weixin_bind_dialog_layout, null, false);
            setContentView(dialogView);
            // The close control dismisses and opens customer service; the underlined text
            // dismisses and reports to weixinNoBind.do, ignoring the response.
            View close = dialogView.findViewById(R.id.close_img_view);
            TextView weixinNoBindTextView = (TextView) dialogView.findViewById(R.id.weixin_no_bind_text_view);
            // setFlags replaces all paint flags with the underline flag alone rather than adding
            // it to the existing flags.
            weixinNoBindTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    CustomerServiceUtil.openCustomerService(BaseTabActivity.this);
                }
            });
            weixinNoBindTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    HttpParams httpParams = new HttpParams();
                    PostRequest postRequest = OkGo.post(MyApplication.baseUrl + "weixinNoBind.do")
                            .tag(BaseTabActivity.this).params(httpParams);
                    postRequest.execute(new JsonCallback() {
                        @Override
                        public void onSuccess(int status, String message, JSONObject body, String responseBody) throws Exception {

                        }
                    });
                }
            });
        }

        /**
         * Window attributes are applied after super.show has built the content. They pin the
         * dialog to the bottom at full width, with height fitted to its content. Clearing the
         * decor padding lets the content reach both screen edges.
         */
        @Override
        public void show() {
            super.show();
            WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * Shows WenJuanNewDialog when status is 1 and either scheduleId or plannerOrderId is
     * non-empty; setData runs after show, by which point Dialog.onCreate has run. Both keys must
     * be present in the response, since getString throws on a missing one.
     */
    protected void checkWenjuanNew() {
        HttpParams httpParams = new HttpParams();
        PostRequest postRequest = OkGo.post(MyApplication.baseUrl + "wenJuanNewAlert.do")
                .tag(this).params(httpParams);
        postRequest.execute(new JsonCallback() {
            @Override
            public void onSuccess(int status, String message, JSONObject body, String responseBody) throws Exception {
                if (status == 1) {
                    String scheduleId = body.getString("scheduleId");
                    String plannerOrderId = body.getString("plannerOrderId");
                    if (!TextUtils.isEmpty(scheduleId) || !TextUtils.isEmpty(plannerOrderId)) {
                        WenJuanNewDialog wenJuanNewDialog = new WenJuanNewDialog(BaseTabActivity.this);
                        wenJuanNewDialog.show();
                        wenJuanNewDialog.setData(BaseTabActivity.this, body);
                    }
                }
            }
        });
    }

    /**
     * Shows the invite-success popup anchored at anchorView when inviteTitle is non-empty;
     * inviteHint is passed on even when it is empty.
     */
    protected void getInviteRegisterNew(View anchorView) {
        HttpParams httpParams = new HttpParams();
        PostRequest postRequest = OkGo.post(MyApplication.baseUrl + "getInviteRegisterUserNew.do")
                .tag(this).params(httpParams);
        postRequest.execute(new JsonCallback() {
            @Override
            public void onSuccess(int status, String message, JSONObject body, String responseBody) throws Exception {
                if (status == 1) {
                    String inviteTitle = body.getString("inviteTitle");
                    String inviteHint = body.getString("inviteHint");
                    if (!TextUtils.isEmpty(inviteTitle)) {
                        PopWindowUtil.showInviteSuccessHintPopWindow(BaseTabActivity.this, anchorView, inviteTitle, inviteHint);
                    }
                }
            }
        });

    }

    private void submitYoueInterstitial(Integer type) {
        if (TextUtils.isEmpty(requestId)) {
            requestId = UUID.randomUUID().toString();
        }
        HttpParams httpParams = new HttpParams();
        httpParams.put("requestId", requestId);
        httpParams.put("type", String.valueOf(type));
        httpParams.put("adType", String.valueOf(adType));
        PostRequest reportRequest = OkGo.post(MyApplication.baseUrl + "youeInterstitialSubmit.do").tag(this).params(httpParams);
        reportRequest.execute(new JsonCallback() {
            @Override
            public void onSuccess(int status, String message, JSONObject body, String responseBody) throws Exception {

            }
        });
    }

    private String requestId = "";

    /**
     * Popup advert that shows guanggaoImage and reports each outcome to guanggaoClick.do. A tap on
     * the image opens guanggaoUrl in WebActivity and reports type "1"; the close button reports
     * type "0". Back and outside touches don't cancel it.
     */
    class GuanggaoDialog extends BaseDialog {
        private String guanggaoId, guanggaoImage, guanggaoUrl;

        public GuanggaoDialog(Context context, int theme) {
            super(context, R.style.CommonDialog);
            this.setCancelable(false);
            this.setCanceledOnTouchOutside(false);
        }

        public GuanggaoDialog(Context context, String guanggaoId,
                              String guanggaoImage, String guanggaoUrl) {
            super(context, R.style.CommonDialog);
            this.guanggaoId = guanggaoId;
            this.guanggaoImage = guanggaoImage;
            this.guanggaoUrl = guanggaoUrl;
            this.setCancelable(false);
            this.setCanceledOnTouchOutside(false);
        }

        public String getGuanggaoId() {
            return guanggaoId;
        }

        public void setGuanggaoId(String guanggaoId) {
            this.guanggaoId = guanggaoId;
        }

        public String getGuanggaoImage() {
            return guanggaoImage;
        }

        public void setGuanggaoImage(String guanggaoImage) {
            this.guanggaoImage = guanggaoImage;
        }

        public String getGuanggaoUrl() {
            return guanggaoUrl;
        }

        public void setGuanggaoUrl(String guanggaoUrl) {
            this.guanggaoUrl = guanggaoUrl;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LayoutInflater inflater = LayoutInflater.from(BaseTabActivity.this);
            View dialogView = inflater.inflate(R.layout.guanggao_dialog, null,
                    false);
            setContentView(dialogView);
            ImageView guanggaoImg = (ImageView) dialogView
                    .findViewById(R.id.guanggao_img);

            // Caches on disk only and decodes as RGB_565, which uses two bytes per pixel instead
            // of four and so halves the bitmap's memory; exif orientation is applied.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(false).cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            ImageLoader.getInstance().displayImage(guanggaoImage, guanggaoImg,
                    options);
            guanggaoImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BaseTabActivity.this,
                            WebActivity.class);

                    // The web screen starts before dismiss, and the click report is then sent
                    // without waiting for its response.
                    intent.putExtra("href", guanggaoUrl);
                    BaseTabActivity.this.startActivity(intent);

                    dismiss();
                    HttpParams httpParams = new HttpParams();
                    httpParams.put("type", "1");
                    httpParams.put("guanggaoId", guanggaoId);
                    PostRequest postRequest = OkGo.post(MyApplication.baseUrl + "guanggaoClick.do").tag(BaseTabActivity.this).params(httpParams);
                    postRequest.execute(new JsonCallback() {
                        @Override
                        public void onSuccess(int status, String message, JSONObject body, String responseBody) throws Exception {

                        }
                    });
                }
            });
            ImageView guanggaoClose = (ImageView) dialogView
                    .findViewById(R.id.guanggao_close);
            guanggaoClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GuanggaoDialog.this.dismiss();
                    HttpParams httpParams = new HttpParams();
                    httpParams.put("type", "0");
                    httpParams.put("guanggaoId", guanggaoId);
                    PostRequest postRequest = OkGo.post(MyApplication.baseUrl + "guanggaoClick.do").tag(BaseTabActivity.this).params(httpParams);
                    postRequest.execute(new JsonCallback() {
                        @Override
                        public void onSuccess(int status, String message, JSONObject body, String responseBody) throws Exception {

                        }
                    });
                }
            });

        }
    }

    /**
     * Shows SignInDialog when today's signState is "0" and the stored sign-alert preference is
     * "1"; setActivity and setSignAward are applied after show. Example: signState "0" with the
     * preference "0" shows nothing.
     */
    protected void getTodaySignInfo() {
        HttpParams httpParams = new HttpParams();
        PostRequest postRequest = OkGo.post(MyApplication.baseUrl + "getTodayLoginInfo.do").tag(BaseTabActivity.this).params(httpParams);
        postRequest.execute(new JsonCallback() {
            @Override
            public void onSuccess(int status, String message, JSONObject body, String responseBody) throws Exception {
                if (status == 1) {
                    String signState = body.getString("signState");
                    String signAward = body.getString("signAward");
                    if (TextUtils.equals(signState, "0")
                            && TextUtils.equals(AppPreferenceStore.getSignAlertOpen(), "1")) {
                        SignInDialog signInDialog = new SignInDialog(BaseTabActivity.this);
                        signInDialog.show();
                        signInDialog.setActivity(BaseTabActivity.this);
                        signInDialog.setSignAward(signAward);
                    }
                }
            }
        });
    }

    /**
     * Shows the team tutorial alert at most once per setting of the flag. The flag is cleared
     * after the check whether or not the alert was shown, so later calls do nothing until
     * something sets it again.
     */
    public void showTeamCourse() {
        if (AppPreferenceStore.isTeamCreate()) {
            new AlertDialog(this).builder().setTitle("提示").setMsg("恭喜你，成功创建团队！去看看视频教程，全面了解团队的功能吧！").setCancelable(false)
                    .setPositiveButton("查看教程", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(BaseTabActivity.this, WebActivity.class);
                            intent.putExtra("title", "视频教程");
                            intent.putExtra("href", ResourceUrls.webUrl("a/shipinjiaocheng/index.html"));
                            startActivity(intent);
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
        }
        AppPreferenceStore.setTeamCreate(false);
    }

    public void showVideoCourse() {
        if (AppPreferenceStore.isVideoCourse()) {
        }
        AppPreferenceStore.setVideoCourse(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Unregisters before super.onDestroy while the context is still valid; otherwise the platform
     * would report the receiver as leaked.
     */
    @Override
    protected void onDestroy() {
        if (weixinLoginReceiver != null) {
            unregisterReceiver(weixinLoginReceiver);
        }

        super.onDestroy();

    }

}
