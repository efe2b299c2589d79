/*
 * Holds four int identifiers for integer resources as compile-time constants, with a private
 * constructor so the class is never instantiated.
 */
package com.yanzhenjie.loadmore;

public final class R$integer {
    public static final int abc_config_activityDefaultDur = 2131296256;
    public static final int abc_config_activityShortDur = 2131296257;
    public static final int cancel_button_image_alpha = 2131296261;
    public static final int status_bar_notification_info_maxnum = 2131296278;

    private R$integer() {
    }
}
