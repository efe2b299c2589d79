/*
 * Builds and starts intents for app screens, either from a class plus a map of extras or for fixed
 * destinations. The map forms all funnel through buildIntent and putExtras, and the no-parameter
 * aliases pass a null map. The home-page helpers take a role of any type and turn it into an int
 * with toInt. Each helper has its own fallback, and that fallback decides which activity opens or
 * whether a role extra is sent.
 */
package com.welvolio.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welvolio.activity.CooperationTeamHomeActivity;
import com.welvolio.activity.CooperationUserHomeActivity;
import com.welvolio.activity.HomeInfoPlannerVisitorActivity;
import com.welvolio.activity.TeamHomeActivity;
import com.welvolio.activity.TeamHomePlannerVisitorActivity;
import com.welvolio.activity.UserHomeActivity;
import com.welvolio.activity.WebActivity;

import java.util.Map;

/**
 * 页面跳转：static forms of BaseActivity.startIntent / startIntentForResult, with the same extras
 * (null as "", Boolean and numbers keep their type, anything else as text). The home pages are
 * picked as AppUtils.buildIntentFromUri picks them: role 1 (策划) has its own page.
 */
public class ActivityNavigator {

    public static Intent buildIntent(Context context, Class<?> cls, Map<String, ?> params) {
        Intent intent = new Intent(context, cls);
        putExtras(intent, params);
        return intent;
    }

    /**
     * A null map adds no extras. This is the path taken by every no-parameter form.
     */
    private static void putExtras(Intent intent, Map<String, ?> params) {
        if (params == null) return;
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            Object obj = entry.getValue();
            // A null value becomes an empty string extra, so the key is still present on the
            // receiving side.
            if (obj == null) obj = "";
            // The order of the checks fixes the extra type. Integer 5 goes in as an int extra,
            // while a Short or a Character is not matched and goes in as the string "5".
            if (obj instanceof Boolean) intent.putExtra(entry.getKey(), (Boolean) obj);
            else if (obj instanceof Float) intent.putExtra(entry.getKey(), (Float) obj);
            else if (obj instanceof Double) intent.putExtra(entry.getKey(), (Double) obj);
            else if (obj instanceof Integer) intent.putExtra(entry.getKey(), (Integer) obj);
            else if (obj instanceof Long) intent.putExtra(entry.getKey(), (Long) obj);
            else intent.putExtra(entry.getKey(), obj.toString());
        }
    }

    public static void launchWithParams(Activity activity, Class<?> cls, Map<String, ?> params) {
        activity.startActivity(buildIntent(activity, cls, params));
    }

    public static void launchForResultWithParams(Activity activity, Class<?> cls, Map<String, ?> params, int requestCode) {
        activity.startActivityForResult(buildIntent(activity, cls, params), requestCode);
    }

    /**
     * startActivityByClass and startActivity are the same call, as are the two for-result forms
     * that follow.
     */
    public static void startActivityByClass(Activity activity, Class<?> cls) {
        launchWithParams(activity, cls, null);
    }

    public static void startActivity(Activity activity, Class<?> cls) {
        launchWithParams(activity, cls, null);
    }

    public static void launchForResult(Activity activity, Class<?> cls, int requestCode) {
        launchForResultWithParams(activity, cls, null, requestCode);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode) {
        launchForResultWithParams(activity, cls, null, requestCode);
    }

    /** 个人主页 of the user with this accessToken; a numeric role goes as the int extra "role". */
    public static void startUserHome(Activity activity, String accessToken, Object role) {
        // A fallback of -1 marks "no role". Role 1 or "1" opens the planner visitor page, and any
        // other value, or none, opens UserHomeActivity.
        int roleValue = toInt(role, -1);
        Intent intent = new Intent(activity, roleValue == 1 ? HomeInfoPlannerVisitorActivity.class : UserHomeActivity.class);
        intent.putExtra("accessToken", accessToken);
        // The role extra is sent only for a usable non-negative role, so a missing role leaves the
        // key absent rather than -1.
        if (roleValue >= 0) intent.putExtra("role", roleValue);
        activity.startActivity(intent);
    }

    public static void openMemberHome(Activity activity, String accessToken, Object role) {
        startUserHome(activity, accessToken, role);
    }

    public static void openUserProfile(Activity activity, String accessToken, Object role) {
        startUserHome(activity, accessToken, role);
    }

    /** 团队主页 */
    public static void startTeamHome(Activity activity, String teamId, Object role) {
        // A missing or non-numeric role falls back to 0, which opens TeamHomeActivity. The role
        // itself is not passed along as an extra.
        Intent intent = new Intent(activity, toInt(role, 0) == 1 ? TeamHomePlannerVisitorActivity.class : TeamHomeActivity.class);
        intent.putExtra("teamId", teamId);
        activity.startActivity(intent);
    }

    public static void startCooperationUserHome(Activity activity, String userAccessToken, Object role) {
        Intent intent = new Intent(activity, CooperationUserHomeActivity.class);
        intent.putExtra("userAccessToken", userAccessToken);
        // Here a role is always sent, and a missing or non-numeric one defaults to 2.
        intent.putExtra("role", toInt(role, 2));
        activity.startActivity(intent);
    }

    public static void startCooperationTeamHome(Activity activity, String teamId) {
        Intent intent = new Intent(activity, CooperationTeamHomeActivity.class);
        intent.putExtra("teamId", teamId);
        activity.startActivity(intent);
    }

    /** Opens url in the app's WebActivity. */
    public static void openWebPage(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("href", url);
        // Starting an activity from a non-activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Any Number is truncated by intValue, so 1.9 gives 1. A string is trimmed and must be digits
     * only, so "-1" and "1.0" give the fallback. A digit string beyond int range makes parseInt
     * throw NumberFormatException.
     */
    private static int toInt(Object value, int fallback) {
        if (value instanceof Number) return ((Number) value).intValue();
        String text = value == null ? "" : value.toString().trim();
        // isDigitsOnly("") returns true, which is why the isEmpty check is needed before parseInt.
        return TextUtils.isDigitsOnly(text) && !text.isEmpty() ? Integer.parseInt(text) : fallback;
    }
}
