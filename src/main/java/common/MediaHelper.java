package common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;

import com.cybenex.dashboard.activities.QRScannerActivity;

import java.util.ArrayList;

/**
 * Media picked or shot for a post that has not been sent yet, and the camera's code scan.
 */
public class MediaHelper {

    /** The request code a scan result carries back (the callers' result handlers read it). */
    public static final int REQUEST_SCAN = 49374;

    public static final ArrayList<Uri> pendingItems = new ArrayList<>();

    /**
     * Opens the camera's code scanner (QRScannerActivity) through the given launcher; the scanned
     * code comes back to the launcher's handler as "qrCodeData", with the request code.
     */
    public static void captureImage(Activity activity, ActivityResultLauncher<Intent> launcher) {
        Intent intent = new Intent(activity, QRScannerActivity.class);
        intent.putExtra("activity_result_request_code", REQUEST_SCAN);
        launcher.launch(intent);
    }
}
