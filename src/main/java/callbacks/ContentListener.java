/*
 * Callbacks a content list sends to its host: content taps, comment and item actions with
 * positions, and milestone opening.
 */
package callbacks;

import com.cybenex.content.new_models.Comment;
import com.cybenex.content.new_models.Content;

public interface ContentListener {
    void onContentClick(Content content);
    void onCommentAction(Comment comment, String action, Object object, int position);
    void onItemAction(int actionType, Object object, int position);
    void onMilestoneOpen(Content content);
}
