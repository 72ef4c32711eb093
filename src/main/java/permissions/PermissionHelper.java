package permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Runtime permission sets and requests. Requests go through the host activity with the request
 * codes its onRequestPermissionsResult/onPermissionGranted know: 1 storage, 4 camera, 11 camera
 * with microphone.
 */
public final class PermissionHelper {

    public static final int REQUEST_STORAGE = 1;
    public static final int REQUEST_CAMERA = 4;
    public static final int REQUEST_CAMERA_AND_AUDIO = 11;

    public static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    public static final String[] STORAGE_PERMISSIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}
            : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Android 11 and 12 (scoped storage): reading shared files. */
    public static final String[] scopedStoragePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE};

    public static final String[] NOTIFICATION_PERMISSIONS = {Manifest.permission.POST_NOTIFICATIONS};

    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};

    private static final String[] CAMERA_AND_AUDIO_PERMISSIONS = {
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private PermissionHelper() {
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        if (context == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Camera, for scanning or taking a picture. */
    public static void requestCamera(Activity activity) {
        ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, REQUEST_CAMERA);
    }

    /** Storage, for downloading or saving a file. */
    public static void checkPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, REQUEST_STORAGE);
    }

    /** Storage, asked for through the fragment's activity. */
    public static void checkPermissions(Fragment fragment) {
        checkPermissions(fragment.requireActivity());
    }

    /** Camera and microphone, for live streaming. */
    public static void requestPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, CAMERA_AND_AUDIO_PERMISSIONS, REQUEST_CAMERA_AND_AUDIO);
    }

    /** Camera, asked for through the fragment's activity. */
    public static void requestPermissions(Fragment fragment) {
        requestCamera(fragment.requireActivity());
    }
}
