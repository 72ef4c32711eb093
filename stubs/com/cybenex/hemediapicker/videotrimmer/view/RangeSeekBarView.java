// Stand-in for the video trimmer library's range bar, which no registry here serves: a bar with
// two thumbs (0 = start, 1 = end), values in percent of the video, dragged by touch; listeners
// (app.trimmer.RangeSeekListener) hear the start, each move, the end and the release of a drag.
package com.cybenex.hemediapicker.videotrimmer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.trimmer.RangeSeekListener;

public class RangeSeekBarView extends View {

    private final float[] values = {0f, 100f};
    private final List<RangeSeekListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dragged = -1;

    public RangeSeekBarView(Context context) {
        super(context);
    }

    public void addOnRangeSeekBarListener(RangeSeekListener listener) {
        listeners.add(listener);
    }

    public float getThumbValue(int thumb) {
        return values[thumb];
    }

    public void setThumbValue(int thumb, float value) {
        values[thumb] = Math.max(0f, Math.min(100f, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float radius = getHeight() / 4f;
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(radius / 2);
        canvas.drawLine(0, y, getWidth(), y, paint);
        paint.setColor(Color.rgb(33, 150, 243));
        canvas.drawLine(x(0), y, x(1), y, paint);
        canvas.drawCircle(x(0), y, radius, paint);
        canvas.drawCircle(x(1), y, radius, paint);
    }

    private float x(int thumb) {
        return values[thumb] * getWidth() / 100f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0) {
            return false;
        }
        float value = event.getX() * 100f / getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = Math.abs(value - values[0]) <= Math.abs(value - values[1]) ? 0 : 1;
                for (RangeSeekListener l : listeners) l.onStartSeek(this, dragged, values[dragged]);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged < 0) return false;
                setThumbValue(dragged, dragged == 0 ? Math.min(value, values[1]) : Math.max(value, values[0]));
                for (RangeSeekListener l : listeners) l.onSeek(this, dragged, values[dragged]);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged < 0) return false;
                for (RangeSeekListener l : listeners) l.onEndSeek(this, dragged, values[dragged]);
                for (RangeSeekListener l : listeners) l.onSeekRelease(this, dragged, values[dragged]);
                dragged = -1;
                return true;
            default:
                return false;
        }
    }
}
