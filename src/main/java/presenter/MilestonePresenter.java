package presenter;

import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.MilestoneData;

import callbacks.ContentListener;
import contract.MilestoneView;

/**
 * Drives a birthday or anniversary card: shows the milestone's title and users, and opens the
 * milestone's full list through the content listener when the card may be selected.
 */
public class MilestonePresenter {

    private final boolean allowSelection;
    private final MilestoneView view;
    private final ContentListener listener;
    private final Content content;

    public MilestonePresenter(boolean allowSelection, MilestoneView view, ContentListener listener, Content content) {
        this.allowSelection = allowSelection;
        this.view = view;
        this.listener = listener;
        this.content = content;
    }

    public void load() throws Exception {
        MilestoneData milestone = content != null ? content.getMilestone() : null;
        if (milestone != null) {
            view.setTitle(milestone);
            view.bindUserList(milestone);
        }
    }

    public void openBirthdays() {
        openMilestone();
    }

    public void openAnniversaries() {
        openMilestone();
    }

    private void openMilestone() {
        if (allowSelection && listener != null && content != null) {
            listener.onMilestoneOpen(content);
        }
    }
}
