package com.cybenex.socialfeed.viewmodels;

import static backend.StubSession.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.newmodels.PostFeedRequestModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import backend.ChatLogin;
import backend.StubBackend;

/** G5-18: a channel's feed, its details, joining and leaving it, through SocialFeedViewModel as its factory builds it, signed in as Ann. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocialFeedViewModelTest {

    private StubBackend backend;
    private Application application;
    private Activity activity;

    @Before
    public void signIn() throws Exception {
        backend = StubBackend.start().pointApp();
        app.upload.ApiService.reset();
        application = RuntimeEnvironment.getApplication();
        NewPreferenceHelper.reload(application);
        NewPreferenceHelper.accessToken = ChatLogin.token(backend, 1);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        backend.stop();
    }

    private SocialFeedViewModel channelFeed(int channelId) {
        SocialChannelModel channel = new SocialChannelModel();
        channel.setId(channelId);
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_social_channel", channel);
        return new SocialFeedViewModelFactory(application, activity, bundle).create(SocialFeedViewModel.class);
    }

    private static void until(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(what, true, condition.getAsBoolean());
    }

    @Test
    public void channelFeedListsItsPosts() {
        SocialFeedPostViewModel poster = new ActivityViewModelFactory(application, activity).create(SocialFeedPostViewModel.class);
        PostFeedRequestModel request = new PostFeedRequestModel();
        request.setRawText("Hello everyone");
        request.setSocialChannelId(1);
        poster.postFeed(request);
        await(poster.getFeedResult());

        SocialFeedViewModel feed = channelFeed(1);
        HashMap<String, String> query = new HashMap<>();
        query.put("socialChannelId", "1");
        feed.loadFeed(query, "Everyone");
        assertEquals("Hello everyone", await(feed.getFeedItems()).get(0).getRawText());
    }

    @Test
    public void joinsAPublicChannelThenLeavesIt() throws Exception {
        SocialFeedViewModel feed = channelFeed(1);
        feed.joinChannel(feed.getSocialChannel());
        until("joined, with the channel's details", () -> Boolean.TRUE.equals(feed.getSocialChannel().getIsMember())
                && "Everyone".equals(feed.getSocialChannel().getName()));

        feed.leaveChannel(feed.getSocialChannel());
        until("left", () -> Boolean.FALSE.equals(feed.getSocialChannel().getIsMember()));
        SocialFeedViewModel again = channelFeed(1);
        again.loadChannelDetails();
        until("the backend no longer counting Ann in", () -> Boolean.FALSE.equals(again.getSocialChannel().getIsMember()));
    }
}
