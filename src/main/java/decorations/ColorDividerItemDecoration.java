package decorations;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * A thin divider of one colour between the rows of a vertical list.
 */
public class ColorDividerItemDecoration extends DividerItemDecoration {

    public ColorDividerItemDecoration(Context context, int color) {
        super(context, VERTICAL);
        ColorDrawable divider = new ColorDrawable(color) {
            @Override
            public int getIntrinsicHeight() {
                return Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
            }
        };
        setDrawable(divider);
    }
}
