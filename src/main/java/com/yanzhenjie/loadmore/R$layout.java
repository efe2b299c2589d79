/*
 * Lists int identifiers for layout resources as public static final fields. Every field except
 * loadmore_default has a literal initializer and is a compile-time constant. loadmore_default is a
 * blank final assigned in the static initializer, so its value is read when R$layout is
 * initialized instead of being inlined into callers. The private constructor keeps the class
 * static-only.
 */
package com.yanzhenjie.loadmore;

public final class R$layout {
    public static final int abc_action_bar_title_item = 2131427345;
    public static final int abc_action_bar_up_container = 2131427346;
    public static final int abc_action_menu_item_layout = 2131427347;
    public static final int abc_action_menu_layout = 2131427348;
    public static final int abc_action_mode_bar = 2131427349;
    public static final int abc_action_mode_close_item_material = 2131427350;
    public static final int abc_activity_chooser_view = 2131427351;
    public static final int abc_activity_chooser_view_list_item = 2131427352;
    public static final int abc_alert_dialog_button_bar_material = 2131427353;
    public static final int abc_alert_dialog_material = 2131427354;
    public static final int abc_alert_dialog_title_material = 2131427355;
    public static final int abc_dialog_title_material = 2131427357;
    public static final int abc_expanded_menu_layout = 2131427358;
    public static final int abc_list_menu_item_checkbox = 2131427359;
    public static final int abc_list_menu_item_icon = 2131427360;
    public static final int abc_list_menu_item_layout = 2131427361;
    public static final int abc_list_menu_item_radio = 2131427362;
    public static final int abc_popup_menu_header_item_layout = 2131427363;
    public static final int abc_popup_menu_item_layout = 2131427364;
    public static final int abc_screen_content_include = 2131427365;
    public static final int abc_screen_simple = 2131427366;
    public static final int abc_screen_simple_overlay_action_mode = 2131427367;
    public static final int abc_screen_toolbar = 2131427368;
    public static final int abc_search_dropdown_item_icons_2line = 2131427369;
    public static final int abc_search_view = 2131427370;
    public static final int abc_select_dialog_material = 2131427371;
    /**
     * Declaration order and value order disagree here. loadmore_default, declared last, gets
     * 2131428022, which comes right after this entry's 2131428021 and before notification_action's
     * 2131428052.
     */
    public static final int loading_wait_dialog = 2131428021;
    public static final int notification_action = 2131428052;
    public static final int notification_action_tombstone = 2131428053;
    public static final int notification_media_action = 2131428054;
    public static final int notification_media_cancel_action = 2131428055;
    public static final int notification_template_big_media = 2131428056;
    public static final int notification_template_big_media_custom = 2131428057;
    public static final int notification_template_big_media_narrow = 2131428058;
    public static final int notification_template_big_media_narrow_custom = 2131428059;
    public static final int notification_template_custom_big = 2131428060;
    public static final int notification_template_icon_group = 2131428061;
    public static final int notification_template_lines_media = 2131428062;
    public static final int notification_template_media = 2131428063;
    public static final int notification_template_media_custom = 2131428064;
    public static final int notification_template_part_chronometer = 2131428065;
    public static final int notification_template_part_time = 2131428066;
    public static final int select_dialog_item_material = 2131428140;
    public static final int select_dialog_multichoice_material = 2131428141;
    public static final int select_dialog_singlechoice_material = 2131428142;
    public static final int support_simple_spinner_dropdown_item = 2131428149;
    /**
     * Since this is a blank final, it cannot appear where Java demands a constant expression, such
     * as a switch case label or an annotation element value.
     */
    public static final int loadmore_default;

    static {
        // This must be the only assignment to loadmore_default. Leaving it out or adding a second
        // one is a compile error for a static final field.
        loadmore_default = 2131428022;
    }

    private R$layout() {
    }
}
