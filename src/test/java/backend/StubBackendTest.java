/*
 * Talks to the stub backend over plain HTTP with OkHttp, bypassing the app's own client. setUp
 * starts a backend and tearDown stops it. post adds a Bearer header only when given a token, and
 * login posts the sign-in form and pulls the access token out of the page with a regex. The test
 * checks a refused login, an anonymous lookup that answers with a JSON error, and that a comment
 * written with the token can be read back from the listing.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stand-in backend signs in the seed user, refuses a wrong password, and keeps what is written. */
public class StubBackendTest {

    /**
     * The app is not pointed at this backend, because every request goes straight to baseUrl.
     */
    private StubBackend backend;
    private final OkHttpClient client = new OkHttpClient();

    @Before
    public void setUp() throws Exception {
        backend = StubBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private Response post(String path, RequestBody body, String token) throws Exception {
        Request.Builder request = new Request.Builder().url(backend.baseUrl() + path).post(body);
        // A null token sends the request anonymously.
        if (token != null) request.header("Authorization", "Bearer " + token);
        return client.newCall(request.build()).execute();
    }

    private String login(String password) throws Exception {
        try (Response page = post("auth/login?deviceId=d1", new FormBody.Builder()
                .add("email", "ann@demo.test").add("password", password).build(), null)) {
            // The page embeds the token as a JSON field; the group captures the quoted value after
            // "accessToken".
            Matcher token = Pattern.compile("\"accessToken\":\"([^\"]+)\"").matcher(page.body().string());
            // A non-200 answer, or a page without the field, yields "refused " plus the status.
            // For example, the wrong password gives "refused 401", so one string comparison covers
            // both outcomes.
            return page.code() == 200 && token.find() ? token.group(1) : "refused " + page.code();
        }
    }

    @Test
    public void loginChecksThePasswordAndTheTokenOpensTheApi() throws Exception {
        assertEquals("refused 401", login("wrong"));
        // This request carries no Authorization header; the unknown search term gives 404 with
        // success false in the body.
        try (Response key = client.newCall(new Request.Builder().url(backend.baseUrl() + "hub/domain?search=NOPE").build()).execute()) {
            JsonObject error = JsonParser.parseString(key.body().string()).getAsJsonObject();
            assertEquals(404, key.code());
            assertEquals(false, error.get("success").getAsBoolean());
        }

        String token = login("ann-pass");
        // The comment is written to content 101 as a JSON body with a single comment field.
        try (Response comment = post("content/action/101/comment",
                RequestBody.create("{\"comment\":\"Nice\"}", MediaType.get("application/json")), token)) {
            assertEquals(200, comment.code());
        }
        // The read path adds an "app/" prefix that the write path lacks; both address content 101.
        Request list = new Request.Builder().url(backend.baseUrl() + "app/content/action/101/comment")
                .header("Authorization", "Bearer " + token).build();
        try (Response comments = client.newCall(list).execute()) {
            JsonObject answer = JsonParser.parseString(comments.body().string()).getAsJsonObject();
            assertEquals("Nice", answer.getAsJsonArray("data").get(0).getAsJsonObject().get("text").getAsString());
            // Besides the data array, the listing's pagination object must carry a "next" key.
            assertTrue(answer.getAsJsonObject("pagination").has("next"));
        }
    }
}
