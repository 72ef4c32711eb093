// Stand-in for info.hoang8f:android-segmented's SegmentedGroup, which no registry here serves: a
// RadioGroup whose buttons take the tint colour (the members the app calls only).
package info.hoang8f.android.segmented;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class SegmentedGroup extends RadioGroup {

    public SegmentedGroup(Context context) {
        super(context);
    }

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTintColor(int tintColor) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setButtonTintList(ColorStateList.valueOf(tintColor));
                ((RadioButton) child).setTextColor(tintColor);
            }
        }
    }
}
