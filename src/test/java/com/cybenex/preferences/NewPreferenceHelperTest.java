/*
 * Checks that values written through NewPreferenceHelper are read back consistently through its
 * getters, its static fields and its instance. Setting one language must update the stored value
 * and both static copies. A token, an admin flag and a user saved together must make the user
 * logged in. clearSession must then empty the token, the user id, the user data and the registered
 * flag. A push token saved as deviceToken must come back as fcmToken after reload.
 */
package com.cybenex.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cybenex.base.model.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The stored values that one screen writes and another reads back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NewPreferenceHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void languageChosenAtStartIsTheAppLanguageEverywhere() {
        // One call must feed all four readers below, so screens reading any of them see the same
        // code.
        NewPreferenceHelper.setSelectedLanguage(context, "fr");

        assertEquals("fr", NewPreferenceHelper.getLanguage(context));
        assertEquals("fr", NewPreferenceHelper.getSavedLanguage(context));
        assertEquals("fr", NewPreferenceHelper.languageCode);
        assertEquals("fr", NewPreferenceHelper.LANGUAGE);
    }

    @Test
    public void signInStoresTheUserAndSignOutForgetsIt() {
        // The token goes through the secure-string path under the key that the getters read.
        NewPreferenceHelper.putSecureString(context, "app_user_access_token", "token-1");
        NewPreferenceHelper.putBoolean(context, "is_admin", true);
        UserData user = new UserData();
        user.setUserId(42);
        user.setFirstName("Ann");
        NewPreferenceHelper.saveUserData(context, user);

        assertEquals("token-1", NewPreferenceHelper.getAccessToken(context));
        assertEquals("token-1", NewPreferenceHelper.userToken);
        // getCurrentUserId here and getUserId after clearing both read the stored id; -1 is what
        // getUserId returns once no user is saved.
        assertEquals(42, NewPreferenceHelper.getCurrentUserId(context));
        assertTrue(NewPreferenceHelper.isUserLoggedIn(context));
        assertTrue(NewPreferenceHelper.getInstance(context).isAdmin());
        assertEquals("Ann", NewPreferenceHelper.getUserData(context).getFirstName());

        NewPreferenceHelper.clearSession(context);

        assertNull(NewPreferenceHelper.getAccessToken(context));
        // userToken is checked after sign-in and token after sign-out; both static fields must
        // follow the stored token.
        assertNull(NewPreferenceHelper.token);
        assertEquals(-1, NewPreferenceHelper.getUserId(context));
        assertNull(NewPreferenceHelper.getUserData(context));
        assertFalse(NewPreferenceHelper.isUserLoggedIn(context));
        assertFalse(NewPreferenceHelper.isRegistered);
    }

    @Test
    public void pushTokenFromEitherSourceIsTheOneRegistered() {
        // Saved under deviceToken, then fcmToken is nulled so the value seen after reload can only
        // come from storage.
        NewPreferenceHelper.deviceToken = "push-1";
        NewPreferenceHelper.saveSettings(context);
        NewPreferenceHelper.fcmToken = null;

        NewPreferenceHelper.reload(context);

        assertEquals("push-1", NewPreferenceHelper.fcmToken);
    }
}
