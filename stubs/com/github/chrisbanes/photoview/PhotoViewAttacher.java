// Stand-in for PhotoView's PhotoViewAttacher (com.github.chrisbanes:PhotoView is served only by
// JitPack, which this build can't reach). Only the member the app calls: the constructor, which
// makes the image pinch-zoomable (scaled about the pinch point, between 1x and 3x).
package com.github.chrisbanes.photoview;

import android.annotation.SuppressLint;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoViewAttacher {

    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    private float scale = 1f;

    @SuppressLint("ClickableViewAccessibility")
    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        ScaleGestureDetector detector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector d) {
                        scale = Math.max(1f, Math.min(MAX_SCALE, scale * d.getScaleFactor()));
                        PhotoViewAttacher.this.imageView.setPivotX(d.getFocusX());
                        PhotoViewAttacher.this.imageView.setPivotY(d.getFocusY());
                        PhotoViewAttacher.this.imageView.setScaleX(scale);
                        PhotoViewAttacher.this.imageView.setScaleY(scale);
                        return true;
                    }
                });
        imageView.setOnTouchListener((v, event) -> {
            detector.onTouchEvent(event);
            return scale > 1f || detector.isInProgress();
        });
    }
}
