/*
 * Subclasses override onPermissionsGranted and onPermissionsDenied, which do nothing here, and
 * pick one of the constant permission sets to ask for. requestPermissions first checks the whole
 * set with hasAllPermissions. When any permission is missing, the system dialog is shown and its
 * answer arrives in onRequestPermissionsResult. That method reduces the per-permission results to
 * one yes or no for the same request code.
 */
package app.ui.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * A screen that asks for runtime permissions: requestPermissions(activity, set, code) answers at
 * once through onPermissionsGranted when the whole set is held, else asks the user and answers
 * through onPermissionsGranted or onPermissionsDenied with the same code.
 */
public class PermissionActivity extends AppCompatActivity {

    /** Reading the device's images and videos (media permissions from API 33 on). */
    public static final String[] READ_STORAGE_PERMISSION = Build.VERSION.SDK_INT >= 33
            ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}
            : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * This pre-API 33 storage pair does not switch by API level as READ_STORAGE_PERMISSION does,
     * so callers choose the right set themselves.
     */
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] READ_IMAGES_VIDEO_PERMISSIONS = {
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
    public static final String[] READ_AUDIO_PERMISSION = {Manifest.permission.READ_MEDIA_AUDIO};
    public static final String[] AUDIO_READ_STORAGE_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] AUDIO_READ_WRITE_STORAGE_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] RECORD_AUDIO_READ_AUDIO_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_AUDIO};

    /**
     * True only when every entry is granted; the loop stops at the first one that is not. An empty
     * array gives true, so requesting an empty set calls onPermissionsGranted at once.
     */
    public static boolean hasAllPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Both the check and the request use the given activity, and the system delivers the answer to
     * that activity's onRequestPermissionsResult.
     */
    public void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (hasAllPermissions(activity, permissions)) {
            onPermissionsGranted(requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starting from length > 0 makes an empty result array, which the system gives when the
        // request is cancelled, count as denied. One refusal among several denies the whole set,
        // e.g. {GRANTED, DENIED} gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onPermissionsGranted(requestCode);
        } else {
            onPermissionsDenied(requestCode);
        }
    }

    /**
     * Also called without any dialog when the whole set is already held.
     */
    public void onPermissionsGranted(int requestCode) {
    }

    public void onPermissionsDenied(int requestCode) {
    }
}
