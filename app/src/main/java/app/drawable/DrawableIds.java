/*
 * Maps names to fixed int values: the class holds 180 public static final int fields and nothing
 * else, so it has no state, no methods and no call order to keep. Callers read a value by name.
 * Each field is a constant variable with a literal initializer, so javac copies the number into
 * every class that uses it rather than reading the field at run time, and a changed value reaches
 * a caller only after that caller is recompiled. In this listing the names run in ASCII order and
 * the values rise strictly with them, so no two fields share a value.
 */
package app.drawable;

/**
 * Being final, the class cannot be extended. With no declared constructor it still gets Java's
 * implicit public no-argument constructor, but an instance holds no fields of its own, so every
 * read goes through the class name. Every field is a distinct compile-time constant, so any of
 * them can serve as a case label in a switch over an int without a duplicate-label error.
 */
public final class DrawableIds {
  /**
   * Smallest value in the class. The abc_ run that starts here is contiguous: 79 fields from
   * 2131230941 to 2131231019, each one above the one before (2131231019 - 2131230941 + 1 = 79).
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230941;

  public static final int abc_action_bar_item_background_material = 2131230942;

  public static final int abc_btn_borderless_material = 2131230943;

  public static final int abc_btn_check_material = 2131230944;

  public static final int abc_btn_check_material_anim = 2131230945;

  public static final int abc_btn_check_to_on_mtrl_000 = 2131230946;

  public static final int abc_btn_check_to_on_mtrl_015 = 2131230947;

  public static final int abc_btn_colored_material = 2131230948;

  public static final int abc_btn_default_mtrl_shape = 2131230949;

  public static final int abc_btn_radio_material = 2131230950;

  public static final int abc_btn_radio_material_anim = 2131230951;

  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230952;

  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230953;

  /**
   * The numeric suffixes sort as text, so _00001 comes before _00012 and takes the lower value,
   * 2131230954 against 2131230955.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230954;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230955;

  public static final int abc_cab_background_internal_bg = 2131230956;

  public static final int abc_cab_background_top_material = 2131230957;

  public static final int abc_cab_background_top_mtrl_alpha = 2131230958;

  public static final int abc_control_background_material = 2131230959;

  public static final int abc_dialog_material_background = 2131230960;

  public static final int abc_edit_text_material = 2131230961;

  public static final int abc_ic_ab_back_material = 2131230962;

  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230963;

  public static final int abc_ic_clear_material = 2131230964;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230965;

  public static final int abc_ic_go_search_api_material = 2131230966;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230967;

  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230968;

  public static final int abc_ic_menu_overflow_material = 2131230969;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230970;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230971;

  public static final int abc_ic_menu_share_mtrl_alpha = 2131230972;

  public static final int abc_ic_search_api_material = 2131230973;

  public static final int abc_ic_voice_search_api_material = 2131230974;

  public static final int abc_item_background_holo_dark = 2131230975;

  public static final int abc_item_background_holo_light = 2131230976;

  public static final int abc_list_divider_material = 2131230977;

  public static final int abc_list_divider_mtrl_alpha = 2131230978;

  public static final int abc_list_focused_holo = 2131230979;

  public static final int abc_list_longpressed_holo = 2131230980;

  public static final int abc_list_pressed_holo_dark = 2131230981;

  public static final int abc_list_pressed_holo_light = 2131230982;

  public static final int abc_list_selector_background_transition_holo_dark = 2131230983;

  public static final int abc_list_selector_background_transition_holo_light = 2131230984;

  public static final int abc_list_selector_disabled_holo_dark = 2131230985;

  public static final int abc_list_selector_disabled_holo_light = 2131230986;

  public static final int abc_list_selector_holo_dark = 2131230987;

  public static final int abc_list_selector_holo_light = 2131230988;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230989;

  public static final int abc_popup_background_mtrl_mult = 2131230990;

  public static final int abc_ratingbar_indicator_material = 2131230991;

  public static final int abc_ratingbar_material = 2131230992;

  public static final int abc_ratingbar_small_material = 2131230993;

  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230994;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230995;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230996;

  public static final int abc_scrubber_primary_mtrl_alpha = 2131230997;

  public static final int abc_scrubber_track_mtrl_alpha = 2131230998;

  public static final int abc_seekbar_thumb_material = 2131230999;

  public static final int abc_seekbar_tick_mark_material = 2131231000;

  public static final int abc_seekbar_track_material = 2131231001;

  public static final int abc_spinner_mtrl_am_alpha = 2131231002;

  public static final int abc_spinner_textfield_background_material = 2131231003;

  public static final int abc_star_black_48dp = 2131231004;

  public static final int abc_star_half_black_48dp = 2131231005;

  public static final int abc_switch_thumb_material = 2131231006;

  public static final int abc_switch_track_mtrl_alpha = 2131231007;

  public static final int abc_tab_indicator_material = 2131231008;

  public static final int abc_tab_indicator_mtrl_alpha = 2131231009;

  public static final int abc_text_cursor_material = 2131231010;

  public static final int abc_text_select_handle_left_mtrl = 2131231011;

  public static final int abc_text_select_handle_middle_mtrl = 2131231012;

  public static final int abc_text_select_handle_right_mtrl = 2131231013;

  public static final int abc_textfield_activated_mtrl_alpha = 2131231014;

  public static final int abc_textfield_default_mtrl_alpha = 2131231015;

  public static final int abc_textfield_search_activated_mtrl_alpha = 2131231016;

  public static final int abc_textfield_search_default_mtrl_alpha = 2131231017;

  public static final int abc_textfield_search_material = 2131231018;

  public static final int abc_vector_test = 2131231019;

  /**
   * The contiguous run ends at abc_vector_test. This value is 2131231028, nine above 2131231019,
   * so code must not assume that neighbouring names differ by exactly one.
   */
  public static final int avd_hide_password = 2131231028;

  public static final int avd_show_password = 2131231029;

  /**
   * Another jump, a step of 44 from 2131231029. The four btn_checkbox_ fields then take 2131231073
   * through 2131231076.
   */
  public static final int btn_checkbox_checked_mtrl = 2131231073;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231074;

  public static final int btn_checkbox_unchecked_mtrl = 2131231075;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231076;

  /**
   * btn_radio_off_mtrl is 2131231078, two above the last btn_checkbox_ field, so no field here
   * holds 2131231077. The four btn_radio_ fields then run to 2131231081.
   */
  public static final int btn_radio_off_mtrl = 2131231078;

  public static final int btn_radio_off_to_on_mtrl_animation = 2131231079;

  public static final int btn_radio_on_mtrl = 2131231080;

  public static final int btn_radio_on_to_off_mtrl_animation = 2131231081;

  /**
   * A step of 48 from 2131231081 is the widest gap between neighbouring fields in the class. The
   * five design_ fields after it are consecutive, 2131231129 to 2131231133.
   */
  public static final int design_fab_background = 2131231129;

  public static final int design_ic_visibility = 2131231130;

  public static final int design_ic_visibility_off = 2131231131;

  public static final int design_password_eye = 2131231132;

  public static final int design_snackbar_background = 2131231133;

  /**
   * The ic_ fields are spaced unevenly. In their last four digits they sit at 1148, 1153, 1154,
   * 1157, 1162 to 1164, 1167 to 1170 and 1177, which puts twelve fields across a span of 30
   * values.
   */
  public static final int ic_arrow_back_black_24 = 2131231148;

  public static final int ic_clear_black_24 = 2131231153;

  public static final int ic_clock_black_24dp = 2131231154;

  public static final int ic_keyboard_black_24dp = 2131231157;

  public static final int ic_m3_chip_check = 2131231162;

  public static final int ic_m3_chip_checked_circle = 2131231163;

  public static final int ic_m3_chip_close = 2131231164;

  public static final int ic_mtrl_checked_circle = 2131231167;

  public static final int ic_mtrl_chip_checked_black = 2131231168;

  public static final int ic_mtrl_chip_checked_circle = 2131231169;

  public static final int ic_mtrl_chip_close_circle = 2131231170;

  public static final int ic_search_black_24 = 2131231177;

  /**
   * From here the m3_ and material_ fields form one unbroken run of 21 values, 2131231199 to
   * 2131231219. m3_ sorts before material_ because the digit 3 precedes the letter a.
   */
  public static final int m3_appbar_background = 2131231199;

  public static final int m3_avd_hide_password = 2131231200;

  public static final int m3_avd_show_password = 2131231201;

  public static final int m3_password_eye = 2131231202;

  public static final int m3_popupmenu_background_overlay = 2131231203;

  public static final int m3_radiobutton_ripple = 2131231204;

  public static final int m3_selection_control_ripple = 2131231205;

  public static final int m3_tabs_background = 2131231206;

  public static final int m3_tabs_line_indicator = 2131231207;

  public static final int m3_tabs_rounded_line_indicator = 2131231208;

  public static final int m3_tabs_transparent_background = 2131231209;

  /**
   * Follows m3_tabs_transparent_background (2131231209) with no gap, so the prefix change does not
   * break the run.
   */
  public static final int material_cursor_drawable = 2131231210;

  public static final int material_ic_calendar_black_24dp = 2131231211;

  public static final int material_ic_clear_black_24dp = 2131231212;

  public static final int material_ic_edit_black_24dp = 2131231213;

  public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231214;

  public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231215;

  public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231216;

  public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231217;

  public static final int material_ic_menu_arrow_down_black_24dp = 2131231218;

  public static final int material_ic_menu_arrow_up_black_24dp = 2131231219;

  /**
   * The 38 fields from here through navigation_empty_icon are consecutive, 2131231238 to
   * 2131231275. Within the mtrl_checkbox_button and mtrl_switch_thumb names, a longer name that
   * shares a prefix sorts right after the shorter one, as with mtrl_switch_thumb at 2131231262 and
   * mtrl_switch_thumb_checked at 2131231263.
   */
  public static final int mtrl_bottomsheet_drag_handle = 2131231238;

  public static final int mtrl_checkbox_button = 2131231239;

  public static final int mtrl_checkbox_button_checked_unchecked = 2131231240;

  public static final int mtrl_checkbox_button_icon = 2131231241;

  public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131231242;

  public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131231243;

  public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131231244;

  public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131231245;

  public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131231246;

  public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131231247;

  public static final int mtrl_checkbox_button_unchecked_checked = 2131231248;

  public static final int mtrl_dialog_background = 2131231249;

  public static final int mtrl_dropdown_arrow = 2131231250;

  public static final int mtrl_ic_arrow_drop_down = 2131231251;

  public static final int mtrl_ic_arrow_drop_up = 2131231252;

  public static final int mtrl_ic_cancel = 2131231253;

  public static final int mtrl_ic_check_mark = 2131231254;

  public static final int mtrl_ic_checkbox_checked = 2131231255;

  public static final int mtrl_ic_checkbox_unchecked = 2131231256;

  public static final int mtrl_ic_error = 2131231257;

  public static final int mtrl_ic_indeterminate = 2131231258;

  public static final int mtrl_navigation_bar_item_background = 2131231259;

  public static final int mtrl_popupmenu_background = 2131231260;

  public static final int mtrl_popupmenu_background_overlay = 2131231261;

  /**
   * The ten mtrl_switch_thumb fields take 2131231262 through 2131231271, and the suffixes keep
   * ASCII order: _checked, _checked_pressed, _checked_unchecked, then _pressed and its variants,
   * then _unchecked and its variants.
   */
  public static final int mtrl_switch_thumb = 2131231262;

  public static final int mtrl_switch_thumb_checked = 2131231263;

  public static final int mtrl_switch_thumb_checked_pressed = 2131231264;

  public static final int mtrl_switch_thumb_checked_unchecked = 2131231265;

  public static final int mtrl_switch_thumb_pressed = 2131231266;

  public static final int mtrl_switch_thumb_pressed_checked = 2131231267;

  public static final int mtrl_switch_thumb_pressed_unchecked = 2131231268;

  public static final int mtrl_switch_thumb_unchecked = 2131231269;

  public static final int mtrl_switch_thumb_unchecked_checked = 2131231270;

  public static final int mtrl_switch_thumb_unchecked_pressed = 2131231271;

  public static final int mtrl_switch_track = 2131231272;

  public static final int mtrl_switch_track_decoration = 2131231273;

  public static final int mtrl_tabs_default_indicator = 2131231274;

  public static final int navigation_empty_icon = 2131231275;

  /**
   * After a step of three from 2131231275, the notification_ and notify_ fields run consecutively,
   * twelve values from 2131231278 to 2131231289.
   */
  public static final int notification_action_background = 2131231278;

  public static final int notification_bg = 2131231279;

  public static final int notification_bg_low = 2131231280;

  public static final int notification_bg_low_normal = 2131231281;

  public static final int notification_bg_low_pressed = 2131231282;

  public static final int notification_bg_normal = 2131231283;

  public static final int notification_bg_normal_pressed = 2131231284;

  public static final int notification_icon_background = 2131231285;

  public static final int notification_template_icon_bg = 2131231286;

  public static final int notification_template_icon_low_bg = 2131231287;

  public static final int notification_tile_bg = 2131231288;

  public static final int notify_panel_notification_icon_bg = 2131231289;

  /**
   * A step of 42 from 2131231289 comes before the last three fields, which are consecutive,
   * 2131231331 to 2131231333.
   */
  public static final int test_level_drawable = 2131231331;

  public static final int tooltip_frame_dark = 2131231332;

  /**
   * Largest value in the class, so every field lies between 2131230941 and 2131231333, a span of
   * 393 values that holds 180 fields.
   */
  public static final int tooltip_frame_light = 2131231333;
}
