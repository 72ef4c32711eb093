/*
 * Gathers the app's colour resource ids into one class of static int fields, each copied from
 * R.color under the same name. The values are resource ids, not colours, so they have to go
 * through a Context or Resources lookup before they can be drawn.
 */
package app.helpers;

import com.cybenex.R;

/**
 * The app's colour resource ids under the names the code uses; each field is the id aapt
 * generates in {@link R} for the resource of the same name.
 */
public final class ColorRes {

    /**
     * The private constructor keeps the class from being created; only its static fields are used.
     */
    private ColorRes() {
    }

    /**
     * To get the colour itself, pass an id to a lookup such as ContextCompat.getColor; setting the
     * raw id as a colour would show the wrong colour.
     */
    public static final int aboutDescriptionLinkColor = R.color.aboutDescriptionLinkColor;
    public static final int albumColorPrimaryBlack = R.color.albumColorPrimaryBlack;
    public static final int albumIconDark = R.color.albumIconDark;
    public static final int albumSelectorNormal = R.color.albumSelectorNormal;
    public static final int albumSemiWhite = R.color.albumSemiWhite;
    public static final int app_default_bg_color = R.color.app_default_bg_color;
    public static final int birthday = R.color.birthday;
    public static final int black = R.color.black;
    public static final int blue = R.color.blue;
    public static final int blue_default = R.color.blue_default;
    public static final int blue_nav_bar_bg = R.color.blue_nav_bar_bg;
    public static final int blue_status_bar_bg = R.color.blue_status_bar_bg;
    public static final int calendar_day = R.color.calendar_day;
    public static final int category_chip_bg_color = R.color.category_chip_bg_color;
    /**
     * Each field must name an existing R.color entry, so removing or renaming the resource breaks
     * the build here until the field is changed too.
     */
    public static final int colorPrimary = R.color.colorPrimary;
    public static final int colorPrimaryDark = R.color.colorPrimaryDark;
    public static final int color_blue = R.color.color_blue;
    public static final int color_comment_dot = R.color.color_comment_dot;
    public static final int color_switch_disabled = R.color.color_switch_disabled;
    public static final int dark_blue = R.color.dark_blue;
    public static final int dark_red = R.color.dark_red;
    public static final int dark_red_reject = R.color.dark_red_reject;
    public static final int dialog_text_color = R.color.dialog_text_color;
    public static final int display_blue = R.color.display_blue;
    public static final int display_green = R.color.display_green;
    public static final int display_grey = R.color.display_grey;
    public static final int display_red = R.color.display_red;
    public static final int divider_color = R.color.divider_color;
    public static final int event_btn = R.color.event_btn;
    /**
     * event_maybe, event_no and event_yes are three separate ids. This class links none of them to
     * the RSVP numbers used by the attendee tabs.
     */
    public static final int event_maybe = R.color.event_maybe;
    public static final int event_no = R.color.event_no;
    public static final int event_yes = R.color.event_yes;
    public static final int form_approve = R.color.form_approve;
    public static final int form_reject = R.color.form_reject;
    public static final int gray = R.color.gray;
    public static final int gray_common = R.color.gray_common;
    public static final int gray_grid = R.color.gray_grid;
    public static final int live_darkblue = R.color.live_darkblue;
    public static final int live_gray = R.color.live_gray;
    public static final int message_selection_bg = R.color.message_selection_bg;
    public static final int postedby_date_color = R.color.postedby_date_color;
    public static final int public_blue = R.color.public_blue;
    public static final int recognition_grey = R.color.recognition_grey;
    /**
     * Names are kept exactly as the resources spell them, including forms like usernamecolor and
     * wish_aniversary, because each right-hand side has to match its R entry.
     */
    public static final int red = R.color.red;
    public static final int social_feed_username_color = R.color.social_feed_username_color;
    public static final int text_color = R.color.text_color;
    public static final int text_color_medium_dark_grey = R.color.text_color_medium_dark_grey;
    public static final int title_color = R.color.title_color;
    public static final int transparency_color = R.color.transparency_color;
    public static final int transparent = R.color.transparent;
    public static final int transparent_black_greetings = R.color.transparent_black_greetings;
    public static final int usernamecolor = R.color.usernamecolor;
    public static final int white = R.color.white;
    public static final int white_50 = R.color.white_50;
    /**
     * Each wish colour has a _wave partner, and the two are distinct resources with distinct ids.
     */
    public static final int wish_aniversary = R.color.wish_aniversary;
    public static final int wish_aniversary_wave = R.color.wish_aniversary_wave;
    public static final int wish_birthday = R.color.wish_birthday;
    public static final int wish_birthday_wave = R.color.wish_birthday_wave;
    public static final int wish_new_hire = R.color.wish_new_hire;
    /**
     * wish_new_hire also exists in DrawableRes, where the same name is a drawable with a different
     * id, so the two classes must not be swapped.
     */
    public static final int wish_new_hire_wave = R.color.wish_new_hire_wave;
}
