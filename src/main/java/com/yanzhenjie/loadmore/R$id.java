/*
 * Lists int identifiers for id resources as public static final fields, most with literal
 * initializers that make them compile-time constants. Two fields, loading_view and
 * tv_load_more_message, are blank finals that the static initializer fills in once, when R$id is
 * first initialized. For those two, callers read the value at run time instead of getting a copy
 * inlined during compilation. The private constructor keeps the class static-only.
 */
package com.yanzhenjie.loadmore;

public final class R$id {
    /**
     * Values increase in declaration order up to wrap_content, with gaps such as 2131230850 to
     * 2131230857 between add and alertTitle. The last three fields break that order. Their values
     * 2131232326 and 2131232327 fall between list_item's 2131232300 and media_actions' 2131232348,
     * and 2131233564 falls between topPanel's 2131232820 and up's 2131233609. The position of a
     * declaration therefore says nothing reliable about its value.
     */
    public static final int action0 = 2131230826;
    public static final int action_bar = 2131230830;
    public static final int action_bar_activity_content = 2131230831;
    public static final int action_bar_container = 2131230832;
    public static final int action_bar_root = 2131230833;
    public static final int action_bar_spinner = 2131230834;
    public static final int action_bar_subtitle = 2131230835;
    public static final int action_bar_title = 2131230836;
    public static final int action_container = 2131230837;
    public static final int action_context_bar = 2131230838;
    public static final int action_divider = 2131230839;
    public static final int action_image = 2131230840;
    public static final int action_menu_divider = 2131230841;
    public static final int action_menu_presenter = 2131230842;
    public static final int action_mode_bar = 2131230843;
    public static final int action_mode_bar_stub = 2131230844;
    public static final int action_mode_close_button = 2131230845;
    public static final int action_text = 2131230846;
    public static final int actions = 2131230847;
    public static final int activity_chooser_view_content = 2131230849;
    public static final int add = 2131230850;
    public static final int alertTitle = 2131230857;
    public static final int always = 2131230888;
    public static final int beginning = 2131230909;
    public static final int bottom = 2131230913;
    public static final int buttonPanel = 2131231028;
    public static final int cancel_action = 2131231035;
    public static final int checkbox = 2131231058;
    public static final int chronometer = 2131231067;
    public static final int collapseActionView = 2131231079;
    public static final int contentPanel = 2131231089;
    public static final int custom = 2131231113;
    public static final int customPanel = 2131231114;
    public static final int decor_content_parent = 2131231127;
    public static final int default_activity_button = 2131231128;
    public static final int disableHome = 2131231144;
    public static final int edit_query = 2131231178;
    public static final int end = 2131231257;
    public static final int end_padder = 2131231258;
    public static final int expand_activities_button = 2131231265;
    public static final int expanded_menu = 2131231266;
    public static final int home = 2131231339;
    public static final int homeAsUp = 2131231340;
    public static final int icon = 2131231345;
    public static final int icon_group = 2131231346;
    public static final int ifRoom = 2131231347;
    public static final int image = 2131231350;
    public static final int info = 2131231384;
    public static final int line1 = 2131232289;
    public static final int line3 = 2131232290;
    public static final int listMode = 2131232296;
    public static final int list_item = 2131232300;
    public static final int media_actions = 2131232348;
    public static final int middle = 2131232358;
    public static final int multiply = 2131232393;
    public static final int never = 2131232407;
    public static final int none = 2131232415;
    public static final int normal = 2131232416;
    public static final int notification_background = 2131232418;
    public static final int notification_main_column = 2131232419;
    public static final int notification_main_column_container = 2131232420;
    public static final int parentPanel = 2131232442;
    public static final int progress_circular = 2131232477;
    public static final int progress_horizontal = 2131232479;
    public static final int radio = 2131232516;
    public static final int right_icon = 2131232574;
    public static final int right_side = 2131232575;
    public static final int screen = 2131232641;
    public static final int scrollIndicatorDown = 2131232644;
    public static final int scrollIndicatorUp = 2131232645;
    public static final int scrollView = 2131232647;
    public static final int search_badge = 2131232653;
    public static final int search_bar = 2131232654;
    public static final int search_button = 2131232657;
    public static final int search_close_btn = 2131232658;
    public static final int search_edit_frame = 2131232659;
    public static final int search_go_btn = 2131232660;
    public static final int search_mag_icon = 2131232661;
    public static final int search_plate = 2131232662;
    public static final int search_src_text = 2131232663;
    public static final int search_voice_btn = 2131232664;
    public static final int select_dialog_listview = 2131232676;
    public static final int shortcut = 2131232681;
    public static final int showCustom = 2131232682;
    public static final int showHome = 2131232683;
    public static final int showTitle = 2131232684;
    public static final int spacer = 2131232701;
    public static final int split_action_bar = 2131232707;
    public static final int src_atop = 2131232712;
    public static final int src_in = 2131232713;
    public static final int src_over = 2131232714;
    public static final int status_bar_latest_event_content = 2131232726;
    public static final int submenuarrow = 2131232732;
    public static final int submit_area = 2131232733;
    public static final int tabMode = 2131232740;
    public static final int text = 2131232767;
    public static final int text2 = 2131232768;
    public static final int textSpacerNoButtons = 2131232770;
    public static final int textSpacerNoTitle = 2131232771;
    public static final int time = 2131232797;
    public static final int title = 2131232804;
    public static final int titleDividerNoCustom = 2131232805;
    public static final int title_template = 2131232809;
    public static final int top = 2131232818;
    public static final int topPanel = 2131232820;
    public static final int up = 2131233609;
    public static final int useLogo = 2131233610;
    public static final int withText = 2131233680;
    public static final int wrap_content = 2131233686;
    /**
     * This is a blank final with no initializer, so Java requires the static block to assign it
     * exactly once. Because it is not a constant expression, it cannot be used as a switch case
     * label or an annotation value. Readers also get its value when R$id is initialized rather
     * than a copy made at compile time.
     */
    public static final int tv_load_more_message;
    public static final int loading_view;
    /**
     * Unlike the two fields above it, this one is initialized inline, so it stays a compile-time
     * constant. Its value 2131232326 is exactly one below loading_view's 2131232327.
     */
    public static final int loading_tv_message = 2131232326;

    static {
        // This block runs once, during class initialization. Removing either assignment would stop
        // the class from compiling, because each blank static final must be definitely assigned by
        // the end of static initialization, and a second assignment would also be rejected.
        loading_view = 2131232327;
        tv_load_more_message = 2131233564;
    }

    /**
     * The constructor is private, so the class only serves as a holder of static identifiers.
     */
    private R$id() {
    }
}
