/*
 * Gathers the app's drawable resource ids into one class of static int fields, each copied from
 * R.drawable under the same name. A field holds an id, not an image, so code loads the drawable
 * through a Context, for example with ContextCompat.getDrawable, or hands the id to a view method
 * that takes a resource id. Many drawables come as separate ids for the states of one control, and
 * the caller picks which id to use.
 */
package app.helpers;

import com.cybenex.R;

/**
 * The app's drawable resource ids under the names the code uses; each field is the id aapt
 * generates in {@link R} for the resource of the same name.
 */
public final class DrawableRes {

    /**
     * The private constructor keeps the class from being created; only its static fields are used.
     */
    private DrawableRes() {
    }

    /**
     * Every right-hand side must name an existing R.drawable entry; a drawable that is removed or
     * renamed breaks the build on its field until the field is changed as well.
     */
    public static final int acked_icon = R.drawable.acked_icon;
    public static final int acknowledged_detail_drawable = R.drawable.acknowledged_detail_drawable;
    public static final int ai_bot = R.drawable.ai_bot;
    public static final int ai_bot_active = R.drawable.ai_bot_active;
    public static final int album_ic_crop_video_icon = R.drawable.album_ic_crop_video_icon;
    public static final int anniversaryimg = R.drawable.anniversaryimg;
    public static final int bg_darkgray_border = R.drawable.bg_darkgray_border;
    public static final int bg_gray_border = R.drawable.bg_gray_border;
    public static final int bg_white_rounded = R.drawable.bg_white_rounded;
    public static final int birthday_2 = R.drawable.birthday_2;
    public static final int cardview_background = R.drawable.cardview_background;
    public static final int content_play = R.drawable.content_play;
    /**
     * The enabled and disabled acknowledge drawables, and acknowledged_detail_drawable above, are
     * three separate ids. This class does not choose among them; the code that shows the control
     * does.
     */
    public static final int disabled_acknowledge_detail_drawable = R.drawable.disabled_acknowledge_detail_drawable;
    public static final int divider_leaderboard_item = R.drawable.divider_leaderboard_item;
    public static final int divider_socialfeed_item = R.drawable.divider_socialfeed_item;
    public static final int doc_icon = R.drawable.doc_icon;
    public static final int enabled_acknowledge_detail_drawable = R.drawable.enabled_acknowledge_detail_drawable;
    public static final int filter_active = R.drawable.filter_active;
    public static final int gif_icon = R.drawable.gif_icon;
    /**
     * The field keeps the resource's own spelling, as ic_celebrat_count and ic_reconition_tab do,
     * since the name has to match the generated R field.
     */
    public static final int ic_aduio = R.drawable.ic_aduio;
    public static final int ic_all_likes = R.drawable.ic_all_likes;
    public static final int ic_anniversary_new = R.drawable.ic_anniversary_new;
    public static final int ic_applause_count = R.drawable.ic_applause_count;
    public static final int ic_back_arrow_shadow = R.drawable.ic_back_arrow_shadow;
    public static final int ic_baseline_wifi_off_24 = R.drawable.ic_baseline_wifi_off_24;
    /**
     * The bookmark drawables are four ids: plain or bookmarked, each with a white variant. A
     * caller picks one by the item's state and by the background it sits on.
     */
    public static final int ic_bookmark = R.drawable.ic_bookmark;
    public static final int ic_bookmark_white = R.drawable.ic_bookmark_white;
    public static final int ic_bookmarked = R.drawable.ic_bookmarked;
    public static final int ic_bookmarked_white = R.drawable.ic_bookmarked_white;
    /**
     * The bottom navigation icons come in pairs of a plain and an _active id. A tab swaps between
     * the two as its selection changes, since the class holds no selector that would do it.
     */
    public static final int ic_bottomnavigation_chat = R.drawable.ic_bottomnavigation_chat;
    public static final int ic_bottomnavigation_chat_active = R.drawable.ic_bottomnavigation_chat_active;
    public static final int ic_bottomnavigation_content = R.drawable.ic_bottomnavigation_content;
    public static final int ic_bottomnavigation_content_active = R.drawable.ic_bottomnavigation_content_active;
    public static final int ic_bottomnavigation_feed = R.drawable.ic_bottomnavigation_feed;
    public static final int ic_bottomnavigation_feed_active = R.drawable.ic_bottomnavigation_feed_active;
    public static final int ic_bottomnavigation_notification = R.drawable.ic_bottomnavigation_notification;
    public static final int ic_bottomnavigation_notification_active = R.drawable.ic_bottomnavigation_notification_active;
    public static final int ic_celebrat_count = R.drawable.ic_celebrat_count;
    /**
     * ic_celebrate and ic_celebrate_fill are two ids for one control, and the code that draws it
     * decides which one to use.
     */
    public static final int ic_celebrate = R.drawable.ic_celebrate;
    public static final int ic_celebrate_fill = R.drawable.ic_celebrate_fill;
    public static final int ic_channel_filter = R.drawable.ic_channel_filter;
    public static final int ic_channel_sort_up = R.drawable.ic_channel_sort_up;
    public static final int ic_close = R.drawable.ic_close;
    public static final int ic_comment = R.drawable.ic_comment;
    public static final int ic_comment_fill = R.drawable.ic_comment_fill;
    public static final int ic_connection_error = R.drawable.ic_connection_error;
    public static final int ic_content_ns = R.drawable.ic_content_ns;
    public static final int ic_content_placeholder = R.drawable.ic_content_placeholder;
    public static final int ic_curved_border = R.drawable.ic_curved_border;
    public static final int ic_delete_group = R.drawable.ic_delete_group;
    public static final int ic_delete_post = R.drawable.ic_delete_post;
    /**
     * ic_display_disabled and ic_display_enabled are a pair of separate ids, and nothing here
     * chooses between them.
     */
    public static final int ic_display_disabled = R.drawable.ic_display_disabled;
    public static final int ic_display_enabled = R.drawable.ic_display_enabled;
    public static final int ic_documents = R.drawable.ic_documents;
    public static final int ic_edit_post = R.drawable.ic_edit_post;
    /**
     * The ic_error_ drawables are separate ids for separate error screens; each screen picks its
     * own, and this class gives them no order and no default.
     */
    public static final int ic_error_global_search = R.drawable.ic_error_global_search;
    public static final int ic_error_no_content = R.drawable.ic_error_no_content;
    public static final int ic_error_notification = R.drawable.ic_error_notification;
    public static final int ic_error_search_user = R.drawable.ic_error_search_user;
    public static final int ic_error_server_maintainance = R.drawable.ic_error_server_maintainance;
    public static final int ic_error_something_went_wrong = R.drawable.ic_error_something_went_wrong;
    public static final int ic_exit_group = R.drawable.ic_exit_group;
    public static final int ic_filter = R.drawable.ic_filter;
    public static final int ic_flag_grey = R.drawable.ic_flag_grey;
    public static final int ic_gallery = R.drawable.ic_gallery;
    public static final int ic_gallery_audio_mute = R.drawable.ic_gallery_audio_mute;
    public static final int ic_gallery_audio_on = R.drawable.ic_gallery_audio_on;
    public static final int ic_gallery_done = R.drawable.ic_gallery_done;
    public static final int ic_gallery_image_crop = R.drawable.ic_gallery_image_crop;
    public static final int ic_gallery_media_delete = R.drawable.ic_gallery_media_delete;
    public static final int ic_gif_icon = R.drawable.ic_gif_icon;
    public static final int ic_gif_play_pause = R.drawable.ic_gif_play_pause;
    public static final int ic_gifts_new = R.drawable.ic_gifts_new;
    public static final int ic_interaction_ns = R.drawable.ic_interaction_ns;
    public static final int ic_leaderboard_empty = R.drawable.ic_leaderboard_empty;
    public static final int ic_leaderboard_empty_new = R.drawable.ic_leaderboard_empty_new;
    /**
     * ic_like, ic_like_comment and ic_liked are three distinct ids, and new_ic_like and
     * new_ic_liked further down are two more. Which pair a screen uses is decided where the icon
     * is set.
     */
    public static final int ic_like = R.drawable.ic_like;
    public static final int ic_like_comment = R.drawable.ic_like_comment;
    public static final int ic_liked = R.drawable.ic_liked;
    public static final int ic_nav_back = R.drawable.ic_nav_back;
    public static final int ic_new_hire = R.drawable.ic_new_hire;
    public static final int ic_pick_department_interaction = R.drawable.ic_pick_department_interaction;
    public static final int ic_pick_location_interaction = R.drawable.ic_pick_location_interaction;
    public static final int ic_pick_user_interaction = R.drawable.ic_pick_user_interaction;
    public static final int ic_polling_up = R.drawable.ic_polling_up;
    /**
     * ic_reconition_tab and its _active partner are another plain and active pair, the same as the
     * navigation icons.
     */
    public static final int ic_reconition_tab = R.drawable.ic_reconition_tab;
    public static final int ic_reconition_tab_active = R.drawable.ic_reconition_tab_active;
    public static final int ic_record_icon = R.drawable.ic_record_icon;
    public static final int ic_refresh_icon = R.drawable.ic_refresh_icon;
    public static final int ic_search = R.drawable.ic_search;
    public static final int ic_social_feed_ns = R.drawable.ic_social_feed_ns;
    public static final int ic_sound_off = R.drawable.ic_sound_off;
    public static final int ic_sound_on = R.drawable.ic_sound_on;
    public static final int ic_tick_icon = R.drawable.ic_tick_icon;
    public static final int ic_user_feed_ns = R.drawable.ic_user_feed_ns;
    public static final int ic_video_icon = R.drawable.ic_video_icon;
    public static final int ic_wifi = R.drawable.ic_wifi;
    public static final int image_icon = R.drawable.image_icon;
    public static final int image_placeholder = R.drawable.image_placeholder;
    /**
     * loading_animation is an id like any other here; whether it animates depends on the drawable
     * resource, not on this field.
     */
    public static final int loading_animation = R.drawable.loading_animation;
    public static final int message_not_sent = R.drawable.message_not_sent;
    public static final int message_read = R.drawable.message_read;
    public static final int message_sent = R.drawable.message_sent;
    /**
     * new_ic_applaud_fill and new_ic_applaud_icon are separate ids for the filled and outline
     * forms.
     */
    public static final int new_ic_applaud_fill = R.drawable.new_ic_applaud_fill;
    public static final int new_ic_applaud_icon = R.drawable.new_ic_applaud_icon;
    public static final int new_ic_like = R.drawable.new_ic_like;
    public static final int new_ic_liked = R.drawable.new_ic_liked;
    public static final int new_ic_share = R.drawable.new_ic_share;
    public static final int play_button = R.drawable.play_button;
    public static final int rounded_corner_for_dialog = R.drawable.rounded_corner_for_dialog;
    public static final int select_milestone_background = R.drawable.select_milestone_background;
    public static final int selection_cardview_border = R.drawable.selection_cardview_border;
    /**
     * wish_new_hire is also a field of ColorRes, where the same name is a colour with a different
     * id, so using the wrong class compiles but loads the wrong resource.
     */
    public static final int wish_new_hire = R.drawable.wish_new_hire;
}
