/*
 * Builds the share bottom sheet. onAttach takes the listener from a context that implements
 * ShareActionListener, onCreate applies the dialog style, and onCreateView inflates the layout and
 * wires the two share rows through DebouncedClickListener. If no listener has been set by the time
 * the view is created, setup throws; the exception is logged and neither row gets a click handler.
 */
package app.comment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StyleIds;

import locale.LocaleHelper;

import ui.support.DebouncedClickListener;

/**
 * Bottom sheet with internal and external share choices. Each choice calls the ShareActionListener
 * and then dismiss().
 */
public class ShareDialogFragment extends BottomSheetDialogFragment {

    public View rootView;
    public ShareActionListener shareListener;

    /**
     * Returns a fragment with no listener; one must come from setShareListener or from a host
     * context that implements ShareActionListener before the view is created.
     */
    public static ShareDialogFragment newInstance() throws Exception {
        return new ShareDialogFragment();
    }

    public void setShareListener(ShareActionListener shareListener) {
        this.shareListener = shareListener;
    }

    private void setupShareOptions() throws Exception {
        // Applies the language stored in preferences to the context every time the view is built.
        LocaleHelper.setLocale(getContext(), NewPreferenceHelper.getLanguage(getContext()));

        // Checked before any view lookup, so a missing listener leaves both rows without click
        // handlers.
        if (shareListener == null) {
            String errorMsg = String.format("%1$s is not Implemented!", ShareDialogFragment.class.getName());
            throw new Exception(errorMsg);
        }

        RelativeLayout externalShareRelativeLayout = rootView.findViewById(IdRes.rlExternalShare);
        RelativeLayout relativeLayoutInternalShare = rootView.findViewById(IdRes.rlInternalShare);
        TextView tvInternalShare = rootView.findViewById(IdRes.tvInternalShare);
        TextView tvExternalShare = rootView.findViewById(IdRes.tvExternalShare);

        View.OnClickListener externalShareListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before dismiss(), for both share choices.
                shareListener.onExternalShare();
                dismiss();
            }
        };
        externalShareRelativeLayout.setOnClickListener(new DebouncedClickListener(externalShareListener));

        View.OnClickListener internalShareListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareListener.onInternalShare();
                dismiss();
            }
        };
        relativeLayoutInternalShare.setOnClickListener(new DebouncedClickListener(internalShareListener));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A context that implements ShareActionListener replaces any listener given through
        // setShareListener. Otherwise the earlier value stays.
        if (context instanceof ShareActionListener)
            shareListener = (ShareActionListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NORMAL keeps the standard dialog frame and applies the app's dialog theme on top.
        setStyle(STYLE_NORMAL, StyleIds.DialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.dialog_share, container, false);

        // A setup failure, including a missing listener, is logged and the inflated view is still
        // returned.
        try {
            setupShareOptions();
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
        return rootView;
    }

    /**
     * Supplied by the host context or by setShareListener; each method runs when its row is
     * tapped, before the sheet closes.
     */
    public interface ShareActionListener {
        void onInternalShare();
        void onExternalShare();
    }
}
