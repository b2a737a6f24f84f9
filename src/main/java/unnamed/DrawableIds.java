/*
 * Holds named int constants that other code reads directly in place of writing the number. The
 * class has no methods and no instance state. In the shown list the values rise strictly as the
 * names rise in alphabetical order, from 2131165219 to 2131165452, with gaps where integers are
 * skipped. No two fields share a value, so any of them can serve as a distinct switch case label.
 */
package unnamed;

/**
 * Each field is a static final int set from a literal, so it is a compile-time constant that Java
 * copies into every reading class; changing a value here has no effect on those classes until they
 * are recompiled.
 */
public final class DrawableIds {
  /**
   * Lowest value in the class and the start of 79 consecutive abc_ entries, so each equals
   * 2131165219 plus its position; for example, abc_btn_check_material at position 3 is 2131165219
   * + 3 = 2131165222.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131165219;

  public static final int abc_action_bar_item_background_material = 2131165220;

  public static final int abc_btn_borderless_material = 2131165221;

  public static final int abc_btn_check_material = 2131165222;

  public static final int abc_btn_check_material_anim = 2131165223;

  public static final int abc_btn_check_to_on_mtrl_000 = 2131165224;

  public static final int abc_btn_check_to_on_mtrl_015 = 2131165225;

  public static final int abc_btn_colored_material = 2131165226;

  public static final int abc_btn_default_mtrl_shape = 2131165227;

  public static final int abc_btn_radio_material = 2131165228;

  public static final int abc_btn_radio_material_anim = 2131165229;

  public static final int abc_btn_radio_to_on_mtrl_000 = 2131165230;

  public static final int abc_btn_radio_to_on_mtrl_015 = 2131165231;

  /**
   * The two switch entries continue the run with no gap: 2131165231 + 1 = 2131165232.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165232;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165233;

  public static final int abc_cab_background_internal_bg = 2131165234;

  public static final int abc_cab_background_top_material = 2131165235;

  public static final int abc_cab_background_top_mtrl_alpha = 2131165236;

  public static final int abc_control_background_material = 2131165237;

  public static final int abc_dialog_material_background = 2131165238;

  public static final int abc_edit_text_material = 2131165239;

  public static final int abc_ic_ab_back_material = 2131165240;

  public static final int abc_ic_arrow_drop_right_black_24dp = 2131165241;

  public static final int abc_ic_clear_material = 2131165242;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165243;

  public static final int abc_ic_go_search_api_material = 2131165244;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165245;

  public static final int abc_ic_menu_cut_mtrl_alpha = 2131165246;

  public static final int abc_ic_menu_overflow_material = 2131165247;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165248;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165249;

  public static final int abc_ic_menu_share_mtrl_alpha = 2131165250;

  public static final int abc_ic_search_api_material = 2131165251;

  public static final int abc_ic_voice_search_api_material = 2131165252;

  public static final int abc_item_background_holo_dark = 2131165253;

  public static final int abc_item_background_holo_light = 2131165254;

  public static final int abc_list_divider_material = 2131165255;

  public static final int abc_list_divider_mtrl_alpha = 2131165256;

  public static final int abc_list_focused_holo = 2131165257;

  public static final int abc_list_longpressed_holo = 2131165258;

  public static final int abc_list_pressed_holo_dark = 2131165259;

  public static final int abc_list_pressed_holo_light = 2131165260;

  /**
   * The dark variant comes one below the light one here (2131165261, 2131165262), as in each
   * dark/light pair in the class, because "dark" sorts before "light".
   */
  public static final int abc_list_selector_background_transition_holo_dark = 2131165261;

  public static final int abc_list_selector_background_transition_holo_light = 2131165262;

  public static final int abc_list_selector_disabled_holo_dark = 2131165263;

  public static final int abc_list_selector_disabled_holo_light = 2131165264;

  public static final int abc_list_selector_holo_dark = 2131165265;

  public static final int abc_list_selector_holo_light = 2131165266;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165267;

  public static final int abc_popup_background_mtrl_mult = 2131165268;

  public static final int abc_ratingbar_indicator_material = 2131165269;

  public static final int abc_ratingbar_material = 2131165270;

  public static final int abc_ratingbar_small_material = 2131165271;

  public static final int abc_scrubber_control_off_mtrl_alpha = 2131165272;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165273;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165274;

  public static final int abc_scrubber_primary_mtrl_alpha = 2131165275;

  public static final int abc_scrubber_track_mtrl_alpha = 2131165276;

  public static final int abc_seekbar_thumb_material = 2131165277;

  public static final int abc_seekbar_tick_mark_material = 2131165278;

  public static final int abc_seekbar_track_material = 2131165279;

  public static final int abc_spinner_mtrl_am_alpha = 2131165280;

  public static final int abc_spinner_textfield_background_material = 2131165281;

  public static final int abc_star_black_48dp = 2131165282;

  public static final int abc_star_half_black_48dp = 2131165283;

  public static final int abc_switch_thumb_material = 2131165284;

  public static final int abc_switch_track_mtrl_alpha = 2131165285;

  public static final int abc_tab_indicator_material = 2131165286;

  public static final int abc_tab_indicator_mtrl_alpha = 2131165287;

  public static final int abc_text_cursor_material = 2131165288;

  public static final int abc_text_select_handle_left_mtrl = 2131165289;

  public static final int abc_text_select_handle_middle_mtrl = 2131165290;

  public static final int abc_text_select_handle_right_mtrl = 2131165291;

  public static final int abc_textfield_activated_mtrl_alpha = 2131165292;

  public static final int abc_textfield_default_mtrl_alpha = 2131165293;

  public static final int abc_textfield_search_activated_mtrl_alpha = 2131165294;

  public static final int abc_textfield_search_default_mtrl_alpha = 2131165295;

  public static final int abc_textfield_search_material = 2131165296;

  /**
   * Ends the abc_ run; the next value, 2131165298, follows without a gap into the avd_ pair.
   */
  public static final int abc_vector_test = 2131165297;

  public static final int avd_hide_password = 2131165298;

  public static final int avd_show_password = 2131165299;

  /**
   * The value jumps from 2131165299 to 2131165302, so 2131165300 and 2131165301 belong to no field
   * in this class and a search of these fields by number finds nothing for them.
   */
  public static final int btn_checkbox_checked_mtrl = 2131165302;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165303;

  public static final int btn_checkbox_unchecked_mtrl = 2131165304;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165305;

  public static final int btn_radio_off_mtrl = 2131165306;

  public static final int btn_radio_off_to_on_mtrl_animation = 2131165307;

  public static final int btn_radio_on_mtrl = 2131165308;

  public static final int btn_radio_on_to_off_mtrl_animation = 2131165309;

  /**
   * Another skip: the step from 2131165309 to 2131165311 leaves 2131165310 unassigned here.
   */
  public static final int design_fab_background = 2131165311;

  public static final int design_ic_visibility = 2131165312;

  public static final int design_ic_visibility_off = 2131165313;

  public static final int design_password_eye = 2131165314;

  public static final int design_snackbar_background = 2131165315;

  /**
   * The two single ic_ entries sit six apart (2131165317 and 2131165323), and the next,
   * ic_mtrl_checked_circle, is 13 further on at 2131165336.
   */
  public static final int ic_clock_black_24dp = 2131165317;

  public static final int ic_keyboard_black_24dp = 2131165323;

  /**
   * The four ic_mtrl_ entries are consecutive, 2131165336 through 2131165339.
   */
  public static final int ic_mtrl_checked_circle = 2131165336;

  public static final int ic_mtrl_chip_checked_black = 2131165337;

  public static final int ic_mtrl_chip_checked_circle = 2131165338;

  public static final int ic_mtrl_chip_close_circle = 2131165339;

  /**
   * The material_ entries run consecutively from 2131165352 through 2131165361, ten values, ending
   * at material_ic_menu_arrow_up_black_24dp.
   */
  public static final int material_cursor_drawable = 2131165352;

  public static final int material_ic_calendar_black_24dp = 2131165353;

  public static final int material_ic_clear_black_24dp = 2131165354;

  public static final int material_ic_edit_black_24dp = 2131165355;

  public static final int material_ic_keyboard_arrow_left_black_24dp = 2131165356;

  public static final int material_ic_keyboard_arrow_next_black_24dp = 2131165357;

  public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131165358;

  public static final int material_ic_keyboard_arrow_right_black_24dp = 2131165359;

  public static final int material_ic_menu_arrow_down_black_24dp = 2131165360;

  public static final int material_ic_menu_arrow_up_black_24dp = 2131165361;

  /**
   * Eleven integers lie between the last material_ value and this one: 2131165373 − 2131165361 − 1
   * = 11.
   */
  public static final int mtrl_dialog_background = 2131165373;

  public static final int mtrl_dropdown_arrow = 2131165374;

  public static final int mtrl_ic_arrow_drop_down = 2131165375;

  public static final int mtrl_ic_arrow_drop_up = 2131165376;

  public static final int mtrl_ic_cancel = 2131165377;

  /**
   * Skips 2131165378 to 2131165380 after mtrl_ic_cancel, then skips 2131165382 before
   * mtrl_navigation_bar_item_background.
   */
  public static final int mtrl_ic_error = 2131165381;

  public static final int mtrl_navigation_bar_item_background = 2131165383;

  public static final int mtrl_popupmenu_background = 2131165384;

  /**
   * Jumps from 2131165384 to 2131165398, leaving 13 unused integers, 2131165385 through
   * 2131165397, the widest skip in the class.
   */
  public static final int mtrl_tabs_default_indicator = 2131165398;

  /**
   * From here the values run without a break through shadow_top at 2131165448, covering the
   * navigation_, notification_, notify_, qmui_ and shadow_ entries: 2131165448 − 2131165399 + 1 =
   * 50 fields.
   */
  public static final int navigation_empty_icon = 2131165399;

  public static final int notification_action_background = 2131165400;

  public static final int notification_bg = 2131165401;

  public static final int notification_bg_low = 2131165402;

  public static final int notification_bg_low_normal = 2131165403;

  public static final int notification_bg_low_pressed = 2131165404;

  public static final int notification_bg_normal = 2131165405;

  public static final int notification_bg_normal_pressed = 2131165406;

  public static final int notification_icon_background = 2131165407;

  public static final int notification_template_icon_bg = 2131165408;

  public static final int notification_template_icon_low_bg = 2131165409;

  public static final int notification_tile_bg = 2131165410;

  public static final int notify_panel_notification_icon_bg = 2131165411;

  /**
   * The qmui_ run holds 33 consecutive values, 2131165412 to 2131165444; within it the qmui_s_
   * entries come before the qmui_switch_ ones because the underscore after "s" sorts below "w",
   * and a new entry inserted by name order would shift the numbering of every later field.
   */
  public static final int qmui_divider = 2131165412;

  public static final int qmui_divider_bottom_bitmap = 2131165413;

  public static final int qmui_divider_top_bitmap = 2131165414;

  public static final int qmui_icon_checkbox_checked = 2131165415;

  public static final int qmui_icon_checkbox_normal = 2131165416;

  public static final int qmui_icon_checkmark = 2131165417;

  public static final int qmui_icon_chevron = 2131165418;

  public static final int qmui_icon_notify_done = 2131165419;

  public static final int qmui_icon_notify_error = 2131165420;

  public static final int qmui_icon_notify_info = 2131165421;

  public static final int qmui_icon_popup_close = 2131165422;

  public static final int qmui_icon_popup_close_with_bg = 2131165423;

  public static final int qmui_icon_pull_down = 2131165424;

  public static final int qmui_icon_quick_action_more_arrow_left = 2131165425;

  public static final int qmui_icon_quick_action_more_arrow_right = 2131165426;

  public static final int qmui_icon_scroll_bar = 2131165427;

  public static final int qmui_icon_switch_checked = 2131165428;

  public static final int qmui_icon_switch_normal = 2131165429;

  public static final int qmui_icon_tip_new = 2131165430;

  public static final int qmui_icon_topbar_back = 2131165431;

  public static final int qmui_popup_arrow_down = 2131165432;

  public static final int qmui_popup_bg = 2131165433;

  public static final int qmui_s_checkbox = 2131165434;

  public static final int qmui_s_icon_switch = 2131165435;

  public static final int qmui_s_list_item_bg_1 = 2131165436;

  public static final int qmui_s_list_item_bg_2 = 2131165437;

  public static final int qmui_s_switch_thumb = 2131165438;

  public static final int qmui_s_switch_track = 2131165439;

  public static final int qmui_switch_thumb = 2131165440;

  public static final int qmui_switch_thumb_checked = 2131165441;

  public static final int qmui_switch_track = 2131165442;

  public static final int qmui_switch_track_checked = 2131165443;

  public static final int qmui_tips_point = 2131165444;

  /**
   * The shadow_ entries take the four values after qmui_tips_point, 2131165445 through 2131165448,
   * in the order bottom, left, right, top.
   */
  public static final int shadow_bottom = 2131165445;

  public static final int shadow_left = 2131165446;

  public static final int shadow_right = 2131165447;

  public static final int shadow_top = 2131165448;

  /**
   * Two integers, 2131165449 and 2131165450, are skipped before the tooltip_ pair.
   */
  public static final int tooltip_frame_dark = 2131165451;

  /**
   * Highest value in the class; a field added after this one in name order needs a value above
   * 2131165452 to keep the values ascending.
   */
  public static final int tooltip_frame_light = 2131165452;
}
