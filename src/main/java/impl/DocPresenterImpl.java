/*
 * Shows the document picker's files as a one-column list of text rows, each giving the file's name
 * and upper-cased extension. Taps and the Complete button go straight to the DocView, which owns
 * the checked state that rows are drawn from.
 */
package impl;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.hemediapicker.album.DocFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;

import contract.DocPresenter;
import contract.DocView;

/** The document picker's list: one row per file (name and type), checked rows tinted. */
public class DocPresenterImpl extends FilePickerViews<DocFile> implements DocPresenter {

    private final DocView view;

    public DocPresenterImpl(Activity activity, Widget widget, DocView view) {
        // One column makes the base class use a vertical list rather than a grid; the widget is
        // applied later through setupViews.
        super(activity, 1);
        this.view = view;
    }

    @Override
    public void setupViews(Widget widget) {
        applyWidget(widget);
    }

    @Override
    protected View createCell(ViewGroup parent) {
        TextView row = new TextView(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setPadding(32, 32, 32, 32);
        return row;
    }

    @Override
    protected void bindCell(View cell, DocFile file) {
        TextView row = (TextView) cell;
        String extension = file.getExtension();
        // A file named report with extension pdf shows as "report  (PDF)"; a null or empty
        // extension shows the name alone.
        row.setText(file.getDisplayName() + (extension == null || extension.isEmpty() ? "" : "  (" + extension.toUpperCase() + ")"));
        // DocActivity marks a checked file with isEncrypted.
        boolean checked = file.isEncrypted();
        row.setBackgroundColor(checked ? accentColor : Color.TRANSPARENT);
        row.setTextColor(checked ? Color.WHITE : Color.BLACK);
    }

    @Override
    protected void onItem(int position) {
        view.onItemClick(position);
    }

    @Override
    protected void onComplete() {
        view.onComplete();
    }
}
