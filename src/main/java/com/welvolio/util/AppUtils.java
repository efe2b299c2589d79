package com.welvolio.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.welvolio.activity.HomeInfoPlannerVisitorActivity;
import com.welvolio.activity.HunYuCycleDynamicDetailActivity;
import com.welvolio.activity.InviteRegisterActivity;
import com.welvolio.activity.LiveDetailActivity;
import com.welvolio.activity.MusicTypeActivity;
import com.welvolio.activity.MusicVipActivity;
import com.welvolio.activity.SchoolActivity;
import com.welvolio.activity.SchoolDetailActivity;
import com.welvolio.activity.SortActivity;
import com.welvolio.activity.SortIntegralActivity;
import com.welvolio.activity.TeamHomeActivity;
import com.welvolio.activity.TeamHomePlannerVisitorActivity;
import com.welvolio.activity.UserHomeActivity;
import com.welvolio.activity.WebActivity;
import com.welvolio.activity.WeddingOrderQiangDanSetActivity;
import com.welvolio.view.AlertDialog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AppUtils {

    /**
     * Shows a confirm dialog with the number as its message. Only the positive button requests
     * CALL_PHONE, and only a grant opens the dialer with "tel:" plus the number, leaving the user
     * to place the call. A denial with do-not-ask-again sends the user to the system permission
     * screen, because Android will no longer show the prompt. The negative listener is empty, so
     * cancel just closes the dialog.
     */
    public static void showCallDialog(final Activity context, final String phone) {
        new AlertDialog(context).builder().setTitle("提示").setMsg(phone)
                .setPositiveButton("拨打电话", new View.OnClickListener() {
                    @Override
                    public void onClick(View arg01) {
                        XXPermissions.with(context)
                                .permission(Manifest.permission.CALL_PHONE)
                                .request(new OnPermissionCallback() {
                                    @Override
                                    public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                        Uri data = Uri.parse("tel:" + phone);
                                        intent.setData(data);
                                        context.startActivity(intent);
                                    }

                                    @Override
                                    public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                                        if (doNotAskAgain) {
                                            ToastUtil.showToast("拨打电话权限被永久拒绝授权，请手动授予权限");
                                            XXPermissions.startPermissionActivity(context, permissions);
                                        } else {
                                            ToastUtil.showToast("获取权限失败");
                                        }
                                    }
                                });
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View arg) {
            }
        }).show();
    }

    /** Same as showCallDialog. */
    public static void callPhone(Activity context, String phone) {
        showCallDialog(context, phone);
    }

    /**
     * Works like showCallDialog but accepts any Context and starts ACTION_CALL, which places the
     * call directly instead of opening the dialer. The empty-number check runs only after the
     * permission is granted, so an empty number still triggers the permission request before the
     * warning toast.
     */
    public static void showCallDialogWithCheck(final Context context, final String phone) {
        new AlertDialog(context).builder().setTitle("提示").setMsg(phone)
                .setPositiveButton("拨打电话", new View.OnClickListener() {
                    @Override
                    public void onClick(View arg01) {
                        XXPermissions.with(context)
                                .permission(Manifest.permission.CALL_PHONE)
                                .request(new OnPermissionCallback() {
                                    @Override
                                    public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                                        if (TextUtils.isEmpty(phone)) {
                                            ToastUtil.showWarningToast("电话号码为空");
                                        } else {
                                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 确保在非Activity上下文中正常工作
                                            context.startActivity(intent);
                                        }
                                    }

                                    @Override
                                    public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                                        if (doNotAskAgain) {
                                            ToastUtil.showToast("拨打电话权限被永久拒绝授权，请手动授予权限");
                                            XXPermissions.startPermissionActivity((Context) context, permissions);
                                        } else {
                                            ToastUtil.showToast("获取权限失败");
                                        }
                                    }
                                });

                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View arg) {
            }
        }).show();
    }

    /**
     * Hashes the two strings joined with no separator and returns true only when the result equals
     * hashValue. TextUtils.equals also treats two nulls as equal.
     */
    public static boolean checkHashMatch(String iccid, String imsi, String hashValue) {
        String newHashValue = HashUtils.hash(iccid + imsi);
        if (TextUtils.equals(newHashValue, hashValue)) {
            return true;
        } else
            return false;
    }

    /**
     * Picks the clipboard API by SDK level, and the NewApi suppression covers the ClipData call.
     * If getSdkVersion falls back to 0, the legacy text ClipboardManager branch is taken. The
     * label "simple text" only describes the clip; readers get the text itself.
     */
    @SuppressLint("NewApi")
    public static void copyToClipboard(Context context, String text) {
        int sdk = getSdkVersion();
        Object clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE);

        if (sdk >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager cmb = (ClipboardManager) clipboard;
            cmb.setPrimaryClip(ClipData.newPlainText("simple text", text));
        } else {
            ((android.text.ClipboardManager) clipboard).setText(text);
        }
    }

    /**
     * Parses the string SDK field. If it is not a number, the exception is swallowed and 0 is
     * returned, which copyToClipboard treats as the oldest level.
     */
    public static int getSdkVersion() {
        int sdkVersion = 0;
        try {
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        return sdkVersion;
    }

    /**
     * 解析uri跳转参数
     */
    public static Intent buildIntentFromUri(Activity activity, Uri uri) {
        Intent intent = null;


        // Intent parameters
        String href = uri.toString();
        String queryString = uri.getQuery();

        Map<String, Object> params = new HashMap<String, Object>();
        // A link with no query, or an empty one, yields no extras; only the target activity is
        // chosen.
        if (!(queryString == null || "".equals(queryString))) {

            Set<String> names = uri.getQueryParameterNames();
            for (String name : names) {
                // getQueryParameter returns the first decoded value when a name repeats, so later
                // duplicates are dropped.
                String value = uri.getQueryParameter(name);
                params.put(name, value);
            }
        }

        Class cls = null;
        //小视频
        if (href.startsWith("hyaction://video-detail")) {
            cls = SchoolDetailActivity.class;
        }
        //个人主页
        else if (href.startsWith("hyaction://user-home")) {
            //策划
            if (TextUtils.equals(uri.getQueryParameter("role"), String.valueOf(1))) {
                cls = HomeInfoPlannerVisitorActivity.class;
            } else {
                cls = UserHomeActivity.class;
            }
        }
        //团队主页
        else if (href.startsWith("hyaction://team-home")) {
            //策划
            if (TextUtils.equals(uri.getQueryParameter("role"), String.valueOf(1))) {
                cls = TeamHomePlannerVisitorActivity.class;
            } else {
                cls = TeamHomeActivity.class;
            }
        } else if (href.startsWith("hyaction://dynamic-detail")) {
            cls = HunYuCycleDynamicDetailActivity.class;
        }
        //音乐库
        else if (href.startsWith("hyaction://hunyu-music")) {
            cls = MusicTypeActivity.class;
        }
        //音乐vip
        else if (href.startsWith("hyaction://hunyu-vip")) {
            cls = MusicVipActivity.class;
        } else if (href.startsWith("hyaction://live-detail")) {
            cls = LiveDetailActivity.class;
        }
        //商学院
        else if (href.startsWith("hyaction://hunyu-school")) {
            cls = SchoolActivity.class;
        }
        //排行榜
        else if (href.startsWith("hyaction://sort")) {
            cls = SortActivity.class;
        }
        //积分&排名说明
        else if (href.startsWith("hyaction://integral-desc")) {
            cls = SortIntegralActivity.class;
        }
        //设置抢单条件
        else if (href.startsWith("hyaction://jiedan-set")) {
            cls = WeddingOrderQiangDanSetActivity.class;
        }
        // 邀请注册
        else if (href.startsWith("hyaction://invite-register")) {
            cls = InviteRegisterActivity.class;
        }
        else if (href.startsWith("hyaction://school-course-detail")) {
            cls = com.welvolio.activity.SchoolDetailActivity.class;
        }

        if (cls != null) {
            Intent i = new Intent();
            for (Map.Entry<String, Object> entry : params.entrySet()) {

                // A null value is stored as an empty string, so every parameter name still appears
                // as an extra.
                Object value = entry.getValue();
                if (value == null) {
                    value = "";
                }

                // The extra's type follows the value's runtime type. Anything not listed here,
                // including the query strings collected above, is stored as a String.
                if (value instanceof Boolean) {
                    i.putExtra(entry.getKey(), Boolean.parseBoolean(value.toString()));
                } else if (value instanceof Float) {
                    i.putExtra(entry.getKey(), Float.parseFloat(value.toString()));
                } else if (value instanceof Double) {
                    i.putExtra(entry.getKey(), Double.parseDouble(value.toString()));
                } else if (value instanceof Integer) {
                    i.putExtra(entry.getKey(), Integer.parseInt(value.toString()));
                } else if (value instanceof Long) {
                    i.putExtra(entry.getKey(), Long.parseLong(value.toString()));
                } else {
                    i.putExtra(entry.getKey(), value.toString());
                }
            }
            i.setClass(activity, cls);
            intent = i;
        } else {
            // An unmatched link goes to WebActivity with the full link under "href" and isNoBack
            // set to false.
            intent = new Intent(activity, WebActivity.class);
            intent.putExtra("href", href);
            intent.putExtra("isNoBack", false);
        }
        return intent;
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline. That file separates arguments with NUL bytes
     * and normally ends without a newline, so the single line holds the whole command line. trim
     * strips the trailing NULs because it removes every character at or below a space. Any error,
     * such as a process that has exited, is logged and null is returned.
     */
    public static String getProcessCmdline(int pId) {

        String cmdline = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pId + "/cmdline"));
            cmdline = reader.readLine();
            if (!TextUtils.isEmpty(cmdline)) {
                cmdline = cmdline.trim();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cmdline;
    }

    /**
     * 获取app版本号
     */

    public static int getVersionCode(Context context) {
        // Returns 0 if the app's own package info cannot be found; getVersionName returns an empty
        // string in the same case.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logMessage("获取版本号失败");
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logMessage("获取版本名失败");
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getReleaseVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Handles a push saved for later. Message types "1" and "2" open the payload's actionUrl
     * through startUriActivity, other types are ignored, and in both cases the stored value is
     * then cleared so it is handled once. A malformed payload or a missing key throws before the
     * clear is reached; the exception is caught and logged, and the stored value stays in place.
     */
    public static void handlePendingPush(Activity activity) {
        try {
            String pendingPush = AppPreferenceStore.getPushMessageExtra();
            if (!TextUtils.isEmpty(pendingPush)) {
                JSONObject jsonObject = new JSONObject(pendingPush);
                String pushMsgType = jsonObject.getString("msgType");
                if (TextUtils.equals(pushMsgType, "1") || TextUtils.equals(pushMsgType, "2")) {
                    startUriActivity(activity, Uri.parse(jsonObject.getString("actionUrl")));
                }
                AppPreferenceStore.setPushMessageExtra(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the process entry whose name equals the package name and reports background for any
     * importance other than IMPORTANCE_FOREGROUND. This means a visible but unfocused app counts
     * as background. If no entry matches, or the list lookup throws or returns null, the method
     * returns false.
     */
    public static boolean isAppInBackground(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : runningAppProcessInfoList) {
                if (info.processName.equals(context.getPackageName())) {
                    Log.e(context.getPackageName(), "此appimportace =" + info.importance + ",context.getClass().getName()=" + context.getClass().getName());
                    if (info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        Log.e(context.getPackageName(), "处于后台" + info.processName);
                        return true;
                    } else {
                        Log.e(context.getPackageName(), "处于前台" + info.processName);
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Case-insensitive match against two manufacturer strings. openPrivacyPolicy does not use
     * this; it makes its own case-sensitive check of one string.
     */
    public static boolean isHuaweiDevice() {
        String manufacturer = Build.MANUFACTURER;
        return "HUAWEI".equalsIgnoreCase(manufacturer) || "HONOR".equalsIgnoreCase(manufacturer);
    }

    /**
     * 校验手机号是否有效
     */
    public static boolean isValidPhoneNumber(String string) {
        // Accepts exactly 11 characters: a leading 1, a second character from the bracket class,
        // then nine digits. Spaces, a country prefix or a 10-digit string all fail. The pattern is
        // recompiled on every call.
        Pattern p = Pattern.compile("^[1][3,4,5,6,7,8,9][0-9]{9}$");
        Matcher m = p.matcher(string);
        return m.matches();
    }

    /**
     * uri跳转
     */
    public static void startUriActivity(Activity activity, Uri clicklink) {
        // Always starts an activity, because buildIntentFromUri falls back to WebActivity rather
        // than returning null.
        Intent intent = buildIntentFromUri(activity, clicklink);
        activity.startActivity(intent);
    }

    /**
     * 带回调的uri跳转
     */
    public static void startUriActivityForResult(Activity activity, Uri clicklink, int requestCode) {
        // Uses the same mapping, and the chosen activity's result returns to the caller's
        // onActivityResult under requestCode.
        Intent intent = buildIntentFromUri(activity, clicklink);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开隐私政策
     */
    public static void openPrivacyPolicy(Activity activity) {
        String url;
        // Chooses one of two policy pages by an exact, case-sensitive manufacturer match. Both are
        // https links, so they fall through buildIntentFromUri to WebActivity.
        if ("HUAWEI".equals(Build.MANUFACTURER)) {
            url = "https://www.wedding.example/zhengce_huawei.html";
        } else {
            url = "https://www.wedding.example/zhengce.html";
        }
        AppUtils.startUriActivity(activity, Uri.parse(url));
    }

    /**
     * 保持屏幕常亮
     *
     * @param activity 调用该方法的 Activity 实例
     */
    public static void keepScreenOn(Activity activity) {
        // The flag lasts while this window is shown; nothing here clears it.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void openUrlInBrowser(Context context, String url) {
        // The system picks the handling app. If no app can handle the URL, startActivity throws
        // ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        context.startActivity(intent);
    }

    /**
     * Sends a down event and then an up event to the view at the same point and timestamp, which
     * the view's own touch handling can treat as a tap. The events go to this view directly, not
     * through the window. Both are recycled after dispatch because obtain takes them from a shared
     * pool.
     */
    public static void simulateClick(View view, float x, float y) {
        long uptime = SystemClock.uptimeMillis();
        MotionEvent downEvent = MotionEvent.obtain(uptime, uptime, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent upEvent = MotionEvent.obtain(uptime, uptime, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(downEvent);
        view.dispatchTouchEvent(upEvent);
        downEvent.recycle();
        upEvent.recycle();
    }
}
