/*
 * Shows read-only details of one display in a dialog: name, device id, location, app version,
 * timezone and OS version as text, plus icons for enabled, connected and authentication state.
 * newInstance stores the display in the arguments, onCreateView reads it back and calls initViews,
 * which fills the texts and colors the icons from the model. The close icon is the only control
 * and dismisses the dialog.
 */
package display.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.cybenex.display.model.DisplayListModel;
import com.cybenex.util.Utilities;

import androidx.core.graphics.drawable.DrawableCompat;

import app.helpers.ColorRes;
import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.helpers.StyleIds;

import ui.support.DebouncedClickListener;

public class DisplayInfoDialogFragment extends DialogFragment implements View.OnClickListener {
    public TextView locationNameText;
    public TextView timezoneText;
    public TextView osVersionText;
    public TextView deviceIdText;
    public TextView appVersionText;
    public TextView titleText;
    public TextView connectedText;
    public TextView authenticatedText;
    public ImageView enabledIcon;
    public ImageView onOffIcon;
    public ImageView authenticatedIcon;
    public ImageView closeButton;
    public DisplayListModel display;
    public View rootView;

    /**
     * Wraps the current drawable with DrawableCompat so the tint also applies on older API levels.
     * Nothing happens when the ImageView has no drawable, so the layout has to supply one for the
     * color to show.
     */
    private void tintIcon(Context context, ImageView imageView, int color) {
        Drawable icon = imageView.getDrawable();
        if (icon != null) {
            Drawable wrappedDrawable = DrawableCompat.wrap(icon);
            DrawableCompat.setTint(wrappedDrawable, color);
            imageView.setImageDrawable(wrappedDrawable);
        }
    }

    public void initViews() {
        titleText = rootView.findViewById(IdRes.title);
        osVersionText = rootView.findViewById(IdRes.osVersion);
        locationNameText = rootView.findViewById(IdRes.LocationName);
        deviceIdText = rootView.findViewById(IdRes.deviceId);
        appVersionText = rootView.findViewById(IdRes.appVersion);
        timezoneText = rootView.findViewById(IdRes.timezone);
        enabledIcon = rootView.findViewById(IdRes.isEnabled);
        onOffIcon = rootView.findViewById(IdRes.onOff);
        authenticatedIcon = rootView.findViewById(IdRes.isAuthenticated);
        closeButton = rootView.findViewById(IdRes.ivImageClose);
        connectedText = rootView.findViewById(IdRes.isConnectedTxt);
        authenticatedText = rootView.findViewById(IdRes.isAuthenticatedTxt);
        // Both labels are built from a string resource followed by a colon.
        authenticatedText.setText(
                authenticatedIcon.getContext()
                        .getResources()
                        .getString(StringIds.authenticated) + ":");
        connectedText.setText(
                authenticatedIcon.getContext()
                        .getResources()
                        .getString(StringIds.connected) + ":");
        closeButton.setOnClickListener(new DebouncedClickListener(this::onClick));
        // With a null display, and for each empty field, the texts from the layout stay as they
        // are.
        if (display != null) {
            if (!TextUtils.isEmpty(display.getName())) {
                titleText.setText(display.getName());
            }
            if (!TextUtils.isEmpty(display.getDeviceId())) {
                deviceIdText.setText(display.getDeviceId());
            }
            if (!TextUtils.isEmpty(display.getLocationName())) {
                locationNameText.setText(display.getLocationName());
            }
            if (!TextUtils.isEmpty(display.getAppVersion())) {
                appVersionText.setText(display.getAppVersion());
            }
            if (!TextUtils.isEmpty(display.getTimezone())) {
                timezoneText.setText(display.getTimezone());
            }
            if (!TextUtils.isEmpty(display.getOsVersion())) {
                osVersionText.setText(display.getOsVersion());
            }
            // The enabled state is shown by swapping the background, not by tinting, so tintIcon
            // does not affect this icon.
            if (display.isEnabled()) {
                enabledIcon.setBackground(
                        enabledIcon.getContext().getResources()
                                .getDrawable(DrawableRes.ic_display_enabled));
            } else {
                enabledIcon.setBackground(
                        enabledIcon.getContext().getResources()
                                .getDrawable(DrawableRes.ic_display_disabled));
            }
            // Connected is a Boolean with three states: true gives green, false gives red, null
            // gives grey.
            if (display.getConnected() != null && display.getConnected()) {
                tintIcon(onOffIcon.getContext(), onOffIcon,
                        onOffIcon.getContext().getResources().getColor(ColorRes.display_green));
            } else if (display.getConnected() != null && !display.getConnected()) {
                tintIcon(onOffIcon.getContext(), onOffIcon,
                        onOffIcon.getContext().getResources().getColor(ColorRes.display_red));
            } else {
                tintIcon(onOffIcon.getContext(), onOffIcon,
                        onOffIcon.getContext().getResources().getColor(ColorRes.display_grey));
            }
            // An enabled display with status VERIFY_AUTHENTICATION is blue; any other combination
            // is green when the status is AUTHENTICATED and red otherwise. For example, a disabled
            // display with status VERIFY_AUTHENTICATION ends up red. A null status throws here,
            // and onCreateView logs it.
            if (display.isEnabled() && display.getStatus().equals("VERIFY_AUTHENTICATION")) {
                tintIcon(authenticatedIcon.getContext(), authenticatedIcon, authenticatedIcon.getContext().getResources().getColor(ColorRes.display_blue));
            } else if (!display.isEnabled() || !display.getStatus().equals("VERIFY_AUTHENTICATION")) {
                if (display.getStatus().equals("AUTHENTICATED")) {
                    tintIcon(authenticatedIcon.getContext(), authenticatedIcon, authenticatedIcon.getContext().getResources().getColor(ColorRes.display_green));
                } else {
                    tintIcon(authenticatedIcon.getContext(), authenticatedIcon, authenticatedIcon.getContext().getResources().getColor(ColorRes.display_red));
                }
            }
        }
    }

    /**
     * The display is stored under the "display_list" key that onCreateView reads.
     */
    public static DisplayInfoDialogFragment newInstance(DisplayListModel display, String token) {
        DisplayInfoDialogFragment fragment = new DisplayInfoDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("display_list", display);
        args.putString("TOKEN", token);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, StyleIds.DialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.dialog_display_info, container, false);
        // Any failure in window setup or initViews is logged, and the inflated view is returned
        // anyway.
        try {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            getDialog().getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            display = getArguments().getParcelable("display_list");
            initViews();
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Only the close icon is wired to this listener, through a DebouncedClickListener.
        if (view == closeButton) {
            getDialog().dismiss();
        }
    }
}
