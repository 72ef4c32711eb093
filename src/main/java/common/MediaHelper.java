package common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;

import com.cybenex.hemediapicker.album.provider.CameraFileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * Media picked or shot for a post that has not been sent yet, and the camera shot itself.
 */
public class MediaHelper {

    public static final ArrayList<Uri> pendingItems = new ArrayList<>();

    /**
     * Opens the camera through the given launcher; the picture is written to a new file of the
     * app's cache, whose URI is kept with the pending items.
     */
    public static void captureImage(Activity activity, ActivityResultLauncher<Intent> launcher) {
        File dir = new File(activity.getCacheDir(), "camera");
        dir.mkdirs();
        File photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(activity, CameraFileProvider.getAuthority(activity), photo);
        pendingItems.add(uri);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        launcher.launch(intent);
    }
}
