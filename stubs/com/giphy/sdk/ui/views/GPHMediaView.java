// Stand-in for the Giphy UI SDK's GPHMediaView (a view that plays one GIF), which no registry here
// serves. Giphy is an outside service: the stand-in GPHCore never delivers a Media, so this is a
// plain image view that draws nothing for one.
package com.giphy.sdk.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.models.enums.RenditionType;

public class GPHMediaView extends AppCompatImageView {

    public GPHMediaView(Context context) {
        super(context);
    }

    public GPHMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackgroundVisible(boolean visible) {
        if (!visible) {
            setBackground(null);
        }
    }

    public void setMedia(Media media, RenditionType renditionType, Drawable placeholder) {
        setImageDrawable(placeholder);
    }
}
