/*
 * Collects a hand-drawn signature, saves it as a JPEG under the public Documents folder and
 * returns its path to the caller. onCreate reads the caller's request code, ties the pad's signed
 * and cleared callbacks to the signed flag and button states, and hooks up both buttons. Pressing
 * sign runs saveSignatureBitmap, which names the file and calls writeBitmapToFile to encode it and
 * set signatureUri, then scanMediaFile. finishWithResult then packs signatureUri and the request
 * code into the result.
 */
package com.cybenex.interactions.NewInteraction.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.cybenex.base.BaseActivity;
import com.cybenex.util.Utilities;

import app.base.InteractionViewModel;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import permissions.PermissionHelper;
import theme.ThemeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SignatureActivity extends BaseActivity<InteractionViewModel> {

    public Toolbar toolbar;
    public SignaturePad signaturePad;
    public Button signButton;
    public Button clearButton;
    public TextView signatureLabel;
    /**
     * Set only by writeBitmapToFile after the JPEG is written and the stream closed, so it stays
     * null when saving fails before that point.
     */
    public Uri signatureUri;
    /**
     * Echoed back unchanged in the result; it stays 0 when the launching intent lacks the extra.
     */
    public int requestCode = 0;
    /**
     * Mirrors the pad: onSigned sets it and onClear clears it, and the sign button checks it
     * before saving.
     */
    public boolean signed;

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_signature;
    }

    @Override
    public Class<InteractionViewModel> getViewModelClass() {
        return InteractionViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void reconnectData() {

    }

    @Override
    public void setLoadingState(boolean loading) {

    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onRetry() {

    }

    /**
     * Returns true only when no IOException was raised; a failed write returns false and skips the
     * media scan. The name embeds the current millisecond count, so a clock value of 12345 gives
     * he_signature/Signature_12345.jpg. The mkdirs result is not checked, so a folder that could
     * not be made shows up as the IOException from opening the stream.
     */
    public boolean saveSignatureBitmap(Bitmap signature) {
        boolean result = false;
        try {
            File directory = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOCUMENTS), "he_signature");

            if (!directory.exists()) {
                directory.mkdirs();
            }
            String signatureTimeStamp =
                    String.format("Signature_%d.jpg", System.currentTimeMillis());
            String signatureFilePath = directory.getAbsolutePath() + "/" + signatureTimeStamp;

            writeBitmapToFile(signature, new File(signatureFilePath));
            scanMediaFile(new File(signatureFilePath));
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * JPEG has no alpha channel, so the pad's bitmap is first drawn over an opaque white canvas of
     * the same size, and that copy is compressed at quality 80. signatureUri is assigned only
     * after the stream closes.
     */
    public void writeBitmapToFile(@NonNull Bitmap signature, @NonNull File photo)
            throws IOException {
        Bitmap newBitmap;
        newBitmap = Bitmap.createBitmap(signature.getWidth(), signature.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(signature, 0f, 0f, null);

        OutputStream stream = new FileOutputStream(photo);
        newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        stream.close();
        signatureUri = Uri.fromFile(photo);
        Utilities.e("PhotoUri", signatureUri.toString());

    }

    /**
     * Asks the system media scanner to index the new file and returns at once without waiting for
     * the scan.
     */
    public final void scanMediaFile(File photo) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(photo);
        scanIntent.setData(contentUri);
        sendBroadcast(scanIntent);
    }

    /**
     * Always reports RESULT_OK, even after a failed save; the caller can tell success by whether
     * sign_url, the file's path, is present. The request code goes back under the same key it
     * arrived on.
     */
    public final void finishWithResult() {
        Intent intent = new Intent();
        if (signatureUri != null) {
            intent.putExtra("sign_url", signatureUri.getPath());
        }
        intent.putExtra("activity_result_request_code", this.requestCode);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void readRequestCode() throws Exception {
        if (getIntent() != null) {
            requestCode = getIntent().getIntExtra("activity_result_request_code", 0);
        }
    }

    @Override
    public boolean shouldShowToast() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Runs first so requestCode is set before any result can be sent; a failure is only
            // logged and leaves it at 0.
            readRequestCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setLayoutEnabled(false);
        PermissionHelper.checkPermissions(this);

        toolbar = findViewById(IdRes.app_bar);
        signaturePad = findViewById(IdRes.signature_pad);
        signButton = findViewById(IdRes.btnClickToSign);
        clearButton = findViewById(IdRes.btnClear);
        signatureLabel = findViewById(IdRes.tvSignatureLabel);

        ThemeUtils.applyToolbarStyle(this, toolbar, getString(StringIds.signature));
        ThemeUtils.applyButtonStyle(signButton, ThemeUtils.getPrimaryColor(this),
                ThemeUtils.getSecondaryColor(this));
        ThemeUtils.applyButtonTint(clearButton, ThemeUtils.getPrimaryColor(this));

        // When the primary color is judged too close to white, the clear button gets the full
        // button style, like the sign button, instead of only a tint.
        if (Utilities.isTooCloseToWhiteButtonBg(ThemeUtils.getPrimaryColor(this))) {
            ThemeUtils.applyButtonStyle(clearButton, ThemeUtils.getPrimaryColor(this),
                    ThemeUtils.getSecondaryColor(this));
        }
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
                                             @Override
                                             public void onStartSigning() {

                                             }

                                             // Enables both buttons once strokes exist; onClear
                                             // reverses all three changes, so a cleared pad cannot
                                             // be submitted.
                                             @Override
                                             public void onSigned() {
                                                 signButton.setEnabled(true);
                                                 clearButton.setEnabled(true);
                                                 signed = true;
                                             }

                                             @Override
                                             public void onClear() {
                                                 signed = false;
                                                 signButton.setEnabled(false);
                                                 clearButton.setEnabled(false);
                                             }
                                         }
        );
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signaturePad.clear();
            }
        });
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The save result only decides whether the error toast shows; the activity
                // finishes either way.
                if (signed) {
                    Bitmap signatureBitmap = signaturePad.getSignatureBitmap();
                    if (!saveSignatureBitmap(signatureBitmap)) {
                        Toast.makeText(SignatureActivity.this, getString(StringIds.signature_store_error),
                                Toast.LENGTH_SHORT).show();
                    }
                    finishWithResult();
                } else {
                    Toast.makeText(SignatureActivity.this, getString(StringIds.please_sign_first_msg),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closing from the toolbar finishes without setResult, so the caller receives
        // RESULT_CANCELED and no path.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Emptying the bundle after super drops all saved view state, so a recreated activity
        // starts with a blank pad, signed false, and requestCode read again from the intent.
        outState.clear();
    }

}
