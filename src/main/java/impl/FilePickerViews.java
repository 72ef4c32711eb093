/*
 * Builds a picker screen's whole view tree in code when it is constructed and attaches it under
 * the activity's content view. Subclasses create and bind cells and react to taps. The screen then
 * drives it through the public setters: styling the toolbar, showing the loading bar, enabling
 * Complete and replacing the list with bindFiles. The items list is what the adapter reads;
 * bindFiles replaces it and then tells the adapter.
 */
package impl;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.hemediapicker.album.api.widget.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * The views a file picker screen shows under its (empty) layout root: a toolbar in the widget's
 * colours, a loading bar, the files (grid or list) and a Complete button. Taps go to onItem and
 * onComplete; subclasses bind each item's cell.
 */
public abstract class FilePickerViews<T> {

    protected final Activity activity;
    protected final Toolbar toolbar;
    protected final ProgressBar loading;
    protected final RecyclerView recyclerView;
    protected final Button complete;
    protected final List<T> items = new ArrayList<>();
    /**
     * Background for checked cells. It stays dark grey until applyWidget replaces it with the
     * widget's primary colour.
     */
    protected int accentColor = Color.DKGRAY;

    /**
     * A columns value above 1 gives a grid with that many columns; any other value gives a
     * vertical list. The root goes into the content's first child when that child is a ViewGroup,
     * and otherwise straight into the content frame.
     */
    protected FilePickerViews(Activity activity, int columns) {
        this.activity = activity;
        ViewGroup content = activity.findViewById(android.R.id.content);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        if (content.getChildCount() > 0 && content.getChildAt(0) instanceof ViewGroup) {
            ((ViewGroup) content.getChildAt(0)).addView(root, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            content.addView(root);
        }
        toolbar = new Toolbar(activity);
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
        root.addView(toolbar);
        loading = new ProgressBar(activity);
        root.addView(loading);
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(columns > 1 ? new GridLayoutManager(activity, columns) : new LinearLayoutManager(activity));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // ViewHolder is abstract, so an empty anonymous subclass wraps the cell that the
                // subclass creates.
                return new RecyclerView.ViewHolder(createCell(parent)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                bindCell(holder.itemView, items.get(position));
                // The listener reads the holder's current position on each tap instead of
                // capturing position, so it stays correct after rows move. During a change that
                // position can be NO_POSITION (-1).
                holder.itemView.setOnClickListener(v -> onItem(holder.getBindingAdapterPosition()));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
        // A height of 0 with weight 1 makes the list fill whatever space the toolbar and loading
        // bar above it and the button below it leave.
        root.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        complete = new Button(activity);
        complete.setText(R.string.album_confirm);
        complete.setOnClickListener(v -> onComplete());
        root.addView(complete);
    }

    protected abstract View createCell(ViewGroup parent);

    protected abstract void bindCell(View cell, T item);

    protected abstract void onItem(int position);

    protected abstract void onComplete();

    /**
     * A null widget keeps the default colours. The new accent reaches only cells that are bound
     * after this call.
     */
    public void applyWidget(Widget widget) {
        if (widget != null) {
            toolbar.setBackgroundColor(widget.getPrimaryColor());
            activity.getWindow().setStatusBarColor(widget.getPrimaryDarkColor());
            accentColor = widget.getPrimaryColor();
        }
    }

    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    public void setTitleColor(int color) {
        toolbar.setTitleTextColor(color);
        toolbar.setSubtitleTextColor(color);
    }

    public void setTintColor(int color) {
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().mutate().setTint(color);
        }
    }

    public void setSubTitle(String subTitle) {
        toolbar.setSubtitle(subTitle);
    }

    /**
     * Complete is enabled only while at least one file is checked; a count of zero or less
     * disables it.
     */
    public void setCheckedCount(int count) {
        complete.setEnabled(count > 0);
    }

    public void setCompleteVisible(boolean visible) {
        complete.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLoadingVisible(boolean visible) {
        loading.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Copies the given files into items, so later edits to the caller's list are not shown until
     * bindFiles runs again.
     */
    public void bindFiles(List<T> files) {
        items.clear();
        items.addAll(files);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Rebinds one row after its checked state changes, without redrawing the others.
     */
    public void notifyItem(int position) {
        recyclerView.getAdapter().notifyItemChanged(position);
    }

    public void showToastText(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(int messageRes) {
        Toast.makeText(activity, messageRes, Toast.LENGTH_SHORT).show();
    }
}
