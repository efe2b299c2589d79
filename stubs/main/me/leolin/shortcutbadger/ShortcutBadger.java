// Stand-in for ShortcutBadger (me.leolin.shortcutbadger) under the obfuscated name the app calls:
// d(context) = removeCount(context). Launchers take the badge count from a broadcast; the plain
// stand-in sends the common badge-update broadcast with count 0.
package me.leolin.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public final class ShortcutBadger {
    public static final String ACTION_BADGE_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    private ShortcutBadger() {
    }

    public static boolean d(Context context) {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launcher == null ? null : launcher.getComponent();
        if (component == null) return false;
        Intent intent = new Intent(ACTION_BADGE_UPDATE);
        intent.putExtra("badge_count", 0);
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
        return true;
    }
}
