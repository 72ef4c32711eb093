package sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * Whether shared media may be read and written: on Android 13 and later reading needs the image
 * and video permissions, before that the storage one; writing needs a permission only before
 * Android 11 (scoped storage).
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    public static boolean hasReadPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return granted(context, Manifest.permission.READ_MEDIA_IMAGES) && granted(context, Manifest.permission.READ_MEDIA_VIDEO);
        }
        return granted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean hasWritePermission(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
