package helpers;

import android.content.Context;

import com.giphy.sdk.ui.Giphy;

import java.io.File;

import app.mediapicker.MediaPicker;

/** Composer helpers: setting up Giphy before its picker opens, and the size limit of a picture. */
public final class AppUtils {

    private AppUtils() {
    }

    public static void initGiphy(Context context) {
        Giphy.INSTANCE.configure(context, "YOUR_GIPHY_API_KEY", false);
    }

    /** Whether the file at path is within the picker's size limit (MediaPicker.maxFileSizeMb). */
    public static boolean isWithinMediaLimit(String path) {
        return path != null && new File(path).length() <= MediaPicker.maxFileSizeMb * 1024 * 1024;
    }
}
