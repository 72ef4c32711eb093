/*
 * Tests SocialFeedViewModel as SocialFeedViewModelFactory builds it from a bundle holding a
 * channel, against a backend session signed in as user 1. One test posts through
 * SocialFeedPostViewModel and waits for that post to appear in the channel's loaded feed. The
 * other joins and leaves channel 1, then checks that a freshly built model's loaded details agree.
 * await and until poll for LiveData values and conditions that are set asynchronously.
 */
package com.cybenex.socialfeed.viewmodels;

import static backend.StubSession.until;
import static backend.StubSession.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.socialfeed.newmodels.PostFeedRequestModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import backend.SignedIn;

/** G5-18: a channel's feed, its details, joining and leaving it, through SocialFeedViewModel as its factory builds it, signed in as Ann. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocialFeedViewModelTest {

    @Rule
    public final SignedIn session = new SignedIn(1);
    private Application application;
    private Activity activity;

    @Before
    public void signIn() throws Exception {
        // A plain Activity that has been set up is enough for the factories, which take both the
        // application and an activity.
        application = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Only the id is set on the channel. The tests expect its name and membership to be filled in
     * by the model's own loads.
     */
    private SocialFeedViewModel channelFeed(int channelId) {
        SocialChannelModel channel = new SocialChannelModel();
        channel.setId(channelId);
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_social_channel", channel);
        return new SocialFeedViewModelFactory(application, activity, bundle).create(SocialFeedViewModel.class);
    }

    @Test
    public void channelFeedListsItsPosts() {
        SocialFeedPostViewModel poster = new ActivityViewModelFactory(application, activity).create(SocialFeedPostViewModel.class);
        PostFeedRequestModel request = new PostFeedRequestModel();
        request.setRawText("Hello everyone");
        request.setSocialChannelId(1);
        // The post targets channel 1, and await blocks on its result, so the feed below is loaded
        // only after the post exists.
        poster.postFeed(request);
        await(poster.getFeedResult());

        SocialFeedViewModel feed = channelFeed(1);
        HashMap<String, String> query = new HashMap<>();
        query.put("socialChannelId", "1");
        // The query filters by channel 1, and the first feed item must be the new post.
        feed.loadFeed(query, "Everyone");
        assertEquals("Hello everyone", await(feed.getFeedItems()).get(0).getRawText());
    }

    @Test
    public void joinsAPublicChannelThenLeavesIt() throws Exception {
        SocialFeedViewModel feed = channelFeed(1);
        feed.joinChannel(feed.getSocialChannel());
        // Joining must both set the membership flag and fill in the channel's name, Everyone,
        // which the bundle never held.
        until("joined, with the channel's details", () -> Boolean.TRUE.equals(feed.getSocialChannel().getIsMember())
                && "Everyone".equals(feed.getSocialChannel().getName()));

        feed.leaveChannel(feed.getSocialChannel());
        until("left", () -> Boolean.FALSE.equals(feed.getSocialChannel().getIsMember()));
        // A new model that reloads the details shows the leave was stored by the backend, not only
        // in the first model's channel object.
        SocialFeedViewModel again = channelFeed(1);
        again.loadChannelDetails();
        until("the backend no longer counting Ann in", () -> Boolean.FALSE.equals(again.getSocialChannel().getIsMember()));
    }
}
