package helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.documentfile.provider.DocumentFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks documents through the system file picker for an activity. Create it while the activity
 * is being constructed (it registers for the picker's result); the chosen files arrive at the
 * listener with the request code that pickDocuments was given.
 */
public class ActivityHelper {

    /** Receives the picked files; an empty list when the user backed out. */
    public interface OnFilesSelectedListener {

        void onFilesSelected(int requestCode, List<DocumentFile> files);
    }

    private final ComponentActivity activity;
    private final ActivityResultLauncher<String[]> singlePicker;
    private final ActivityResultLauncher<String[]> multiplePicker;
    private OnFilesSelectedListener listener;
    private int requestCode;
    private Uri initialUri;

    public ActivityHelper(ComponentActivity activity) {
        this.activity = activity;
        singlePicker = activity.registerForActivityResult(new ActivityResultContracts.OpenDocument() {
            @NonNull
            @Override
            public Intent createIntent(@NonNull Context context, @NonNull String[] input) {
                return withInitialUri(super.createIntent(context, input));
            }
        }, uri -> deliver(uri == null ? Collections.emptyList() : Collections.singletonList(uri)));
        multiplePicker = activity.registerForActivityResult(new ActivityResultContracts.OpenMultipleDocuments() {
            @NonNull
            @Override
            public Intent createIntent(@NonNull Context context, @NonNull String[] input) {
                return withInitialUri(super.createIntent(context, input));
            }
        }, this::deliver);
    }

    public void setOnFilesSelectedListener(OnFilesSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the picker for files of the given MIME types (all files when none). initialUri, when
     * not null, is where the picker starts.
     */
    public void pickDocuments(int requestCode, boolean allowMultiple, Uri initialUri, String... mimeTypes) {
        this.requestCode = requestCode;
        this.initialUri = initialUri;
        String[] types = mimeTypes == null || mimeTypes.length == 0 ? new String[]{"*/*"} : mimeTypes;
        if (allowMultiple) {
            multiplePicker.launch(types);
        } else {
            singlePicker.launch(types);
        }
    }

    private Intent withInitialUri(Intent intent) {
        if (initialUri != null) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri);
        }
        return intent;
    }

    private void deliver(List<Uri> uris) {
        if (listener == null) {
            return;
        }
        List<DocumentFile> files = new ArrayList<>();
        if (uris != null) {
            for (Uri uri : uris) {
                DocumentFile file = DocumentFile.fromSingleUri(activity, uri);
                if (file != null) {
                    files.add(file);
                }
            }
        }
        listener.onFilesSelected(requestCode, files);
    }

    /**
     * Readies an activity to be covered by a full-screen one started over it (the greeting): its
     * soft keyboard is put away.
     */
    public static void prepare(android.app.Activity activity) {
        com.cybenex.util.Utilities.hideSoftKeyboard(activity);
    }
}
