/*
 * Bridges a Giphy picker dialog to a composer's GiphyListener. show makes this view visible,
 * resets the selected flag and opens the dialog with this view as its selection callback.
 * onGifSelected sets the flag and passes on the original GIF's URL with its media, while
 * onDismissed hides the view and reports a clear only when nothing was picked since the last show.
 * The selected flag is the state shared by these calls, so show must run before the dialog's
 * callbacks for the reset to count.
 */
package com.cybenex.hechat.views;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.ui.GPHContentType;
import com.giphy.sdk.ui.GPHSettings;
import com.giphy.sdk.ui.views.GiphyDialogFragment;

import giphy.GiphyListener;

/**
 * The GIF picker of a composer. show(source) opens the Giphy picker; a chosen GIF goes to the
 * listener with its URL, and closing the picker without one hides this view and clears the choice.
 * Without a listener set, the hosting screen hears it when it is a GiphyListener.
 */
public class GiphySelectionView extends FrameLayout implements GiphyDialogFragment.GifSelectionListener {

    private GiphyListener listener;
    private boolean selected;

    public GiphySelectionView(Context context) {
        super(context);
    }

    public GiphySelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGiphySelectionListener(GiphyListener listener) {
        this.listener = listener;
    }

    public void show(String source) {
        // Walks down the ContextWrapper chain, since the view's context may wrap the activity;
        // with no FragmentActivity found, nothing is opened.
        FragmentActivity activity = findActivity(getContext());
        if (activity == null) {
            return;
        }
        // An explicitly set listener wins; the activity is adopted only when none is set, and
        // stays cached for later calls.
        if (listener == null && activity instanceof GiphyListener) {
            listener = (GiphyListener) activity;
        }
        selected = false;
        setVisibility(VISIBLE);
        GPHSettings settings = new GPHSettings();
        settings.setMediaTypeConfig(new GPHContentType[]{GPHContentType.gif});
        GiphyDialogFragment dialog = GiphyDialogFragment.Companion.newInstance(settings);
        dialog.setGifSelectionListener(this);
        // The tag includes source, so pickers opened from different composers get distinct
        // fragment tags.
        dialog.show(activity.getSupportFragmentManager(), "giphy_dialog_" + source);
    }

    @Override
    public void onGifSelected(Media media, String searchTerm, GPHContentType selectedContentType) {
        selected = true;
        if (listener != null) {
            listener.onGiphySelected(media.getImages().getOriginal().getGifUrl(), media);
        }
    }

    @Override
    public void onDismissed(GPHContentType selectedContentType) {
        // When a dismissal follows a pick, the flag keeps it from hiding the view or clearing the
        // GIF just chosen.
        if (!selected) {
            setVisibility(GONE);
            if (listener != null) {
                listener.onGiphyCleared();
            }
        }
    }

    private static FragmentActivity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
