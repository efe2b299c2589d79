package com.welvolio.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ab.ads.abadinterface.ABAdManager;
import com.ab.ads.abadinterface.ABAdSDK;
import com.ab.ads.abadinterface.listener.ABInitListener;
import com.bellalor.commonlib.utils.AppContextHolder;
import com.welvolio.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The application object named in the manifest.
 * The server root comes from the system property "welvolio.server", else from the manifest
 * meta-data "com.welvolio.SERVER"; every base below, and the upload host, is that one value.
 */
public class MyApplication extends Application {

    // API base: the code reads it under all these names
    public static String baseUrl = "", apiRootUrl = "", apiUrl = "", serverUrl = "", apiBaseUrl = "", BASE_URL = "", serviceUrl = "", prefix = "";
    // web pages, shares, tutorials and images
    public static String webUrl = "", siteUrl = "", webBaseUrl = "", shareUrl = "", shareBaseUrl = "", appShareUrl = "", tutorialUrl = "", videoTutorialUrl = "", imageUrl = "";

    /**
     * Set in onCreate; until then the getters return null and getCachePath throws
     * NullPointerException.
     */
    private static MyApplication instance;
    private static UploadManager uploadManager;
    private static boolean sdkReady;
    /**
     * Callers waiting for the ad SDK; only the first one queued starts it.
     */
    private static final List<AppInitCallback> waiting = new ArrayList<>();

    /** Told once the ad SDK is ready. */
    public interface AppInitCallback {
        void onSuccess();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sdkReady = false;
        waiting.clear();
        // The system property wins over the manifest value. Neither being set leaves every base
        // "".
        String server = System.getProperty("welvolio.server");
        if (TextUtils.isEmpty(server)) {
            try {
                Bundle meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
                server = meta == null ? null : meta.getString("com.welvolio.SERVER");
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        // setServer must run before anything reads baseUrl, such as startSdk or getUploadManager.
        setServer(server);
        AppContextHolder.setAppContext(this);
        // the old SharedPreferences file moves into the store on first run
        AppPreferenceStore.init(this, getPackageName() + "_preferences");
        // The check keeps ImageLoader from being initialised a second time if it already is.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
    }

    /** Points every base at one server root (ends with "/"). */
    public static void setServer(String server) {
        // null becomes "", and an empty root stays "" instead of turning into "/".
        if (server == null) server = "";
        if (!server.isEmpty() && !server.endsWith("/")) server += "/";
        // Drops the cached manager so the next getUploadManager builds one for the new root.
        uploadManager = null;
        baseUrl = apiRootUrl = apiUrl = serverUrl = apiBaseUrl = BASE_URL = serviceUrl = prefix = server;
        webUrl = siteUrl = webBaseUrl = shareUrl = shareBaseUrl = appShareUrl = imageUrl = server;
        // the video tutorial page BaseTabActivity also opens
        tutorialUrl = videoTutorialUrl = server + "a/shipinjiaocheng/index.html";
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /** Runs the callback once the ad SDK is initialised (at once when it already is). */
    public static void init(AppInitCallback callback) {
        // Call init on the main thread: sdkInitDone changes sdkReady and waiting there, and
        // nothing here is synchronized.
        if (sdkReady) {
            callback.onSuccess();
            return;
        }
        waiting.add(callback);
        // Later callers only queue until the SDK reports.
        if (waiting.size() == 1) startSdk();
    }

    public static void ensureInit(AppInitCallback callback) {
        init(callback);
    }

    public static void loadBellaLor(AppInitCallback callback) {
        init(callback);
    }

    // the ad SDK's app ids are not in the sources: placeholders like SplashActivity's slot ids
    // (the screens' slots name the TT/CSJ network besides the AB platform)
    private static final String AD_APP_ID = "YOUR_AB_APP_ID", AD_TT_APP_ID = "YOUR_CSJ_APP_ID";

    private static void startSdk() {
        // The last flag is true when baseUrl starts with "https".
        ABAdSDK.initSdk(instance, AD_APP_ID, baseUrl, AD_TT_APP_ID, instance.getString(R.string.app_name), baseUrl.startsWith("https"), new ABInitListener() {
            @Override
            public void onInitSuccess(ABAdManager adManager) {
                sdkInitDone(true);
            }

            @Override
            public void onInitFailed(String info) {
                sdkInitDone(false);
            }
        });
    }

    private static void sdkInitDone(final boolean ok) {
        // The SDK may report on any thread; posting to the main looper keeps sdkReady and waiting
        // on one thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sdkReady = ok;
                // The list is copied before clearing. On failure the queued callbacks are dropped
                // without a call, and because waiting is empty again the next init starts a new
                // attempt.
                List<AppInitCallback> list = new ArrayList<>(waiting);
                waiting.clear();
                if (ok) for (AppInitCallback cb : list) cb.onSuccess();
            }
        });
    }

    /** WeddingOrderWorkCheckActivity calls this before its WebView; the plain WebView needs no setup. */
    public static void initConfig() {
    }

    /** Qiniu form uploads go to the server root (the setting above) as their up host. */
    public static UploadManager getUploadManager() {
        // Built once from baseUrl at the first call: the scheme only sets useHttps, and the rest
        // of the root goes to the zone.
        if (uploadManager == null) uploadManager = new UploadManager(new Configuration.Builder()
                .zone(new FixedZone(new String[]{baseUrl.replaceFirst("^https?://", "")})).useHttps(baseUrl.startsWith("https")).build());
        return uploadManager;
    }

    // login state: a user is signed in while an access token is stored (guests get one too)
    public static boolean isLogin() {
        return !TextUtils.isEmpty(AppPreferenceStore.getAccessToken());
    }

    public static boolean isLoggedIn() {
        return isLogin();
    }

    /** Until the guide was shown once. */
    public static boolean isFirstRun() {
        return !AppPreferenceStore.isGuideShown();
    }

    /** A new session starts: what the last user left (profile, upload token) goes. */
    public static void onLoginSuccess() {
        // Access tokens are left alone here; clearLoginData calls this and then empties them.
        AppPreferenceStore.setUserInfo("");
        AppPreferenceStore.setUploadToken("");
    }

    public static void onUserLogin() {
        onLoginSuccess();
    }

    /** Logout: the tokens, the saved account and the session's caches go. */
    public static void clearLoginData() {
        onLoginSuccess();
        AppPreferenceStore.setAccessToken("");
        AppPreferenceStore.setAuthToken("");
        AppPreferenceStore.setLastLoginToken("");
        AppPreferenceStore.setRongToken("");
        AppPreferenceStore.setUserId("");
        // Role 0 is not 1, so isSupplier turns false.
        AppPreferenceStore.setRole(0);
        AppPreferenceStore.putString("username", "");
        AppPreferenceStore.putString("password", "");
    }

    public static void clearLoginInfo() {
        clearLoginData();
    }

    public static void clearLoginState() {
        clearLoginData();
    }

    public static void clearUserData() {
        clearLoginData();
    }

    /** App admins moderate the HunYu cycle; the profile (userInfo.do) says "isAdmin":"1". */
    public static boolean isAdmin() {
        return "1".equals(userInfo("isAdmin"));
    }

    /** Live-chat managers; the profile says "isManager":"1". */
    public static boolean isManager() {
        return "1".equals(userInfo("isManager"));
    }

    /** A field of the cached userInfo.do answer ({"data":{"info":{...}}}). */
    private static String userInfo(String key) {
        try {
            // A missing level, an empty profile or unparsable text gives "", so isAdmin and
            // isManager are false and never throw.
            return new JSONObject(AppPreferenceStore.getUserInfo()).getJSONObject("data").getJSONObject("info").optString(key);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isDebug() {
        // False before onCreate and for builds not marked debuggable.
        return instance != null && (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebugMode() {
        return isDebug();
    }

    // storage folders under StorageUtil's root, each ending with "/"
    private static String dir(String sub) {
        // getAppDir passes "" and so gets the storage root itself. The path is returned even when
        // mkdirs fails.
        File d = new File(StorageUtil.getStoragePath(), sub);
        d.mkdirs();
        // getAbsolutePath has no trailing separator, hence the added "/".
        return d.getAbsolutePath() + "/";
    }

    public static String getAppDir() {
        return dir("");
    }

    public static String getAppDirPath() {
        return getAppDir();
    }

    public static String getStorageDir() {
        return getAppDir();
    }

    public static String getStoragePath() {
        return getAppDir();
    }

    public static String getDownloadRoot() {
        return getAppDir();
    }

    public static String getDownloadDir() {
        return dir("download");
    }

    public static String getImageDir() {
        return dir("image");
    }

    public static String getSaveImageDir() {
        return getImageDir();
    }

    public static String getCachePath() {
        return instance.getCacheDir().getAbsolutePath() + "/";
    }
}
