/*
 * Exposes the platform's email-address regular expression as a plain pattern string.
 */
package app.text.links;

import android.util.Patterns;

public class EmailPatterns {
    public static final String emailPattern = Patterns.EMAIL_ADDRESS.pattern();
}
