/*
 * Callbacks for thumb movement on a RangeSeekBarView; each one carries the view, which thumb moved
 * and that thumb's value.
 */
package app.trimmer;

import com.cybenex.hemediapicker.videotrimmer.view.RangeSeekBarView;

public interface RangeSeekListener {
    void onStartSeek(RangeSeekBarView rangeSeekBarView, int whichThumb, float value);

    void onSeek(RangeSeekBarView rangeSeekBarView, int whichThumb, float value);

    void onEndSeek(RangeSeekBarView rangeSeekBarView, int whichThumb, float value);

    void onSeekRelease(RangeSeekBarView rangeSeekBarView, int whichThumb, float value);
}
