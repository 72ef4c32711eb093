package res;

import com.cybenex.R;

/**
 * The app's menu resource ids under the names the code uses; each field is the id aapt
 * generates in {@link R} for the resource of the same name.
 */
public final class MenuIds {

    private MenuIds() {
    }

    public static final int album_menu_crop = R.menu.album_menu_crop;
    public static final int album_menu_selected_list = R.menu.album_menu_selected_list;
    public static final int menu_content_details = R.menu.menu_content_details;
    public static final int menu_done = R.menu.menu_done;
    public static final int menu_feed_search = R.menu.menu_feed_search;
    public static final int menu_group_edit = R.menu.menu_group_edit;
    public static final int menu_idea = R.menu.menu_idea;
    public static final int menu_post_search = R.menu.menu_post_search;
    public static final int menu_search = R.menu.menu_search;
    public static final int menu_submitcontent_admin = R.menu.menu_submitcontent_admin;
    public static final int menu_view_attachment = R.menu.menu_view_attachment;
    public static final int survey_details_menu = R.menu.survey_details_menu;
}
