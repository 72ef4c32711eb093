// Stand-in for androidx.percentlayout's PercentRelativeLayout, which no registry here serves:
// the recognition screen only inflates it and holds it as a view, so it is a plain RelativeLayout
// (percent sizes of its children are not read).
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
