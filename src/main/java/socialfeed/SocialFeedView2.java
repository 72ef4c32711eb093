/*
 * Contract that a social feed screen implements so that other code can drive it. It covers
 * rendering a full page of posts or appending more, and updating, removing or refreshing single
 * posts. It also covers comments, translations, likes, shares, reactions and tags, post menus and
 * dialogs, and loading, empty and error states. Page methods take the raw BaseModel response
 * together with counts passed by the caller. Two accessors return the host Activity, in different
 * types.
 */
package socialfeed;

import android.app.Activity;

import com.cybenex.base.BaseModel;
import com.cybenex.content.new_models.Comment;
import com.cybenex.content.new_models.DeletedComment;
import com.cybenex.socialfeed.models.Translation;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;

public interface SocialFeedView2 {
    public void showFeedPage(BaseModel<SocialFeedDataModel> socialFeedDataModelBaseModel, boolean isSocialFeedListNull,
                             int socialFeedPostCount, int removedPostCount);

    public void showTranslation(BaseModel<Translation> translation, int position);

    public void clearTranslation();

    public void showComment(Comment comment, int position);

    void showLikedItem(SocialFeedDataModel socialFeedDataModel);

    void showUnlikedItem(SocialFeedDataModel socialFeedDataModel);

    void showEmptyState();

    void showFeedItem(SocialFeedDataModel post);

    void appendFeed(BaseModel<SocialFeedDataModel> socialFeedDataModelBaseModel, boolean isSocialFeedListNull, int socialFeedPostCount);

    androidx.appcompat.app.AppCompatActivity getActivityContext();

    void hideLoading();

    /**
     * Unlike getActivityContext, this accessor is declared to throw, so callers must handle a
     * failure to obtain the Activity.
     */
    Activity getCurrentActivity() throws Exception;

    void showFeedItemUpdate(SocialFeedDataModel post);

    void showFeedItemRemoved(SocialFeedDataModel post);

    void showShareOptions(SocialFeedDataModel post);

    void showReportOption(SocialFeedDataModel post);

    void showCommentList(BaseModel<SocialFeedDataModel> socialFeedDataModelBaseModel, boolean isSocialFeedListNull, int socialFeedPostCount, int removedPostCount);

    void removeComment(DeletedComment deletedComment);

    void showFeed(BaseModel<SocialFeedDataModel> basemodel, boolean isClearList, int position);

    void showPostEdit(SocialFeedDataModel postItem);

    void showPostOptions(SocialFeedDataModel postItem);

    void showPostMetadata(BaseModel<SocialFeedDataModel> postModel);

    void showPostLikes(SocialFeedDataModel postDetail);

    void showPostShares(SocialFeedDataModel postItem);

    void removeDeletedComment(DeletedComment deletedComment);

    void showPostReactions(SocialFeedDataModel postItem);

    void showPostMenu(SocialFeedDataModel postItem);

    void dismissDialog();

    void showPostTags(SocialFeedDataModel postItem);

    void refreshFeed();

    void showFeedError(Throwable throwable);

    void showPostResult(BaseModel<SocialFeedDataModel> basemodel);
}
