/*
 * Declares the callback that an upload item reports to. Completion, with the upload type and the
 * uploaded files, must be implemented; error and cancel are optional.
 */
package com.cybenex.content.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cybenex.content.new_models.UploadedMedia;

import java.util.List;

import media.UploadType;

/** One upload in progress; its listener hears when the files are uploaded. */
public class MediaUploadItemView extends LinearLayout {

    public interface OnMediaItemListener {
        void onUploadCompleted(UploadType uploadType, List<UploadedMedia> uploadedMedia);

        /**
         * Default no-ops, so an implementer only has to write onUploadCompleted.
         */
        default void onUploadError() {
        }

        default void onCancelled() {
        }
    }

    public MediaUploadItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
