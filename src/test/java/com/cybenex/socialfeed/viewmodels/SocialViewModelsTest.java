/*
 * Tests the social view models against a backend session signed in as user 1, each built by its
 * factory from the application and a set-up Activity. The tests cover listing channels and its
 * error path, and a channel list cleared before a load's page is delivered. They also cover
 * creating, scheduling and rejecting posts, and a post's like, bookmark and flag actions,
 * including a like that fails. Results are read from the models' LiveData with await and until,
 * which wait for values set asynchronously.
 */
package com.cybenex.socialfeed.viewmodels;

import static backend.StubSession.await;
import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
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

import app.upload.LoadingState2;
import backend.SignedIn;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** G3-55/G5-16 create and edit a post, G5-19 a post's detail actions, G5-20 the channel list, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocialViewModelsTest {

    @Rule
    public final SignedIn session = new SignedIn(1);
    private Application application;
    private Activity activity;

    @Before
    public void signIn() throws Exception {
        application = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void listsTheChannelsAndReportsAFailedLoad() throws Exception {
        SocialChannelListViewModel model = new SocialChannelListViewModelFactory(application, activity, new Bundle()).create(SocialChannelListViewModel.class);
        model.loadChannels(new HashMap<>());
        // Index 1 of the returned channels must be Leads, and a successful load must leave the
        // errors LiveData empty.
        assertEquals("Leads", await(model.getChannelListResult()).getData().get(1).getName());
        assertNull(model.getErrors().getValue());

        // Replacing the saved token makes the next load fail. That failure must set an error and
        // still end the loading state at LOADING_COMPLETED.
        NewPreferenceHelper.accessToken = "not-a-token";
        model.loadChannels(new HashMap<>());
        assertNotNull(await(model.getErrors()));
        until("the failed load's spinner to hide", () -> model.surveyStatus.getValue() == LoadingState2.LOADING_COMPLETED);
    }

    /** G5-20: the channel page that comes back after the screen has closed its model reaches nothing. */
    @Test
    public void aClosedChannelListTakesNoLatePage() {
        // The model is obtained through a ViewModelProvider on its own store, so that
        // store.clear() runs the model's cleared hook, as a closing screen would.
        ViewModelStore store = new ViewModelStore();
        SocialChannelListViewModel model = new ViewModelProvider(store, new SocialChannelListViewModelFactory(application, activity, new Bundle())).get(SocialChannelListViewModel.class);
        // With the io scheduler swapped for trampoline, the request runs on this thread inside
        // loadChannels. The handler is reset in finally so that other tests get the normal
        // scheduler. The main looper, where the page would be delivered, is idled only after the
        // store is cleared.
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.trampoline());
        try {
            model.loadChannels(new HashMap<>());
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        store.clear();
        shadowOf(Looper.getMainLooper()).idle();
        // No channel page may reach the LiveData once the model has been cleared.
        assertNull(model.getChannelListResult().getValue());
    }

    /**
     * Posts the text through a fresh SocialFeedPostViewModel and returns the created post from the
     * awaited result.
     */
    private SocialFeedDataModel post(String text) throws Exception {
        SocialFeedPostViewModel model = new ActivityViewModelFactory(application, activity).create(SocialFeedPostViewModel.class);
        PostFeedRequestModel request = new PostFeedRequestModel();
        request.setRawText(text);
        model.postFeed(request);
        return await(model.getFeedResult()).getData();
    }

    @Test
    public void createsThenSchedulesAPostAndRefusesOneWithoutText() throws Exception {
        SocialFeedDataModel created = post("Hello team");
        // The new post's status must be 1. The same post, edited with a scheduledAt and the edit
        // flag, must come back with its new text and status 5.
        assertEquals(1, created.getPostStatus());

        SocialFeedPostViewModel model = new ActivityViewModelFactory(application, activity).create(SocialFeedPostViewModel.class);
        PostFeedRequestModel edit = new PostFeedRequestModel();
        edit.setRawText("Hello again");
        edit.setScheduledAt("2030-01-01 09:00");
        edit.setEditFlag(Boolean.TRUE);
        model.editFeed(created.getId(), edit);
        SocialFeedDataModel edited = await(model.getFeedResult()).getData();
        assertEquals("Hello again", edited.getRawText());
        assertEquals(5, edited.getPostStatus());

        // An empty request has no text. The post must fail with a value on the error LiveData, and
        // the loading state must still complete.
        model.postFeed(new PostFeedRequestModel());
        assertNotNull(await(model.getErrorLiveData()));
        until("the failed post's spinner to hide", () -> model.surveyStatus.getValue() == LoadingState2.LOADING_COMPLETED);
    }

    @Test
    public void likesBookmarksAndFlagsAPost() throws Exception {
        SocialFeedDataModel created = post("Flag me");
        // The detail model loads the created post by its id, passed as a string.
        SocialFeedDetailViewModel model = new SocialFeedDetailViewModelFactory(application, activity, new Bundle()).create(SocialFeedDetailViewModel.class);
        model.loadFeedDetail(String.valueOf(created.getId()), new HashMap<>());
        assertEquals("Flag me", await(model.getDetailResult()).getData().getRawText());

        // Like, bookmark and flag each go to the backend and are awaited in turn. Liking a post
        // that nobody had liked must report it as liked with a count of 1.
        model.updateFeed(created, true);
        SocialFeedDataModel liked = await(model.getUpdateData());
        assertTrue(liked.isLiked());
        assertEquals(1, liked.getLikeCount());

        model.bookmarkFeed(created, true);
        assertTrue(await(model.getBookmarkData()).isSaved());

        model.flagFeed("spam", created.getId());
        assertTrue(await(model.getFlagData()).isFlagged());
    }

    @Test
    public void aFailedLikeIsRolledBack() throws Exception {
        // Id 999 is not a post the backend holds, so the like fails. The model must put liked back
        // to false and set an error toast.
        SocialFeedDataModel missing = new SocialFeedDataModel();
        missing.setId(999);
        missing.setLiked(true);
        SocialFeedDetailViewModel model = new SocialFeedDetailViewModelFactory(application, activity, new Bundle()).create(SocialFeedDetailViewModel.class);
        model.updateFeed(missing, true);
        assertFalse(await(model.getUpdateData()).isLiked());
        assertNotNull(model.errorToast.getValue());
    }
}
