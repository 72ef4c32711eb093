package gallery;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.MenuInflater;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.cybenex.hechat.new_models.GroupDetails;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;

import java.util.ArrayList;

import app.caption.GalleryPagerAdapter;

/**
 * Base of the media gallery views: the view half of the gallery screen, bound to its activity
 * and presenter, with the updates the presenter sends it. Data is the type of the paged items.
 */
public abstract class SurveyViewModel<Data> {

    private final Activity activity;
    private final Object presenter;

    /** widget is the picker's style; subclasses keep what they need of it. */
    public SurveyViewModel(Activity activity, Widget widget, Object presenter) {
        this.activity = activity;
        this.presenter = presenter;
    }

    public Object getPresenter() {
        return presenter;
    }

    public Resources getResources() {
        return activity.getResources();
    }

    public String getString(int resId) {
        return activity.getString(resId);
    }

    public int getColor(int resId) {
        return ContextCompat.getColor(activity, resId);
    }

    public Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(activity, resId);
    }

    public MenuInflater getMenuInflater() {
        return activity.getMenuInflater();
    }

    public void invalidateOptionsMenu() {
        activity.invalidateOptionsMenu();
    }

    public void setHomeAsUpIndicator(Drawable drawable) {
        ActionBar actionBar = actionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(drawable);
        }
    }

    public void setHomeAsUpIndicatorResource(int resId) {
        ActionBar actionBar = actionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(resId);
        }
    }

    private ActionBar actionBar() {
        return activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
    }

    public abstract void setupViews(boolean enableText, boolean enableCrop);

    public abstract void onUpdated(int albumCount, GalleryPagerAdapter<Data> pagerAdapter, ArrayList<AlbumFile> albumFiles);

    public abstract void bindCaption(AlbumFile albumFile);

    public abstract void saveCaption(int selectedPosition, AlbumFile albumFile);

    public abstract void setCurrentItem(int position);

    public abstract void setDuration(AlbumFile albumFile);

    public abstract void setDurationDisplay(boolean visible);

    public abstract void setGroupDetails(GroupDetails groupDetails);

    public abstract void setLayerDisplay(boolean enable);

    public abstract void setLoadingDisplay(boolean show);

    public abstract void setMediaType(int mediaType);

    public abstract void setAudioMuted(Boolean audioMuted);

    public abstract void setCropRestricted(boolean cropRestricted);

    public android.content.Context getContext() {
        return activity;
    }

    /** The host activity hands its options menu to the view, which builds its items. */
    public abstract void onCreateOptionsMenu(android.view.Menu menu);

    public abstract void onOptionsItemSelected(android.view.MenuItem item);
}
