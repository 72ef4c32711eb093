/*
 * Camera screen that decodes QR and Code 39 barcodes in place and hands the decoded text back to
 * the caller as an activity result. onCreate hides the action bar, applies the saved language and
 * reads the caller's request code. When a camera exists, it then starts continuous decoding into
 * scanCallback. A non-empty decode puts the text and the echoed request code into the result and
 * finishes the screen. A separate path, onButtonClick, launches a scan through scanLauncher; that
 * result goes to handleScanResult, which opens a deep link instead of returning a result.
 */
package com.cybenex.dashboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.ViewModelProvider;

import app.helpers.AppHelper;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import com.cybenex.base.BaseActivity;
import com.cybenex.deeplinking.DeepLinkHelper;
import locale.LocaleHelper;
import com.cybenex.preferences.NewPreferenceHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;

import java.util.Arrays;
import java.util.List;

import viewmodels.BlankViewModel;

/**
 * Launch this screen on to scan qr code to get details on it.
 */
public class QRScannerActivity extends BaseActivity<BlankViewModel> {

    public BarcodeView barcodeView;

    public BarcodeCallback scanCallback;
    /**
     * Request code read from the starting intent, default 0. It is copied into the result so the
     * caller can tell which request the result answers.
     */
    public int requestCode = 0;
    /**
     * Registered as a field initializer, so registration happens while the activity is being
     * constructed and before it starts, as the Activity Result API requires.
     */
    public final ActivityResultLauncher<ScanOptions> scanLauncher = registerForActivityResult(new ScanContract(), result -> handleScanResult(result));

    public QRScannerActivity() {
        // Created in the constructor so the callback exists before init hands it to the barcode
        // view.
        scanCallback = new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                // Null text does nothing and decoding carries on. Empty text shows the no-data
                // toast. Any other text, deep link or not, is returned with RESULT_OK and the
                // screen finishes.
                if (result.getText() != null) {
                    String qrCode = result.getText();
                    if (!TextUtils.isEmpty(qrCode)) {
                        if (DeepLinkHelper.isDeepLink(qrCode)) {
                            Intent intent = new Intent();
                            intent.putExtra("qrCodeData", qrCode);
                            intent.putExtra("activity_result_request_code", requestCode);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("qrCodeData", qrCode);
                            intent.putExtra("activity_result_request_code", requestCode);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        Toast.makeText(QRScannerActivity.this, getString(StringIds.no_data_found), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        };
    }

    private void readIntentExtras() throws Exception {
        if (getIntent() != null) {
            // A missing intent or a missing extra leaves the code at 0.
            requestCode = getIntent().getIntExtra("activity_result_request_code", 0);
        }
    }

    private void init() throws Exception {
        // Without a camera, barcodeView stays null and only a toast is shown; this is why onPause
        // and onResume check for null.
        if (AppHelper.hasCamera(this)) {
            barcodeView = findViewById(IdRes.barcode_scanner);
            // Only these two formats are given to the decoder factory, so other barcode types are
            // not reported to the callback.
            List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);
            barcodeView.setDecoderFactory(new DefaultDecoderFactory(formats));
            barcodeView.decodeContinuous(scanCallback);
        } else {
            Toast.makeText(this, getResources().getString(StringIds.rare_camera_unavailable), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_qrscanner;
    }

    @Override
    public void reconnectData() {

    }

    @Override
    public void refreshData() {

    }

    @Override
    public void setLoadingState(boolean isLoading) {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public Class<BlankViewModel> getViewModelClass() {
        return BlankViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public boolean shouldShowToast() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        LocaleHelper.applyLocale(this, NewPreferenceHelper.getLanguage(this));
        // An exception from either step is logged and the screen stays open. If reading the extras
        // throws, init is skipped and no decoding starts.
        try {
            readIntentExtras();
            init();
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Check for a hardware key event first and send the information
     * to the {@link BarcodeView} for it to decide how to
     * handle the key.
     *
     * @param keyCode the key code for the event
     * @param event   the key event
     * @return true if the event was consumed by the barcode view or the activity
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets the key first. The activity's default handling runs only if the
        // barcode view does not consume it.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (barcodeView != null) {
            barcodeView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (barcodeView != null) {
            barcodeView.resume();
        }
    }

    public void onButtonClick(View view) {
        // Opens the library's own scan screen with default options. Its result is delivered to
        // handleScanResult through scanLauncher.
        scanLauncher.launch(new ScanOptions());
    }

    public void pause(View view) {
        barcodeView.pause();
    }

    public void resume(View view) {
        barcodeView.resume();
    }

    public void triggerScan(View view) {
        // Decodes a single barcode and then stops, unlike the continuous decoding started in init.
        barcodeView.decodeSingle(scanCallback);
    }


    public final void handleScanResult(ScanIntentResult result) {
        if (result.getContents() != null) {
            String qrCode = result.getContents();
            // Only a non-empty deep link is opened; anything else shows the no-data toast. When
            // result.getContents() is null, nothing happens.
            if (!TextUtils.isEmpty(qrCode) && DeepLinkHelper.isDeepLink(qrCode)) {
                AppHelper.openDeepLink(QRScannerActivity.this, qrCode, "", false);
            } else {
                Toast.makeText(QRScannerActivity.this, getString(StringIds.no_data_found), Toast.LENGTH_LONG).show();
            }
        }
    }
}
