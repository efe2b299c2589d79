package com.welvolio.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welvolio.activity.LoginActivity;

/**
 * 登录判断：a user is logged in while an accessToken is stored; everyone else is a visitor (游客).
 * The checks that guard an action send a visitor to the login screen.
 */
public class LoginChecker {

    /**
     * The one test every check here uses: a null or empty token counts as a visitor.
     */
    private static boolean loggedIn() {
        return !TextUtils.isEmpty(AppPreferenceStore.getAccessToken());
    }

    /** True when logged in; otherwise opens the login screen and returns false. */
    public static boolean checkLogin(Activity activity) {
        // On false the caller should drop its action; the login screen is already opening.
        if (loggedIn()) return true;
        activity.startActivity(new Intent(activity, LoginActivity.class));
        return false;
    }

    /** The same check from a Context: only an Activity can open the login screen. */
    public static boolean checkLogin(Context context) {
        // For a non-Activity context only the answer comes back and no screen opens.
        return context instanceof Activity ? checkLogin((Activity) context) : loggedIn();
    }

    /**
     * Unlike isLogin, this opens the login screen for a visitor.
     */
    public static boolean isLoggedIn(Activity activity) {
        return checkLogin(activity);
    }

    /**
     * These checks ignore the activity; only the stored token decides.
     */
    public static boolean isLogin(Activity activity) {
        return loggedIn();
    }

    public static boolean isNotLoggedIn(Activity activity) {
        return !loggedIn();
    }

    public static boolean isGuest(Activity activity) {
        return !loggedIn();
    }

    public static boolean isVisitor(Activity activity) {
        return !loggedIn();
    }

    public static boolean checkVisitor(Activity activity) {
        return !loggedIn();
    }

    /** Visitors see a reduced screen (no collect button, no auto play). */
    public static boolean isLimitedMode(Activity activity) {
        return !loggedIn();
    }

    /** 策划 (role 1) hand out orders; the other roles take them. */
    public static boolean isSupplier(Activity activity) {
        // A visitor is never a supplier, even when a role is still stored.
        return loggedIn() && AppPreferenceStore.getRole() == 1;
    }

    /** The screen shows the logged-in user's own account (its "accessToken" extra is theirs). */
    public static boolean isOwnAccount(Activity activity) {
        String token = activity.getIntent().getStringExtra("accessToken");
        // TextUtils.equals treats two nulls as equal. Testing loggedIn first keeps a missing extra
        // from matching a missing token.
        return loggedIn() && TextUtils.equals(token, AppPreferenceStore.getAccessToken());
    }

    /** A user who is already logged in needs no guide. */
    public static boolean shouldSkipGuide(Activity activity) {
        return loggedIn();
    }
}
