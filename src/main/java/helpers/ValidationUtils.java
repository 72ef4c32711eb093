package helpers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

/**
 * The checks of the profile form's values; each takes a non-empty value.
 */
public class ValidationUtils {

    public static boolean isValidText(String value) {
        return value != null && !TextUtils.isEmpty(value.trim());
    }

    public static boolean isValidFirstName(String value) {
        return isValidText(value);
    }

    public static boolean isValidLastName(String value) {
        return isValidText(value);
    }

    public static boolean isValidEmail(String value) {
        return value != null && Patterns.EMAIL_ADDRESS.matcher(value.trim()).matches();
    }

    public static boolean isValidUrl(String value) {
        return value != null && Patterns.WEB_URL.matcher(value.trim()).matches();
    }

    /** A scanned or typed barcode: any text. */
    public static boolean isValidBarcode(String value) {
        return isValidText(value);
    }

    /**
     * The number as the phone field gives it (an optional country code before a space, then the
     * number) must be a phone number.
     */
    public static boolean isValidPhone(Context context, String value, String countryCode) {
        if (!isValidText(value)) {
            return false;
        }
        String number = value.trim();
        int space = number.indexOf(' ');
        if (space > 0 && !TextUtils.isEmpty(countryCode) && number.substring(0, space).equals(countryCode)) {
            number = number.substring(space + 1).trim();
        }
        return Patterns.PHONE.matcher(number).matches();
    }
}
