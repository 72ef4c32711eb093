/*
 * Holds named int identifiers for drawable images and animations as public static final fields of
 * one final class, with no methods and no mutable state. Most fields get a constant initializer
 * where they are declared. Twelve are declared blank and assigned once in the static initializer
 * at the end. Counting those twelve at their declaration, the values strictly increase in
 * declaration order, so every identifier here is distinct, but neighbouring values are not always
 * consecutive. Callers only read the fields, and no value changes after class initialization.
 */
package app.res;

/**
 * Final, so it cannot be subclassed. Every member is static, so code reads each value as
 * DrawableIds.name without creating an instance.
 */
public final class DrawableIds {

    /**
     * A field with a constant initializer is a compile-time constant, so javac copies the number
     * into every class that reads it. A changed value here only reaches those classes once they
     * are recompiled.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131231040;

    /**
     * From here to abc_vector_test each value is one more than the one before: 2131231040,
     * 2131231041, 2131231042, and so on up to 2131231118.
     */
    public static final int abc_action_bar_item_background_material = 2131231041;

    public static final int abc_btn_borderless_material = 2131231042;

    public static final int abc_btn_check_material = 2131231043;

    public static final int abc_btn_check_material_anim = 2131231044;

    public static final int abc_btn_check_to_on_mtrl_000 = 2131231045;

    public static final int abc_btn_check_to_on_mtrl_015 = 2131231046;

    public static final int abc_btn_colored_material = 2131231047;

    public static final int abc_btn_default_mtrl_shape = 2131231048;

    public static final int abc_btn_radio_material = 2131231049;

    public static final int abc_btn_radio_material_anim = 2131231050;

    public static final int abc_btn_radio_to_on_mtrl_000 = 2131231051;

    public static final int abc_btn_radio_to_on_mtrl_015 = 2131231052;

    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131231053;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131231054;

    public static final int abc_cab_background_internal_bg = 2131231055;

    public static final int abc_cab_background_top_material = 2131231056;

    public static final int abc_cab_background_top_mtrl_alpha = 2131231057;

    public static final int abc_control_background_material = 2131231058;

    public static final int abc_dialog_material_background = 2131231059;

    public static final int abc_edit_text_material = 2131231060;

    public static final int abc_ic_ab_back_material = 2131231061;

    public static final int abc_ic_arrow_drop_right_black_24dp = 2131231062;

    public static final int abc_ic_clear_material = 2131231063;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131231064;

    public static final int abc_ic_go_search_api_material = 2131231065;

    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131231066;

    public static final int abc_ic_menu_cut_mtrl_alpha = 2131231067;

    public static final int abc_ic_menu_overflow_material = 2131231068;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131231069;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131231070;

    public static final int abc_ic_menu_share_mtrl_alpha = 2131231071;

    public static final int abc_ic_search_api_material = 2131231072;

    public static final int abc_ic_voice_search_api_material = 2131231073;

    public static final int abc_item_background_holo_dark = 2131231074;

    public static final int abc_item_background_holo_light = 2131231075;

    public static final int abc_list_divider_material = 2131231076;

    public static final int abc_list_divider_mtrl_alpha = 2131231077;

    public static final int abc_list_focused_holo = 2131231078;

    public static final int abc_list_longpressed_holo = 2131231079;

    public static final int abc_list_pressed_holo_dark = 2131231080;

    public static final int abc_list_pressed_holo_light = 2131231081;

    public static final int abc_list_selector_background_transition_holo_dark = 2131231082;

    public static final int abc_list_selector_background_transition_holo_light = 2131231083;

    public static final int abc_list_selector_disabled_holo_dark = 2131231084;

    public static final int abc_list_selector_disabled_holo_light = 2131231085;

    public static final int abc_list_selector_holo_dark = 2131231086;

    public static final int abc_list_selector_holo_light = 2131231087;

    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131231088;

    public static final int abc_popup_background_mtrl_mult = 2131231089;

    public static final int abc_ratingbar_indicator_material = 2131231090;

    public static final int abc_ratingbar_material = 2131231091;

    public static final int abc_ratingbar_small_material = 2131231092;

    public static final int abc_scrubber_control_off_mtrl_alpha = 2131231093;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131231094;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131231095;

    public static final int abc_scrubber_primary_mtrl_alpha = 2131231096;

    public static final int abc_scrubber_track_mtrl_alpha = 2131231097;

    public static final int abc_seekbar_thumb_material = 2131231098;

    public static final int abc_seekbar_tick_mark_material = 2131231099;

    public static final int abc_seekbar_track_material = 2131231100;

    public static final int abc_spinner_mtrl_am_alpha = 2131231101;

    public static final int abc_spinner_textfield_background_material = 2131231102;

    public static final int abc_star_black_48dp = 2131231103;

    public static final int abc_star_half_black_48dp = 2131231104;

    public static final int abc_switch_thumb_material = 2131231105;

    public static final int abc_switch_track_mtrl_alpha = 2131231106;

    public static final int abc_tab_indicator_material = 2131231107;

    public static final int abc_tab_indicator_mtrl_alpha = 2131231108;

    public static final int abc_text_cursor_material = 2131231109;

    public static final int abc_text_select_handle_left_mtrl = 2131231110;

    public static final int abc_text_select_handle_middle_mtrl = 2131231111;

    public static final int abc_text_select_handle_right_mtrl = 2131231112;

    public static final int abc_textfield_activated_mtrl_alpha = 2131231113;

    public static final int abc_textfield_default_mtrl_alpha = 2131231114;

    public static final int abc_textfield_search_activated_mtrl_alpha = 2131231115;

    public static final int abc_textfield_search_default_mtrl_alpha = 2131231116;

    public static final int abc_textfield_search_material = 2131231117;

    public static final int abc_vector_test = 2131231118;

    /**
     * The value jumps from 2131231118 to 2131231150, so fields that sit next to each other need
     * not have adjacent values. Never derive one identifier by adding an offset to another.
     */
    public static final int avd_hide_password = 2131231150;

    public static final int avd_show_password = 2131231151;

    /**
     * Another jump, from 2131231151 to 2131231224. The eight btn_ values then run by one up to
     * 2131231231.
     */
    public static final int btn_checkbox_checked_mtrl = 2131231224;

    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231225;

    public static final int btn_checkbox_unchecked_mtrl = 2131231226;

    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231227;

    public static final int btn_radio_off_mtrl = 2131231228;

    public static final int btn_radio_off_to_on_mtrl_animation = 2131231229;

    public static final int btn_radio_on_mtrl = 2131231230;

    public static final int btn_radio_on_to_off_mtrl_animation = 2131231231;

    /**
     * Jumps from 2131231231 to 2131231323, then steps by one through the design_ fields.
     */
    public static final int design_fab_background = 2131231323;

    public static final int design_ic_visibility = 2131231324;

    public static final int design_ic_visibility_off = 2131231325;

    /**
     * A blank final has no initializer, so it is not a constant variable and cannot be used as a
     * switch case label or an annotation value. The static block gives it 2131231326, which slots
     * between 2131231325 above and 2131231327 below and keeps the order.
     */
    public static final int design_password_eye;

    public static final int design_snackbar_background = 2131231327;

    /**
     * Assigned 2131231482 in the static block. That falls in the gap between 2131231327 above and
     * 2131231540 below.
     */
    public static final int ic_arrow_back_black_24;

    public static final int ic_clear_black_24 = 2131231540;

    public static final int ic_clock_black_24dp = 2131231542;

    public static final int ic_keyboard_black_24dp = 2131231649;

    public static final int ic_m3_chip_check = 2131231670;

    public static final int ic_m3_chip_checked_circle = 2131231671;

    public static final int ic_m3_chip_close = 2131231672;

    public static final int ic_mtrl_checked_circle = 2131231696;

    public static final int ic_mtrl_chip_checked_black = 2131231697;

    public static final int ic_mtrl_chip_checked_circle = 2131231698;

    public static final int ic_mtrl_chip_close_circle = 2131231699;

    /**
     * Assigned 2131231778 in the static block, between 2131231699 above and 2131231877 below.
     */
    public static final int ic_search_black_24;

    public static final int m3_appbar_background = 2131231877;

    public static final int m3_avd_hide_password = 2131231878;

    public static final int m3_avd_show_password = 2131231879;

    public static final int m3_bottom_sheet_drag_handle = 2131231880;

    public static final int m3_password_eye = 2131231881;

    public static final int m3_popupmenu_background_overlay = 2131231882;

    public static final int m3_radiobutton_ripple = 2131231883;

    public static final int m3_selection_control_ripple = 2131231884;

    public static final int m3_tabs_background = 2131231885;

    public static final int m3_tabs_line_indicator = 2131231886;

    public static final int m3_tabs_rounded_line_indicator = 2131231887;

    public static final int m3_tabs_transparent_background = 2131231888;

    public static final int material_cursor_drawable = 2131231889;

    /**
     * Assigned 2131231890 in the static block, filling the hole between 2131231889 and 2131231891.
     */
    public static final int material_ic_calendar_black_24dp;

    public static final int material_ic_clear_black_24dp = 2131231891;

    /**
     * Assigned 2131231892 in the static block, between 2131231891 above and 2131231893 below. This
     * keeps the material_ values running by one.
     */
    public static final int material_ic_edit_black_24dp;

    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231893;

    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231894;

    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231895;

    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231896;

    public static final int material_ic_menu_arrow_down_black_24dp = 2131231897;

    public static final int material_ic_menu_arrow_up_black_24dp = 2131231898;

    public static final int mtrl_bottomsheet_drag_handle = 2131231926;

    /**
     * This field and the next two get 2131231927, 2131231928 and 2131231929 in the static block.
     * Together with 2131231926 above and 2131231930 below, that makes an unbroken run of steps of
     * one.
     */
    public static final int mtrl_checkbox_button;

    public static final int mtrl_checkbox_button_checked_unchecked;

    public static final int mtrl_checkbox_button_icon;

    public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131231930;

    public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131231931;

    public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131231932;

    public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131231933;

    public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131231934;

    public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131231935;

    public static final int mtrl_checkbox_button_unchecked_checked = 2131231936;

    public static final int mtrl_dialog_background = 2131231937;

    /**
     * This field and the next get 2131231938 and 2131231939 in the static block. With 2131231940
     * below and mtrl_ic_cancel's 2131231941, values step by one from mtrl_dialog_background to
     * mtrl_tabs_default_indicator.
     */
    public static final int mtrl_dropdown_arrow;

    public static final int mtrl_ic_arrow_drop_down;

    public static final int mtrl_ic_arrow_drop_up = 2131231940;

    /**
     * Assigned 2131231941 in the static block, one below mtrl_ic_check_mark's 2131231942.
     */
    public static final int mtrl_ic_cancel;

    public static final int mtrl_ic_check_mark = 2131231942;

    public static final int mtrl_ic_checkbox_checked = 2131231943;

    public static final int mtrl_ic_checkbox_unchecked = 2131231944;

    public static final int mtrl_ic_error = 2131231945;

    public static final int mtrl_ic_indeterminate = 2131231946;

    public static final int mtrl_navigation_bar_item_background = 2131231947;

    public static final int mtrl_popupmenu_background = 2131231948;

    public static final int mtrl_popupmenu_background_overlay = 2131231949;

    public static final int mtrl_switch_thumb = 2131231950;

    public static final int mtrl_switch_thumb_checked = 2131231951;

    public static final int mtrl_switch_thumb_checked_pressed = 2131231952;

    public static final int mtrl_switch_thumb_checked_unchecked = 2131231953;

    public static final int mtrl_switch_thumb_pressed = 2131231954;

    public static final int mtrl_switch_thumb_pressed_checked = 2131231955;

    public static final int mtrl_switch_thumb_pressed_unchecked = 2131231956;

    public static final int mtrl_switch_thumb_unchecked = 2131231957;

    public static final int mtrl_switch_thumb_unchecked_checked = 2131231958;

    public static final int mtrl_switch_thumb_unchecked_pressed = 2131231959;

    public static final int mtrl_switch_track = 2131231960;

    public static final int mtrl_switch_track_decoration = 2131231961;

    public static final int mtrl_tabs_default_indicator = 2131231962;

    /**
     * Assigned 2131231963 in the static block, one above mtrl_tabs_default_indicator's 2131231962.
     */
    public static final int navigation_empty_icon;

    public static final int notification_action_background = 2131231985;

    /**
     * Values start skipping again: 2131231985 is followed by 2131231987, so no field in this class
     * holds 2131231986.
     */
    public static final int notification_bg = 2131231987;

    public static final int notification_bg_low = 2131231988;

    public static final int notification_bg_low_normal = 2131231989;

    public static final int notification_bg_low_pressed = 2131231990;

    public static final int notification_bg_normal = 2131231991;

    public static final int notification_bg_normal_pressed = 2131231992;

    /**
     * Skips from 2131231992 to 2131231994, then from 2131231994 to 2131231997.
     */
    public static final int notification_icon_background = 2131231994;

    public static final int notification_template_icon_bg = 2131231997;

    public static final int notification_template_icon_low_bg = 2131231998;

    public static final int notification_tile_bg = 2131231999;

    public static final int notify_panel_notification_icon_bg = 2131232002;

    /**
     * A gap of 76 separates 2131232002 above from 2131232078 here. The last two fields then hold
     * 2131232080 and 2131232081.
     */
    public static final int test_level_drawable = 2131232078;

    public static final int tooltip_frame_dark = 2131232080;

    public static final int tooltip_frame_light = 2131232081;

    static {
        // Runs once, when the class is first initialized. Each of the twelve blank finals must be
        // assigned exactly once here or compilation fails. Because these fields are not constant
        // variables, reading one loads it at run time and first triggers this initialization. So
        // unlike the inlined constants above, a changed value here reaches callers without
        // recompiling them.
        design_password_eye = 2131231326;
        // 2131231482 and 2131231778 sit in wide gaps between their declared neighbours, not in
        // steps of one.
        ic_arrow_back_black_24 = 2131231482;
        ic_search_black_24 = 2131231778;
        material_ic_calendar_black_24dp = 2131231890;
        material_ic_edit_black_24dp = 2131231892;
        // These three values follow mtrl_bottomsheet_drag_handle's 2131231926 and precede
        // 2131231930, matching their declaration order.
        mtrl_checkbox_button = 2131231927;
        mtrl_checkbox_button_checked_unchecked = 2131231928;
        mtrl_checkbox_button_icon = 2131231929;
        // 2131231938, 2131231939 and, two lines down, 2131231941 fill the holes around
        // mtrl_ic_arrow_drop_up's 2131231940.
        mtrl_dropdown_arrow = 2131231938;
        mtrl_ic_arrow_drop_down = 2131231939;
        mtrl_ic_cancel = 2131231941;
        // The largest value assigned in this block. It still sits below
        // notification_action_background's 2131231985, so the order holds.
        navigation_empty_icon = 2131231963;
    }

}
