/*
 * Static entry point that forwards SDK setup and user settings to the ABAdSDKManager singleton and
 * creates ad factories through its ABAdManager. The initialization overloads all build or accept
 * an ABAdInfo and end in the same manager init call. Personal data setters only store values while
 * personalization is allowed, and turning personalization off wipes the stored personal fields
 * through dataClear. Private helpers launch the express splash activity, add a positioned
 * container to an activity's layout and show toasts.
 */
package com.ab.ads.abadinterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import prefs.PrefsConstants;

import com.ab.ads.abadinterface.entity.ABAdInfo;
import com.ab.ads.abadinterface.listener.ABInitListener;
import com.ab.ads.abadinterface.listener.adlistener.ABShareListener;
import com.ab.ads.abadinterface.listener.adlistener.ABSplashInteractionListener;
import com.ab.ads.abadinterface.listener.adlistener.ABSplashResoureListener;
import com.ab.ads.abnativead.ABUnitySplashExpressActivity;
import com.bellalor.commonlib.utils.Logger;
import com.bellalor.commonlib.utils.ToastUtils;

import java.util.List;

public class ABAdSDK {

    /**
     * Returns null when the manager singleton has no ABAdManager, so the caller must check before
     * using the factory.
     */
    public static ABAdFactory createAdFactory(Context activity) {
        ABAdManager manager = getManager();
        if (manager == null) {
            return null;
        }
        return manager.createAdFactory(activity);
    }

    /**
     * The ad and listener reach ABUnitySplashExpressActivity through its static fields, not the
     * Intent, so they are assigned before startActivity, and a second call replaces the first
     * call's values. The zero transition arguments turn off the open animation.
     */
    private static void showExpressSplashAd(Activity activity, ABSplashAd splashAd, ABSplashInteractionListener interactionListener) {
        ABUnitySplashExpressActivity.splashAd = splashAd;
        ABUnitySplashExpressActivity.interactionListener = interactionListener;
        Intent intent = new Intent(activity, ABUnitySplashExpressActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Deprecated form that fills ABAdInfo from separate arguments, including the GDT app ID. The
     * shorter overloads below drop the GDT ID and then the pangolin IDs, leaving those builder
     * fields at their defaults.
     */
    @Deprecated
    public static void initSdk(Context context, String aba_app_id, String aba_cloud_domain, String pangolin_app_id, String pangolin_app_name, String gdt_app_id, boolean bool_use_https, final ABInitListener abInitListener) {
        ABAdInfo abAdInfo = new ABAdInfo.Builder()
                .setABAppId(aba_app_id)
                .setABDomain(aba_cloud_domain)
                .setTTAppId(pangolin_app_id)
                .setTTAppName(pangolin_app_name)
                .setGDTAppId(gdt_app_id)
                .setUseHttps(bool_use_https)
                .build();
        ABAdSDKManager.getInstance().init(context, abAdInfo, abInitListener);
    }

    @Deprecated
    public static void initSdk(Context context, String aba_app_id, String aba_cloud_domain, String pangolin_app_id, String pangolin_app_name, boolean bool_use_https, final ABInitListener abInitListener) {
        ABAdInfo abAdInfo = new ABAdInfo.Builder()
                .setABAppId(aba_app_id)
                .setABDomain(aba_cloud_domain)
                .setTTAppId(pangolin_app_id)
                .setTTAppName(pangolin_app_name)
                .setUseHttps(bool_use_https)
                .build();
        ABAdSDKManager.getInstance().init(context, abAdInfo, abInitListener);
    }

    @Deprecated
    public static void initSdk(Context context, String aba_app_id, String aba_cloud_domain, boolean bool_use_https, final ABInitListener abInitListener) {
        ABAdInfo abAdInfo = new ABAdInfo.Builder()
                .setABAppId(aba_app_id)
                .setABDomain(aba_cloud_domain)
                .setUseHttps(bool_use_https)
                .build();
        ABAdSDKManager.getInstance().init(context, abAdInfo, abInitListener);
    }

    /**
     * All init overloads end in this same manager call, so setup behaviour changes only in
     * ABAdSDKManager.
     */
    public static void initSdk(Context context, ABAdInfo abAdInfo, final ABInitListener abInitListener) {
        ABAdSDKManager.getInstance().init(context, abAdInfo, abInitListener);
    }

    /**
     * Returns a new container only when the activity's content view has a FrameLayout as its first
     * child. It returns null for a null activity, a non-ViewGroup content view, an empty one or
     * any other first child. Gravity 0 gives TOP, 1 gives CENTER, and any other value, for example
     * 2 or -1, gives BOTTOM.
     */
    private static ViewGroup newFrameLayout(Activity activity, int gravity) {
        FrameLayout container;
        if (activity != null) {
            View view = activity.findViewById(android.R.id.content);
            if (view instanceof ViewGroup) {
                ViewGroup contentView = (ViewGroup) view;
                if (contentView.getChildCount() > 0 && contentView.getChildAt(0) instanceof FrameLayout) {
                    container = new FrameLayout(activity);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    switch (gravity) {
                        case 0:
                            params.gravity = Gravity.TOP;
                            break;
                        case 1:
                            params.gravity = Gravity.CENTER;
                            break;
                        default:
                            params.gravity = Gravity.BOTTOM;
                            break;
                    }
                    // The container is added last to the existing FrameLayout, so it is drawn over
                    // the activity's layout, full width with a height that wraps its content.
                    container.setLayoutParams(params);
                    ((FrameLayout) contentView.getChildAt(0)).addView(container);
                    return container;
                }
            }
        }
        return null;
    }

    /**
     * Uses the ToastUtils singleton; only content and isLong decide what is shown.
     */
    private static void showToast(Activity activity, String content, boolean isLong) {    //isLong:toast显示的时长
        ToastUtils toastUtil = ToastUtils.getInstance();
        if (isLong) {
            toastUtil.showLongToast(content);
        } else {
            toastUtil.showShortToast(content);
        }
    }


    /**
     * The flag is stored first. On false, dataClear then wipes keywords, phone MD5, birth year and
     * gender; setting the flag back to true does not restore them.
     */
    public static void setAllowPersonalization(boolean allow) {
        ABAdSDKManager.getInstance().setAllowPersonalization(allow);

        if (!allow) {
            dataClear();
        }
    }

    public static boolean isAllowPersonalization() {
        return ABAdSDKManager.getInstance().isAllowPersonalization();
    }

    public static void setTestId(int mTestID) {
        ABAdSDKManager.getInstance().setTestID(mTestID);
    }

    /** 设置开屏图片资源监听 */
    public static void setListener(ABSplashResoureListener abSplashResoureListener) {
        ABAdSDKManager.getInstance().setListener(abSplashResoureListener);
    }
    /**
     * SDK内部打印接口
     */
    public static void setLogDebug(boolean userLogDebug) {
        Logger.setVerbose(userLogDebug);
    }

    public static String getSDKVersion() {
        return PrefsConstants.decode(new byte[]{}, "");
    }

    /**
     * 性别
     */
    public static void setGender(Integer gender) {
        // Like the keyword, birth year, phone MD5 and user ID setters below, this drops the value
        // silently when personalization is off, so values must be set after allowing it.
        if (ABAdSDKManager.getInstance().isAllowPersonalization()) {
            ABAdSDKManager.getInstance().setGender(gender);
        }
    }

    /**
     * 关键词
     */
    public static void setKeywords(List<String> keywords) {
        if (ABAdSDKManager.getInstance().isAllowPersonalization()) {
            ABAdSDKManager.getInstance().setKeywords(keywords);
        }
    }

    /**
     * 设置出生年份
     */
    public static void setYearOfBirth(int yearOfBirth) {
        if (ABAdSDKManager.getInstance().isAllowPersonalization()) {
            ABAdSDKManager.getInstance().setYearOfBirth(yearOfBirth);
        }
    }


    /**
     * 设置用户手机号的MD5
     */
    public static void setMobileMD5(String phoneMD5) {
        if (ABAdSDKManager.getInstance().isAllowPersonalization()) {
            ABAdSDKManager.getInstance().setMobileMD5(phoneMD5);
        }
    }

    /**
     * 自定义用户 ID，用于标识自己 APP 内的用户。
     * 不适合存放用户真实姓名、手机号、身份证号这种敏感信息
     */
    public static void setUserId(String userId) {
        if (ABAdSDKManager.getInstance().isAllowPersonalization()) {
            ABAdSDKManager.getInstance().setUserId(userId);
        }
    }
    /**
     * 清除个性化数据
     */
    public static void dataClear() {
        // Writes directly to the manager, bypassing the personalization check, so it still works
        // right after personalization is turned off. It resets keywords to null, the MD5 to an
        // empty string, and birth year and gender to 0, and leaves the user ID and OAID as they
        // are.
        ABAdSDKManager.getInstance().setKeywords(null);
        ABAdSDKManager.getInstance().setMobileMD5("");
        ABAdSDKManager.getInstance().setYearOfBirth(0);
        ABAdSDKManager.getInstance().setGender(0);
    }

    /**
     * 获取OAID
     */
    public static String getOAID() {
        return ABAdSDKManager.getInstance().getDeviceOAID();
    }

    /**
     * 设置OAID
     */
    public static void setOAID(String oaid) {
        // Unlike the personal setters, the OAID is stored regardless of the personalization flag.
        ABAdSDKManager.getInstance().setOAID(oaid);
    }

    /**
     * 返回deviceid
     */
    public static String getDeviceUid(Context context) {
        return ABAdSDKManager.getInstance().getDeviceUid(context);
    }

    private static ABAdManager getManager() {
        return ABAdSDKManager.getInstance().getManager();
    }

    public static void setSchemeUrl(String schemeUrl) {
        ABAdSDKManager.getInstance().setSchemeUrl(schemeUrl);
    }
    public static void setShareListener(ABShareListener shareListener){
        ABAdSDKManager.getInstance().setShareListener(shareListener);
    }
}
