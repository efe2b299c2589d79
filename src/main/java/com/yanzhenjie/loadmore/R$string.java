/*
 * Lists int identifiers for string resources as public static final fields. Four loadmore_ entries
 * are blank finals set in the static block, so they are not compile-time constants.
 * loadmore_load_error and every other field use literal initializers and are constants.
 */
package com.yanzhenjie.loadmore;

public final class R$string {
    public static final int abc_action_bar_home_description = 2131755009;
    public static final int abc_action_bar_up_description = 2131755010;
    public static final int abc_action_menu_overflow_description = 2131755011;
    public static final int abc_action_mode_done = 2131755012;
    public static final int abc_activity_chooser_view_see_all = 2131755013;
    public static final int abc_activitychooserview_choose_application = 2131755014;
    public static final int abc_capital_off = 2131755015;
    public static final int abc_capital_on = 2131755016;
    public static final int abc_search_hint = 2131755027;
    public static final int abc_searchview_description_clear = 2131755028;
    public static final int abc_searchview_description_query = 2131755029;
    public static final int abc_searchview_description_search = 2131755030;
    public static final int abc_searchview_description_submit = 2131755031;
    public static final int abc_searchview_description_voice = 2131755032;
    public static final int abc_shareactionprovider_share_with = 2131755033;
    public static final int abc_shareactionprovider_share_with_application = 2131755034;
    public static final int abc_toolbar_collapse_description = 2131755035;
    public static final int loading_default_messsage = 2131755220;
    public static final int loadmore_click_load_more;
    public static final int loadmore_data_empty;
    /**
     * Unlike its four loadmore_ siblings, this field is initialized inline, so it is the only
     * loadmore_ value inlined at compile time. Its value 2131755223 sits between
     * loadmore_data_empty's 2131755222 and loadmore_load_more_message's 2131755224.
     */
    public static final int loadmore_load_error = 2131755223;
    public static final int loadmore_load_more_message;
    public static final int loadmore_more_not;
    public static final int search_menu_title = 2131755394;
    public static final int status_bar_notification_info_overflow = 2131755397;

    static {
        // These four assignments supply 2131755221, 2131755222, 2131755224 and 2131755225, which
        // surround loadmore_load_error's 2131755223. Each blank final has to be assigned exactly
        // once here for the class to compile.
        loadmore_click_load_more = 2131755221;
        loadmore_data_empty = 2131755222;
        loadmore_load_more_message = 2131755224;
        loadmore_more_not = 2131755225;
    }

    private R$string() {
    }
}
