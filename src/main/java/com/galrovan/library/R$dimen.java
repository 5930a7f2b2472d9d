/*
 * Holds named int constants, one per dimension-style entry, that other code reads by field name,
 * such as R$dimen.mtrl_btn_corner_radius, and never computes. The class carries no logic or state
 * and cannot be instantiated, so it works only as a static lookup table. The values rise from each
 * field to the next and are grouped by name prefix (abc_, appcompat_, cardview_, compat_, design_,
 * mtrl_, notification_, tooltip_, vna_ and a few others). Callers should treat each value as an
 * opaque handle. Any meaning it has comes from whatever resolves it, not from this class.
 */
package com.galrovan.library;

/**
 * Final with only a private constructor, so it can be neither subclassed nor created; every member
 * is a static constant read straight off the class. Because each field is a static final int set
 * to a literal, javac treats it as a compile-time constant and copies the number into every class
 * that reads it. If a value here changes, callers compiled against the old value keep the old
 * number until they are recompiled too.
 */
public final class R$dimen {
    /**
     * The values ascend through the file, with this first one the smallest at 2131165185, but they
     * are not a dense run. Further down, abc_select_dialog_padding_start_material is 2131165243
     * and the very next field, abc_switch_padding, is 2131165247, a step of 4, not 1. Code must
     * therefore never derive one constant from another by adding an offset, nor loop over a
     * numeric range expecting every number to appear here.
     */
    public static final int abc_action_bar_content_inset_material = 2131165185;
    public static final int abc_action_bar_content_inset_with_nav = 2131165186;
    public static final int abc_action_bar_default_height_material = 2131165187;
    public static final int abc_action_bar_default_padding_end_material = 2131165188;
    public static final int abc_action_bar_default_padding_start_material = 2131165189;
    public static final int abc_action_bar_elevation_material = 2131165190;
    public static final int abc_action_bar_icon_vertical_padding_material = 2131165191;
    public static final int abc_action_bar_overflow_padding_end_material = 2131165192;
    public static final int abc_action_bar_overflow_padding_start_material = 2131165193;
    public static final int abc_action_bar_stacked_max_height = 2131165194;
    public static final int abc_action_bar_stacked_tab_max_width = 2131165195;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165196;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131165197;
    public static final int abc_action_button_min_height_material = 2131165198;
    public static final int abc_action_button_min_width_material = 2131165199;
    public static final int abc_action_button_min_width_overflow_material = 2131165200;
    /**
     * Both abc_alert_dialog_ constants sit between the action-button and button-inset entries,
     * which shows the fields are ordered by name, not grouped by widget. A new constant should be
     * placed by that name order if the rising-value pattern is to hold. For example, it should not
     * go after the last abc_ field just because it shares the prefix.
     */
    public static final int abc_alert_dialog_button_bar_height = 2131165201;
    public static final int abc_alert_dialog_button_dimen = 2131165202;
    public static final int abc_button_inset_horizontal_material = 2131165203;
    public static final int abc_button_inset_vertical_material = 2131165204;
    public static final int abc_button_padding_horizontal_material = 2131165205;
    public static final int abc_button_padding_vertical_material = 2131165206;
    /**
     * abc_cascading_menus_min_smallest_width is 2131165207 and abc_config_prefDialogWidth is
     * 2131165208, so these two neighbours differ by exactly 1. That run of adjacent values
     * continues unbroken from the top of the file down to 2131165243. A maintainer checking
     * whether a number belongs here can therefore test membership only by matching a field, never
     * by range checks alone.
     */
    public static final int abc_cascading_menus_min_smallest_width = 2131165207;
    public static final int abc_config_prefDialogWidth = 2131165208;
    public static final int abc_control_corner_material = 2131165209;
    public static final int abc_control_inset_material = 2131165210;
    public static final int abc_control_padding_material = 2131165211;
    public static final int abc_dialog_corner_radius_material = 2131165212;
    public static final int abc_dialog_fixed_height_major = 2131165213;
    public static final int abc_dialog_fixed_height_minor = 2131165214;
    public static final int abc_dialog_fixed_width_major = 2131165215;
    public static final int abc_dialog_fixed_width_minor = 2131165216;
    public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165217;
    public static final int abc_dialog_list_padding_top_no_title = 2131165218;
    public static final int abc_dialog_min_width_major = 2131165219;
    public static final int abc_dialog_min_width_minor = 2131165220;
    public static final int abc_dialog_padding_material = 2131165221;
    public static final int abc_dialog_padding_top_material = 2131165222;
    public static final int abc_dialog_title_divider_material = 2131165223;
    /**
     * The _dark and _light pairs here (2131165224 and 2131165225) are separate constants that
     * differ only in their last digit. Code choosing between them must pick the field explicitly.
     * Adding 1 to the dark value happens to land on the light one in this pair, but nothing in the
     * class guarantees that the same step holds for other pairs.
     */
    public static final int abc_disabled_alpha_material_dark = 2131165224;
    public static final int abc_disabled_alpha_material_light = 2131165225;
    public static final int abc_dropdownitem_icon_width = 2131165226;
    public static final int abc_dropdownitem_text_padding_left = 2131165227;
    public static final int abc_dropdownitem_text_padding_right = 2131165228;
    public static final int abc_edit_text_inset_bottom_material = 2131165229;
    public static final int abc_edit_text_inset_horizontal_material = 2131165230;
    public static final int abc_edit_text_inset_top_material = 2131165231;
    public static final int abc_floating_window_z = 2131165232;
    public static final int abc_list_item_height_large_material = 2131165233;
    public static final int abc_list_item_height_material = 2131165234;
    public static final int abc_list_item_height_small_material = 2131165235;
    public static final int abc_list_item_padding_horizontal_material = 2131165236;
    public static final int abc_panel_menu_list_width = 2131165237;
    public static final int abc_progress_bar_height_material = 2131165238;
    public static final int abc_search_view_preferred_height = 2131165239;
    public static final int abc_search_view_preferred_width = 2131165240;
    public static final int abc_seekbar_track_background_height_material = 2131165241;
    public static final int abc_seekbar_track_progress_height_material = 2131165242;
    public static final int abc_select_dialog_padding_start_material = 2131165243;
    /**
     * This is the first break in the sequence, jumping from 2131165243 to 2131165247. Any code
     * that stores these numbers, for example in saved state or a lookup array indexed by value
     * minus 2131165185, would have empty slots at 2131165244 to 2131165246. Sizing such an array
     * from the first and last values here gives 2131166059 minus 2131165185 plus 1, which is 875
     * slots for far fewer fields.
     */
    public static final int abc_switch_padding = 2131165247;
    public static final int abc_text_size_body_1_material = 2131165248;
    public static final int abc_text_size_body_2_material = 2131165249;
    public static final int abc_text_size_button_material = 2131165250;
    public static final int abc_text_size_caption_material = 2131165251;
    public static final int abc_text_size_display_1_material = 2131165252;
    public static final int abc_text_size_display_2_material = 2131165253;
    public static final int abc_text_size_display_3_material = 2131165254;
    public static final int abc_text_size_display_4_material = 2131165255;
    public static final int abc_text_size_headline_material = 2131165256;
    public static final int abc_text_size_large_material = 2131165257;
    public static final int abc_text_size_medium_material = 2131165258;
    public static final int abc_text_size_menu_header_material = 2131165259;
    public static final int abc_text_size_menu_material = 2131165260;
    public static final int abc_text_size_small_material = 2131165261;
    public static final int abc_text_size_subhead_material = 2131165262;
    public static final int abc_text_size_subtitle_material_toolbar = 2131165263;
    public static final int abc_text_size_title_material = 2131165264;
    public static final int abc_text_size_title_material_toolbar = 2131165265;
    /**
     * appcompat_dialog_background_inset jumps to 2131165268 after
     * abc_text_size_title_material_toolbar at 2131165265, a gap of 3. Prefix groups keep ascending
     * across such gaps, so ordering by value and ordering by field position give the same result
     * throughout the file.
     */
    public static final int appcompat_dialog_background_inset = 2131165268;
    public static final int cardview_compat_inset_shadow = 2131165271;
    public static final int cardview_default_elevation = 2131165272;
    public static final int cardview_default_radius = 2131165273;
    /**
     * The compat_ group starts at 2131165291, eighteen above cardview_default_radius at
     * 2131165273. Its button inset and padding names repeat those of the abc_button_ group, but
     * the numbers are unrelated. The two sets are distinct constants, and one cannot stand in for
     * the other by value.
     */
    public static final int compat_button_inset_horizontal_material = 2131165291;
    public static final int compat_button_inset_vertical_material = 2131165292;
    public static final int compat_button_padding_horizontal_material = 2131165293;
    public static final int compat_button_padding_vertical_material = 2131165294;
    public static final int compat_control_corner_material = 2131165295;
    public static final int compat_notification_large_icon_max_height = 2131165296;
    public static final int compat_notification_large_icon_max_width = 2131165297;
    /**
     * The design_ block runs from 2131165313 to 2131165360 with a single gap:
     * design_bottom_navigation_item_min_width is 2131165321 and design_bottom_navigation_margin is
     * 2131165323. Names with the same stem, such as the active and plain item max and min widths,
     * are four separate fields. Each caller has to reference the exact one it needs.
     */
    public static final int design_appbar_elevation = 2131165313;
    public static final int design_bottom_navigation_active_item_max_width = 2131165314;
    public static final int design_bottom_navigation_active_item_min_width = 2131165315;
    public static final int design_bottom_navigation_active_text_size = 2131165316;
    public static final int design_bottom_navigation_elevation = 2131165317;
    public static final int design_bottom_navigation_height = 2131165318;
    public static final int design_bottom_navigation_icon_size = 2131165319;
    public static final int design_bottom_navigation_item_max_width = 2131165320;
    public static final int design_bottom_navigation_item_min_width = 2131165321;
    public static final int design_bottom_navigation_margin = 2131165323;
    public static final int design_bottom_navigation_shadow_height = 2131165324;
    public static final int design_bottom_navigation_text_size = 2131165325;
    public static final int design_bottom_sheet_elevation = 2131165326;
    public static final int design_bottom_sheet_modal_elevation = 2131165327;
    public static final int design_bottom_sheet_peek_height_min = 2131165328;
    public static final int design_fab_border_width = 2131165329;
    public static final int design_fab_elevation = 2131165330;
    public static final int design_fab_image_size = 2131165331;
    public static final int design_fab_size_mini = 2131165332;
    public static final int design_fab_size_normal = 2131165333;
    public static final int design_fab_translation_z_hovered_focused = 2131165334;
    public static final int design_fab_translation_z_pressed = 2131165335;
    public static final int design_navigation_elevation = 2131165336;
    public static final int design_navigation_icon_padding = 2131165337;
    public static final int design_navigation_icon_size = 2131165338;
    public static final int design_navigation_item_horizontal_padding = 2131165339;
    public static final int design_navigation_item_icon_padding = 2131165340;
    public static final int design_navigation_max_width = 2131165342;
    public static final int design_navigation_padding_bottom = 2131165343;
    public static final int design_navigation_separator_vertical_padding = 2131165344;
    public static final int design_snackbar_action_inline_max_width = 2131165345;
    public static final int design_snackbar_action_text_color_alpha = 2131165346;
    public static final int design_snackbar_background_corner_radius = 2131165347;
    public static final int design_snackbar_elevation = 2131165348;
    public static final int design_snackbar_extra_spacing_horizontal = 2131165349;
    public static final int design_snackbar_max_width = 2131165350;
    public static final int design_snackbar_min_width = 2131165351;
    public static final int design_snackbar_padding_horizontal = 2131165352;
    public static final int design_snackbar_padding_vertical = 2131165353;
    public static final int design_snackbar_padding_vertical_2lines = 2131165354;
    public static final int design_snackbar_text_size = 2131165355;
    public static final int design_tab_max_width = 2131165356;
    public static final int design_tab_scrollable_min_width = 2131165357;
    public static final int design_tab_text_size = 2131165358;
    public static final int design_tab_text_size_2line = 2131165359;
    public static final int design_textinput_caption_translate_y = 2131165360;
    /**
     * disabled_alpha_material_dark and _light (2131165361 and 2131165362) share their names with
     * abc_disabled_alpha_material_dark and _light near the top, yet hold different numbers
     * (2131165224 and 2131165225). Switching a caller between the prefixed and unprefixed forms
     * changes which value it passes.
     */
    public static final int disabled_alpha_material_dark = 2131165361;
    public static final int disabled_alpha_material_light = 2131165362;
    public static final int fastscroll_default_thickness = 2131165366;
    public static final int fastscroll_margin = 2131165367;
    public static final int fastscroll_minimum_range = 2131165368;
    /**
     * After fastscroll_minimum_range at 2131165368 the next value is 2131165431, a jump of 63, the
     * widest gap so far. Gaps like this are normal here and mark no boundary in the class itself.
     * Only the field names tell the groups apart.
     */
    public static final int highlight_alpha_material_colored = 2131165431;
    public static final int highlight_alpha_material_dark = 2131165432;
    public static final int highlight_alpha_material_light = 2131165433;
    public static final int hint_alpha_material_dark = 2131165434;
    public static final int hint_alpha_material_light = 2131165435;
    public static final int hint_pressed_alpha_material_dark = 2131165436;
    public static final int hint_pressed_alpha_material_light = 2131165437;
    /**
     * The three item_touch_helper_ fields are consecutive (2131165464 to 2131165466). Being
     * compile-time constants, they can be used directly as case labels in a switch over an int.
     * Because no two fields in this class share a value, such labels never collide.
     */
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165464;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131165465;
    public static final int item_touch_helper_swipe_escape_velocity = 2131165466;
    /**
     * material_emphasis_disabled is 2131165783 and material_emphasis_high_type is 2131165785,
     * another step of 2. The gap between item_touch_helper_swipe_escape_velocity at 2131165466 and
     * this field is 317, so large numeric distance says nothing about how different two entries
     * are.
     */
    public static final int material_emphasis_disabled = 2131165783;
    public static final int material_emphasis_high_type = 2131165785;
    public static final int material_emphasis_medium = 2131165786;
    /**
     * The mtrl_ block is the largest group, running from 2131165806 to 2131166000. Within it,
     * names sharing a middle part (alert_dialog, badge, bottomappbar, btn, calendar and so on)
     * stay together because of name ordering. That makes the file easy to scan, but it is only a
     * listing order, not a relationship the class enforces.
     */
    public static final int mtrl_alert_dialog_background_inset_bottom = 2131165806;
    public static final int mtrl_alert_dialog_background_inset_end = 2131165807;
    public static final int mtrl_alert_dialog_background_inset_start = 2131165808;
    public static final int mtrl_alert_dialog_background_inset_top = 2131165809;
    public static final int mtrl_alert_dialog_picker_background_inset = 2131165810;
    public static final int mtrl_badge_horizontal_edge_offset = 2131165811;
    public static final int mtrl_badge_long_text_horizontal_padding = 2131165812;
    public static final int mtrl_badge_radius = 2131165813;
    public static final int mtrl_badge_text_horizontal_edge_offset = 2131165814;
    public static final int mtrl_badge_text_size = 2131165815;
    /**
     * mtrl_badge_with_text_radius is 2131165818, three past mtrl_badge_text_size at 2131165815. It
     * is the third gap inside one name group, which again shows that fields sharing a prefix need
     * not have consecutive numbers.
     */
    public static final int mtrl_badge_with_text_radius = 2131165818;
    /**
     * mtrl_bottomappbar_fabOffsetEndMode comes before mtrl_bottomappbar_fab_bottom_margin in both
     * position and value (2131165819 then 2131165820). This follows character-code order, where
     * the capital O sorts before the underscore, so mixed-case names may appear in places that a
     * case-insensitive reading would not expect.
     */
    public static final int mtrl_bottomappbar_fabOffsetEndMode = 2131165819;
    public static final int mtrl_bottomappbar_fab_bottom_margin = 2131165820;
    public static final int mtrl_bottomappbar_fab_cradle_margin = 2131165821;
    public static final int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 2131165822;
    public static final int mtrl_bottomappbar_fab_cradle_vertical_offset = 2131165823;
    public static final int mtrl_bottomappbar_height = 2131165824;
    public static final int mtrl_btn_corner_radius = 2131165825;
    public static final int mtrl_btn_dialog_btn_min_width = 2131165826;
    public static final int mtrl_btn_disabled_elevation = 2131165827;
    public static final int mtrl_btn_disabled_z = 2131165828;
    public static final int mtrl_btn_elevation = 2131165829;
    public static final int mtrl_btn_focused_z = 2131165830;
    public static final int mtrl_btn_hovered_z = 2131165831;
    public static final int mtrl_btn_icon_btn_padding_left = 2131165832;
    public static final int mtrl_btn_icon_padding = 2131165833;
    public static final int mtrl_btn_inset = 2131165834;
    public static final int mtrl_btn_letter_spacing = 2131165835;
    /**
     * mtrl_btn_padding_bottom is 2131165837, two past mtrl_btn_letter_spacing at 2131165835.
     * Likewise mtrl_btn_stroke_size at 2131165843 follows mtrl_btn_pressed_z at 2131165841. Code
     * that lists the btn constants must name each one rather than walk a numeric span.
     */
    public static final int mtrl_btn_padding_bottom = 2131165837;
    public static final int mtrl_btn_padding_left = 2131165838;
    public static final int mtrl_btn_padding_right = 2131165839;
    public static final int mtrl_btn_padding_top = 2131165840;
    public static final int mtrl_btn_pressed_z = 2131165841;
    public static final int mtrl_btn_stroke_size = 2131165843;
    public static final int mtrl_btn_text_btn_icon_padding = 2131165844;
    public static final int mtrl_btn_text_btn_padding_left = 2131165845;
    public static final int mtrl_btn_text_btn_padding_right = 2131165846;
    public static final int mtrl_btn_text_size = 2131165847;
    public static final int mtrl_btn_z = 2131165848;
    /**
     * The calendar group is the longest unbroken run, from 2131165850 to 2131165890 with no
     * missing values, 41 fields in a row. Pairs such as mtrl_calendar_header_height and its
     * _fullscreen variant are separate constants, and the caller must choose between them.
     */
    public static final int mtrl_calendar_action_height = 2131165850;
    public static final int mtrl_calendar_action_padding = 2131165851;
    public static final int mtrl_calendar_bottom_padding = 2131165852;
    public static final int mtrl_calendar_content_padding = 2131165853;
    public static final int mtrl_calendar_day_corner = 2131165854;
    public static final int mtrl_calendar_day_height = 2131165855;
    public static final int mtrl_calendar_day_horizontal_padding = 2131165856;
    public static final int mtrl_calendar_day_today_stroke = 2131165857;
    public static final int mtrl_calendar_day_vertical_padding = 2131165858;
    public static final int mtrl_calendar_day_width = 2131165859;
    public static final int mtrl_calendar_days_of_week_height = 2131165860;
    public static final int mtrl_calendar_dialog_background_inset = 2131165861;
    public static final int mtrl_calendar_header_content_padding = 2131165862;
    public static final int mtrl_calendar_header_content_padding_fullscreen = 2131165863;
    public static final int mtrl_calendar_header_divider_thickness = 2131165864;
    public static final int mtrl_calendar_header_height = 2131165865;
    public static final int mtrl_calendar_header_height_fullscreen = 2131165866;
    public static final int mtrl_calendar_header_selection_line_height = 2131165867;
    public static final int mtrl_calendar_header_text_padding = 2131165868;
    public static final int mtrl_calendar_header_toggle_margin_bottom = 2131165869;
    public static final int mtrl_calendar_header_toggle_margin_top = 2131165870;
    public static final int mtrl_calendar_landscape_header_width = 2131165871;
    public static final int mtrl_calendar_maximum_default_fullscreen_minor_axis = 2131165872;
    public static final int mtrl_calendar_month_horizontal_padding = 2131165873;
    public static final int mtrl_calendar_month_vertical_padding = 2131165874;
    public static final int mtrl_calendar_navigation_bottom_padding = 2131165875;
    public static final int mtrl_calendar_navigation_height = 2131165876;
    public static final int mtrl_calendar_navigation_top_padding = 2131165877;
    public static final int mtrl_calendar_pre_l_text_clip_padding = 2131165878;
    public static final int mtrl_calendar_selection_baseline_to_top_fullscreen = 2131165879;
    public static final int mtrl_calendar_selection_text_baseline_to_bottom = 2131165880;
    public static final int mtrl_calendar_selection_text_baseline_to_bottom_fullscreen = 2131165881;
    public static final int mtrl_calendar_selection_text_baseline_to_top = 2131165882;
    public static final int mtrl_calendar_text_input_padding_top = 2131165883;
    public static final int mtrl_calendar_title_baseline_to_top = 2131165884;
    public static final int mtrl_calendar_title_baseline_to_top_fullscreen = 2131165885;
    public static final int mtrl_calendar_year_corner = 2131165886;
    public static final int mtrl_calendar_year_height = 2131165887;
    public static final int mtrl_calendar_year_horizontal_padding = 2131165888;
    public static final int mtrl_calendar_year_vertical_padding = 2131165889;
    public static final int mtrl_calendar_year_width = 2131165890;
    public static final int mtrl_card_checked_icon_margin = 2131165891;
    public static final int mtrl_card_checked_icon_size = 2131165892;
    public static final int mtrl_card_corner_radius = 2131165893;
    public static final int mtrl_card_dragged_z = 2131165894;
    public static final int mtrl_card_elevation = 2131165895;
    public static final int mtrl_card_spacing = 2131165896;
    public static final int mtrl_chip_pressed_translation_z = 2131165897;
    public static final int mtrl_chip_text_size = 2131165898;
    public static final int mtrl_exposed_dropdown_menu_popup_elevation = 2131165899;
    public static final int mtrl_exposed_dropdown_menu_popup_vertical_offset = 2131165900;
    public static final int mtrl_exposed_dropdown_menu_popup_vertical_padding = 2131165901;
    public static final int mtrl_extended_fab_bottom_padding = 2131165902;
    public static final int mtrl_extended_fab_disabled_elevation = 2131165903;
    public static final int mtrl_extended_fab_disabled_translation_z = 2131165904;
    public static final int mtrl_extended_fab_elevation = 2131165905;
    public static final int mtrl_extended_fab_end_padding = 2131165906;
    public static final int mtrl_extended_fab_end_padding_icon = 2131165907;
    public static final int mtrl_extended_fab_icon_size = 2131165908;
    public static final int mtrl_extended_fab_icon_text_spacing = 2131165909;
    public static final int mtrl_extended_fab_min_height = 2131165910;
    public static final int mtrl_extended_fab_min_width = 2131165911;
    public static final int mtrl_extended_fab_start_padding = 2131165912;
    public static final int mtrl_extended_fab_start_padding_icon = 2131165913;
    public static final int mtrl_extended_fab_top_padding = 2131165914;
    public static final int mtrl_extended_fab_translation_z_base = 2131165915;
    public static final int mtrl_extended_fab_translation_z_hovered_focused = 2131165916;
    public static final int mtrl_extended_fab_translation_z_pressed = 2131165917;
    public static final int mtrl_fab_elevation = 2131165918;
    public static final int mtrl_fab_min_touch_target = 2131165919;
    public static final int mtrl_fab_translation_z_hovered_focused = 2131165920;
    public static final int mtrl_fab_translation_z_pressed = 2131165921;
    /**
     * The eight ripple alpha fields run from 2131165922 to 2131165929 in high and low sets of
     * four. The high set always occupies the lower numbers here only because "high" sorts before
     * "low", so code must not infer a level from the value.
     */
    public static final int mtrl_high_ripple_default_alpha = 2131165922;
    public static final int mtrl_high_ripple_focused_alpha = 2131165923;
    public static final int mtrl_high_ripple_hovered_alpha = 2131165924;
    public static final int mtrl_high_ripple_pressed_alpha = 2131165925;
    public static final int mtrl_low_ripple_default_alpha = 2131165926;
    public static final int mtrl_low_ripple_focused_alpha = 2131165927;
    public static final int mtrl_low_ripple_hovered_alpha = 2131165928;
    public static final int mtrl_low_ripple_pressed_alpha = 2131165929;
    public static final int mtrl_min_touch_target_size = 2131165930;
    public static final int mtrl_navigation_elevation = 2131165933;
    public static final int mtrl_navigation_item_horizontal_padding = 2131165934;
    public static final int mtrl_navigation_item_icon_padding = 2131165935;
    public static final int mtrl_navigation_item_icon_size = 2131165936;
    public static final int mtrl_navigation_item_shape_horizontal_margin = 2131165937;
    public static final int mtrl_navigation_item_shape_vertical_margin = 2131165938;
    /**
     * mtrl_shape_corner_size_large_component is 2131165962, a jump of 24 from
     * mtrl_navigation_item_shape_vertical_margin at 2131165938. The large, medium and small corner
     * sizes then follow in alphabetical, not size, order: large 2131165962, medium 2131165963,
     * small 2131165964.
     */
    public static final int mtrl_shape_corner_size_large_component = 2131165962;
    public static final int mtrl_shape_corner_size_medium_component = 2131165963;
    public static final int mtrl_shape_corner_size_small_component = 2131165964;
    public static final int mtrl_slider_halo_radius = 2131165965;
    public static final int mtrl_slider_label_padding = 2131165966;
    public static final int mtrl_slider_label_radius = 2131165967;
    public static final int mtrl_slider_label_square_side = 2131165968;
    public static final int mtrl_slider_thumb_elevation = 2131165969;
    public static final int mtrl_slider_thumb_radius = 2131165970;
    public static final int mtrl_slider_track_height = 2131165971;
    public static final int mtrl_slider_track_side_padding = 2131165972;
    public static final int mtrl_slider_widget_height = 2131165973;
    public static final int mtrl_snackbar_action_text_color_alpha = 2131165974;
    public static final int mtrl_snackbar_background_corner_radius = 2131165975;
    public static final int mtrl_snackbar_background_overlay_color_alpha = 2131165976;
    public static final int mtrl_snackbar_margin = 2131165977;
    /**
     * mtrl_switch_thumb_elevation is 2131165981, four past mtrl_snackbar_margin at 2131165977. The
     * textinput group that follows resumes at 2131165985, another gap of 4, and then runs without
     * breaks to mtrl_textinput_start_icon_margin_end.
     */
    public static final int mtrl_switch_thumb_elevation = 2131165981;
    public static final int mtrl_textinput_box_corner_radius_medium = 2131165985;
    public static final int mtrl_textinput_box_corner_radius_small = 2131165986;
    public static final int mtrl_textinput_box_label_cutout_padding = 2131165987;
    public static final int mtrl_textinput_box_stroke_width_default = 2131165988;
    public static final int mtrl_textinput_box_stroke_width_focused = 2131165989;
    public static final int mtrl_textinput_counter_margin_start = 2131165990;
    public static final int mtrl_textinput_end_icon_margin_start = 2131165991;
    public static final int mtrl_textinput_outline_box_expanded_padding = 2131165992;
    public static final int mtrl_textinput_start_icon_margin_end = 2131165993;
    public static final int mtrl_toolbar_default_height = 2131165994;
    public static final int mtrl_tooltip_arrowSize = 2131165995;
    public static final int mtrl_tooltip_cornerSize = 2131165996;
    public static final int mtrl_tooltip_minHeight = 2131165997;
    public static final int mtrl_tooltip_minWidth = 2131165998;
    public static final int mtrl_tooltip_padding = 2131165999;
    /**
     * mtrl_transition_shared_axis_slide_distance is the last mtrl_ field, at 2131166000. The
     * notification_ group that follows starts at 2131166003, so the numbers continue to rise past
     * a round-looking boundary with no special meaning in this class.
     */
    public static final int mtrl_transition_shared_axis_slide_distance = 2131166000;
    public static final int notification_action_icon_size = 2131166003;
    public static final int notification_action_text_size = 2131166004;
    public static final int notification_big_circle_margin = 2131166005;
    public static final int notification_content_margin_start = 2131166006;
    public static final int notification_large_icon_height = 2131166007;
    public static final int notification_large_icon_width = 2131166008;
    public static final int notification_main_column_padding_top = 2131166009;
    public static final int notification_media_narrow_margin = 2131166010;
    public static final int notification_right_icon_size = 2131166011;
    public static final int notification_right_side_padding_top = 2131166012;
    public static final int notification_small_icon_background_padding = 2131166013;
    public static final int notification_small_icon_size_as_large = 2131166014;
    public static final int notification_subtext_size = 2131166015;
    public static final int notification_top_pad = 2131166016;
    public static final int notification_top_pad_large_text = 2131166017;
    /**
     * The tooltip_ fields start at 2131166044 and are distinct from the mtrl_tooltip_ fields above
     * (2131165995 to 2131165999). The two groups hold unrelated numbers despite the shared word,
     * so renaming a caller from one to the other changes the value it passes.
     */
    public static final int tooltip_corner_radius = 2131166044;
    public static final int tooltip_horizontal_padding = 2131166045;
    public static final int tooltip_margin = 2131166046;
    public static final int tooltip_precise_anchor_extra_offset = 2131166047;
    public static final int tooltip_precise_anchor_threshold = 2131166048;
    public static final int tooltip_vertical_padding = 2131166049;
    public static final int tooltip_y_offset_non_touch = 2131166050;
    public static final int tooltip_y_offset_touch = 2131166051;
    /**
     * The vna_ group closes the table with eight consecutive values, from 2131166052 to
     * 2131166059. The largest, 2131166059, still leaves 16317588 below Integer.MAX_VALUE of
     * 2147483647. Every value is therefore a positive int, and casting to long or comparing with
     * plain int operators gives no sign surprises.
     */
    public static final int vna_bv_dialog_width = 2131166052;
    public static final int vna_control_panel_height = 2131166053;
    public static final int vna_copy_icon_margin = 2131166054;
    public static final int vna_copy_icon_size = 2131166055;
    public static final int vna_host_text_size = 2131166056;
    public static final int vna_large_text_space = 2131166057;
    public static final int vna_title_text_size = 2131166058;
    /**
     * This last field holds the highest number in the class. A new constant added after it in name
     * order would be expected to take a larger value to keep the rising pattern. Code that caches
     * the top value as an upper bound would need updating along with it.
     */
    public static final int vna_web_view_default_height = 2131166059;

    /**
     * Private and empty, so nothing outside the class can create an instance. Since the class
     * holds only static fields, an instance would carry no state of its own.
     */
    private R$dimen() {
    }
}
