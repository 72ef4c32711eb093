/*
 * Shows GIFs in a three-column grid of square cells, each playing its animation with a pick-number
 * badge in the top-right corner. Taps and Complete go to the GifView, which sets the checked flags
 * and pick numbers that bindCell reads back.
 */
package impl;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;

import java.io.File;

import contract.GifPresenter;
import contract.GifView;

/** The GIF picker's grid: each GIF plays in its cell; a checked one shows its pick number. */
public class GifPresenterImpl extends FilePickerViews<AlbumFile> implements GifPresenter {

    private final GifView view;

    public GifPresenterImpl(Activity activity, Widget widget, GifView view) {
        // Three columns, which matches the division by 3 in createCell.
        super(activity, 3);
        this.view = view;
    }

    @Override
    public void setupViews(Widget widget) {
        applyWidget(widget);
    }

    @Override
    protected View createCell(ViewGroup parent) {
        // Cells are square, with a height of one third of the list width: a list 1080 px wide
        // gives 360 px rows. Before layout the width is 0, so rows fall back to wrap-content.
        int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : ViewGroup.LayoutParams.WRAP_CONTENT;
        FrameLayout cell = new FrameLayout(parent.getContext());
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        cell.setPadding(2, 2, 2, 2);
        ImageView image = new ImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundColor(Color.LTGRAY);
        cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView badge = new TextView(parent.getContext());
        badge.setTextColor(Color.WHITE);
        badge.setPadding(12, 4, 12, 4);
        cell.addView(badge, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return cell;
    }

    @Override
    protected void bindCell(View cell, AlbumFile file) {
        // Children are looked up by index, so this order must match the addView order in
        // createCell: the image first, then the badge.
        ImageView image = (ImageView) ((FrameLayout) cell).getChildAt(0);
        TextView badge = (TextView) ((FrameLayout) cell).getChildAt(1);
        // Each bind starts a new Glide load into the cell's image view, and that load replaces any
        // load still running for a recycled cell.
        Glide.with(image).asGif().load(new File(file.getPath())).centerCrop().into(image);
        // GifActivity marks a checked GIF with isCompressed and its pick order in uploadState.
        boolean checked = file.isCompressed();
        badge.setText(checked ? String.valueOf(file.getUploadState()) : "");
        badge.setBackgroundColor(checked ? accentColor : Color.TRANSPARENT);
        // Checked cells are dimmed and unchecked ones are reset, because recycled cells keep
        // whatever state they were last given.
        image.setAlpha(checked ? 0.6f : 1f);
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
