package thumbnails;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;

import java.util.ArrayList;

import app.listeners2.OnIndexPairListener;
import app.listeners2.OnViewIndexListener;
import imaging.ImageLoader;

/**
 * The caption screen's strip of thumbnails under the pager: one square per picked file, the
 * current one framed in the widget's title colour. A tap selects that file.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailHolder> {

    private final Context context;
    private final Widget widget;
    private ArrayList<AlbumFile> albumFiles = new ArrayList<>();
    private int currentPosition;
    private OnViewIndexListener itemClickListener;
    private OnIndexPairListener itemMoveListener;
    private OnViewIndexListener thumbnailSelectListener;

    public ThumbnailAdapter(Context context, Widget widget) {
        this.context = context;
        this.widget = widget;
    }

    public void setAlbumFiles(ArrayList<AlbumFile> albumFiles) {
        this.albumFiles = albumFiles == null ? new ArrayList<>() : albumFiles;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setOnItemClickListener(OnViewIndexListener listener) {
        itemClickListener = listener;
    }

    /** Told (from, to) when a thumbnail is moved to another place. */
    public void setOnItemMoveListener(OnIndexPairListener listener) {
        itemMoveListener = listener;
    }

    public void setOnThumbnailSelectListener(OnViewIndexListener listener) {
        thumbnailSelectListener = listener;
    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int size = dp(56);
        ImageView imageView = new ImageView(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(dp(2), dp(2), dp(2), dp(2));
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ThumbnailHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ThumbnailHolder holder, int position) {
        AlbumFile albumFile = albumFiles.get(position);
        String path = TextUtils.isEmpty(albumFile.getThumbnailPath()) ? albumFile.getPath() : albumFile.getThumbnailPath();
        ImageLoader.loadImage(context, path, holder.imageView);
        int frame = position == currentPosition ? dp(2) : 0;
        holder.imageView.setPadding(frame, frame, frame, frame);
        holder.imageView.setBackgroundColor(widget == null ? 0xFFFFFFFF : widget.getTitleColor());
        holder.imageView.setOnClickListener(v -> {
            int index = holder.getBindingAdapterPosition();
            if (index == RecyclerView.NO_POSITION) {
                return;
            }
            if (itemClickListener != null) {
                itemClickListener.onViewIndex(v, index);
            }
            if (thumbnailSelectListener != null) {
                thumbnailSelectListener.onViewIndex(v, index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return albumFiles.size();
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics()));
    }

    static class ThumbnailHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ThumbnailHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
