package gallery;

import com.cybenex.content.new_models.MentionedUser;

import java.util.ArrayList;

/**
 * The presenter half of the media gallery (caption) screen: what its view (SurveyViewModel /
 * CaptionView) reports about the pager, the caption editor, the thumbnails and the menu.
 */
public interface GalleryPresenter {

    /** The caption of the item at position, as it is posted (mentions resolved). */
    void setPostText(int position, String postText);

    /** The caption of the item at position, as typed. */
    void setRawText(int position, String rawText);

    void setMentionedUsers(int position, ArrayList<MentionedUser> mentionedUsers);

    /** The pager is settling on position. */
    void onPageSettling(int position);

    /** The caption of the item at position was edited (or the user starts to swipe away). */
    void onCaptionChanged(int position);

    void onPageChanged(int position);

    void onThumbnailClick(int position);

    void onCheckedClick();

    void complete();

    void delete();

    void cropVideo();

    void cropImage();

    void toggleAudio();
}
