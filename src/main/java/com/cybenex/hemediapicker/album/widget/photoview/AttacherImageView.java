/*
 * An image view that carries a PhotoViewAttacher set from outside, so code holding only the view
 * can reach its zoom handler.
 */
package com.cybenex.hemediapicker.album.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.github.chrisbanes.photoview.PhotoViewAttacher;

/** The gallery page's image, zoomable through the attacher handed to it. */
public class AttacherImageView extends AppCompatImageView {

    /**
     * Null until setAttacher is called; the view never creates one itself.
     */
    private PhotoViewAttacher attacher;

    public AttacherImageView(Context context) {
        super(context);
    }

    public AttacherImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAttacher(PhotoViewAttacher attacher) {
        this.attacher = attacher;
    }

    public PhotoViewAttacher getAttacher() {
        return attacher;
    }
}
