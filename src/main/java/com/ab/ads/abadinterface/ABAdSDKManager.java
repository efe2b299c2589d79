/*
 * Acts as the process-wide entry point of an ad SDK. init validates the supplied app
 * configuration, reconciles device identifiers, passes platform IDs and a privacy controller to
 * AbAdConfigManager, then creates the AdManagerImpl that it hands to the init listener. Remote
 * configuration is fetched through AdEventFacade, which calls back into response or fail.
 * getJsonData turns the returned strategy JSON into per-ad-type order lists and a method map for
 * AbAdConfigManager, and the raw JSON is cached in preferences so checkHasInitJson can replay it
 * on the next start. Fetches repeat every ten minutes on a main-looper Handler and whenever no
 * activity is left started.
 */
package com.ab.ads.abadinterface;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import base.PrefsConstants;
import base.device.oaid.OAIDHelper;
import base.device.oaid.callback.listener.OAIDCallback;

import com.ab.ads.abadimpl.ABAdFactoryImpl;
import com.ab.ads.abadimpl.AdManagerImpl;
import com.ab.ads.abadinterface.entity.ABAdInfo;
import com.ab.ads.abadinterface.listener.ABInitListener;
import com.ab.ads.abadinterface.listener.adlistener.ABShareListener;
import com.ab.ads.abadinterface.listener.adlistener.ABSplashResoureListener;
import com.ab.ads.AdEventFacade;
import com.ab.ads.bellalor.config.BellalorConfig;
import com.ab.ads.callback.ResultListener;
import com.ab.ads.config.ABCustomController;
import com.ab.ads.constans.ABAdConstans;
import com.ab.ads.crash.CrashHandler;
import com.ab.ads.database.DatabaseHelper;
import com.ab.ads.enums.AdType;
import com.ab.ads.entity.ABAdDevice;
import com.ab.ads.entity.PreInitBean;
import com.ab.ads.download.DeviceInfo;
import com.ab.ads.download.DownloadHelper;
import com.bellalor.commonlib.utils.GsonUtils;
import com.bellalor.commonlib.utils.PermissionUtils;
import com.bellalor.commonlib.utils.LocationHelper;
import com.bellalor.commonlib.utils.Logger;
import com.bellalor.commonlib.utils.PrefsUtils;
import com.bellalor.commonlib.utils.StringUtils;
import com.bellalor.commonlib.utils.ToastUtils;
import com.bellalor.commonlib.utils.AppContextHolder;
import com.bellalor.commonlib.utils.DeviceId;
import com.bellalor.commonlib.utils.StringConfig;
import com.bellalor.commonlib.utils.init.Initializer;
import com.google.gson.ab.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告sdk入口类
 */
public class ABAdSDKManager implements ResultListener {
    public static final String TAG = ABAdSDKManager.class.getSimpleName();
    /**
     * Default ad-mark URL, used by init when the preference file named by kInitPreference holds
     * nothing under kLogoKey; response overwrites that stored value after each successful fetch.
     */
    private static final String kAdMarkUrl = PrefsConstants.decode(new byte[]{}, "");
    private static final String kInitPreference = PrefsConstants.decode(new byte[]{}, "");
    private static final String kLogoKey = PrefsConstants.decode(new byte[]{}, "");
    private static final int kAdTypeCount = ABAdFactoryImpl.AdFactoryType.values().length;
    private static final int kGDTRatio = 30;
    private static final int kTTRatio = 60;
    /**
     * Stays null until init gets through its whole setup; once set, later init calls skip setup
     * and report this same instance as success.
     */
    private AdManagerImpl manager;

    /**
     * Loaded from preferences in init and filled from DeviceInfo only when the permission check
     * and the host's controller both allow it; queryAndUpdateDB compares it with the stored row.
     */
    private String IMEI;
    /**
     * Value supplied by the host through setOAID; getOAID prefers it over the value reported by
     * the device callback.
     */
    private String OAID;
    private Context mContext;
    /**
     * Written asynchronously by the OAIDHelper callback, so it can still be null while init runs
     * queryAndUpdateDB.
     */
    private String deviceOAID;

    /**
     * Falls back in three steps: the host-set OAID, then the callback value, then a decoded
     * constant. For example, OAID "" and deviceOAID "x" returns "x".
     */
    public String getOAID() {
        if (StringUtils.isNullOrEmpty(OAID)) {
            if (StringUtils.isNullOrEmpty(deviceOAID)) {
                return PrefsConstants.decode(new byte[]{}, "");
            } else {
                return deviceOAID;
            }
        } else {
            return OAID;
        }
    }

    public void setOAID(String oaid) {
        OAID = oaid;
    }

    /**
     * Created lazily on the main looper by doTimeSchedule; each periodic fetch is posted to it.
     */
    private Handler mHandler;

    /**
     * Sends the config request and crash statistics; because it is built with this object as its
     * ResultListener, results come back through response and fail.
     */
    private AdEventFacade mPresenter;
    ABSplashResoureListener mResoureListener;
    ABShareListener mShareListener;

    private int abTimeOut;
    private int totalTimeOut;
    /**
     * Number of started activities that have not yet stopped; the lifecycle callbacks raise and
     * lower it, and reaching zero triggers a config fetch.
     */
    int activityCount;

    /**
     * Targeting values set by the host through the setters below and exposed through the getters;
     * personalization stays off until the host enables it.
     */
    private boolean allowPersonalization = false;
    private String mobileMD5;
    private List<String> keywords = new ArrayList<>();
    private int gender;
    private String userId;
    private int yob;
    /**
     * Zero means no test ID; getTestID turns it into null.
     */
    private int testID;
    private int themeStatus;

    /**
     * Filled by setSchemeUrl; each call replaces all three maps with new ones.
     */
    private String mSchemeUrl;
    private String mQRCodeId;
    private String mQRCodePlacementId;
    private Map<String, Map<String, String>> mQRCodeMap;
    private Map<String, String> mTmpMap;
    private Map<String, Map<String, String>> mQRCacheCodeMap;

    /**
     * Private so that getInstance is the only way to get the object.
     */
    private ABAdSDKManager() {

    }

    //Singleton
    private static class SingletonHolder {
        static ABAdSDKManager instance = new ABAdSDKManager();
    }

    public static ABAdSDKManager getInstance() {
        return ABAdSDKManager.SingletonHolder.instance;
    }

    /**
     * 检查initJson是否非空
     */
    private void checkHasInitJson() {
        // Replays the config JSON that response saved on an earlier run, so strategies exist
        // before the first network fetch returns; a null or empty value leaves the sort list
        // untouched.
        String initJson = PrefsUtils.getString2(StringConfig.Keys.keyInitJson);
        Logger.error(TAG, PrefsConstants.decode(new byte[]{}, "") + initJson, true);
        if (!StringUtils.isNullOrEmpty(initJson)) {
            try {
                JSONObject jsonObject = new JSONObject(initJson);
                Logger.error(TAG, PrefsConstants.decode(new byte[]{}, "") + jsonObject, true);
                getJsonData(jsonObject);
            } catch (JSONException e) {
                Logger.error(TAG, e.getMessage(), true);
            } catch (NullPointerException e) {
                Logger.error(TAG, e.getMessage(), true);
            }
        }
    }

    /**
     * Joins all lines with no separator, so lines "a" and "b" give "ab". A missing file raises
     * FileNotFoundException (an IOException) and yields "", and a read error returns whatever was
     * read before it.
     */
    public static String readFileContent(String strPath) {
        File file = new File(strPath);
        StringBuffer sb = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String tempString;
            while ((tempString = reader.readLine()) != null) {
                sb.append(tempString);
            }
            reader.close();
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Reports the crash log in the cache directory as a statistics map. init calls this last,
     * after mPresenter exists, because reportStat needs it.
     */
    private void uploadCrashLog(Context context) {
        String strPath = context.getCacheDir() + PrefsConstants.decode(new byte[]{}, "") + ABAdConstans.CRASH_LOG_NAME;
        File file = new File(strPath);
        if (file.exists()) {
            String fileContent = readFileContent(file.getAbsolutePath());
            if (!TextUtils.isEmpty(fileContent)) {
                try {
                    // The file is deleted only after reportStat returns, so invalid JSON or a
                    // reporting exception leaves the log in place for the next start.
                    Map map = GsonUtils.getInstance().fromJson(fileContent, HashMap.class);
                    mPresenter.reportStat(map);
                    file.delete();
                } catch (Exception e) {
                    Logger.errorCaller(Log.getStackTraceString(e), true);
                }
            }
        }
    }

    /**
     * 清空视频缓存
     */
    private void clearVideoCache() {
        // Clears the video cache at most once every 604800000 ms, which is 7 × 24 × 3600 × 1000,
        // or seven days. For example, with the last clear at T and now T plus eight days, the
        // directory is deleted and the stored time becomes now.
        long currentTimeMillis = System.currentTimeMillis();
        long clearTime = PrefsUtils.getLong2(StringConfig.Keys.keyVideoCacheClearTime, 0L);
        if (currentTimeMillis - clearTime > 604800000L) {
            try {
                // A stored time of 0 means this is the first run, so only the timestamp is
                // recorded and nothing is deleted.
                if (clearTime != 0) {
                    if (mContext.getExternalCacheDir() != null) {
                        if (!StringUtils.isNullOrEmpty(mContext.getExternalCacheDir().getAbsolutePath())) {
                            String strPath = mContext.getExternalCacheDir().getAbsolutePath() + DownloadHelper.cacheDirSuffix;
                            File file = new File(strPath);
                            if (file.exists() && file.isDirectory()) {
                                deleteFolder(file);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.errorCaller(Log.getStackTraceString(e), true);
            }
            // Stored even when deletion threw, so a failed clean is next tried only after another
            // seven days.
            PrefsUtils.putLong(StringConfig.Keys.keyVideoCacheClearTime, currentTimeMillis);
        }
    }

    //删除文件
    public void deleteFolder(File file) {
        if (!file.exists()) {
            return;
        } else {
            try {
                File[] files = file.listFiles();
                if (null != files) {
                    for (File f : files) {
                        if (f.isDirectory()) {
                            deleteFolder(f);
                        } else {
                            f.delete();
                        }
                    }
                }
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //创建数据库
    private void createDB(Context context) {
        // getWritableDatabase forces the helper to create or open the database file during init;
        // the returned handle is not kept.
        DatabaseHelper dbHelper = new DatabaseHelper(context, PrefsConstants.decode(new byte[]{}, ""));
        dbHelper.getWritableDatabase();
    }

    /**
     * Stores the first identifier row, then pushes the same two values into ABAdDevice so the
     * in-memory copies match what was written.
     */
    private void insertDB(String oaid, String imei) {
        SQLiteDatabase db = new DatabaseHelper(getContext(), PrefsConstants.decode(new byte[]{}, ""), 1).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(PrefsConstants.decode(new byte[]{}, ""), oaid);
        values.put(PrefsConstants.decode(new byte[]{}, ""), imei);
        db.insert(PrefsConstants.decode(new byte[]{}, ""), null, values);
        setDeviceOAID(oaid);
        setDeviceImei(imei);
        db.close();
    }

    /**
     * 读取数据库中保存的设备标识，与当前值比较并更新
     */
    private void queryAndUpdateDB() {
        // If several rows exist, the loop keeps the values of the last one; with no row, id stays
        // null and the current values are inserted instead.
        SQLiteDatabase db = new DatabaseHelper(getContext(), PrefsConstants.decode(new byte[]{}, ""), 1).getReadableDatabase();
        Cursor cursor = db.query(PrefsConstants.decode(new byte[]{}, ""),
                new String[]{PrefsConstants.decode(new byte[]{}, ""), PrefsConstants.decode(new byte[]{}, ""),
                        PrefsConstants.decode(new byte[]{}, "")}, null, null, null, null, null);
        String id = null;
        String savedOaid = null;
        String savedImei = null;
        while (cursor.moveToNext()) {
            id = cursor.getString(cursor.getColumnIndex(PrefsConstants.decode(new byte[]{}, "")));
            savedOaid = cursor.getString(cursor.getColumnIndex(PrefsConstants.decode(new byte[]{}, "")));
            savedImei = cursor.getString(cursor.getColumnIndex(PrefsConstants.decode(new byte[]{}, "")));
        }
        if (id == null) {
            insertDB(getDeviceOAID(), IMEI);
            return;
        }
        // Keeps the stored OAID when it equals the callback value or the callback has not produced
        // one yet. Otherwise, including when the stored value is empty, the row takes the current
        // value. For example, stored "A" with current null keeps "A", while stored "A" with
        // current "B" writes "B".
        if (!StringUtils.isNullOrEmpty(savedOaid) && (savedOaid.equals(getDeviceOAID()) || getDeviceOAID() == null)) {
            setDeviceOAID(savedOaid);
        } else {
            // Passes savedImei so this update leaves the IMEI column as it was.
            updateDB(id, getDeviceOAID(), savedImei);
            setDeviceOAID(getDeviceOAID());
        }
        // A stored IMEI is replaced only by a different non-null current IMEI and is kept when the
        // current one is null; an empty stored IMEI is always overwritten with the current value.
        if (!StringUtils.isNullOrEmpty(savedImei)) {
            if (!savedImei.equals(IMEI)) {
                if (IMEI != null) {
                    updateDB(id, savedOaid, IMEI);
                    setDeviceImei(IMEI);
                } else {
                    setDeviceImei(savedImei);
                }
            } else {
                setDeviceImei(savedImei);
            }
        } else {
            updateDB(id, savedOaid, IMEI);
            setDeviceImei(IMEI);
        }
        db.close();
    }

    /**
     * Overwrites both identifier columns of the row whose key matches id, which is passed as the
     * where argument.
     */
    private void updateDB(String id, String oaid, String imei) {
        SQLiteDatabase db = new DatabaseHelper(getContext(), PrefsConstants.decode(new byte[]{}, ""), 1).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(PrefsConstants.decode(new byte[]{}, ""), oaid);
        values.put(PrefsConstants.decode(new byte[]{}, ""), imei);
        db.update(PrefsConstants.decode(new byte[]{}, ""), values,
                PrefsConstants.decode(new byte[]{}, ""), new String[]{id});
        db.close();
    }

    /**
     * ABAdDevice is the shared holder that receives the identifiers chosen here.
     */
    private void setDeviceImei(String imei) {
        ABAdDevice.getInstance().setDeviceImei(imei);
    }

    private void setDeviceOAID(String oaid) {
        ABAdDevice.getInstance().setDeviceOaid(oaid);
    }

    /**
     * Returns the raw callback value, which is null until OAIDHelper reports.
     */
    public String getDeviceOAID() {
        return deviceOAID;
    }

    /**
     * The callback may run after init has moved on, so anything that reads deviceOAID during init
     * may still see null.
     */
    private void initDeviceOaid(Context context) {
        OAIDHelper.getInstance().init(context);
        OAIDHelper.getInstance().registerCallback(new OAIDCallback() {
            @Override
            public void onOAIDCallback(String oaid) {
                deviceOAID = oaid;
                Logger.error(PrefsConstants.decode(new byte[]{}, ""), PrefsConstants.decode(new byte[]{}, "") + deviceOAID, true);
            }
        });
    }

    private void registerActivityLifecycleCallbacks(Application application) {
        // Registered only on the full init path; once manager is set, init returns early and does
        // not add a second set of callbacks.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                activityCount++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // 所有页面都进入后台时重新拉取配置
                if (--activityCount == 0) {
                    doAdLaunch();
                    Logger.errorCaller(PrefsConstants.decode(new byte[]{}, ""), true);
                }
            }
        });
    }

    /**
     * 初始化广告sdk
     */
    protected synchronized void init(final Context context, final ABAdInfo abAdConfig, final ABInitListener initListener) {
        // Steps before the already-initialized check run on every call; the checks after it each
        // report onInitFailed and return with manager still null, so a later call retries them
        // all. Any exception in the main block clears mContext and reports failure.
        Logger.debugEnabled = false;
        final String abDomain = abAdConfig.getAbDomain();
        final String abAppId = abAdConfig.getAbAppId();
        final boolean useHttps = abAdConfig.isUseHttps();
        final String bdAppId = abAdConfig.getBdAppId();
        final String gdtAppId = abAdConfig.getGdtAppId();
        final String ksAppId = abAdConfig.getKsAppId();
        final String inmobiAppId = abAdConfig.getInmobiAppId();
        final String ttAppId = abAdConfig.getTtAppId();
        final String ttAppName = abAdConfig.getTtAppName();
        final Object ttCustomController = abAdConfig.getTtCustomController();
        final Object abCustomController = abAdConfig.getAbCustomController();
        PreInitBean preInitBean = new PreInitBean();
        preInitBean.setTtCustomController(ttCustomController);
        // Each privacy check defers to the host's object when it is an ABCustomController and uses
        // the BellalorConfig default otherwise, so a null or foreign controller gets the defaults.
        preInitBean.setAbCustomController(new BellalorConfig() {
            @Override
            public boolean isCanInitX5WebView() {
                if (abCustomController instanceof ABCustomController) {
                    return ((ABCustomController) abCustomController).isCanInitX5WebView();
                } else {
                    return super.isCanInitX5WebView();
                }
            }

            @Override
            public boolean isCanUseImei() {
                if (abCustomController instanceof ABCustomController) {
                    return ((ABCustomController) abCustomController).isCanUseImei();
                } else {
                    return super.isCanUseImei();
                }
            }

            @Override
            public boolean isCanUseLocation() {
                if (abCustomController instanceof ABCustomController) {
                    return ((ABCustomController) abCustomController).isCanUseLocation();
                } else {
                    return super.isCanUseLocation();
                }
            }

            @Override
            public boolean isCanUseSimOperator() {
                if (abCustomController instanceof ABCustomController) {
                    return ((ABCustomController) abCustomController).isCanUseSimOperator();
                } else {
                    return super.isCanUseSimOperator();
                }
            }

            @Override
            public boolean isCanUseAndroidId() {
                if (abCustomController instanceof ABCustomController) {
                    return ((ABCustomController) abCustomController).isCanUseAndroidId();
                } else {
                    return super.isCanUseAndroidId();
                }
            }

            @Override
            public boolean isCanUseSimCountry() {
                if (abCustomController instanceof ABCustomController) {
                    return ((ABCustomController) abCustomController).isCanUseSimCountry();
                } else {
                    return super.isCanUseSimCountry();
                }
            }
        });
        // These steps, including the weekly cache check and database creation, run again on
        // repeated init calls, before the early success return.
        this.mContext = context;
        CrashHandler.getInstance().init(context);
        AppContextHolder.setAppContext(context);
        DownloadHelper.loadDownloadIds();
        AbAdConfigManager.getInstance().initCacheAd();
        clearVideoCache();
        // the device-id store is an extra: its failing must not stop the SDK
        try {
            createDB(context);
        } catch (RuntimeException e) {
            Logger.errorCaller(Log.getStackTraceString(e), true);
        }
        //已经初始化成功，直接回调
        if (manager != null && initListener != null) {
            initListener.onInitSuccess(manager);
            return;
        }
        try {
            // Initializer and the OAID lookup start before the validation checks below, so they
            // run even when a check then fails.
            Initializer.getInstance().start();
            initDeviceOaid(mContext);
            // Each failed precondition logs the decoded message, passes it to onInitFailed and
            // returns.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                String msg = PrefsConstants.decode(new byte[]{}, "");
                Logger.error(TAG, msg, false);
                if (initListener != null) {
                    initListener.onInitFailed(msg);
                }
                return;
            }

            if (context == null) {
                String msg = PrefsConstants.decode(new byte[]{}, "");
                Logger.error(TAG, msg, false);
                if (initListener != null) {
                    initListener.onInitFailed(msg);
                }
                return;
            }

            if (StringUtils.isNullOrEmpty(abDomain)) {
                String msg = PrefsConstants.decode(new byte[]{}, "");
                Logger.error(TAG, msg, false);
                if (initListener != null) {
                    initListener.onInitFailed(msg);
                }
                return;
            }

            // The base URL is set before abAppId is checked, so it stays set even if that check
            // fails.
            StringConfig.setBaseUrl(abDomain);
            if (StringUtils.isNullOrEmpty(abAppId)) {
                String msg = PrefsConstants.decode(new byte[]{}, "");
                Logger.error(TAG, msg, false);
                if (initListener != null) {
                    initListener.onInitFailed(msg);
                }
                return;
            }

            // This permission is required; the one checked next only produces a debug log when
            // missing.
            if (!PermissionUtils.hasPermission(context, PrefsConstants.decode(new byte[]{}, ""))) {
                String msg = PrefsConstants.decode(new byte[]{}, "");
                Logger.error(TAG, msg, false);
                if (initListener != null) {
                    initListener.onInitFailed(msg);
                }
                return;
            }

            if (!PermissionUtils.hasPermission(context, PrefsConstants.decode(new byte[]{}, ""))) {
                Logger.debug(TAG, PrefsConstants.decode(new byte[]{}, ""), false);
            }

            // The return value is ignored here; the call matters because, without permission, it
            // creates and stores the fallback UUID.
            getDeviceUid(mContext);
            PrefsUtils.putString(StringConfig.Keys.keyAppId, abAppId);
            try {
                PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                PrefsUtils.putString(StringConfig.Keys.keyAppVersion, packageInfo.versionName);
            } catch (Exception e) {
                Logger.warn(TAG, PrefsConstants.decode(new byte[]{}, "") + e.toString(), false);
            }

            // Once an IMEI is stored in preferences, DeviceInfo is not asked again.
            IMEI = PrefsUtils.getStringWithDefault(StringConfig.Keys.keyImei, "");
            if (TextUtils.isEmpty(IMEI)) {
                if (PermissionUtils.hasPermission(context, PrefsConstants.decode(new byte[]{}, ""))) {
                    if (preInitBean.getAbCustomController().isCanUseImei()) {
                        PrefsUtils.putString(StringConfig.Keys.keyImei, DeviceInfo.getCachedOrEmpty());
                        IMEI = DeviceInfo.getCachedOrEmpty();
                    }
                }
            }
            try {
                // Identifier reconciliation failures are logged and init continues.
                queryAndUpdateDB();
            } catch (RuntimeException e) {
                Logger.errorCaller(Log.getStackTraceString(e), true);
            }
            LocationHelper.getInstance().init(mContext);
            // Uses the mark URL that response saved in this preference file last time, or
            // kAdMarkUrl when none is saved.
            String adMarkUrl = mContext.getSharedPreferences(kInitPreference, Context.MODE_PRIVATE).getString(kLogoKey, kAdMarkUrl);
            Logger.warn(TAG, PrefsConstants.decode(new byte[]{}, "") + adMarkUrl, true);
            AbAdConfigManager.getInstance().setUseHttps(useHttps);
            AbAdConfigManager.getInstance().setContext(context);
            AbAdConfigManager.getInstance().setBdAppId(bdAppId);
            AbAdConfigManager.getInstance().setGdtId(gdtAppId);
            AbAdConfigManager.getInstance().setKsAppId(ksAppId);
            AbAdConfigManager.getInstance().setInmobiAppId(inmobiAppId);
            AbAdConfigManager.getInstance().setTtAppId(ttAppId);
            AbAdConfigManager.getInstance().setTtAppName(ttAppName);
            AbAdConfigManager.getInstance().setAdMarkUrl(adMarkUrl);
            AbAdConfigManager.getInstance().setAbAppid(abAppId);
            AbAdConfigManager.getInstance().setPreInitBean(preInitBean);
            AbAdConfigManager.getInstance().buildPlatform();
            // Created before checkHasInitJson so the cached strategy is applied during the same
            // init.
            manager = new AdManagerImpl();
            checkHasInitJson();
            AbAdConfigManager.getInstance().initModule();
            String oldUserAgent = PrefsUtils.getString2(StringConfig.Keys.keyUserAgent);
            // Reuses the stored user agent only when it contains the decoded marker followed by
            // DeviceInfo.getProviderValue(); otherwise a new one is generated and stored.
            if (!TextUtils.isEmpty(oldUserAgent) && oldUserAgent.contains(PrefsConstants.decode(new byte[]{}, "") + DeviceInfo.getProviderValue())) {
                AbAdConfigManager.getInstance().setUserAgent(oldUserAgent);
            } else {
                AbAdConfigManager.getInstance().initUserAgent();
                PrefsUtils.putString(StringConfig.Keys.keyUserAgent, AbAdConfigManager.getInstance().getUserAgent());
                Logger.debug(TAG, PrefsConstants.decode(new byte[]{}, ""), true);
            }
            // Must exist before uploadCrashLog, which dereferences mPresenter; doAdLaunch would
            // create one if it were missing.
            mPresenter = new AdEventFacade(this);
            // 拉取配置信息
            doAdLaunch();
            // 定时拉去配置信息
            doTimeSchedule();
            // 所有页面进入后台时也重新拉取
            registerActivityLifecycleCallbacks((Application) context.getApplicationContext());
            // Third-party SDK setup is skipped when the host's controller forbids the X5 web view.
            if (preInitBean.getAbCustomController().isCanInitX5WebView()) {
                AbAdConfigManager.getInstance().initOtherSdk(abAdConfig);
            }
            uploadCrashLog(context);
            if (initListener != null) {
                initListener.onInitSuccess(manager);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the context makes getContext return null after a failed init.
            mContext = null;
            Logger.error(TAG, PrefsConstants.decode(new byte[]{}, ""), false);
            Logger.error(TAG, PrefsConstants.decode(new byte[]{}, "") + e.getMessage(), false);
            if (initListener != null) {
                initListener.onInitFailed(PrefsConstants.decode(new byte[]{}, ""));
            }
        }
    }

    /**
     * 开启定时任务
     */
    private void doTimeSchedule() {
        // Each run fetches the config and then posts itself again, giving a repeating chain with a
        // 600000 ms (ten-minute) period.
        if (null == mHandler) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doAdLaunch();
                doTimeSchedule();
            }
        }, 600000L);
    }

    /**
     * 拉取广告配置
     */
    public void doAdLaunch() {
        // Created on demand so the lifecycle callback and timer can fetch without relying on init
        // order; the result returns through response or fail.
        if (null == mPresenter) {
            mPresenter = new AdEventFacade(this);
        }
        mPresenter.initCallback();
    }

    @Override
    public synchronized void response(int code, Object response, String errMsg, Object obj) {
        if (code == 104) {
            Logger.debug(TAG, PrefsConstants.decode(new byte[]{}, "") + (JSONObject) response, true);
            JSONObject jsonObject = (JSONObject) response;
            try {
                if (jsonObject != null) {
                    // Saved before parsing, so checkHasInitJson replays even a strategy that fails
                    // to parse here.
                    PrefsUtils.putString(StringConfig.Keys.keyInitJson, jsonObject.toString());
                    String adMarkUrl = jsonObject.optString(PrefsConstants.decode(new byte[]{}, ""));
                    Context context = mContext;
                    SharedPreferences preferences = context.getSharedPreferences(kInitPreference, Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putString(kLogoKey, adMarkUrl);
                    // commit writes synchronously, so init's next read of the mark URL sees this
                    // value.
                    edit.commit();
                    AbAdConfigManager.getInstance().setAdMarkUrl(adMarkUrl);
                    getJsonData(jsonObject);
                }

            } catch (Exception e) {
                // Any parsing failure clears the sort list instead of keeping a partly applied
                // strategy.
                AbAdConfigManager.getInstance().updateSortList(null);
            }
        } else if (code == 121) {
            Logger.debug(TAG, PrefsConstants.decode(new byte[]{}, ""), true);
        }
    }

    private void getJsonData(JSONObject jsonObject) {
        // Top-level text and flag are stored before the strategy is checked; a missing or
        // non-object strategy then clears the sort list.
        String configText = jsonObject.optString(PrefsConstants.decode(new byte[]{}, ""));
        boolean configFlag = jsonObject.optBoolean(PrefsConstants.decode(new byte[]{}, ""));
        PrefsUtils.putString(StringConfig.Keys.keyConfigText, configText);
        PrefsUtils.putBoolean(StringConfig.Keys.keyConfigFlag, configFlag);
        if (!jsonObject.has(PrefsConstants.decode(new byte[]{}, ""))) {
            AbAdConfigManager.getInstance().updateSortList(null);
            return;
        }
        JSONObject strategy = jsonObject.optJSONObject(PrefsConstants.decode(new byte[]{}, ""));
        if (strategy == null) {
            AbAdConfigManager.getInstance().updateSortList(null);
            return;
        }
        boolean strategyFlag = strategy.optBoolean(PrefsConstants.decode(new byte[]{}, ""));
        PrefsUtils.putBoolean(StringConfig.Keys.keyStrategyFlag, strategyFlag);

        boolean strategyOption = strategy.optBoolean(PrefsConstants.decode(new byte[]{}, ""));
        PrefsUtils.putBoolean(StringConfig.Keys.keyStrategyOption, strategyOption);

        List<Integer> orderList = getOrderList(strategy);

        Map methodMap = getMethodMap(strategy);

        // Starts with every ad type mapped to the strategy's default order, then applies optional
        // overrides: per-type arrays, a global object that replaces everything, and a separate
        // placement map.
        Map<Integer, List<Integer>> sortMap = new ConcurrentHashMap<Integer, List<Integer>>();

        int typeCount = AdType.values().length;
        // Keys are 1-based: with four AdType values, keys 1 to 4 all map to the same orderList
        // instance.
        for (int i = 1; i < typeCount + 1; i++) {
            sortMap.put(i, orderList);
        }

        if (strategy.has(PrefsConstants.decode(new byte[]{}, ""))) {
            JSONArray adArray = strategy.optJSONArray(PrefsConstants.decode(new byte[]{}, ""));
            if (adArray == null || adArray.length() == 0) {
                // A present but empty per-type array removes every default, so no type keeps an
                // order list.
                sortMap.clear();
            } else {
                for (int i = 0; i < adArray.length(); i++) {
                    JSONObject jsonObjectTmp = adArray.optJSONObject(i);
                    int typeIndex = jsonObjectTmp.optInt(PrefsConstants.decode(new byte[]{}, ""));
                    // break, not continue: once an entry has a type index above the valid range,
                    // it and every later entry are ignored. With 5 types, entries for 2 and then 7
                    // apply only type 2.
                    if (typeIndex >= typeCount + 1) {
                        break;
                    }
                    JSONArray orderArray = jsonObjectTmp.optJSONArray(PrefsConstants.decode(new byte[]{}, ""));
                    List<Integer> list = new ArrayList<Integer>();
                    // An empty order array gives that type an empty list, unlike an absent type,
                    // which keeps the default order.
                    if (orderArray.length() == 0) {
                        sortMap.put(typeIndex, new ArrayList<Integer>());
                    } else {
                        for (int j = 0; j < orderArray.length(); j++) {
                            list.add(orderArray.optInt(j));
                        }
                        sortMap.put(typeIndex, list);
                    }
                    JSONObject methodJson = jsonObjectTmp.optJSONObject(PrefsConstants.decode(new byte[]{}, ""));
                    if (methodJson != null) {
                        // A per-type method object replaces the whole method map, not just this
                        // type's part, so the last entry that carries one wins.
                        methodMap.clear();
                        methodMap = GsonUtils.getInstance().fromJson(methodJson.toString(), Map.class);
                    }
                }
            }
        }
        if (strategy.has(PrefsConstants.decode(new byte[]{}, ""))) {
            JSONObject jsonObject1 = strategy.optJSONObject(PrefsConstants.decode(new byte[]{}, ""));
            if (jsonObject1 != null) {
                // The global object discards the per-type results above and maps every type to its
                // own order list and method map.
                sortMap.clear();
                orderList = getOrderList(jsonObject1.optJSONObject(PrefsConstants.decode(new byte[]{}, "")));
                methodMap = getMethodMap(jsonObject1.optJSONObject(PrefsConstants.decode(new byte[]{}, "")));
                for (int i = 1; i < typeCount + 1; i++) {
                    sortMap.put(i, orderList);
                }
            }
        }

        if (strategy.has(PrefsConstants.decode(new byte[]{}, ""))) {
            JSONObject placementJson = strategy.optJSONObject(PrefsConstants.decode(new byte[]{}, ""));
            // Placement orders go to AbAdConfigManager separately and are not merged into sortMap.
            Map<String, Map<String, List<Integer>>> placementSortMap = GsonUtils.getInstance().fromJson(placementJson.toString(), Map.class);
            AbAdConfigManager.getInstance().setPlacementSortMap(placementSortMap);
        }

        AbAdConfigManager.getInstance().updateSortList(sortMap);
        AbAdConfigManager.getInstance().updateMethodMap(methodMap);

    }

    /**
     * 解析后台给到的方法策略
     *
     * @param strategy 策略
     * @return map
     */
    private Map getMethodMap(JSONObject strategy) {
        // Converts the method object in the given strategy into a plain Map with Gson.
        JSONObject methodJson = strategy.optJSONObject(PrefsConstants.decode(new byte[]{}, ""));
        return GsonUtils.getInstance().fromJson(methodJson.toString(), Map.class);
    }

    /**
     * 解析后台给到的策略
     *
     * @param strategy 策略
     * @return list
     */
    private List<Integer> getOrderList(JSONObject strategy) {
        // optInt yields 0 for non-numeric entries, so [2, "x", 5] becomes [2, 0, 5].
        JSONArray jsonArray = strategy.optJSONArray(PrefsConstants.decode(new byte[]{}, ""));
        List<Integer> orderList = new ArrayList<Integer>();
        for (int i = 0; i < jsonArray.length(); i++) {
            orderList.add(jsonArray.optInt(i));
        }
        return orderList;
    }

    @Override
    public synchronized void fail(int code, String detailErrMsg, int errCode, Object obj, Exception e) {
        if (errCode == 104) {
            Logger.error(TAG, detailErrMsg + PrefsConstants.decode(new byte[]{}, "") + e.getMessage(), false);
            AbAdConfigManager.getInstance().updateSortList(null);
        } else if (errCode == 121) {
            Logger.error(TAG, PrefsConstants.decode(new byte[]{}, "") + Log.getStackTraceString(e), true);
        }
    }


    /**
     * 获取设备标识码，有权限时使用设备ID，否则使用本地保存的UUID
     *
     * @param context 上下文
     * @return 设备标识码
     */
    public String getDeviceUid(Context context) {
        String result;
        // With the permission, returns DeviceId's value. Without it, the first call stores a
        // random UUID and later calls return that same UUID.
        if (PermissionUtils.hasPermission(context, PrefsConstants.decode(new byte[]{}, ""))) {
            result = DeviceId.getDeviceId();
        } else {
            result = PrefsUtils.getString2(StringConfig.Keys.keyDeviceUuid);
            if (TextUtils.isEmpty(result)) {
                result = UUID.randomUUID().toString();
                PrefsUtils.putString(StringConfig.Keys.keyDeviceUuid, result);
            }
        }
        return result;
    }

    /**
     * Uses init's monitor, so a caller waits for an init in progress and gets null if setup
     * stopped before manager was created.
     */
    protected synchronized ABAdManager getManager() {
        return manager;
    }

    public ABSplashResoureListener getListener() {
        return mResoureListener;
    }

    /**
     * 设置开屏资源监听
     */
    public void setListener(ABSplashResoureListener listener) {
        this.mResoureListener = listener;
    }

    public ABShareListener getShareListener() {
        return mShareListener;
    }

    /**
     * 设置待分享的数据监听
     */
    public void setShareListener(ABShareListener listener) {
        this.mShareListener = listener;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isAllowPersonalization() {
        return allowPersonalization;
    }

    public void setAllowPersonalization(boolean allowPersonalization) {
        this.allowPersonalization = allowPersonalization;
    }

    public String getMobileMD5() {
        return mobileMD5;
    }

    public void setMobileMD5(String mobileMD5) {
        this.mobileMD5 = mobileMD5;
    }

    public List<String> getKeywords() {
        // Returns the live list; setKeywords stores the caller's list as given.
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        // Unboxes the Integer, so passing null throws a NullPointerException.
        this.gender = gender;
    }

    public int getYob() {
        return yob;
    }

    public void setYearOfBirth(int yob) {
        this.yob = yob;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTestID() {
        // For example, 42 gives "42" and 0 gives null.
        return testID == 0 ? null : String.valueOf(testID);
    }

    public void setTestID(int testID) {
        this.testID = testID;
    }

    public int getThemeStatus() {
        return themeStatus;
    }


    public Map<String, Map<String, String>> getQRCodeMap() {
        // Null until setSchemeUrl has been called.
        return mQRCodeMap;
    }

    /**
     * 解析scheme链接，保存二维码参数
     */
    public void setSchemeUrl(String schemeUrl) {
        // Every call starts with new maps, so codes from an earlier URL are dropped.
        mQRCodeMap = new HashMap<>();
        mTmpMap = new HashMap<>();
        mQRCacheCodeMap = new HashMap<>();
        this.mSchemeUrl = schemeUrl;
        Uri uri = Uri.parse(schemeUrl);
        if (uri != null) {
            String host = uri.getHost();
            String[] parts = this.mSchemeUrl.split(PrefsConstants.decode(new byte[]{}, ""));
            // Only URLs that split into exactly two parts are used: the first part supplies the
            // query parameter names and the second part is the code ID.
            if (parts.length == 2) {
                ToastUtils.getInstance().show(PrefsConstants.decode(new byte[]{}, ""));
                String url = parts[0];
                mQRCodeId = parts[1];
                mTmpMap.put(PrefsConstants.decode(new byte[]{}, ""), mQRCodeId);
                if (PrefsConstants.decode(new byte[]{}, "").equals(host)) {
                    for (String name : Uri.parse(url).getQueryParameterNames()) {
                        if (PrefsConstants.decode(new byte[]{}, "").equals(name)) {
                            // The placement parameter becomes the map key instead of an entry; all
                            // other parameters are copied into mTmpMap.
                            mQRCodePlacementId = uri.getQueryParameter(name);
                            continue;
                        }
                        mTmpMap.put(name, uri.getQueryParameter(name));
                    }
                    // The same mTmpMap instance goes into both maps, so the two entries added next
                    // also appear in mQRCodeMap.
                    mQRCodeMap.put(mQRCodePlacementId, mTmpMap);
                    mTmpMap.put(PrefsConstants.decode(new byte[]{}, ""), PrefsConstants.decode(new byte[]{}, ""));
                    mTmpMap.put(PrefsConstants.decode(new byte[]{}, ""), "" + System.currentTimeMillis());
                    mQRCacheCodeMap.put(mQRCodePlacementId, mTmpMap);
                    // Serializes the cache map to preferences, replacing any previously cached
                    // code.
                    PrefsUtils.putString(StringConfig.Keys.keyQrCodeCache, new Gson().toJson(mQRCacheCodeMap));
                }
            }
        }
    }

}
