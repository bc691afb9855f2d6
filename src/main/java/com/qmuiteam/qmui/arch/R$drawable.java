/*
 * Holds integer identifiers for drawable resources as public static final int fields, one per
 * name, with no behavior beyond the constants. Every value lies in 0x7f070006 through 0x7f070198
 * and rises as the names go in alphabetical order. Most fields are compile-time constants that
 * javac copies into any class reading them. The four shadow fields instead get their values in a
 * static initializer and are read from this class once it is initialized.
 */
package com.qmuiteam.qmui.arch;

/**
 * The dollar sign is a legal identifier character, so this top-level class has the same name the
 * JVM gives as the binary name of a class drawable nested in R; Java source must still write
 * R$drawable to reach it.
 */
public final class R$drawable {

  /**
   * The only constructor is private, so no instance can be made from outside and all access goes
   * through the static fields.
   */
  private R$drawable() {}

  /**
   * Each value here is a compile-time constant, so a class that reads it stores the number itself.
   * If a value changes, classes compiled against the old one keep the old number until they are
   * recompiled. Values must stay distinct, since two names sharing one value could not be told
   * apart by any caller comparing ids.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070006;
  public static final int abc_action_bar_item_background_material = 0x7f070007;
  public static final int abc_btn_borderless_material = 0x7f070008;
  public static final int abc_btn_check_material = 0x7f070009;
  public static final int abc_btn_check_material_anim = 0x7f07000a;
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000b;
  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000c;
  public static final int abc_btn_colored_material = 0x7f07000d;
  public static final int abc_btn_default_mtrl_shape = 0x7f07000e;
  public static final int abc_btn_radio_material = 0x7f07000f;
  public static final int abc_btn_radio_material_anim = 0x7f070010;
  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070011;
  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070012;
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070013;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070014;
  public static final int abc_cab_background_internal_bg = 0x7f070015;
  public static final int abc_cab_background_top_material = 0x7f070016;
  public static final int abc_cab_background_top_mtrl_alpha = 0x7f070017;
  public static final int abc_control_background_material = 0x7f070018;
  public static final int abc_dialog_material_background = 0x7f070019;
  public static final int abc_edit_text_material = 0x7f07001a;
  public static final int abc_ic_ab_back_material = 0x7f07001b;
  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001c;
  public static final int abc_ic_clear_material = 0x7f07001d;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001e;
  public static final int abc_ic_go_search_api_material = 0x7f07001f;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070020;
  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070021;
  public static final int abc_ic_menu_overflow_material = 0x7f070022;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070023;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070024;
  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070025;
  public static final int abc_ic_search_api_material = 0x7f070026;
  public static final int abc_ic_voice_search_api_material = 0x7f070027;
  public static final int abc_item_background_holo_dark = 0x7f070028;
  public static final int abc_item_background_holo_light = 0x7f070029;
  public static final int abc_list_divider_material = 0x7f07002a;
  public static final int abc_list_divider_mtrl_alpha = 0x7f07002b;
  public static final int abc_list_focused_holo = 0x7f07002c;
  public static final int abc_list_longpressed_holo = 0x7f07002d;
  public static final int abc_list_pressed_holo_dark = 0x7f07002e;
  public static final int abc_list_pressed_holo_light = 0x7f07002f;
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f070030;
  public static final int abc_list_selector_background_transition_holo_light = 0x7f070031;
  public static final int abc_list_selector_disabled_holo_dark = 0x7f070032;
  public static final int abc_list_selector_disabled_holo_light = 0x7f070033;
  public static final int abc_list_selector_holo_dark = 0x7f070034;
  public static final int abc_list_selector_holo_light = 0x7f070035;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f070036;
  public static final int abc_popup_background_mtrl_mult = 0x7f070037;
  public static final int abc_ratingbar_indicator_material = 0x7f070038;
  public static final int abc_ratingbar_material = 0x7f070039;
  public static final int abc_ratingbar_small_material = 0x7f07003a;
  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f07003b;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f07003c;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f07003d;
  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f07003e;
  public static final int abc_scrubber_track_mtrl_alpha = 0x7f07003f;
  public static final int abc_seekbar_thumb_material = 0x7f070040;
  public static final int abc_seekbar_tick_mark_material = 0x7f070041;
  public static final int abc_seekbar_track_material = 0x7f070042;
  public static final int abc_spinner_mtrl_am_alpha = 0x7f070043;
  public static final int abc_spinner_textfield_background_material = 0x7f070044;
  /**
   * The ids skip from 0x7f070044 to 0x7f070047 here, so neighbouring fields are not always one
   * apart and an id cannot be found by counting fields from the first.
   */
  public static final int abc_switch_thumb_material = 0x7f070047;
  public static final int abc_switch_track_mtrl_alpha = 0x7f070048;
  public static final int abc_tab_indicator_material = 0x7f070049;
  public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004a;
  public static final int abc_text_cursor_material = 0x7f07004b;
  public static final int abc_textfield_activated_mtrl_alpha = 0x7f07004f;
  public static final int abc_textfield_default_mtrl_alpha = 0x7f070050;
  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070051;
  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070052;
  public static final int abc_textfield_search_material = 0x7f070053;
  public static final int abc_vector_test = 0x7f070054;
  public static final int avd_hide_password = 0x7f070055;
  public static final int avd_show_password = 0x7f070056;
  /**
   * Another gap: avd_show_password is 0x7f070056 and this is 0x7f070073, a jump of 0x1d, or 29.
   */
  public static final int btn_checkbox_checked_mtrl = 0x7f070073;
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f070074;
  public static final int btn_checkbox_unchecked_mtrl = 0x7f070075;
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f070076;
  /**
   * From 0x7f070076 to 0x7f070078 one value is skipped; the four radio entries after it are
   * consecutive again.
   */
  public static final int btn_radio_off_mtrl = 0x7f070078;
  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f070079;
  public static final int btn_radio_on_mtrl = 0x7f07007a;
  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f07007b;
  public static final int design_fab_background = 0x7f07007f;
  public static final int design_ic_visibility = 0x7f070080;
  public static final int design_ic_visibility_off = 0x7f070081;
  public static final int design_password_eye = 0x7f070082;
  public static final int design_snackbar_background = 0x7f070083;
  /**
   * The ids jump from design_snackbar_background at 0x7f070083 to 0x7f0700c8, a gap of 0x45, or
   * 69.
   */
  public static final int ic_mtrl_checked_circle = 0x7f0700c8;
  public static final int ic_mtrl_chip_checked_black = 0x7f0700c9;
  public static final int ic_mtrl_chip_checked_circle = 0x7f0700ca;
  public static final int ic_mtrl_chip_close_circle = 0x7f0700cb;
  /**
   * A jump from 0x7f0700cb to 0x7f070143, a gap of 0x78, or 120, before the mtrl entries.
   */
  public static final int mtrl_dialog_background = 0x7f070143;
  public static final int mtrl_dropdown_arrow = 0x7f070144;
  public static final int mtrl_ic_arrow_drop_down = 0x7f070145;
  public static final int mtrl_ic_arrow_drop_up = 0x7f070146;
  public static final int mtrl_ic_cancel = 0x7f070147;
  public static final int mtrl_ic_error = 0x7f070148;
  /**
   * The value 0x7f070149 is skipped between mtrl_ic_error and this field, so even a run with a
   * shared prefix can have holes.
   */
  public static final int mtrl_popupmenu_background = 0x7f07014a;
  public static final int mtrl_popupmenu_background_dark = 0x7f07014b;
  public static final int mtrl_tabs_default_indicator = 0x7f07014c;
  public static final int navigation_empty_icon = 0x7f07014d;
  public static final int notification_action_background = 0x7f07014e;
  public static final int notification_bg = 0x7f07014f;
  public static final int notification_bg_low = 0x7f070150;
  public static final int notification_bg_low_normal = 0x7f070151;
  public static final int notification_bg_low_pressed = 0x7f070152;
  public static final int notification_bg_normal = 0x7f070153;
  public static final int notification_bg_normal_pressed = 0x7f070154;
  public static final int notification_icon_background = 0x7f070155;
  public static final int notification_template_icon_bg = 0x7f070156;
  public static final int notification_template_icon_low_bg = 0x7f070157;
  public static final int notification_tile_bg = 0x7f070158;
  public static final int notify_panel_notification_icon_bg = 0x7f070159;
  /**
   * The qmui run starts at 0x7f07015d, four above notify_panel_notification_icon_bg at 0x7f070159.
   * It then rises by one per field through qmui_tips_point at 0x7f07017d.
   */
  public static final int qmui_divider = 0x7f07015d;
  public static final int qmui_divider_bottom_bitmap = 0x7f07015e;
  public static final int qmui_divider_top_bitmap = 0x7f07015f;
  public static final int qmui_icon_checkbox_checked = 0x7f070160;
  public static final int qmui_icon_checkbox_normal = 0x7f070161;
  public static final int qmui_icon_checkmark = 0x7f070162;
  public static final int qmui_icon_chevron = 0x7f070163;
  public static final int qmui_icon_notify_done = 0x7f070164;
  public static final int qmui_icon_notify_error = 0x7f070165;
  public static final int qmui_icon_notify_info = 0x7f070166;
  public static final int qmui_icon_popup_close = 0x7f070167;
  public static final int qmui_icon_popup_close_with_bg = 0x7f070168;
  public static final int qmui_icon_pull_down = 0x7f070169;
  public static final int qmui_icon_quick_action_more_arrow_left = 0x7f07016a;
  public static final int qmui_icon_quick_action_more_arrow_right = 0x7f07016b;
  public static final int qmui_icon_scroll_bar = 0x7f07016c;
  public static final int qmui_icon_switch_checked = 0x7f07016d;
  public static final int qmui_icon_switch_normal = 0x7f07016e;
  public static final int qmui_icon_tip_new = 0x7f07016f;
  public static final int qmui_icon_topbar_back = 0x7f070170;
  public static final int qmui_popup_arrow_down = 0x7f070171;
  public static final int qmui_popup_bg = 0x7f070172;
  public static final int qmui_s_checkbox = 0x7f070173;
  public static final int qmui_s_icon_switch = 0x7f070174;
  public static final int qmui_s_list_item_bg_1 = 0x7f070175;
  public static final int qmui_s_list_item_bg_2 = 0x7f070176;
  public static final int qmui_s_switch_thumb = 0x7f070177;
  public static final int qmui_s_switch_track = 0x7f070178;
  public static final int qmui_switch_thumb = 0x7f070179;
  public static final int qmui_switch_thumb_checked = 0x7f07017a;
  public static final int qmui_switch_track = 0x7f07017b;
  public static final int qmui_switch_track_checked = 0x7f07017c;
  public static final int qmui_tips_point = 0x7f07017d;
  /**
   * These four are blank finals: they are declared without a value, and each is assigned exactly
   * once in the static block below, as Java requires for a static final with no initializer.
   * Because they are not constant expressions, they are not copied into callers, and they cannot
   * serve as case labels in a switch.
   */
  public static final int shadow_bottom;
  public static final int shadow_left;
  public static final int shadow_right;
  public static final int shadow_top;
  /**
   * 0x7f070196 follows shadow_top's 0x7f070187, a jump of 15, so the alphabetical rise holds
   * across the fields set in the static block.
   */
  public static final int test_custom_background = 0x7f070196;
  /**
   * The last two ids, 0x7f070197 and 0x7f070198, follow test_custom_background one apart and close
   * the range at 0x7f070198.
   */
  public static final int tooltip_frame_dark = 0x7f070197;
  public static final int tooltip_frame_light = 0x7f070198;

  static {
    // Values 0x7f070184 to 0x7f070187 are consecutive and fall between qmui_tips_point
    // (0x7f07017d) and test_custom_background (0x7f070196), matching the names' order. The block
    // runs once when the class is initialized, before any outside code can read these fields.
    shadow_bottom = 0x7f070184;
    shadow_left = 0x7f070185;
    shadow_right = 0x7f070186;
    shadow_top = 0x7f070187;
  }
}
