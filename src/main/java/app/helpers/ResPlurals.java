package app.helpers;

import com.cybenex.R;

/**
 * The app's plurals resource ids under the names the code uses; each field is the id aapt
 * generates in {@link R} for the resource of the same name.
 */
public final class ResPlurals {

    private ResPlurals() {
    }

    public static final int album_check_album_limit = R.plurals.album_check_album_limit;
    public static final int album_check_image_limit = R.plurals.album_check_image_limit;
    public static final int album_check_video_limit = R.plurals.album_check_video_limit;
    public static final int attachment_limit_title = R.plurals.attachment_limit_title;
    public static final int attachment_limit_toast = R.plurals.attachment_limit_toast;
    public static final int chat_group_participant = R.plurals.chat_group_participant;
    public static final int group_detail_people_limit_hint = R.plurals.group_detail_people_limit_hint;
    public static final int plurals_attending = R.plurals.plurals_attending;
    public static final int plurals_comment = R.plurals.plurals_comment;
    public static final int plurals_milestone_wish = R.plurals.plurals_milestone_wish;
    public static final int plurals_new_posts = R.plurals.plurals_new_posts;
    public static final int plurals_other = R.plurals.plurals_other;
    public static final int plurals_with_guest = R.plurals.plurals_with_guest;
}
