package comments;

import com.cybenex.base.BaseModel;
import com.cybenex.content.new_models.Comment;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;

/**
 * Results of the actions taken on a feed row (likes, bookmarks, comments) for the list to redraw.
 */
public interface CommentActionListener {

    void onCommentActionResult(int position, int action, BaseModel<Comment> model);

    void onFeedActionResult(int position, int action, BaseModel<SocialFeedDataModel> model);

    void onReactionUpdated(int position, int action, boolean liked, boolean inProgress);

    void onFeedLikeChanged(int position, int action, boolean isLiked, SocialFeedDataModel feed);
}
