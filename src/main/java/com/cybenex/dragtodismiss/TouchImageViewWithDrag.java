package com.cybenex.dragtodismiss;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A full-screen image that follows a vertical drag. Let go past a quarter of the layout's height,
 * it reports onDismiss; short of that it slides back. The layout behind it fades as it moves.
 */
public class TouchImageViewWithDrag extends AppCompatImageView {

    public interface DragListener {
        void onDragStart();

        void onDismiss();
    }

    private View image;
    private View layout;
    private DragListener dragListener;
    private float downY;
    private boolean dragging;

    public TouchImageViewWithDrag(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** image is the view that moves, layout the one whose height sets the dismiss distance. */
    public void setupWithLayout(View image, View layout) {
        this.image = image;
        this.layout = layout;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null || layout == null) {
            return super.onTouchEvent(event);
        }
        float dy = event.getRawY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && dragListener != null) {
                    dragListener.onDragStart();
                }
                dragging = true;
                image.setTranslationY(dy);
                layout.setAlpha(Math.max(0.2f, 1 - Math.abs(dy) / Math.max(1, layout.getHeight())));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && dragging && Math.abs(dy) > layout.getHeight() / 4f && dragListener != null) {
                    dragListener.onDismiss();
                } else {
                    image.animate().translationY(0).start();
                    layout.setAlpha(1);
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
