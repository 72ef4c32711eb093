/*
 * Callback that receives a feed action together with the mention text and its data model.
 */
package app.text.links;

import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;

public interface FeedActionListener {
    void onFeedAction(FeedAction action, String mentionString, SocialFeedDataModel mentionModel);
}
