/*
 * Drives the barcode scanner activity without a camera and checks what it hands back. The activity
 * is started with a request code extra, and a decoded QR result is pushed into the live barcode
 * view's private result handler, the way its decoder thread would post it. After the main looper
 * runs that message, the activity must be finishing with RESULT_OK, the decoded text under
 * qrCodeData and the same request code it was started with.
 */
package com.cybenex.dashboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.R;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.cybenex.base.HENetworkApp;

import java.lang.reflect.Field;

/** G3-26: the scanner, opened as MediaHelper.captureImage opens it, returns what the live barcode view decodes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HENetworkApp.class)
public class QRScannerActivityTest {

    @Test
    public void decodedCodeIsReturnedWithTheRequestCode() throws Exception {
        // Declared before setup(), so the activity sees a device with a camera while it starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // The request code is only carried through: the last assertion checks that the result
        // intent echoes it unchanged.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRScannerActivity.class).putExtra("activity_result_request_code", 49374);
        QRScannerActivity scanner = Robolectric.buildActivity(QRScannerActivity.class, intent).setup().get();
        // the camera is a device: the decoded frame is posted to the live view as its decoder thread posts it
        Field handler = BarcodeView.class.getDeclaredField("resultHandler");
        // resultHandler is private in BarcodeView, so reflection is the only way to reach it; if
        // the library renames the field, getDeclaredField throws NoSuchFieldException.
        handler.setAccessible(true);
        // The Result carries just the text and the QR format, and the BarcodeResult has no source
        // image.
        BarcodeResult decoded = new BarcodeResult(new Result("EMP-1042", null, null, BarcodeFormat.QR_CODE), null);
        ((Handler) handler.get(scanner.barcodeView)).obtainMessage(R.id.zxing_decode_succeeded, decoded).sendToTarget();
        // sendToTarget only queues the message, and idling the main looper is what runs the
        // handler that delivers the result.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("EMP-1042", shadowOf(scanner).getResultIntent().getStringExtra("qrCodeData"));
        assertEquals(49374, shadowOf(scanner).getResultIntent().getIntExtra("activity_result_request_code", 0));
    }
}
