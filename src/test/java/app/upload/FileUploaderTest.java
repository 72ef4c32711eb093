/*
 * Exercises FileUploader.uploadMultipleFiles against a StubBackend started fresh for each test.
 * Setup points the app at that backend, resets the ApiService singleton, reloads preferences and
 * stores a chat login token. The slots helper asks getSignedUrl for upload URLs with that token
 * over its own OkHttp client. Files are zero-filled bytes in the app's cache directory, and the
 * callbacks store their outcome in one-element arrays that until polls.
 */
package app.upload;

import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;

import android.app.Application;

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
import java.util.Arrays;

import backend.ChatLogin;
import backend.StubBackend;
import media.UploadType;

/** G2-44 upload files with progress: each file PUT to its signed upload slot, in turn. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUploaderTest {

    private StubBackend backend;
    private String token;

    @Before
    public void signIn() throws Exception {
        backend = StubBackend.start().pointApp();
        // ApiService is reset after pointApp, so a service created later in the test is built once
        // the backend's address is set.
        ApiService.reset();
        NewPreferenceHelper.reload(RuntimeEnvironment.getApplication());
        token = ChatLogin.token(backend, 1);
        // The token is kept in a field as well, so the slots helper can send it in its own
        // Authorization header.
        NewPreferenceHelper.accessToken = token;
    }

    @After
    public void stop() {
        // Stopping the backend after each test lets the next test start its own.
        backend.stop();
    }

    /** Upload slots for the names, as the app asks for them before an upload. */
    private JsonArray slots(String... names) throws Exception {
        okhttp3.Request request = new okhttp3.Request.Builder().url(backend.baseUrl() + "getSignedUrl").header("Authorization", "Bearer " + token)
                .post(okhttp3.RequestBody.create("{\"fileNames\":" + new com.google.gson.Gson().toJson(names) + "}", okhttp3.MediaType.get("application/json"))).build();
        try (okhttp3.Response answer = new okhttp3.OkHttpClient().newCall(request).execute()) {
            // The body is read inside try-with-resources so the response is closed; the data array
            // is then read by index, one entry per requested name.
            return JsonParser.parseString(answer.body().string()).getAsJsonObject().getAsJsonArray("data");
        }
    }

    private File file(String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    @Test
    public void sendsEachFileToItsSlotWithProgressThenReportsSuccess() throws Exception {
        JsonArray slots = slots("a.txt", "b.txt");
        ArrayList<String> urls = new ArrayList<>();
        // The two signedUrl values are taken in request order so urls lines up index by index with
        // paths.
        for (int i = 0; i < 2; i++) urls.add(slots.get(i).getAsJsonObject().get("signedUrl").getAsString());
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(file("a.txt", 5000).getPath(), file("b.txt", 3000).getPath()));

        final String[] result = new String[1];
        // Starting at -1 means a run that never reports progress fails the 100 check instead of
        // passing on a default.
        final int[] lastProgress = {-1};
        // paths and urls are paired by index; the third list passed is empty.
        new FileUploader().uploadMultipleFiles(UploadType.CONTENT, "content", "", "file", paths, urls, new ArrayList<>(), new FileUploader.UploadCallback() {
            @Override
            public void onSuccess(String m) {
                result[0] = "ok";
            }

            @Override
            public void onProgress(int currentIndex, int progress, int from) {
                lastProgress[0] = progress;
            }

            @Override
            public void onError(Throwable t) {
                result[0] = "error " + t;
            }
        });
        // The answer is asynchronous, so the test polls until either callback has written the
        // result slot.
        until("the upload's answer", () -> result[0] != null);
        assertEquals("ok", result[0]);
        // Only the last reported progress is kept, and it must be 100 at the end.
        assertEquals(100, lastProgress[0]);
    }

    /** A refused upload, of a user's file or of chat images, reports its failure. */
    @Test
    public void aRefusedUploadReportsTheFailure() throws Exception {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(file("c.txt", 100).getPath()));
        // The URL is a backend path with no upload slot, so the PUT is refused.
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(backend.baseUrl() + "nowhere/c.txt"));
        // The same file and URL are tried once per upload type, each with a fresh uploader and
        // error holder, so the USER run's failure cannot satisfy the CHAT wait.
        for (UploadType type : new UploadType[]{UploadType.USER, UploadType.CHAT}) {
            final Throwable[] error = new Throwable[1];
            new FileUploader().uploadMultipleFiles(type, "user", "", "file", paths, urls, new ArrayList<>(), new FileUploader.UploadCallback() {
                public void onSuccess(String m) {
                }

                public void onProgress(int currentIndex, int progress, int from) {
                }

                public void onError(Throwable t) {
                    error[0] = t;
                }
            });
            // Only the arrival of an error is checked, not its type or message.
            until("the " + type + " upload's failure", () -> error[0] != null);
        }
    }
}
