/*
 * Saves a one-attribute profile edit through ProfileViewModel, then fetches the stored user from
 * the session's backend over HttpURLConnection to see how the value was sent. The decrypt helper
 * undoes the expected encryption: AES in CBC mode with PKCS5 padding, a key that is the SHA-256
 * hash of the hub key string, and a 16-byte IV placed before the ciphertext, all Base64 encoded.
 * Awaiting the view model's user data before the read makes the save finish first.
 */
package app.usergroups;

import static backend.StubSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.settings.models.EditProfileAttribute;
import com.cybenex.settings.models.EditProfileRequestModel;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import backend.SignedIn;

/** G2-47 save my profile: the personal values go out encrypted with the hub's key, and the saved user comes back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfileViewModelTest {

    @Rule
    public final SignedIn session = new SignedIn(1);

    private static String decrypt(String value, String key) throws Exception {
        // The first 16 decoded bytes are the IV and the rest is ciphertext; a decoded value under
        // 16 bytes makes copyOfRange throw.
        byte[] all = Base64.getDecoder().decode(value);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // SHA-256 always yields 32 bytes, so the AES key is 256 bits whatever the key string's
        // length.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES"),
                new IvParameterSpec(Arrays.copyOf(all, 16)));
        return new String(cipher.doFinal(Arrays.copyOfRange(all, 16, all.length)), StandardCharsets.UTF_8);
    }

    @Test
    public void savesThePersonalValuesEncrypted() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProfileViewModel model = new ProfileViewModelFactory(RuntimeEnvironment.getApplication(), activity, new Bundle()).create(ProfileViewModel.class);
        EditProfileAttribute firstName = new EditProfileAttribute();
        firstName.setKey("firstName");
        firstName.setValue("Annie");
        EditProfileRequestModel request = new EditProfileRequestModel();
        request.setAttributes(List.of(firstName));
        // Only firstName is sent, and the check below reads attribute 0 of the stored user, so it
        // relies on that single entry.
        model.updateProfile(request);
        // Waiting for the returned user ensures the save request has completed before the backend
        // is read.
        assertNotNull(await(model.getUserDataLiveData()));

        java.net.HttpURLConnection stored = (java.net.HttpURLConnection) new java.net.URL(session.backend.baseUrl() + "user/edit").openConnection();
        stored.setRequestProperty("Authorization", "Bearer " + NewPreferenceHelper.accessToken);
        // The stored user is read along data, then attributes, then the first element, the
        // firstName just saved.
        JsonObject sent = com.google.gson.JsonParser.parseString(new String(stored.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("data").getAsJsonArray("attributes").get(0).getAsJsonObject();
        assertTrue(sent.get("encrypted").getAsBoolean());
        // The sent value decrypts back to the plain name with the hub key, so it went out as
        // ciphertext, not plain text.
        assertEquals("Annie", decrypt(sent.get("value").getAsString(), "DEMOHUB-1"));
    }
}
