package contract;

import com.cybenex.content.new_models.MentionedUser;

import java.util.ArrayList;

import gallery.GalleryPresenter;

/**
 * The presenter of the document caption screen. Its view is the gallery's CaptionView, so the
 * gallery's reports reach the caption members below: caption text and mentions go to
 * updateCaption/updateRawCaption/updateMentionedUsers, a page change selects the item, an edit
 * saves the caption. Documents have no check box, crop or audio, so those reports do nothing.
 */
public interface CaptionPresenter extends GalleryPresenter {

    void onItemsChanged();

    void onCompressClick();

    void onBackClick();

    void onAddClick();

    void onEditClick();

    void showCaption(int position);

    void selectItem(int position);

    void updateCaption(int position, String text);

    void updateMentionedUsers(int position, ArrayList<MentionedUser> mentionedUsers);

    void updateRawCaption(int position, String text);

    void saveCaption(int position);

    @Override
    default void setPostText(int position, String postText) {
        updateCaption(position, postText);
    }

    @Override
    default void setRawText(int position, String rawText) {
        updateRawCaption(position, rawText);
    }

    @Override
    default void setMentionedUsers(int position, ArrayList<MentionedUser> mentionedUsers) {
        updateMentionedUsers(position, mentionedUsers);
    }

    @Override
    default void onPageSettling(int position) {
        showCaption(position);
    }

    @Override
    default void onCaptionChanged(int position) {
        saveCaption(position);
    }

    @Override
    default void onPageChanged(int position) {
        selectItem(position);
    }

    @Override
    default void onCheckedClick() {
    }

    @Override
    default void cropVideo() {
    }

    @Override
    default void cropImage() {
    }

    @Override
    default void toggleAudio() {
    }
}
