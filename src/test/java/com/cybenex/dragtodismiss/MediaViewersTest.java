package com.cybenex.dragtodismiss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.cybenex.R;
import com.cybenex.base.HENetworkApp;
import com.cybenex.base.model.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.ArrayList;

/** The full-screen media viewers as a post's screens open them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HENetworkApp.class)
public class MediaViewersTest {

    /** G4-28: opened on the second of three photos, the pager says so; Save downloads that photo into the app's Downloads folder. */
    @Test
    public void thePagerShowsItsPlaceAndDownloadsTheShownPhoto() {
        Activity post = Robolectric.buildActivity(Activity.class).setup().get();
        // Index 1 is the second of the three photos, which is why the title below expects 2 of 3;
        // the new View is a throwaway shared view.
        DragToDismissActivity.startWithDownload(post, photos("a.jpg", "b.jpg", "c.jpg"), 5, 1, new View(post), true);
        Intent started = shadowOf(post).getNextStartedActivity();
        // visible() makes the window visible beyond what setup() does, before the toolbar's title
        // and menu are read.
        DragToDismissActivity pager = Robolectric.buildActivity(DragToDismissActivity.class, started).setup().visible().get();
        Toolbar toolbar = pager.findViewById(R.id.app_bar);
        // image_count is formatted with 2 and 3: the start index 1 plus one, out of three photos.
        assertEquals(pager.getString(R.string.image_count, 2, 3), toolbar.getTitle().toString());

        assertTrue(toolbar.getMenu().findItem(R.id.action_save).isVisible());
        // Idling the main looper after the click runs any posted work, so the download request is
        // enqueued before it is read.
        shadowOf(pager).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager downloads = (DownloadManager) pager.getSystemService(Context.DOWNLOAD_SERVICE);
        // getRequest(0) is the first request enqueued on the shadow DownloadManager; a second
        // download would sit at index 1.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
        // The URI is photo b's URL unchanged, which shows that the page on screen, not the first
        // photo, is the one downloaded.
        assertEquals("http://localhost/media/b.jpg", request.getUri().toString());
        // Only the tail of the path is checked, so the test does not depend on where the external
        // Downloads directory is placed.
        assertTrue(request.getDestination().getPath().endsWith(Environment.DIRECTORY_DOWNLOADS + "/b.jpg"));
    }

    /** G4-30: a post's photo list, opened as the content screen does (no shared view), opens the tapped photo in the pager. */
    @Test
    public void thePhotoListOpensTheTappedPhoto() {
        Activity post = Robolectric.buildActivity(Activity.class).setup().get();
        // null is passed where the shared view goes, as the content screen does; "Ann" fills the
        // user_Post title checked below.
        DragToDismissListActivity.launch(post, photos("a.jpg", "b.jpg"), 5, "Ann", 0, null);
        DragToDismissListActivity list = Robolectric.buildActivity(DragToDismissListActivity.class, shadowOf(post).getNextStartedActivity()).setup().get();
        assertEquals(list.getString(R.string.user_Post, "Ann"), ((Toolbar) list.findViewById(R.id.app_bar)).getTitle().toString());
        // Measured and laid out by hand, as nothing draws it, so that the row at position 1 exists
        // to be clicked.
        list.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.recyclerView.layout(0, 0, 1080, 1920);
        // Tapping row 1 must start the pager with POSITION 1, the tapped photo's index.
        list.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent pager = shadowOf(list).getNextStartedActivity();
        assertEquals(DragToDismissActivity.class.getName(), pager.getComponent().getClassName());
        // The default of -1 makes a missing extra fail rather than pass as 0.
        assertEquals(1, pager.getIntExtra("POSITION", -1));
    }

    /** G4-31: the chat media viewer names the sender of the shown item in its header. */
    @Test
    public void theChatViewerNamesTheSender() {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<MediaData> media = photos("a.jpg");
        UserData sender = new UserData();
        sender.setFirstName("Bob");
        sender.setLastName("Stone");
        // The header is expected to join first and last name with a space: Bob and Stone give Bob
        // Stone.
        media.get(0).setUserData(sender);
        media.get(0).setSentDate("2026-12-01T10:00:00Z");
        // start is an instance method, so a throwaway instance is created only to call it; no
        // shared view is passed.
        new DragToDismissWithDetailActivity().start(chat, media, "photos", 0, null);
        DragToDismissWithDetailActivity viewer = Robolectric.buildActivity(DragToDismissWithDetailActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        assertEquals("Bob Stone", ((TextView) viewer.findViewById(R.id.tv_sender_name)).getText().toString());
    }

    /** G4-28: a video's page is dragged away to close the viewer (DragToDismissLayout); a short drag springs back. */
    @Test
    public void aVideoPageDraggedFarClosesTheViewer() {
        Activity post = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<MediaData> media = photos("clip.jpg");
        // Marks the only item as a video, so the page under test is a video page.
        media.get(0).setVideo(true);
        DragToDismissActivity.startWithSharedView(post, media, 5, 0, new View(post));
        DragToDismissActivity pager = Robolectric.buildActivity(DragToDismissActivity.class, shadowOf(post).getNextStartedActivity()).setup().visible().get();
        // The layout is searched for by type across the whole decor view, not looked up by id.
        View layout = find(pager.getWindow().getDecorView());
        // The fixed 470 pixel height sets both drags below: a tenth is 47 pixels, the full drag
        // 470.
        layout.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 320, 470); // a full-screen page
        View page = layout.findViewById(R.id.root);
        // A 47 pixel drag is too short to dismiss, so the activity must still be running.
        drag(page, page.getHeight() / 10f);
        org.junit.Assert.assertFalse(pager.isFinishing());
        // A drag of the full page height must finish the activity.
        drag(page, page.getHeight());
        assertTrue(pager.isFinishing());
    }

    /**
     * Depth-first search returning the first DragToDismissLayout met, or null when the tree holds
     * none; for a view that is not a ViewGroup the loop condition fails at once.
     */
    private static View find(View view) {
        if (view instanceof DragToDismissLayout) return view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * All three events share down time t; the move and the up come 10 and 20 ms later at the same
     * x, shifted down by the given number of pixels.
     */
    private static void drag(View page, float by) {
        long t = android.os.SystemClock.uptimeMillis();
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 100, 100 + by, 0));
        // Advancing the looper 100 ms after the move and 200 ms after the up lets any delayed work
        // the drag or release queued run before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 100, 100 + by, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
    }

    private static ArrayList<MediaData> photos(String... names) {
        ArrayList<MediaData> list = new ArrayList<>();
        for (String name : names) {
            MediaData photo = new MediaData();
            photo.setUrl("http://localhost/media/" + name);
            list.add(photo);
        }
        return list;
    }
}
