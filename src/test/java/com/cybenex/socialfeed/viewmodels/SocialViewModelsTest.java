package com.cybenex.socialfeed.viewmodels;

import static app.viewmodels.LeaderboardViewModelsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import backend.ChatLogin;
import backend.StubBackend;

/** G5-20 the social channel list (and, with them, the other social view models) against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocialViewModelsTest {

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

    @Test
    public void listsTheChannelsAndReportsAFailedLoad() throws Exception {
        SocialChannelListViewModel model = new SocialChannelListViewModelFactory(application, activity, new Bundle()).create(SocialChannelListViewModel.class);
        model.loadChannels(new HashMap<>());
        assertEquals("Leads", await(model.getChannelListResult()).getData().get(1).getName());
        assertNull(model.getErrors().getValue());

        NewPreferenceHelper.accessToken = "not-a-token";
        model.loadChannels(new HashMap<>());
        assertNotNull(await(model.getErrors()));
    }
}
