/*
 * View contract for a screen that lists social channels, reports errors and supplies its Activity.
 */
package socialfeed;

import android.app.Activity;

import com.cybenex.base.model.SocialChannelModel;

import java.util.ArrayList;

public interface SocialChannelView {

    void showSocialChannels(ArrayList<SocialChannelModel> socialChannelModels);

    void showError(Throwable throwable);

    Activity getActivityContext();

}
