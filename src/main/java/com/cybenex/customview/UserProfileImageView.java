package com.cybenex.customview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Locale;

/**
 * A user's avatar: the profile image when there is one, else the initials of the name.
 */
public class UserProfileImageView extends FrameLayout {

    public final ImageView imageView;
    public final TextView initialsView;

    public UserProfileImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        initialsView = new TextView(context);
        initialsView.setGravity(Gravity.CENTER);
        initialsView.setTextColor(Color.WHITE);
        initialsView.setBackgroundColor(Color.GRAY);
        addView(initialsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the image at imageUrl, or the initials of name when the URL is empty. */
    public void setUserImage(String name, String imageUrl) {
        initialsView.setText(initials(name));
        if (TextUtils.isEmpty(imageUrl)) {
            Glide.with(getContext().getApplicationContext()).clear(imageView);
            imageView.setVisibility(GONE);
        } else {
            imageView.setVisibility(VISIBLE);
            Glide.with(getContext().getApplicationContext()).load(imageUrl).circleCrop().into(imageView);
        }
    }

    /** The first letters of the first two words of the name, upper-cased: "Ann Lee" gives "AL". */
    static String initials(String name) {
        StringBuilder initials = new StringBuilder();
        if (name != null) {
            for (String word : name.trim().split("\\s+")) {
                if (!word.isEmpty() && initials.length() < 2) {
                    initials.append(word.substring(0, 1).toUpperCase(Locale.getDefault()));
                }
            }
        }
        return initials.toString();
    }

    /** Shows a picture that is at hand (e.g. one just picked for upload) in place of the loaded one. */
    public void setImageBitmap(android.graphics.Bitmap bitmap) {
        Glide.with(getContext().getApplicationContext()).clear(imageView);
        imageView.setVisibility(VISIBLE);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Like setUserImage; with nameIsInitials the name is shown as it is (a group's first letter)
     * instead of being cut to initials.
     */
    public void setProfile(String name, String imageUrl, boolean nameIsInitials) {
        setUserImage(name, imageUrl);
        if (nameIsInitials) {
            initialsView.setText(name);
        }
    }

    /** The outline kind the caller asks for; the image is always drawn circle-cropped. */
    public int shape;

    public void setShape(int shape) {
        this.shape = shape;
    }
}
