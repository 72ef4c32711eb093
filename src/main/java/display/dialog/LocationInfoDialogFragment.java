/*
 * Shows one location's name, address and image in a dialog. newInstance stores the Location under
 * the "display_list" key, onCreateView reads it back and initViews fills the views. The address
 * row is hidden when LocaleHelper formats an empty address. The image row is shown only when the
 * location has both an image object and a non-empty image URL, and in that case ImageLoader
 * fetches the bitmap into a CustomTarget that sets it on the ImageView.
 */
package display.dialog;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.cybenex.location.new_models.Location;
import com.cybenex.util.Utilities;

import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StyleIds;

import locale.LocaleHelper;

import imaging.BitmapUtils;
import imaging.ImageLoader;

import ui.support.DebouncedClickListener;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

public class LocationInfoDialogFragment extends DialogFragment implements View.OnClickListener {

    public View rootView;
    public TextView locationNameText;
    public TextView addressText;
    public ImageView locationImage;
    public Location location;


    public ImageView closeButton;
    public RelativeLayout imageLayout;
    public LinearLayout locationLayout;

    public void initViews() {
        addressText = rootView.findViewById(IdRes.txt_address);
        locationNameText = rootView.findViewById(IdRes.txt_location_name);
        locationImage = rootView.findViewById(IdRes.iv_location);
        imageLayout = rootView.findViewById(IdRes.rlImage);
        closeButton = rootView.findViewById(IdRes.ivImageClose);
        // The close icon is the only control; its clicks are debounced before reaching onClick.
        closeButton.setOnClickListener(new DebouncedClickListener(this::onClick));
        locationLayout = rootView.findViewById(IdRes.lin_location);

        // With a null location, all views keep their layout defaults, including the image row's
        // visibility.
        if (location != null) {
            if (!TextUtils.isEmpty(location.getName())) {
                locationNameText.setText(location.getName());
            }
            try {
                // The address is formatted again for each of the three uses in this block.
                if (!TextUtils.isEmpty(LocaleHelper.getAddress(location))) {
                    addressText.setText(LocaleHelper.getAddress(location));
                }
                locationLayout.setVisibility(View.VISIBLE);
                // The row is made visible first, then hidden again if the formatted address is
                // empty.
                if (LocaleHelper.getAddress(location).equalsIgnoreCase("")) {
                    locationLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // An exception while formatting the address is rethrown unchecked; the catch in
                // onCreateView logs it, so the image is never requested.
                throw new RuntimeException(e);
            }
            CustomTarget netImage = new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource,
                              Transition<? super Bitmap> transition) {
                    // The loaded bitmap is passed through BitmapUtils.process before it is shown.
                    locationImage.setImageBitmap(BitmapUtils.process(
                            resource));
                }

                // Keeps the image view visible when loading fails; this target sets no error
                // drawable itself.
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    locationImage.setVisibility(View.VISIBLE);
                }

                // Left empty, so the last bitmap stays on screen when Glide clears the request.
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                }
            };
            // Both the image object and a non-empty URL are needed; otherwise the whole image row
            // is hidden.
            if (location.getImage() != null && !TextUtils.isEmpty(location.getImageUrl())) {
                imageLayout.setVisibility(View.VISIBLE);
                // The context comes from a view of this dialog, and image_placeholder is passed as
                // the placeholder.
                ImageLoader.getInstance().load(locationNameText.getContext(), location.getImageUrl(), netImage, DrawableRes.image_placeholder);

            } else {
                imageLayout.setVisibility(View.GONE);
            }
        }
    }

    public static LocationInfoDialogFragment newInstance(Location location, String token) {
        LocationInfoDialogFragment fragment = new LocationInfoDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("display_list", location);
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
        rootView = inflater.inflate(LayoutIds.dialog_location_info, container, false);
        try {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            getDialog().getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The Location is read under the same "display_list" key used by the display dialogs.
            location = getArguments().getParcelable("display_list");
            initViews();
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            getDialog().dismiss();
        }
    }

}
