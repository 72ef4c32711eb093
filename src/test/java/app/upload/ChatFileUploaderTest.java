package app.upload;

import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.cybenex.hechat.new_models.MessageHistory;
import com.cybenex.preferences.NewPreferenceHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.ChatLogin;
import backend.StubBackend;
import media.UploadType;

/** G2-45: a chat message's files, each PUT to its own upload slot; success once the last one is in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatFileUploaderTest {

    private StubBackend backend;
    private String token;

    @Before
    public void signIn() throws Exception {
        backend = StubBackend.start().pointApp();
        ApiService.reset();
        NewPreferenceHelper.reload(RuntimeEnvironment.getApplication());
        token = ChatLogin.token(backend, 1);
        NewPreferenceHelper.accessToken = token;
    }

    @After
    public void stop() {
        backend.stop();
    }

    private String slot(String name) throws Exception {
        okhttp3.Request request = new okhttp3.Request.Builder().url(backend.baseUrl() + "getSignedUrl").header("Authorization", "Bearer " + token)
                .post(okhttp3.RequestBody.create("{\"fileNames\":[\"" + name + "\"]}", okhttp3.MediaType.get("application/json"))).build();
        try (okhttp3.Response answer = new okhttp3.OkHttpClient().newCall(request).execute()) {
            JsonArray slots = JsonParser.parseString(answer.body().string()).getAsJsonObject().getAsJsonArray("data");
            return slots.get(0).getAsJsonObject().get("signedUrl").getAsString();
        }
    }

    private static String file(String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), new byte[size]);
        return file.getPath();
    }

    /** Hands the files to their slots, as the chat screen does, and waits for the uploader's answer. */
    private List<String> upload(ArrayList<String> paths, ArrayList<String> slots) throws Exception {
        List<String> events = new ArrayList<>();
        ChatFileUploader uploader = new ChatFileUploader();
        uploader.setMessageHistory(new MessageHistory());
        // uploadFiles hands its two lists on in swapped order: the first is read as the paths, the second as the slots
        uploader.uploadFiles(UploadType.CHAT, "chat", "", null, paths, slots, new ChatFileUploader.UploadCallback() {
            @Override
            public void onSuccess(String message) {
                events.add("success");
            }

            @Override
            public void onError(Throwable throwable) {
                events.add("error");
            }

            @Override
            public void onProgress(int progress) {
            }
        });
        until("the upload's answer", () -> !events.isEmpty());
        return events;
    }

    @Test
    public void eachFileGoesToItsSlotAndSuccessFollowsTheLast() throws Exception {
        ArrayList<String> paths = new ArrayList<>(List.of(file("a.png", 4000), file("b.pdf", 2000)));
        ArrayList<String> slots = new ArrayList<>(List.of(slot("a.png"), slot("b.pdf")));
        // only a 200 from every slot counts both files
        assertEquals(List.of("success"), upload(paths, slots));
    }

    @Test
    public void aSlotTheServerRefusesEndsTheUploadWithAnError() throws Exception {
        ArrayList<String> paths = new ArrayList<>(List.of(file("c.png", 1000)));
        // no upload slot at this address: the server answers 404
        ArrayList<String> slots = new ArrayList<>(List.of(backend.baseUrl() + "media"));
        // the caller learns of the failure, so the message can be marked failed
        assertEquals(List.of("error"), upload(paths, slots));
    }
}
