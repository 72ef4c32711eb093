package callbacks;

import com.cybenex.content.new_models.Comment;
import com.cybenex.content.new_models.Content;

/**
 * Receives clicks, likes and actions on content items and their comments.
 */
public interface ContentListener {
    void onContentClick(Content content);
    void onCommentAction(Comment model, String desc, Object color, int requestCode);
    void onItemAction(int pos, Object model, int actionType);
    void onContentLike(Content content);
}
