// Stand-in for the Giphy UI SDK's GiphyDialogFragment (the GIF picker), which no registry here
// serves. Giphy is an outside service: this dialog offers no GIFs; it says so, and closing it
// reports a dismissal to the listener.
package com.giphy.sdk.ui.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.ui.GPHContentType;
import com.giphy.sdk.ui.GPHSettings;

public class GiphyDialogFragment extends DialogFragment {

    public interface GifSelectionListener {
        void onGifSelected(Media media, String searchTerm, GPHContentType selectedContentType);

        void onDismissed(GPHContentType selectedContentType);
    }

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public GiphyDialogFragment newInstance(GPHSettings settings) {
            GiphyDialogFragment fragment = new GiphyDialogFragment();
            fragment.settings = settings;
            return fragment;
        }
    }

    private GPHSettings settings = new GPHSettings();
    private GifSelectionListener gifSelectionListener;

    public void setGifSelectionListener(GifSelectionListener listener) {
        this.gifSelectionListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage("GIF search is not available.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (gifSelectionListener != null) {
            GPHContentType[] types = settings == null ? null : settings.getMediaTypeConfig();
            // Unlike the Giphy SDK's picker, which reports the content tab the user had open, this
            // stub always reports the first type in the settings, or gif when the settings or
            // their type list are missing or empty.
            gifSelectionListener.onDismissed(types != null && types.length > 0 ? types[0] : GPHContentType.gif);
        }
    }
}
