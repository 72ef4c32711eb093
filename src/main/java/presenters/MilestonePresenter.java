package presenters;

import com.cybenex.base.BaseModel;
import com.cybenex.content.new_models.Comment;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.views.CustomMilestoneView;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.models.Translation;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.upload.ApiService;
import callbacks.ContentListener;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Drives one milestone row of the feed (a birthday or work anniversary): celebrating, the
 * celebrators, the wish comments and their translation. Screen changes go to the content
 * listener with the feed's action codes; loads go to the server and back into the row.
 */
public class MilestonePresenter {

    /** onItemAction codes of the milestone feed. */
    public static final int ACTION_CELEBRATE = 1;
    public static final int ACTION_WISH = 2;
    public static final int ACTION_CELEBRATED_USERS = 6;

    private final ContentListener listener;
    private final Content content;
    private final int position;
    private final CustomMilestoneView view;

    public MilestonePresenter(ContentListener listener, Content content, int position, CustomMilestoneView view) {
        this.listener = listener;
        this.content = content;
        this.position = position;
        this.view = view;
    }

    public Content getContent() {
        return content;
    }

    public void celebrate() {
        listener.onItemAction(ACTION_CELEBRATE, content, position);
    }

    public void showCelebratedUsers(int position, Content content) {
        listener.onItemAction(ACTION_CELEBRATED_USERS, content, position);
    }

    /** Opens the wish (comment) dialog of the milestone. */
    public void openComments(int position, Content content) {
        listener.onItemAction(ACTION_WISH, content, position);
    }

    public void openDetails() {
        listener.onContentClick(content);
    }

    public void replyToComment(int position, Content content) {
        commentAction("onReplyParentComment", position, content);
    }

    public void showCommentLikes(int position, Content content) {
        commentAction("onLikeCountComment", position, content);
    }

    public void likeComment(int position, Content content) {
        commentAction("onLikeParentComment", position, content);
    }

    public void openCommentedUserProfile(int position, Content content) {
        commentAction("onCommentProfileClick", position, content);
    }

    public void showCommentMenu(int position, Content content) {
        commentAction("onMenuParentComment", position, content);
    }

    private void commentAction(String action, int position, Content content) {
        if (content.getComments() != null && !content.getComments().isEmpty()) {
            listener.onCommentAction(content.getComments().get(0), action, content, position);
        }
    }

    /** Reloads the milestone's wishes, keeping at most count of them, and redraws the row. */
    public void loadComments(int count) {
        ApiService.getInstance().getComments(content.getId(), 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((BaseModel<List<Comment>> model) -> {
                    List<Comment> comments = model != null ? model.getData() : null;
                    if (comments != null) {
                        content.setComments(new ArrayList<>(comments.subList(0, Math.min(count, comments.size()))));
                        view.updateCommentSection(content);
                    }
                }, Utilities::Log);
    }

    /** Fetches the translation of comment commentId into the user's language for the row. */
    public void translateComment(int viewId, int commentId) {
        Map<String, String> params = new HashMap<>();
        params.put("langCode", NewPreferenceHelper.languageCode);
        ApiService.getInstance().getTranslation(content.getId(), commentId, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((BaseModel<Translation> model) -> view.onTranslationResult(model, viewId), Utilities::Log);
    }
}
