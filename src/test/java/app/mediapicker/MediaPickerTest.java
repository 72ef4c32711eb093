/*
 * Drives MediaPicker end to end under Robolectric. Each test starts a pick from a host
 * AppCompatActivity and takes the Intent the host recorded. It builds the picker activity from
 * that Intent, checks a row and presses the confirm control, then reads what reached the callback.
 * DeviceMedia is registered as the MediaStore provider, so the pickers see one audio file, one
 * document and one GIF. collect flattens the callback into a list: the media type first and then
 * each file, or else an error string.
 */
package app.mediapicker;

import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.AudioFile;
import com.cybenex.hemediapicker.album.DocFile;
import com.cybenex.base.ShareIntentData;
import com.cybenex.hemediapicker.album.app.album.AlbumActivity;
import com.cybenex.hemediapicker.album.app.album.AudioActivity;
import com.cybenex.hemediapicker.album.app.album.RecorderActivity;
import com.cybenex.hemediapicker.album.app.album.SelectedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.MediaStoreProvider;

/** The media chooser and the pickers it opens, on a device whose media store holds one song. */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {

    /** G2-42, G4-48: Audio in the chooser opens the audio picker; the checked song comes back to the caller. */
    @Test
    public void audioChosenInTheChooserComesBack() {
        // Registers DeviceMedia under the MediaStore authority and grants audio read permission
        // before any activity is built.
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<Object> picked = new ArrayList<>();
        // The chooser gets image and audio options. Row 1, the second option, is the one clicked,
        // and it opens the audio picker.
        MediaPicker.showMediaChooser(host, new MediaPicker.MediaType[] {MediaPicker.MediaType.IMAGE, MediaPicker.MediaType.PICK_AUDIO},
                collect(picked));
        // Idling the main looper lets the chooser dialog show before ShadowDialog.getLatestDialog
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView options = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview);
        row(options, 1).performClick();

        // Robolectric only records a start request and launches nothing, so the picker is built by
        // hand from the recorded Intent.
        Intent started = shadowOf(host).getNextStartedActivity();
        AudioActivity picker = Robolectric.buildActivity(AudioActivity.class, started).setup().get();
        RecyclerView songs = find(picker.findViewById(android.R.id.content), RecyclerView.class);
        // Waits until the adapter lists the single song before clicking its row.
        until("the song", () -> songs.getAdapter().getItemCount() == 1);
        row(songs, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> complete = new ArrayList<>();
        // The confirm control is found by its album_confirm text rather than by an id, and the
        // first match is clicked.
        picker.findViewById(android.R.id.content).findViewsWithText(complete, picker.getString(R.string.album_confirm), View.FIND_VIEWS_WITH_TEXT);
        complete.get(0).performClick();

        // The callback received PICK_AUDIO and then the song whose title DeviceMedia gives as
        // Morning.
        assertEquals(MediaPicker.MediaType.PICK_AUDIO, picked.get(0));
        assertEquals("Morning", ((AudioFile) picked.get(1)).getTitle());
    }

    /** G2-43: a shared photo is taken in, shown checked in the selection editor, and comes back as IMAGE_VIDEO. */
    @Test
    public void aSharedPhotoBecomesTheSelection() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Writes a real 40 by 30 JPEG into the cache directory, so the shared file URI points at
        // image data that can be read.
        File photo = new File(host.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShareIntentData share = new ShareIntentData();
        share.setAction(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.setData(Uri.fromFile(photo));
        List<Object> picked = new ArrayList<>();
        // The share is a send action of type image/jpeg. The next line peeks, which leaves the
        // Intent queued for getNextStartedActivity to take later.
        MediaPicker.pickSharedFiles(host, share, collect(picked));
        until("the editor", () -> shadowOf(host).peekNextStartedActivity() != null);

        // Image and video read permissions are granted here, just before the editor is built.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // The SelectedListActivity is held as an AlbumActivity to read selectedFiles, which must
        // reach one entry before confirm is clicked.
        AlbumActivity editor = Robolectric.buildActivity(SelectedListActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        until("the picked file", () -> editor.selectedFiles.size() == 1);
        editor.findViewById(R.id.album_complete).performClick();

        // Two entries: the type IMAGE_VIDEO and the one shared file.
        assertEquals(MediaPicker.MediaType.IMAGE_VIDEO, picked.get(0));
        assertEquals(2, picked.size());
    }

    /**
     * Both methods write to the same list, so a result begins with a MediaType and an error is a
     * lone String.
     */
    private static MediaPicker.PickCallback collect(List<Object> picked) {
        return new MediaPicker.PickCallback() {
            @Override
            public void onResult(MediaPicker.MediaType type, ArrayList files) {
                picked.add(type);
                picked.addAll(files);
            }

            @Override
            public void onError(String error) {
                picked.add(error);
            }
        };
    }

    /** G4-49: the document picker lists the device's documents; the checked one comes back. */
    @Test
    public void aCheckedDocumentComesBack() {
        // pickOne opens the legacy document picker, and DeviceMedia serves report.pdf from the
        // external files URI.
        List<Object> picked = pickOne(MediaPicker::pickDocumentsLegacy);
        assertEquals(MediaPicker.MediaType.DOCUMENTS, picked.get(0));
        assertEquals("report.pdf", ((DocFile) picked.get(1)).getDisplayName());
    }

    /** G4-50: the GIF picker lists the device's GIFs; the checked one comes back. */
    @Test
    public void aCheckedGifComesBack() {
        // The GIF comes from the images URI, and its path is the DATA value that DeviceMedia
        // returns.
        List<Object> picked = pickOne(MediaPicker::pickGifsLegacy);
        assertEquals(MediaPicker.MediaType.GIF, picked.get(0));
        assertEquals("/sdcard/Pictures/wave.gif", ((AlbumFile) picked.get(1)).getPath());
    }

    /** G4-51: the recorder starts recording once the microphone is allowed; Done hands back the clip. */
    @Test
    public void aRecordedClipComesBack() {
        // Microphone and audio read permissions are both granted before the host and the recorder
        // are built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_AUDIO);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<Object> picked = new ArrayList<>();
        MediaPicker.pickRecorder(host, collect(picked));
        RecorderActivity recorder = Robolectric.buildActivity(RecorderActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        View root = recorder.findViewById(android.R.id.content);
        ArrayList<View> found = new ArrayList<>();
        // Exactly one view shows REC before confirm, and none does after it.
        root.findViewsWithText(found, "REC", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        found.clear();
        root.findViewsWithText(found, recorder.getString(R.string.album_confirm), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        found.clear();
        root.findViewsWithText(found, "REC", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(0, found.size());
        assertEquals(MediaPicker.MediaType.RECORDER, picked.get(0));
        // The clip handed back lies under the recorder's cache directory.
        assertTrue(((AudioFile) picked.get(1)).getPath().startsWith(recorder.getCacheDir().getPath()));
    }

    /** Starts a picker from a host screen, checks the one file it lists and completes. */
    private static List<Object> pickOne(java.util.function.BiConsumer<android.content.Context, MediaPicker.PickCallback> pick) {
        // Same setup as the audio test, but with image and video permissions.
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<Object> picked = new ArrayList<>();
        pick.accept(host, collect(picked));
        Intent started = shadowOf(host).getNextStartedActivity();
        // The picker class is not known in advance, so it is read from the started Intent.
        AppCompatActivity picker = (AppCompatActivity) Robolectric.buildActivity(classOf(started), started).setup().get();
        RecyclerView files = find(picker.findViewById(android.R.id.content), RecyclerView.class);
        until("the file", () -> files.getAdapter().getItemCount() == 1);
        row(files, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> complete = new ArrayList<>();
        picker.findViewById(android.R.id.content).findViewsWithText(complete, picker.getString(R.string.album_confirm), View.FIND_VIEWS_WITH_TEXT);
        complete.get(0).performClick();
        return picked;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends AppCompatActivity> classOf(Intent intent) {
        try {
            return (Class<? extends AppCompatActivity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The device's media store: one song, one document and one GIF. */
    public static class DeviceMedia extends MediaStoreProvider {
        /**
         * Maps a content URI to its path, display name and MIME type. Any other URI gets null.
         */
        private static String[] file(Uri uri) {
            return uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) ? new String[] {"/sdcard/Music/morning.mp3", "Morning", "audio/mpeg"}
                    : uri.equals(MediaStore.Files.getContentUri("external")) ? new String[] {"/sdcard/Documents/report.pdf", "report.pdf", "application/pdf"}
                    : uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? new String[] {"/sdcard/Pictures/wave.gif", "wave.gif", "image/gif"} : null;
        }

        @Override
        protected boolean hasRow(Uri uri, String[] args) {
            String[] file = file(uri);
            return file != null && (args == null || java.util.Arrays.asList(args).contains(file[2]));
        }

        @Override
        protected Object value(Uri uri, String column) {
            // Title and display name share the name, album and bucket both read Device, duration
            // is 30000 and size is 300000. Any other column gets 1.
            switch (column) {
                case MediaStore.MediaColumns.DATA: return file(uri)[0];
                case MediaStore.MediaColumns.TITLE: case MediaStore.MediaColumns.DISPLAY_NAME: return file(uri)[1];
                case MediaStore.MediaColumns.MIME_TYPE: return file(uri)[2];
                case MediaStore.Audio.Media.ALBUM: case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: return "Device";
                case MediaStore.Audio.Media.DURATION: return 30000;
                case MediaStore.MediaColumns.SIZE: return 300000;
                default: return 1;
            }
        }
    }

    public static View row(RecyclerView list, int position) {
        // Measures and lays out at 1080 by 1920 so the RecyclerView binds its holders. Without a
        // layout, findViewHolderForAdapterPosition finds no holder for any position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Depth-first search: it checks the view itself, then each child in order, and returns the
     * first instance of the class, or null if there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
