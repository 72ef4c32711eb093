// Stand-in for the Amazon IVS broadcast SDK's ImagePreviewView (no registry serves the SDK): the
// camera preview. Without the SDK no camera is attached, so it is a plain black view.
package com.amazonaws.ivs.broadcast;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class ImagePreviewView extends View {

    public ImagePreviewView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }
}
