/*
 * Extends ArrayAdapter so that in the dropdown the row at the selected position is drawn bold and
 * all others normal; setSelectedPosition stores that position and redraws the rows.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Spinner adapter of a language picker: one row of text per language, the chosen one in bold.
 */
public class LanguageAdapter<T> extends ArrayAdapter<T> {

    /**
     * -1 means none, so no row is bold until a position is set.
     */
    private int selectedPosition = -1;

    public LanguageAdapter(Context context, int layoutRes, T[] languages) {
        super(context, layoutRes, languages);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        // Only a TextView row takes the typeface; any other row view is returned unchanged.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(null, position == selectedPosition ? Typeface.BOLD : Typeface.NORMAL);
        }
        return view;
    }
}
