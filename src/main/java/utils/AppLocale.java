package utils;

import android.app.Activity;
import android.text.TextUtils;

import com.cybenex.preferences.NewPreferenceHelper;

import java.util.Objects;

import locale.LocaleHelper;

/**
 * The language that the media picker and caption screens show, set by the app's language
 * screens and applied by each of those screens when it starts.
 *
 * The screens set it under several names; apply() uses the one set last, and the app's stored
 * language while none is set.
 */
public final class AppLocale {

    public static String languageCode;
    public static String currentLanguage;
    public static String currentLocale;
    public static String language;
    public static String languageId;

    private static final String[] lastSeen = new String[5];
    private static String lastSet;

    private AppLocale() {
    }

    /** The language set last under any of the names. */
    private static synchronized String current() {
        String[] now = {languageCode, currentLanguage, currentLocale, language, languageId};
        for (int i = 0; i < now.length; i++) {
            if (!Objects.equals(now[i], lastSeen[i])) {
                lastSeen[i] = now[i];
                if (!TextUtils.isEmpty(now[i])) {
                    lastSet = now[i];
                }
            }
        }
        return lastSet;
    }

    /** Puts the activity in the language set here, else in the app's stored language. */
    public static void apply(Activity activity) {
        String code = current();
        LocaleHelper.setLocale(activity, TextUtils.isEmpty(code) ? NewPreferenceHelper.getLanguage(activity) : code);
    }

    public static void applyLocale(Activity activity) {
        apply(activity);
    }

    public static void update(Activity activity) {
        apply(activity);
    }

    public static void setup(Activity activity) {
        apply(activity);
    }
}
