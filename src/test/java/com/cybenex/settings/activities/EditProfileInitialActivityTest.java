/*
 * Exercises the profile edit form against a backend session signed in as user 2. Each test opens
 * EditProfileInitialActivity through its launch helper, waits for the form's RecyclerView to show
 * rows, acts on them, and checks the activity result and what the backend received or stored. The
 * polling helpers found and until wait for asynchronous loads, while row, holds, field and find
 * search view trees by text or by type. The picker tests build the dropdown, choice, group and
 * album screens from the intents the form started, and hand their results back with receiveResult.
 * The photo tests register a media store provider that serves one JPEG written to the cache
 * directory.
 */
package com.cybenex.settings.activities;

import static backend.StubSession.found;
import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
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
import com.cybenex.content.activities.PostPickersTest;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.customviews.SwitchCustomProfileOptionsView;
import com.cybenex.hemediapicker.album.app.album.AlbumActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.upload.ApiService;
import settings.profile.edit.ProfileAttributeAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import backend.MediaStoreProvider;
import backend.SignedIn;
import backend.StubEdits;
import backend.StubLists;

/** G5-11 edit profile form: Bob's attributes load into the form, edits are saved with PUT user/edit and the screen returns 103. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HENetworkApp.class)
public class EditProfileInitialActivityTest {

    /**
     * The rule's backend is reached through session.backend by get, bob, and the StubEdits and
     * StubLists calls.
     */
    @Rule
    public final SignedIn session = new SignedIn(2);

    @Before
    public void signIn() throws Exception {
        // User id 2 is saved to preferences to match the rule's session. The one-second idle then
        // runs any main-looper work queued so far, before a test opens a screen.
        UserData bob = new UserData();
        bob.setUserId(2);
        NewPreferenceHelper.saveUserData(RuntimeEnvironment.getApplication(), bob);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Searches depth first for the EditText whose current text equals the string. It returns the
     * first match in child order, or null, which found treats as not there yet.
     */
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
        // found retries the lambda until it returns non-null. Each try lays the form out again,
        // because rows appear only after the profile loads; Bobby is the nickname the backend
        // starts with.
        EditText nickname = found("the nickname field", () -> {
            form.measure(0, 0);
            form.layout(0, 0, 480, 1600);
            return field(form, "Bobby");
        });
        nickname.setText("Bobster");
        // The idle runs work that the text change posted, before save is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.btnStart).performClick();
        // The save goes over the network, so the result code is read only once until sees the
        // screen finishing.
        until("the screen closing", screen::isFinishing);
        assertEquals(103, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("IS_PROFILE_EDITED", false));

        // get fetches user/edit from the backend with the saved token, and the first entry of its
        // attributes array must be the nickname.
        JsonObject sent = get("user/edit").getAsJsonArray("attributes").get(0).getAsJsonObject();
        assertEquals("nickname", sent.get("key").getAsString());
    }

    /** G5-11: a text row's holder reused for another text row leaves the first row's value as it was. */
    @Test
    public void aReusedTextRowKeepsTheOtherRowsValue() {
        // Adds a second editable TEXT attribute, team with the value Blue, to the user at index 1
        // in the backend's list, so the form has two text rows.
        StubEdits.edit(session.backend, "users", users -> users.get(1).getAsJsonObject().getAsJsonArray("profileAttributes").add(JsonParser.parseString(
                "{\"id\":66,\"key\":\"team\",\"label\":\"Team\",\"name\":\"Team\",\"type\":\"TEXT\",\"value\":\"Blue\",\"editable\":true}")));
        EditProfileInitialActivity screen = open();
        // Waiting for Blue proves the form has loaded the added row before the adapter is driven
        // directly.
        row(screen, "Blue");
        ProfileAttributeAdapter form = screen.attributesAdapter;
        // One holder is created, then bound first to position 0 and then to the last position, the
        // way recycling reuses a holder. The first attribute's value must still be Bobby
        // afterwards.
        RecyclerView.ViewHolder holder = form.onCreateViewHolder(screen.findViewById(R.id.rvEditProfile), 0);
        form.onBindViewHolder(holder, 0);
        form.onBindViewHolder(holder, form.getItemCount() - 1);
        assertEquals("Bobby", form.attributes.get(0).getValue());
    }

    /** G5-13 / G5-14 / G5-15: the dropdown, choice and groups rows open their pickers, the picks are saved and the form shows them again; an optional row shows no required error. */
    @Test
    public void pickedOptionsAreSavedAndShownAgain() throws Exception {
        EditProfileInitialActivity screen = open();
        // The Shirt size row's error view must be gone before any pick is made.
        assertEquals(View.GONE, row(screen, "Shirt size").findViewById(R.id.tvErrorMessage).getVisibility());
        row(screen, "Shirt size").performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        // Each picker is built from the intent the form started, and its result code and intent go
        // back to the form through receiveResult.
        DropDownSelectorActivity dropdown = Robolectric.buildActivity(DropDownSelectorActivity.class, started).setup().get();
        // Taps option row 1 of the shirt sizes; after the save and reopen, the form must show
        // Medium.
        options(dropdown).getChildAt(1).performClick();
        shadowOf(screen).receiveResult(started, shadowOf(dropdown).getResultCode(), shadowOf(dropdown).getResultIntent());
        row(screen, "Interests").performClick();
        started = shadowOf(screen).getNextStartedActivity();
        ChoiceSelectorActivity choice = Robolectric.buildActivity(ChoiceSelectorActivity.class, started).setup().get();
        options(choice).getChildAt(0).performClick();
        // Clicking menu item 1 finishes the choice picker, as in the picker's own test.
        shadowOf(choice).clickMenuItem(1);
        shadowOf(screen).receiveResult(started, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        row(screen, "Groups").performClick();
        started = shadowOf(screen).getNextStartedActivity();
        UserGroupListActivity groups = Robolectric.buildActivity(UserGroupListActivity.class, started).setup().get();
        RecyclerView groupList = groups.findViewById(R.id.rvUserGroups);
        // PostPickersTest.row finds the group row labelled Mentors once the group list has loaded,
        // and btnSubmit then returns that selection.
        found("Mentors", () -> PostPickersTest.row(groupList, "Mentors")).performClick();
        groups.findViewById(R.id.btnSubmit).performClick();
        shadowOf(screen).receiveResult(started, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        row(screen, "Mentors");

        // Saving and reopening checks that the picks went through the backend and not only into
        // the in-memory form. All three picked labels must appear on a fresh screen.
        screen.findViewById(R.id.btnStart).performClick();
        until("the screen closing", screen::isFinishing);
        EditProfileInitialActivity again = open();
        row(again, "Medium");
        row(again, "Music");
        row(again, "Mentors");
    }

    /** G3-62: the anniversary switch on one's own profile reaches the stand-in as a setting and shows on the reopened profile; a later form save leaves it, and the unset birthday, as they were. */
    @Test
    public void anniversarySwitchIsKeptThroughAFormSave() throws Exception {
        SwitchCustomProfileOptionsView anniversary = profile().findViewById(R.id.llAnniversary);
        // the switch shows from the start; it acts once Bob's profile has loaded and tagged it
        until("the profile's switches", () -> anniversary.isShown() && anniversary.titleView.getTag() != null);
        // The toggle click sends the setting, and bob() is polled until the backend's user entry
        // gains an anniversary field.
        anniversary.toggle.performClick();
        until("the setting stored", () -> bob().has("anniversary"));
        EditProfileInitialActivity form = open();
        // Waiting for Shirt size makes sure the save happens only after the form has loaded the
        // profile.
        row(form, "Shirt size");
        form.findViewById(R.id.btnStart).performClick();
        until("the form saved", form::isFinishing);
        // After the form save, the stored anniversary must still be true, and no birthday key may
        // have appeared.
        assertTrue(bob().get("anniversary").getAsBoolean());
        assertFalse(bob().has("birthday"));
        SwitchCustomProfileOptionsView reloaded = profile().findViewById(R.id.llAnniversary);
        until("the switch on", () -> reloaded.isShown() && reloaded.toggle.isChecked());
    }

    /** Bob's own profile, as the drawer's header opens it. */
    private static AppContentActivity profile() {
        // USER_DETAILS together with extra_user_id 2 opens the signed-in user's own profile
        // screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppContentActivity.class)
                .putExtra("type_to_open_screen", AppContentActivity.ScreenType.USER_DETAILS).putExtra("extra_user_id", 2);
        return Robolectric.buildActivity(AppContentActivity.class, intent).setup().get();
    }

    /**
     * Reads the user at index 1 of the backend's users list, the same entry that the team-row test
     * edits.
     */
    private JsonObject bob() {
        return StubLists.list(session.backend, "users").get(1).getAsJsonObject();
    }

    /** The form's row that shows the text, once the form has loaded. */
    private static View row(EditProfileInitialActivity screen, String text) {
        RecyclerView form = screen.findViewById(R.id.rvEditProfile);
        // Each retry lays the form out and scans only the children that exist after layout. A row
        // that lies beyond the 1600-pixel height is not created, so it is not found.
        return found(text, () -> {
            form.measure(0, 0);
            form.layout(0, 0, 480, 1600);
            for (int i = 0; i < form.getChildCount(); i++) {
                if (holds(form.getChildAt(i), text)) return form.getChildAt(i);
            }
            return null;
        });
    }

    /**
     * True when the view, or any view below it, is a TextView that shows exactly the text.
     * contentEquals compares against the CharSequence without converting it to a String.
     */
    private static boolean holds(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holds(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** A picker's option rows, laid out. */
    private static RecyclerView options(android.app.Activity picker) {
        // Waits for more than one child, because the callers tap row 1 or need the full option
        // list.
        RecyclerView list = picker.findViewById(R.id.rvDropDown);
        until("the options", () -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 1600);
            return list.getChildCount() > 1;
        });
        return list;
    }

    /** G5-12: a photo picked with the edit button is previewed, uploaded to its signed URL on save, and its media id goes with the update. */
    @Test
    public void pickedPhotoIsUploadedAndItsMediaIdSentWithTheUpdate() throws Exception {
        // photo is static because the Photos provider, which Robolectric creates rather than the
        // test, reads it. The 40 by 40 JPEG gives the file a size above zero.
        photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registers Photos under the MediaStore authority so that media queries from the picker
        // reach it. The two media read permissions are granted on the application's shadow
        // beforehand.
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        EditProfileInitialActivity screen = open();
        row(screen, "Shirt size"); // the form loaded: a later load would put Bob's avatar in place of the picked photo

        screen.findViewById(R.id.fabEditProfilePic).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // The started component's class is loaded by name and required to be an AlbumActivity
        // subclass, so the test drives whichever album screen the edit button opens.
        AlbumActivity picker = (AlbumActivity) Robolectric.buildActivity(Class.forName(pick.getComponent().getClassName()).asSubclass(AlbumActivity.class), pick).setup().get();
        // The first RecyclerView found in the content view is taken to be the photo list.
        RecyclerView photos = find(picker.findViewById(android.R.id.content), RecyclerView.class);
        until("the photo", () -> photos.getAdapter().getItemCount() == 1);
        photos.measure(0, 0);
        photos.layout(0, 0, 480, 1600);
        // The tap selects the photo, and the idle runs the work it posted before album_complete is
        // clicked. After that, the form's profile image must hold a bitmap preview.
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        picker.findViewById(R.id.album_complete).performClick();
        assertTrue(screen.profileImage.imageView.getDrawable() instanceof BitmapDrawable);

        screen.findViewById(R.id.btnStart).performClick();
        until("the screen closing", screen::isFinishing);
        assertEquals(103, shadowOf(screen).getResultCode());
        // The backend's media list records the upload. Its first entry must name me.jpg with a
        // positive size, and its id must be the one the update sends in mediaIds.
        JsonObject media = StubLists.list(session.backend, "media").get(0).getAsJsonObject();
        assertEquals("me.jpg", media.get("fileName").getAsString());
        assertTrue(media.get("size").getAsInt() > 0);
        assertEquals(media.get("id").getAsString(), get("user/edit").getAsJsonArray("mediaIds").get(0).getAsString());
    }

    /** A photo save whose signed-URL request can't reach the server shows the connection error and keeps the form open. */
    @Test
    public void aPhotoSaveWithoutConnectionShowsTheError() {
        EditProfileInitialActivity screen = open();
        row(screen, "Shirt size");
        // Setting a path makes the save take the photo branch without a pick. The .invalid host in
        // the base URL cannot resolve, and reset follows the property change so that the request
        // goes to that host.
        screen.profileImagePath = "/sdcard/DCIM/me.jpg";
        System.setProperty("api.base.url", "http://edit-profile.invalid/");
        ApiService.reset();
        screen.findViewById(R.id.btnStart).performClick();
        // The latest toast must be the connection error string, and the form must stay open after
        // the failed save.
        until("the error shown", () -> screen.getString(R.string.HE_CONNECTION_ERROR_MESSAGE).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    /** After a photo upload that failed, the next save uploads the photo again. */
    @Test
    public void theNextSaveRetriesAFailedPhotoUpload() {
        EditProfileInitialActivity screen = open();
        row(screen, "Shirt size");
        // gone.jpg is never written, so uploading this path fails, and loadingDialog completing
        // marks that failure.
        screen.profileImagePath = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg").getPath();
        screen.findViewById(R.id.btnStart).performClick();
        until("the upload failed", () -> screen.loadingDialog != null && screen.loadingDialog.isCompleted());
        // Clearing the field lets the second until wait for a new dialog; a non-null dialog again
        // means the second save started another upload.
        screen.loadingDialog = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.btnStart).performClick();
        until("the upload started again", () -> screen.loadingDialog != null);
    }

    /** Opens the form with the Intent that launch builds for its caller. */
    private static EditProfileInitialActivity open() {
        // A blank ComponentActivity provides the result registry that launch needs. The callback
        // ignores results, because the tests read them from shadows.
        ComponentActivity caller = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        ActivityResultLauncher<Intent> launcher = caller.getActivityResultRegistry()
                .register("edit", new ActivityResultContracts.StartActivityForResult(), result -> { });
        // Passes false as launch's boolean argument, and the intent that launch starts is then
        // used to build the form.
        EditProfileInitialActivity.launch(caller, false, launcher);
        return Robolectric.buildActivity(EditProfileInitialActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    private JsonObject get(String path) throws Exception {
        // Reads a path straight from the backend over HTTP, using the token the app holds, and
        // returns the data object of the JSON reply. An error status makes getInputStream throw.
        java.net.HttpURLConnection stored = (java.net.HttpURLConnection) new java.net.URL(session.backend.baseUrl() + path).openConnection();
        stored.setRequestProperty("Authorization", "Bearer " + NewPreferenceHelper.accessToken);
        return JsonParser.parseString(new String(stored.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("data");
    }

    private static File photo;

    /**
     * Searches depth first and returns the first view in child order that is an instance of the
     * type, or null.
     */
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
    public static class Photos extends MediaStoreProvider {
        @Override
        protected Object value(Uri uri, String column) {
            // Answers each listed column from the one file. Any column not listed gets 1.
            switch (column) {
                case MediaStore.MediaColumns.DATA: return photo.getPath();
                case MediaStore.MediaColumns.DISPLAY_NAME: return photo.getName();
                case MediaStore.MediaColumns.MIME_TYPE: return "image/jpeg";
                case MediaStore.MediaColumns.SIZE: return photo.length();
                case MediaStore.Files.FileColumns.MEDIA_TYPE: return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
                case MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME: return "Camera";
                default: return 1;
            }
        }
    }
}
