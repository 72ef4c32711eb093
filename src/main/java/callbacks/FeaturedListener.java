/*
 * Reports a tap on a milestone or a featured item, with its list position.
 */
package callbacks;

import com.cybenex.content.new_models.HEFeaturedItem;
import com.cybenex.content.new_models.MilestoneData;

public interface FeaturedListener {
    void onMilestoneClick(MilestoneData milestoneData,int pos);
    void onFeaturedClick(HEFeaturedItem featuredItem,int pos);
}
