package com.cybenex.settings.activities;

import static com.cybenex.content.activities.PostPickersTest.poll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.base.HENetworkApp;
import com.cybenex.base.model.UserData;
import com.cybenex.hemediapicker.album.app.album.AlbumActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import backend.ChatLogin;
import backend.StubBackend;
import backend.StubLists;

/** G5-11 edit profile form: Bob's attributes load into the form, an edit is saved with PUT user/edit and the screen returns 103. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HENetworkApp.class)
public class EditProfileInitialActivityTest {

    private StubBackend backend;

    @Before
    public void signIn() throws Exception {
        backend = StubBackend.start().pointApp();
        app.upload.ApiService.reset();
        NewPreferenceHelper.reload(RuntimeEnvironment.getApplication());
        NewPreferenceHelper.accessToken = ChatLogin.token(backend, 2);
        UserData bob = new UserData();
        bob.setUserId(2);
        NewPreferenceHelper.saveUserData(RuntimeEnvironment.getApplication(), bob);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @After
    public void stop() {
        backend.stop();
    }

    private static EditText field(View view, String text) {
        if (view instanceof EditText && text.contentEquals(((EditText) view).getText())) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void editedNicknameIsSavedAndTheFormReturns103() throws Exception {
        EditProfileInitialActivity screen = open();
        RecyclerView form = screen.findViewById(R.id.rvEditProfile);
        EditText nickname = poll(() -> {
            form.measure(0, 0);
            form.layout(0, 0, 480, 1600);
            return field(form, "Bobby");
        });
        nickname.setText("Bobster");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.btnStart).performClick();
        poll(screen::isFinishing);
        assertEquals(103, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("IS_PROFILE_EDITED", false));

        JsonObject sent = get("user/edit").getAsJsonArray("attributes").get(0).getAsJsonObject();
        assertEquals("nickname", sent.get("key").getAsString());
    }

    /** G5-12: a photo picked with the edit button is previewed, uploaded to its signed URL on save, and its media id goes with the update. */
    @Test
    public void pickedPhotoIsUploadedAndItsMediaIdSentWithTheUpdate() throws Exception {
        photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        EditProfileInitialActivity screen = open();

        screen.findViewById(R.id.fabEditProfilePic).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        AlbumActivity picker = (AlbumActivity) Robolectric.buildActivity(Class.forName(pick.getComponent().getClassName()).asSubclass(AlbumActivity.class), pick).setup().get();
        RecyclerView photos = find(picker.findViewById(android.R.id.content), RecyclerView.class);
        poll(() -> photos.getAdapter().getItemCount() == 1);
        photos.measure(0, 0);
        photos.layout(0, 0, 480, 1600);
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        picker.findViewById(R.id.album_complete).performClick();
        assertTrue(screen.profileImage.imageView.getDrawable() instanceof BitmapDrawable);

        screen.findViewById(R.id.btnStart).performClick();
        poll(screen::isFinishing);
        assertEquals(103, shadowOf(screen).getResultCode());
        JsonObject media = StubLists.list(backend, "media").get(0).getAsJsonObject();
        assertEquals("me.jpg", media.get("fileName").getAsString());
        assertTrue(media.get("size").getAsInt() > 0);
        assertEquals(media.get("id").getAsString(), get("user/edit").getAsJsonArray("mediaIds").get(0).getAsString());
    }

    /** Opens the form with the Intent that launch builds for its caller. */
    private static EditProfileInitialActivity open() {
        ComponentActivity caller = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        ActivityResultLauncher<Intent> launcher = caller.getActivityResultRegistry()
                .register("edit", new ActivityResultContracts.StartActivityForResult(), result -> { });
        EditProfileInitialActivity.launch(caller, false, launcher);
        return Robolectric.buildActivity(EditProfileInitialActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    private JsonObject get(String path) throws Exception {
        java.net.HttpURLConnection stored = (java.net.HttpURLConnection) new java.net.URL(backend.baseUrl() + path).openConnection();
        stored.setRequestProperty("Authorization", "Bearer " + NewPreferenceHelper.accessToken);
        return JsonParser.parseString(new String(stored.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("data");
    }

    private static File photo;

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The device's media store: the one photo. */
    public static class Photos extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.MediaColumns.DATA: row[i] = photo.getPath(); break;
                    case MediaStore.MediaColumns.DISPLAY_NAME: row[i] = photo.getName(); break;
                    case MediaStore.MediaColumns.MIME_TYPE: row[i] = "image/jpeg"; break;
                    case MediaStore.MediaColumns.SIZE: row[i] = photo.length(); break;
                    case MediaStore.Files.FileColumns.MEDIA_TYPE: row[i] = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE; break;
                    case MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME: row[i] = "Camera"; break;
                    default: row[i] = 1;
                }
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
