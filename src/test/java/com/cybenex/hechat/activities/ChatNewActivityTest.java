/*
 * Drives the one-to-one and group chat screen against a backend started for each test, with the
 * signed-in user stored as user 1 and user 2 connected on its own socket whenever a test needs the
 * other side. Rooms are opened as a chat-list row would open them: open builds a Message, starts
 * the screen from a bare caller and builds it from the captured Intent. Sent messages are read
 * back from the Room database by send, rows from the laid-out list by act, rowText and readShown,
 * and events reaching user 2 are collected by listen. The picker tests hand results back by hand
 * through each activity's shadow, in reverse order of starting.
 */
package com.cybenex.hechat.activities;

import static backend.StubSession.found;
import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.mediapicker.MediaPickerTest;
import backend.ChatLogin;
import backend.MediaStoreProvider;
import backend.StubBackend;

import com.cybenex.R;
import com.cybenex.base.model.UserData;
import com.cybenex.hechat.new_models.Message;
import com.cybenex.hechat.new_models.MessageHistory;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.hemediapicker.album.app.album.AlbumActivity;
import com.cybenex.hemediapicker.album.app.album.RecorderActivity;
import com.cybenex.hemediapicker.attachment.AttachmentSelectionHandlerListActivity;
import com.cybenex.room.AppDatabase;
import com.cybenex.socialfeed.models.Person;
import connectivity.ConnectivityHelper;
import com.github.nkzawa.socketio.client.Ack;
import com.github.nkzawa.socketio.client.Socket;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Ann opens her chat with Bob from a chat-list row: sends a text, sees Bob typing, edits and deletes her message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatNewActivityTest {

    private StubBackend backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        NewPreferenceHelper.appContext = app;
        backend = ChatLogin.start(1);
        // Clears the database so rows left by an earlier test cannot match the text searches
        // below.
        AppDatabase.getInstance(app).clearAllTables();
        UserData ann = new UserData();
        ann.setId(1); // as the sign-in stores her
        ann.setFirstName("Ann");
        NewPreferenceHelper.saveUserData(app, ann);
    }

    @After
    public void tearDown() {
        ChatLogin.stop(backend);
    }

    private ChatNewActivity openRoom1() {
        return open("room-1", "individual");
    }

    private ChatNewActivity open(String roomId, String roomType) {
        // Only room id, type and first name are set; the other fields keep their defaults.
        Message row = new Message();
        row.setRoomId(roomId);
        row.setRoomType(roomType);
        row.setFirstName("Bob");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ChatNewActivity.Companion.start(caller, row, null);
        Intent started = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(ChatNewActivity.class, started).setup().get();
    }

    /** Types text into the composer, sends it and waits until the server gave it its id. */
    private MessageHistory send(ChatNewActivity chat, String text) throws Exception {
        return send(chat, "room-1", text);
    }

    /**
     * Clicking send must empty the composer at once, before any server answer.
     */
    private MessageHistory send(ChatNewActivity chat, String roomId, String text) throws Exception {
        EditText composer = chat.mEdMessage;
        composer.setText(text);
        chat.findViewById(R.id.ivSendMessage).performClick();
        assertEquals("", composer.getText().toString());

        return found("the message with the server's id", () -> {
            // blockingFirst takes the current list; messages are matched by exact text, so two
            // sends of the same text would match whichever is listed first.
            List<MessageHistory> history = AppDatabase.getInstance(app).messageHistoryDao().getMessageHistory(roomId, "").blockingFirst();
            MessageHistory sent = history.stream().filter(m -> text.equals(m.getMessage())).findFirst().orElse(null);
            // A row still lacking a server id gives null, so found keeps waiting.
            return sent == null || sent.getMessageId() == null ? null : sent;
        });
    }

    /** Long-presses the row that shows text, then picks the action bar's item. */
    private static void act(ChatNewActivity chat, String text, int action) throws Exception {
        RecyclerView list = chat.findViewById(R.id.rvChatMessages);
        // Scans every attached row and keeps the last whose text equals the wanted text and whose
        // bound item already has a server id, and only while no adapter update is pending, so the
        // long press lands on a settled row.
        View row = found("the acknowledged row", () -> {
            View last = null;
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView shown = list.getChildAt(c).findViewById(R.id.expandable_text);
                // the row once it shows the message as the server acknowledged it (with its id)
                int at = list.getChildAdapterPosition(list.getChildAt(c));
                // A detached child has position -1 (NO_POSITION) and is skipped rather than
                // peeked.
                MessageHistory bound = at < 0 ? null : ChatNewActivity.getChatAdapter(chat).peek(at);
                if (text.equals(shown.getText().toString()) && bound != null && bound.getMessageId() != null && !list.hasPendingAdapterUpdates()) last = list.getChildAt(c);
            }
            return last;
        });
        // The long press starts the action mode; the wanted item must be visible in its menu
        // before it is triggered.
        row.performLongClick();
        assertTrue(chat.getActionMode().getMenu().findItem(action).isVisible());
        chat.getActionMode().getMenu().performIdentifierAction(action, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The data of the next event Bob's socket gets. */
    private static BlockingQueue<JSONObject> listen(Socket socket, String event) {
        // Up to ten events are buffered; add throws IllegalStateException on an eleventh.
        BlockingQueue<JSONObject> events = new ArrayBlockingQueue<>(10);
        socket.on(event, args -> events.add((JSONObject) args[0]));
        return events;
    }

    @Test
    public void aTypedTextIsSentToTheRoom() throws Exception {
        MessageHistory sent = send(openRoom1(), "Hello from the window");
        assertEquals("text", sent.getType());
        assertEquals(true, sent.getMessageId() != null);
    }

    @Test
    public void bobTypingShowsUnderTheMessages() throws Exception {
        ChatNewActivity chat = openRoom1();
        Socket bob = ChatLogin.connect(backend, 2);
        bob.emit("type-start", new JSONObject().put("roomId", "room-1"));
        TextView typing = chat.findViewById(R.id.tvChatTyping);
        // The typing line becomes visible on user 2's type-start, with chat_typing followed by
        // three dots as its text.
        until("Bob typing", () -> typing.getVisibility() == View.VISIBLE);
        bob.disconnect();
        assertEquals(app.getString(R.string.chat_typing) + "...", typing.getText().toString());
    }

    @Test
    public void anOwnMessageEditedFromTheActionBarReachesBob() throws Exception {
        ChatNewActivity chat = openRoom1();
        MessageHistory sent = send(chat, "See you at 10");
        Socket bob = ChatLogin.connect(backend, 2);
        // Listening starts before the edit, so the edit event cannot be missed.
        BlockingQueue<JSONObject> edits = listen(bob, "edit-message");

        // The edit action loads the message back into the composer; sending then emits an
        // edit-message event carrying the original server id rather than a new message.
        act(chat, "See you at 10", R.id.action_edit);
        EditText composer = chat.mEdMessage;
        assertEquals("See you at 10", composer.getText().toString());
        composer.setText("See you at 11");
        chat.findViewById(R.id.ivSendMessage).performClick();

        JSONObject edit = edits.poll(20, TimeUnit.SECONDS).getJSONObject("data");
        bob.disconnect();
        assertEquals(sent.getMessageId(), edit.getString("id"));
        assertEquals("See you at 11", edit.getString("message"));
        // G1-11: the window shows the edited text too
        until("the edited row", () -> "See you at 11".equals(rowText(chat, 0)));
    }

    /** G4-42: the copy action puts the selected message's text on the clipboard. */
    @Test
    public void aSelectedMessageIsCopiedToTheClipboard() throws Exception {
        ChatNewActivity chat = openRoom1();
        send(chat, "Room 4B");
        // The copy action must put exactly the row's text on the clipboard.
        act(chat, "Room 4B", R.id.action_copy);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Room 4B", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void anOwnMessageDeletedAfterConfirmingIsGoneForBobToo() throws Exception {
        ChatNewActivity chat = openRoom1();
        MessageHistory sent = send(chat, "Wrong chat, sorry");
        Socket bob = ChatLogin.connect(backend, 2);
        BlockingQueue<JSONObject> deletions = listen(bob, "delete-message");

        act(chat, "Wrong chat, sorry", R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog's positive button is what sends the deletion; idling runs it.
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject deleted = deletions.poll(20, TimeUnit.SECONDS).getJSONObject("data");
        bob.disconnect();
        // The deletion carries an array of ids; the single deleted message is its first entry.
        assertEquals(sent.getMessageId(), deleted.getJSONArray("messageIds").getString(0));
    }

    private static SearchView searchViewIn(View view) {
        // Depth-first search for the first SearchView in the tree, or null when there is none.
        if (view instanceof SearchView) return (SearchView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                SearchView found = searchViewIn(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theVideoMeetingItemOpensTheRoomsMeetLink() throws Exception {
        ChatNewActivity chat = openRoom1();
        // The meet item must start a viewing Intent; found retries because the Intent is not
        // necessarily started by the time the click returns.
        shadowOf(chat).clickMenuItem(R.id.action_meet);
        Intent opened = found("the meeting link opened", () -> shadowOf(chat).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // Only the host prefix is checked, not the meeting code after it.
        assertTrue(opened.getDataString().startsWith("https://meet.google.com/"));
    }

    @Test
    public void aSearchInTheRoomScrollsToTheHit() throws Exception {
        Socket bob = ChatLogin.connect(backend, 2);
        // Thirty messages from user 2 go out one at a time, each waited on by its ack, before the
        // room is opened.
        for (int n = 0; n < 30; n++) {
            BlockingQueue<Object> acks = new ArrayBlockingQueue<>(1);
            bob.emit("send-message", new JSONObject().put("roomId", "room-1").put("message", "note " + n), (Ack) args -> acks.add(args[0]));
            acks.poll(20, TimeUnit.SECONDS);
        }
        bob.disconnect();
        ChatNewActivity chat = openRoom1();
        RecyclerView list = chat.findViewById(R.id.rvChatMessages);
        // 31 items: the 30 notes plus one older message already in room-1, which the search below
        // expects to read Hi Ann!.
        until("the 31 messages", () -> list.getAdapter().getItemCount() >= 31 && list.getChildCount() != 0);
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // Position 0 is the newest, so position 30 is the oldest; it must start off screen for the
        // scroll to prove anything.
        assertTrue(layout.findLastVisibleItemPosition() < 30);
        // the window settles first (read marks, status sync), so no later reload moves the list back
        for (int i = 0; i < 20; i++) {
            // Sleeping lets background threads finish while idleFor advances the looper clock:
            // twenty rounds give about two seconds of real time and four of looper time.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }

        // Clicking the search item expands it; idling lets the SearchView appear in the tree
        // before it is searched for.
        chat.getWindow().getDecorView().findViewById(R.id.action_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // true submits the query rather than only filling it in.
        searchViewIn(chat.getWindow().getDecorView()).setQuery("Ann", true);
        // the oldest message (position 30) comes into view
        until("the oldest message", () -> layout.findViewByPosition(30) != null);
        assertEquals("Hi Ann!", ((TextView) layout.findViewByPosition(30).findViewById(R.id.expandable_text)).getText().toString());
    }

    @Test
    public void theInfoOfAnOwnGroupMessageListsWhoReadIt() throws Exception {
        Socket bob = ChatLogin.connect(backend, 2);
        BlockingQueue<Object> acks = new ArrayBlockingQueue<>(2);
        // Capacity two: one slot for the group-creation ack and one for the read ack.
        bob.emit("create-group", new JSONObject().put("name", "Team").put("participants", new org.json.JSONArray().put(1)), (Ack) args -> acks.add(args[0]));
        String roomId = ((JSONObject) acks.poll(20, TimeUnit.SECONDS)).getJSONObject("data").getString("roomId");
        ChatNewActivity chat = open(roomId, "group");
        MessageHistory sent = send(chat, roomId, "Lunch at noon?");
        // User 2 reads the message after it has its server id, so the info screen has a reader to
        // list.
        bob.emit("read-message", new JSONObject().put("roomId", roomId).put("messageIds", new org.json.JSONArray().put(sent.getMessageId())), (Ack) args -> acks.add(args[0]));
        acks.poll(20, TimeUnit.SECONDS);
        bob.disconnect();

        act(chat, "Lunch at noon?", R.id.action_info);
        Intent info = shadowOf(chat).getNextStartedActivity();
        // The info screen is started with the message's server id as its extra.
        assertEquals(sent.getMessageId(), info.getStringExtra("extra_message_id"));
        MessageInfoActivity screen = Robolectric.buildActivity(MessageInfoActivity.class, info).setup().get();
        RecyclerView readers = screen.findViewById(R.id.rvUserList);
        until("the readers", () -> readers.getChildCount() != 0);
        assertTrue(shows(readers, "Bob"));
    }

    @Test
    public void typingAtBInAGroupSuggestsBobButNotAnnAndThePickedMentionIsSent() throws Exception {
        Socket bob = ChatLogin.connect(backend, 2);
        BlockingQueue<Object> acks = new ArrayBlockingQueue<>(2);
        bob.emit("create-group", new JSONObject().put("name", "Team").put("participants", new org.json.JSONArray().put(1)), (Ack) args -> acks.add(args[0]));
        String roomId = ((JSONObject) acks.poll(20, TimeUnit.SECONDS)).getJSONObject("data").getString("roomId");
        bob.disconnect();
        ChatNewActivity chat = open(roomId, "group");
        ListView suggestions = chat.findViewById(R.id.suggestions_list);
        // The text is retyped every round so the mention lookup runs again; at most 1000 rounds of
        // 20 ms, about 20 seconds.
        for (int i = 0; i < 1000 && suggestions.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            type(chat, "Hi @b");
        }
        for (int i = 0; i < 1000 && suggestions.getAdapter().getCount() == 0; i++) { // the list can show before its rows arrive
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, suggestions.getAdapter().getCount());
        assertEquals("Bob Stone", ((Person) suggestions.getAdapter().getItem(0)).getFullName());
        // Ann is signed in: her own name finds nobody
        type(chat, "Hi @a");
        // @a matches only the signed-in user, who is left out, so the list hides.
        assertEquals(View.GONE, suggestions.getVisibility());

        type(chat, "Hi @b");
        // Picking the suggestion replaces @b with the full name plus a trailing space.
        shadowOf(suggestions).performItemClick(0);
        assertEquals("Hi Bob Stone ", chat.mEdMessage.getText().toString());
        chat.findViewById(R.id.ivSendMessage).performClick();
        // The newest stored message is first; in this new group it is the only one.
        MessageHistory sent = found("the sent message", () -> {
            List<MessageHistory> stored = AppDatabase.getInstance(app).messageHistoryDao().getMessageHistory(roomId, "").blockingFirst();
            return stored.isEmpty() ? null : stored.get(0);
        });
        // The sent text drops the trailing space, and its mention carries user id 2.
        assertEquals("Hi Bob Stone", sent.getMessage());
        assertEquals(2, sent.getMentionUsers().get(0).getUserId());

        // editing it puts the text back with Bob's mention marked again
        act(chat, "Hi Bob Stone", R.id.action_edit);
        assertEquals("Hi Bob Stone", chat.mEdMessage.getText().toString());
        assertEquals(2, chat.mEdMessage.getMentionedUsers().get(0).getUserId());
    }

    /**
     * Clearing and then appending edits the existing Editable in place rather than replacing it
     * through setText.
     */
    private static void type(ChatNewActivity chat, String text) {
        chat.mEdMessage.setText("");
        chat.mEdMessage.getText().append(text);
    }

    @Test
    public void aDroppedChatConnectionShowsTheReconnectingLine() throws Exception {
        // Connectivity is marked as connected first, so the indicator starts hidden and only the
        // dropped socket can show it.
        ConnectivityHelper.getInstance(app).connect();
        ChatNewActivity chat = openRoom1();
        View indicator = chat.findViewById(R.id.llConnectionIndicator);
        assertEquals(View.GONE, indicator.getVisibility());

        // Stopping the backend drops the chat socket while the screen stays open.
        backend.stop();
        for (int i = 0; i < 1000 && indicator.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The helper's shared state is reset before the assertion, so a failing assertion cannot
        // leave it set for later tests.
        ConnectivityHelper.reset();
        assertEquals(app.getString(R.string.reconnecting), ((TextView) chat.findViewById(R.id.mTxtConnectionText)).getText().toString());
    }

    @Test
    public void twoPickedDocumentsAreUploadedThenSentToBobAndShowAsDocuments() throws Exception {
        ChatNewActivity chat = openRoom1();
        Socket bob = ChatLogin.connect(backend, 2);
        BlockingQueue<JSONObject> sent = listen(bob, "send-message");
        // Option 3 is Documents, in the order choose documents.
        Intent picker = choose(chat, 3);
        assertEquals(AttachmentSelectionHandlerListActivity.class.getName(), picker.getComponent().getClassName());

        // G4-39: the picker hands the chosen files to the caption screen; their captions and files come back to the chat
        android.content.ClipData picked = null;
        for (String name : new String[]{"plan.pdf", "tides.pdf"}) {
            // Each file is 3000 zero bytes in the cache's camera folder, shared through the
            // FileProvider authority package name plus .provider, and its content URI is given an
            // input stream so the resolver can read it.
            java.io.File file = new java.io.File(app.getCacheDir(), "camera/" + name);
            file.getParentFile().mkdirs();
            java.nio.file.Files.write(file.toPath(), new byte[3000]);
            android.net.Uri shared = androidx.core.content.FileProvider.getUriForFile(app, app.getPackageName() + ".provider", file);
            shadowOf(app.getContentResolver()).registerInputStreamSupplier(shared, () -> new java.io.ByteArrayInputStream(new byte[3000]));
            // The first file creates the ClipData and the second is added, giving a clip of two
            // items.
            if (picked == null) picked = android.content.ClipData.newRawUri(name, shared);
            else picked.addItem(new android.content.ClipData.Item(shared));
        }
        AttachmentSelectionHandlerListActivity pick = Robolectric.buildActivity(AttachmentSelectionHandlerListActivity.class, picker).setup().get();
        // The picker started a system chooser for a result; that result is answered with the
        // two-item clip.
        Intent system = shadowOf(pick).getNextStartedActivityForResult().intent;
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(pick).receiveResult(system, Activity.RESULT_OK, result);
        Intent captionIntent = shadowOf(pick).getNextStartedActivityForResult().intent;
        AttachmentCaptionActivity caption = Robolectric.buildActivity(AttachmentCaptionActivity.class, captionIntent).setup().get();
        ((EditText) caption.findViewById(R.id.etComment)).setText("Q3 plan");
        // The gate instance is cleared and a second of looper time passes before the done click.
        ui.support.ClickGate.instance = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(caption).clickMenuItem(R.id.album_menu_done);
        // The caption screen's result names request code 101.
        assertEquals(101, shadowOf(caption).getResultIntent().getIntExtra("activity_result_request_code", 0));
        // Results are handed back in reverse order of starting: the caption screen's to the
        // picker, then the picker's to the chat.
        shadowOf(pick).receiveResult(captionIntent, shadowOf(caption).getResultCode(), shadowOf(caption).getResultIntent());
        shadowOf(chat).receiveResult(picker, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());

        java.util.Map<String, JSONObject> messages = new java.util.HashMap<>();
        // Up to 2500 rounds of 20 ms, about 50 seconds, collecting send-message events keyed by
        // file name until both files arrived; the order of arrival does not matter.
        for (int i = 0; i < 2500 && messages.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            JSONObject message = sent.poll(20, TimeUnit.MILLISECONDS);
            if (message != null) messages.put(message.getJSONObject("data").getString("fileName"), message.getJSONObject("data"));
        }
        bob.disconnect();
        JSONObject plan = messages.get("plan.pdf");
        assertEquals("document", plan.getString("type"));
        // the message names the uploaded file, on the backend
        assertTrue(plan.getString("message").startsWith("app:///?document=" + backend.baseUrl()));
        // The caption typed on the caption screen is expected on plan.pdf; tides.pdf's row below
        // shows none.
        assertEquals("Q3 plan", plan.getString("caption"));
        assertEquals("document", messages.get("tides.pdf").getString("type"));

        // one row each, showing the file (and its caption), not the message's link
        RecyclerView list = chat.findViewById(R.id.rvChatMessages);
        // Newest first: tides.pdf at position 0, plan.pdf with its caption on a second line at
        // position 1.
        until("the two sent rows", () -> !list.hasPendingAdapterUpdates() && "tides.pdf".equals(rowText(chat, 0)) && "plan.pdf\nQ3 plan".equals(rowText(chat, 1)));
        // The null check skips empty slots in the snapshot; exactly two document messages must be
        // in it.
        assertEquals(2, ChatNewActivity.getChatAdapter(chat).snapshot().stream().filter(m -> m != null && "document".equals(m.getType())).count());
    }

    /** G1-10: a photo picked from the gallery is uploaded, reaches Bob as an image message and shows as an image. */
    @Test
    public void aPhotoPickedFromTheGalleryReachesBobAsAnImage() throws Exception {
        // A 40 by 30 JPEG is written to the cache as harbor.jpg, the file Gallery's DATA column
        // names.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(app.getCacheDir(), "harbor.jpg"))) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registers Gallery under the MediaStore authority, so the album's query sees the one
        // photo.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        ChatNewActivity chat = openRoom1();
        Socket bob = ChatLogin.connect(backend, 2);
        BlockingQueue<JSONObject> sent = listen(bob, "send-message");

        // Option 0 is Gallery.
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, choose(chat, 0)).setup().get();
        RecyclerView photos = album.findViewById(R.id.album_recycler);
        until("the photo", () -> photos.getAdapter().getItemCount() == 1);
        MediaPickerTest.row(photos, 0).performClick();
        album.findViewById(R.id.album_complete).performClick();

        // found retries until user 2's queue holds an event, then reads that event's data.
        JSONObject image = found("the image Bob gets", () -> sent.isEmpty() ? null : sent.poll().optJSONObject("data"));
        bob.disconnect();
        assertEquals("image", image.getString("type"));
        // the message names the uploaded photo, on the backend, and Bob reads it as the message's file
        assertTrue(image.getString("message").startsWith("app:///?image=" + backend.baseUrl()));
        // The message URL starts with the attachment's url, so both name the same upload.
        assertTrue(image.getString("message").startsWith("app:///?image=" + image.getJSONObject("attachment").getString("url")));
        RecyclerView list = chat.findViewById(R.id.rvChatMessages);
        until("the photo's row", () -> {
            View row = list.getLayoutManager().findViewByPosition(0);
            // An image row shows the media view and hides the text view.
            return row != null && row.findViewById(R.id.ivChatMedia).getVisibility() == View.VISIBLE && row.findViewById(R.id.tvChatMessage).getVisibility() == View.GONE;
        });
    }

    /** G4-51 in the chat: a clip recorded from the chooser's Recorder becomes an audio message of the room, shown with a player. */
    @Test
    public void aRecordedClipShowsAsAnAudioMessage() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_AUDIO);
        ChatNewActivity chat = openRoom1();
        RecorderActivity recorder = Robolectric.buildActivity(RecorderActivity.class, choose(chat, 1)).setup().get();
        java.util.ArrayList<View> done = new java.util.ArrayList<>();
        // The confirm button is found by its album_confirm text, not by id.
        recorder.findViewById(android.R.id.content).findViewsWithText(done, recorder.getString(R.string.album_confirm), View.FIND_VIEWS_WITH_TEXT);
        done.get(0).performClick();
        RecyclerView list = chat.findViewById(R.id.rvChatMessages);
        until("the clip's row", () -> {
            View row = list.getLayoutManager().findViewByPosition(0);
            return row != null && row.findViewById(R.id.apChatAudio).getVisibility() == View.VISIBLE;
        });
        // The newest item at position 0 must be the recorded clip, typed as audio.
        assertEquals("audio", ChatNewActivity.getChatAdapter(chat).peek(0).getType());
    }

    /** Attach, then the chooser's option at this position (Gallery, Recorder, Audio, Documents): the picker it opens. */
    private static Intent choose(ChatNewActivity chat, int option) {
        // Opens the attach chooser dialog, clicks the row at the given option in its list and
        // returns the Intent the chat then started.
        shadowOf(chat).clickMenuItem(R.id.action_attach);
        shadowOf(Looper.getMainLooper()).idle();
        MediaPickerTest.row(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview), option).performClick();
        return shadowOf(chat).getNextStartedActivity();
    }

    /** The device's gallery: one photo, harbor.jpg in the app's cache. */
    public static class Gallery extends MediaStoreProvider {
        @Override
        protected Object value(Uri uri, String column) {
            // DATA points at harbor.jpg in the cache, MIME_TYPE is image/jpeg, and every other
            // column is answered with 1.
            return column.equals(MediaStore.MediaColumns.DATA) ? getContext().getCacheDir() + "/harbor.jpg" : column.equals(MediaStore.MediaColumns.MIME_TYPE) ? "image/jpeg" : 1;
        }
    }

    /** The text the row at this adapter position shows (0 is the newest), or null while it is not laid out. */
    private static String rowText(ChatNewActivity chat, int position) {
        View row = ((RecyclerView) chat.findViewById(R.id.rvChatMessages)).getLayoutManager().findViewByPosition(position);
        return row == null ? null : ((TextView) row.findViewById(R.id.expandable_text)).getText().toString();
    }

    /** Bob sends a text to room-1 from his own socket. */
    private void bobSays(String text) throws Exception {
        Socket bob = ChatLogin.connect(backend, 2);
        BlockingQueue<Object> acks = new ArrayBlockingQueue<>(1);
        bob.emit("send-message", new JSONObject().put("roomId", "room-1").put("message", text), (Ack) args -> acks.add(args[0]));
        acks.poll(20, TimeUnit.SECONDS);
        bob.disconnect();
    }

    /** G1-9: "Read" stays under Ann's last read message when Bob answers, and moves to a newer one once Bob reads it (one message carries it). */
    @Test
    public void theReadMarkStaysWhenBobAnswersAndMovesToANewerReadMessage() throws Exception {
        // Two screens open room-1 in turn; the second is built after the reads, so its mark comes
        // from the loaded history.
        ChatNewActivity first = openRoom1();
        send(first, "Pallets stacked at dock 3");
        bobReads(send(first, "Gate B code changes tonight"));
        ChatNewActivity chat = openRoom1();
        // Position 0 is the newest row: Gate B, read by user 2, must carry the mark.
        until("Read under Gate B", () -> readShown(chat, 0));
        bobSaysAndTheMarkFollows(chat, "Noted, thanks");
        // After the answer lands at position 0, the mark stays on Gate B, now at position 1.
        assertTrue(readShown(chat, 1));

        bobReads(send(chat, "Forklift back at 5"));
        bobSaysAndTheMarkFollows(chat, "OK");
        // Forklift is read and then answered by OK, so the mark now sits on Forklift at position
        // 1.
        assertTrue(readShown(chat, 1));
    }

    /** Bob's socket tells the stand-in he read this message. */
    private void bobReads(MessageHistory message) throws Exception {
        Socket bob = ChatLogin.connect(backend, 2);
        BlockingQueue<Object> acks = new ArrayBlockingQueue<>(1);
        bob.emit("read-message", new JSONObject().put("roomId", "room-1").put("messageIds", new org.json.JSONArray().put(message.getMessageId())), (Ack) args -> acks.add(args[0]));
        acks.poll(20, TimeUnit.SECONDS);
        bob.disconnect();
    }

    /** Bob sends a text, then waits until the window placed the read mark again after its arrival and laid the rows out. */
    private void bobSaysAndTheMarkFollows(ChatNewActivity chat, String text) throws Exception {
        // A thread-safe list, as the observer writes it while the until condition reads it.
        List<String> markedWithNewest = new java.util.concurrent.CopyOnWriteArrayList<>();
        ChatNewActivity.getChatAdapter(chat).registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                // Records the newest message's text at each read-status payload change; the mark
                // counts as placed after a text once that text is newest at such a notification.
                if ("message-read-status".equals(payload)) markedWithNewest.add(ChatNewActivity.getChatAdapter(chat).peek(0).getMessage());
            }
        });
        bobSays(text);
        RecyclerView list = chat.findViewById(R.id.rvChatMessages);
        until("the mark placed after " + text, () -> markedWithNewest.contains(text) && !list.hasPendingAdapterUpdates());
    }

    /** Whether the row at this adapter position shows the read mark. */
    private static boolean readShown(ChatNewActivity chat, int position) {
        View row = ((RecyclerView) chat.findViewById(R.id.rvChatMessages)).getLayoutManager().findViewByPosition(position);
        return row != null && row.findViewById(R.id.tvChatReadStatus).getVisibility() == View.VISIBLE;
    }

    /** G4-44: a long message folds after 400 characters with "read more"; a tap on it opens the whole text in place. */
    @Test
    public void aLongMessageFoldsAndOpensOnATap() throws Exception {
        StringBuilder text = new StringBuilder();
        while (text.length() < 1090) text.append("The tide table for the week. ");
        // The repeated sentence passes 1090 characters and is cut to exactly 1090.
        bobSays(text.substring(0, 1090));
        ChatNewActivity chat = openRoom1();
        until("the folded message", () -> rowText(chat, 0) != null && rowText(chat, 0).length() < 1090);
        String more = app.getString(R.string.read) + app.getString(R.string.more);
        // Folded form: the first 401 characters, "... " and the read plus more label, as in the
        // text view tests.
        assertEquals(text.substring(0, 401) + "... " + more, rowText(chat, 0));

        TextView shown = ((RecyclerView) chat.findViewById(R.id.rvChatMessages)).getLayoutManager().findViewByPosition(0).findViewById(R.id.expandable_text);
        android.text.Spanned folded = (android.text.Spanned) shown.getText();
        // The label's span covers the last character, so the spans of the final one-character
        // range include it.
        android.text.style.ClickableSpan[] label = folded.getSpans(folded.length() - 1, folded.length(), android.text.style.ClickableSpan.class);
        // Clicking the label must replace the folded text with all 1090 characters.
        label[0].onClick(shown);
        assertEquals(text.substring(0, 1090), shown.getText().toString());
    }

    /** G1-13: a meet link inside a message opens the meeting (not the in-app browser). */
    @Test
    public void aMeetLinkInAMessageOpensTheMeeting() throws Exception {
        bobSays("join https://meet.google.com/pqr-stuv-wxy");
        ChatNewActivity chat = openRoom1();
        until("the message", () -> "join https://meet.google.com/pqr-stuv-wxy".equals(rowText(chat, 0)));
        TextView shown = ((RecyclerView) chat.findViewById(R.id.rvChatMessages)).getLayoutManager().findViewByPosition(0).findViewById(R.id.expandable_text);
        android.text.Spanned message = (android.text.Spanned) shown.getText();
        // The first clickable span is the link; clicking it must start a VIEW Intent with the
        // exact URL.
        message.getSpans(0, message.length(), android.text.style.ClickableSpan.class)[0].onClick(shown);
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://meet.google.com/pqr-stuv-wxy", opened.getDataString());
    }

    /**
     * True when this view or any descendant is a TextView whose text contains the string.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
