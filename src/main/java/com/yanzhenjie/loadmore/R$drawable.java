/*
 * Holds int identifiers for drawable resources as public static final fields, with no other state
 * or behaviour. Every field has a literal initializer, so each one is a compile-time constant that
 * the Java compiler copies into any class that reads it. The private constructor means the fields
 * are the only way to use the class. The values rise in declaration order but skip numbers in
 * places, so they form several runs rather than one continuous range.
 */
package com.yanzhenjie.loadmore;

public final class R$drawable {
    /**
     * Because these values are constant expressions, a class compiled against an older value keeps
     * using it until that class is recompiled. Changing a number here therefore does not reach
     * code that was already built.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131165233;
    public static final int abc_action_bar_item_background_material = 2131165234;
    public static final int abc_btn_borderless_material = 2131165235;
    /**
     * The sequence is not contiguous: 2131165236 is followed by 2131165238, so no constant here
     * holds 2131165237. Code should refer to a drawable by its field name and never derive one
     * identifier from another by adding an offset, since the offset can land on an undeclared
     * value.
     */
    public static final int abc_btn_check_material = 2131165236;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165238;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131165239;
    public static final int abc_btn_colored_material = 2131165240;
    public static final int abc_btn_default_mtrl_shape = 2131165241;
    public static final int abc_btn_radio_material = 2131165242;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165244;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165245;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165246;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165247;
    public static final int abc_cab_background_internal_bg = 2131165248;
    public static final int abc_cab_background_top_material = 2131165249;
    public static final int abc_cab_background_top_mtrl_alpha = 2131165250;
    public static final int abc_control_background_material = 2131165251;
    public static final int abc_dialog_material_background = 2131165252;
    public static final int abc_edit_text_material = 2131165253;
    public static final int abc_ic_ab_back_material = 2131165254;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165255;
    public static final int abc_ic_clear_material = 2131165256;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165257;
    public static final int abc_ic_go_search_api_material = 2131165258;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165259;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131165260;
    public static final int abc_ic_menu_overflow_material = 2131165261;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165262;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165263;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131165264;
    public static final int abc_ic_search_api_material = 2131165265;
    public static final int abc_ic_voice_search_api_material = 2131165266;
    public static final int abc_item_background_holo_dark = 2131165267;
    public static final int abc_item_background_holo_light = 2131165268;
    /**
     * Another gap: abc_item_background_holo_light is 2131165268 and this is 2131165270. Anything
     * that expects neighbouring names to differ by exactly one would be wrong here.
     */
    public static final int abc_list_divider_mtrl_alpha = 2131165270;
    public static final int abc_list_focused_holo = 2131165271;
    public static final int abc_list_longpressed_holo = 2131165272;
    public static final int abc_list_pressed_holo_dark = 2131165273;
    public static final int abc_list_pressed_holo_light = 2131165274;
    public static final int abc_list_selector_background_transition_holo_dark = 2131165275;
    public static final int abc_list_selector_background_transition_holo_light = 2131165276;
    public static final int abc_list_selector_disabled_holo_dark = 2131165277;
    public static final int abc_list_selector_disabled_holo_light = 2131165278;
    public static final int abc_list_selector_holo_dark = 2131165279;
    public static final int abc_list_selector_holo_light = 2131165280;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165281;
    public static final int abc_popup_background_mtrl_mult = 2131165282;
    public static final int abc_ratingbar_indicator_material = 2131165283;
    public static final int abc_ratingbar_material = 2131165284;
    public static final int abc_ratingbar_small_material = 2131165285;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165286;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165287;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165288;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131165289;
    public static final int abc_scrubber_track_mtrl_alpha = 2131165290;
    public static final int abc_seekbar_thumb_material = 2131165291;
    public static final int abc_seekbar_tick_mark_material = 2131165292;
    public static final int abc_seekbar_track_material = 2131165293;
    public static final int abc_spinner_mtrl_am_alpha = 2131165294;
    public static final int abc_spinner_textfield_background_material = 2131165295;
    /**
     * The step from abc_spinner_textfield_background_material at 2131165295 to 2131165298 skips
     * two values. Later, 2131165302 jumps to 2131165306 at abc_textfield_activated_mtrl_alpha.
     */
    public static final int abc_switch_thumb_material = 2131165298;
    public static final int abc_switch_track_mtrl_alpha = 2131165299;
    public static final int abc_tab_indicator_material = 2131165300;
    public static final int abc_tab_indicator_mtrl_alpha = 2131165301;
    public static final int abc_text_cursor_material = 2131165302;
    public static final int abc_textfield_activated_mtrl_alpha = 2131165306;
    public static final int abc_textfield_default_mtrl_alpha = 2131165307;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131165308;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131165309;
    public static final int abc_textfield_search_material = 2131165310;
    public static final int abc_vector_test = 2131165311;
    /**
     * A large jump follows the previous entry, from abc_vector_test's 2131165311 to 2131166162.
     * The notification_ entries therefore start a separate run of values that stay consecutive
     * through notify_panel_notification_icon_bg at 2131166173.
     */
    public static final int notification_action_background = 2131166162;
    public static final int notification_bg = 2131166163;
    public static final int notification_bg_low = 2131166164;
    public static final int notification_bg_low_normal = 2131166165;
    public static final int notification_bg_low_pressed = 2131166166;
    public static final int notification_bg_normal = 2131166167;
    public static final int notification_bg_normal_pressed = 2131166168;
    public static final int notification_icon_background = 2131166169;
    public static final int notification_template_icon_bg = 2131166170;
    public static final int notification_template_icon_low_bg = 2131166171;
    public static final int notification_tile_bg = 2131166172;
    public static final int notify_panel_notification_icon_bg = 2131166173;

    /**
     * The constructor is private and empty, so no instance can be made outside the class, and
     * every access goes through the static fields.
     */
    private R$drawable() {
    }
}
