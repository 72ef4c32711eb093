/*
 * Base ViewPager adapter for full-screen media galleries. It inflates a fresh page for each
 * position, wires a PhotoViewAttacher to the page's image view, and shows a play button for
 * AlbumFile items of orientation 2. It then hands the image and title views to the subclass's
 * bindView. Each page view is its own key: it is added to the container when created and removed
 * by identity when destroyed.
 */
package app.caption;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.cybenex.hemediapicker.Utils.VideoPlayerActivity;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.widget.photoview.AttacherImageView;

import java.util.ArrayList;
import java.util.List;

import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.listeners2.OnViewIndexListener;
import com.github.chrisbanes.photoview.PhotoViewAttacher;

public abstract class GalleryPagerAdapter<T> extends PagerAdapter implements View.OnClickListener, View.OnLongClickListener {
    public OnViewIndexListener itemClickListener;
    public OnViewIndexListener itemLongClickListener;
    public Activity activity;
    public List<T> items;

    /**
     * The list is copied into a new ArrayList, so later adding or removing in the caller's list
     * does not change the pager's count.
     */
    public GalleryPagerAdapter(Activity activity, List<T> items) {
        this.activity = activity;
        this.items = new ArrayList<>();
        this.items.addAll(items);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        // Inflated with attachToRoot false and added explicitly below, so the same view can be
        // returned as the page key.
        View itemView = activity.getLayoutInflater().inflate(LayoutIds.album_item_pager_gallery, container, false);
        ViewHolder holder = new ViewHolder();
        holder.photoView = itemView.findViewById(IdRes.ivGallery);
        holder.playButton = itemView.findViewById(IdRes.ivPlay);
        holder.titleView = itemView.findViewById(IdRes.tvTitle);
        itemView.setTag(holder);
        // PhotoViewAttacher provides pinch-zoom and pan on the image view. A new attacher is made
        // for every page.
        final PhotoViewAttacher attacher = new PhotoViewAttacher(holder.photoView);
        holder.photoView.setAttacher(attacher);
        final T item = items.get(position);
        // Only AlbumFile items touch the play button. For other item types it keeps whatever
        // visibility the layout declares.
        if (item instanceof AlbumFile) {
            final AlbumFile albumFile = (AlbumFile) item;
            if (albumFile.getOrientation() == 2) {
                holder.playButton.setVisibility(View.VISIBLE);
                holder.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Prefers getFolderName when it is non-empty and falls back to getPath,
                        // the same order ImageGalleryAdapter uses for images. isSelected is passed
                        // through as the player's second argument.
                        if (!TextUtils.isEmpty(albumFile.getFolderName())) {
                            try {
                                VideoPlayerActivity.start(getActivity(GalleryPagerAdapter.this), albumFile.getFolderName(), albumFile.isSelected());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                VideoPlayerActivity.start(getActivity(GalleryPagerAdapter.this), albumFile.getPath(), albumFile.isSelected());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                holder.playButton.setVisibility(View.GONE);
            }
        }
        // Called after the play button is set up, so a subclass can still change any view it
        // receives.
        bindView(holder.photoView, holder.titleView, item, position);
        container.addView(itemView);
        return itemView;
    }

    /**
     * Static accessor, so the anonymous click listener can reach the adapter's activity through
     * GalleryPagerAdapter.this.
     */
    public static Activity getActivity(GalleryPagerAdapter adapter){

        return adapter.activity;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page views created in instantiateItem are the keys, so identity comparison matches a
        // view to its page.
        return view == object;
    }

    @Override
    public void onClick(View v) {
        // The clicked view's id is passed as the index, not a page position. itemClickListener
        // must be set before any click reaches this method.
        itemClickListener.onViewIndex(v, v.getId());
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so no click is delivered for the same touch.
        itemLongClickListener.onViewIndex(v, v.getId());
        return true;
    }

    public abstract void bindView(ImageView imageView, TextView titleView, T item, int position);

    public class ViewHolder {
        public AttacherImageView photoView;
        public ImageView playButton;
        public TextView titleView;
    }
}
