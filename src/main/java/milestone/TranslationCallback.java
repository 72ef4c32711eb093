package milestone;

import com.cybenex.base.BaseModel;
import com.cybenex.content.new_models.Content;
import com.cybenex.socialfeed.models.Translation;

import callbacks.ContentListener;

/**
 * What a milestone row (CustomMilestoneView) is told by its MilestonePresenter and its adapter:
 * its item to bind, the wishes to redraw and a translation that arrived.
 */
public interface TranslationCallback {

    void setMilestoneView(ContentListener listener, Content content, int position, boolean search);

    void bindLikeSummary(Content content);

    void loadMoreComments(int position, boolean scrollCommentTop);

    void updateCommentSection(Content content);

    void onTranslationResult(BaseModel<Translation> result, int position);
}
