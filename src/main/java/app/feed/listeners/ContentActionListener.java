/*
 * Declares the callbacks a content feed host implements, so views can report user actions on
 * Content items, comments and translations, and can reach the hosting Context and activities.
 * Every Content callback except onContentClick declares throws Exception, so callers must catch or
 * propagate it.
 */
package app.feed.listeners;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.cybenex.base.BaseModel;
import com.cybenex.content.new_models.Comment;
import com.cybenex.content.new_models.Content;
import com.cybenex.socialfeed.models.Translation;

public interface ContentActionListener {

    /**
     * The only Content callback with no checked exception, so it can be called from a click
     * handler without a try block.
     */
    void onContentClick(Content content);

    void onContentLike(Content content) throws Exception;

    void onContentUnlike(Content content) throws Exception;

    void onContentFollow(Content content) throws Exception;

    void onContentUnfollow(Content content) throws Exception;

    void onContentHide(Content content) throws Exception;

    void onContentOpen(Content content) throws Exception;

    void onContentExpand(Content content) throws Exception;

    void onContentCollapse(Content content) throws Exception;

    void onContentShare(Content content) throws Exception;

    void onContentSave(Content content) throws Exception;

    void onContentReport(Content content) throws Exception;

    void onContentMute(Content content) throws Exception;

    void onContentBlock(Content content) throws Exception;

    void onContentUnblock(Content content) throws Exception;

    void onContentMention(Content content) throws Exception;

    void onContentTag(Content content) throws Exception;

    void onContentFlag(Content content) throws Exception;

    void onContentUpdate(Content content) throws Exception;

    void onContentDelete(Content content) throws Exception;

    void onContentRestore(Content content) throws Exception;

    void onContentMove(Content content) throws Exception;

    void onContentCopy(Content content) throws Exception;

    void onContentSwipe(Content content) throws Exception;

    /**
     * Receives a translation result wrapped in BaseModel, together with an int status code.
     */
    void onTranslationResult(BaseModel<Translation> model, int status);

    void onRefreshRequested();

    /**
     * One method covers all comment actions, with the kind of action passed as an int code.
     */
    void onCommentAction(Comment comment, int action);

    void onContentPin(Content content) throws Exception;

    void onContentUnpin(Content content) throws Exception;

    /**
     * Three accessors expose the host as a Context, an Activity and an AppCompatActivity, for code
     * that needs one of those specific types.
     */
    Context getCurrentContext();

    Activity getCurrentActivity();

    AppCompatActivity getActivityContext();

}
