package contract;

import com.cybenex.content.new_models.MilestoneData;

/**
 * A birthday or anniversary card that a MilestonePresenter fills.
 */
public interface MilestoneView {

    void setTitle(MilestoneData milestoneData);

    void bindUserList(MilestoneData milestoneData) throws Exception;
}
