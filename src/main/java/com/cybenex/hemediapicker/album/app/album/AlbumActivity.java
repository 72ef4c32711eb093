/*
 * Runs a media picker screen. onCreate reads the launch options from intent extras, styles the
 * toolbar from an optional Widget, and either loads media at once or asks for storage permissions
 * first. load queries MediaStore on a background thread and, back on the main thread, replaces
 * files and rebuilds selectedFiles from the pre-checked list by matching paths. Taps toggle a
 * file's selection, using AlbumFile's upload state as its 1-based pick number, and complete or
 * cancel report through the static callbacks. finish clears those callbacks, so they have to be
 * set again before every launch.
 */
package com.cybenex.hemediapicker.album.app.album;

import android.Manifest;
import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cybenex.R;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.util.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import callback.AlbumHolder;
import utils.AppLocale;

/**
 * The gallery: lists the device's images and/or videos (newest first) in a grid, lets the user
 * check up to limitCount of them (choice mode 1, numbered in pick order) or take one with a tap
 * (choice mode 2), and hands the checked files to resultCallback. Back hands "User canceled." to
 * cancelCallback. The callbacks come through static fields, set by AlbumBuilder before start.
 */
public class AlbumActivity extends AppCompatActivity {

    /**
     * Set from outside before launch and nulled by finish; complete hands it selectedFiles itself,
     * not a copy.
     */
    public static AlbumHolder<ArrayList<AlbumFile>> resultCallback;
    /**
     * Receives the fixed text "User canceled." from cancel, which the back button, the toolbar
     * arrow and a denied permission all reach.
     */
    public static AlbumHolder<String> cancelCallback;
    /** The files checked so far; the builders and MediaPicker hand pre-checked files in here. */
    public static ArrayList<AlbumFile> checkedFiles;

    /**
     * Request code matched in onRequestPermissionsResult; results for other codes are ignored
     * there.
     */
    private static final int REQUEST_STORAGE = 1;

    public Widget widget;
    /**
     * 0 means images, 1 videos, any other value both; it is 2 when the extra is absent.
     */
    public int mediaKind;
    /**
     * 1 is multi-pick with numbered badges and a complete button; 2 completes on the first tap.
     */
    public int choiceMode;
    public int columnCount;
    /**
     * Most files that may be checked; without the extra it is Integer.MAX_VALUE, so the subtitle
     * reads like "3/2147483647".
     */
    public int limitCount;
    /**
     * Replaced as a whole by load on the main thread; the adapter reads it by position.
     */
    public ArrayList<AlbumFile> files = new ArrayList<>();
    /**
     * In pick order; each element's upload state equals its index plus one, which load builds and
     * onItemClick keeps when a file is unchecked.
     */
    public ArrayList<AlbumFile> selectedFiles = new ArrayList<>();

    private Toolbar toolbar;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new GridAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLocale.applyLocale(this);
        setContentView(R.layout.album_activity_album);
        // Must run before the toolbar and grid are set up, since they read widget, columnCount and
        // choiceMode.
        readIntentExtras();

        toolbar = findViewById(R.id.album_toolbar);
        if (widget != null) {
            toolbar.setBackgroundColor(widget.getPrimaryColor());
            toolbar.setTitle(widget.getTitle());
            toolbar.setTitleTextColor(widget.getTitleColor());
            getWindow().setStatusBarColor(widget.getPrimaryDarkColor());
        }
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(v -> cancel());

        RecyclerView recyclerView = findViewById(R.id.album_recycler);
        // Math.max turns a zero or negative column count into 1, as GridLayoutManager rejects a
        // span count below 1.
        recyclerView.setLayoutManager(new GridLayoutManager(this, Math.max(1, columnCount)));
        recyclerView.setAdapter(adapter);

        View complete = findViewById(R.id.album_complete);
        // Mode 2 completes on the tap itself, so the complete button is hidden.
        complete.setVisibility(choiceMode == 2 ? View.GONE : View.VISIBLE);
        complete.setOnClickListener(v -> complete());

        // Back goes through cancel so the caller is told before the screen finishes.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                cancel();
            }
        });

        // From API level 33, reading media needs separate image and video permissions; below it,
        // READ_EXTERNAL_STORAGE.
        String[] permissions = storagePermissions();
        if (hasPermissions(permissions)) {
            load();
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_STORAGE);
        }
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        // A missing bundle becomes an empty one, so each read below falls back to its default:
        // both kinds, multi-pick, 3 columns, no practical limit.
        if (extras == null) {
            extras = new Bundle();
        }
        widget = extras.getParcelable("KEY_INPUT_WIDGET");
        mediaKind = extras.getInt("KEY_INPUT_MEDIA_KIND", 2);
        choiceMode = extras.getInt("KEY_INPUT_CHOICE_MODE", 1);
        columnCount = extras.getInt("KEY_INPUT_COLUMN_COUNT", 3);
        limitCount = extras.getInt("KEY_INPUT_LIMIT_COUNT", Integer.MAX_VALUE);
        // Mode 2 always holds at most one file, whatever limit was passed.
        if (choiceMode == 2) {
            limitCount = 1;
        }
    }

    private String[] storagePermissions() {
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    private boolean hasPermissions(String[] permissions) {
        // Every listed permission must be granted, so from API level 33 both image and video
        // access are needed even when only one kind is shown.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE) {
            // Rechecks the live grant state of the returned names rather than reading
            // grantResults; any still missing cancels the screen.
            if (hasPermissions(permissions)) {
                load();
            } else {
                cancel();
            }
        }
    }

    /** Reads the files off the main thread and shows them, the checked ones marked. */
    private void load() {
        // A fresh single-thread executor per call, shut down right after the task is submitted, so
        // that task still runs and the thread then ends.
        Handler main = new Handler(Looper.getMainLooper());
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            ArrayList<AlbumFile> loaded = loadFiles();
            main.post(() -> {
                // Drops the result if the screen is finishing by the time the query returns.
                if (isFinishing()) {
                    return;
                }
                files = loaded;
                // Selection is rebuilt from the pre-checked list on each load, not carried over
                // from earlier taps.
                selectedFiles = new ArrayList<>();
                ArrayList<AlbumFile> checked = checkedList();
                for (AlbumFile file : files) {
                    file.setSelected(false);
                    file.setUploadState(0);
                }
                // Matches by path in the order of the checked list, so pick numbers follow it:
                // checked [B, A] gives B 1 and A 2. A wanted path not on the device is skipped,
                // and the isSelected test keeps two equal wanted paths from selecting one file
                // twice.
                for (AlbumFile want : checked) {
                    for (AlbumFile file : files) {
                        if (!file.isSelected() && file.getPath() != null && file.getPath().equals(want.getPath())) {
                            file.setSelected(true);
                            selectedFiles.add(file);
                            file.setUploadState(selectedFiles.size());
                            break;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                updateSubtitle();
            });
        });
        executor.shutdown();
    }

    /** The pre-checked files: the intent's list, else the shared checkedFiles. */
    protected ArrayList<AlbumFile> checkedList() {
        // An intent list wins even when empty, which then pre-checks nothing.
        ArrayList<AlbumFile> fromIntent = getIntent().getParcelableArrayListExtra("KEY_INPUT_CHECKED_LIST");
        if (fromIntent != null) {
            return fromIntent;
        }
        // Copied, so later changes to the shared static list do not alter this result.
        return checkedFiles != null ? new ArrayList<>(checkedFiles) : new ArrayList<>();
    }

    /** The device's images (mediaKind 0), videos (1) or both (2), newest first. */
    protected ArrayList<AlbumFile> loadFiles() {
        ArrayList<AlbumFile> result = new ArrayList<>();
        // The Files table holds images and videos together; the MEDIA_TYPE selection narrows it.
        Uri uri = MediaStore.Files.getContentUri("external");
        String image = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        String video = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        String selection;
        String[] args;
        if (mediaKind == 0) {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
            args = new String[]{image};
        } else if (mediaKind == 1) {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
            args = new String[]{video};
        } else {
            // For mediaKind 2 the selection has two placeholders, filled by the image and video
            // type codes in args.
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
            args = new String[]{image, video};
        }
        // The order of this array fixes the cursor indexes read below (0 id, 1 path, 2 name, 3
        // mime, 4 size, 5 date, 6 type, 7 duration, 8 bucket); change both together.
        String[] columns = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Video.VideoColumns.DURATION,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
        try (Cursor cursor = getContentResolver().query(uri, columns, selection, args,
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC")) {
            // A null cursor skips the loop and leaves the list empty.
            while (cursor != null && cursor.moveToNext()) {
                boolean isVideo = cursor.getInt(6) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                AlbumFile file = new AlbumFile();
                file.setPath(cursor.getString(1));
                // The thumbnail is a content URI built from the row id, which the grid loads in
                // preference to the path.
                file.setThumbnailPath(ContentUris.withAppendedId(uri, cursor.getLong(0)).toString());
                file.setDisplayName(cursor.getString(2));
                file.setMimeType(cursor.getString(3));
                file.setSize(cursor.getLong(4));
                // DATE_ADDED is in seconds; multiplying by 1000 gives milliseconds, so a stored
                // 1500 becomes 1500000.
                file.setTimestamp(cursor.getLong(5) * 1000);
                // 2 marks a video and 1 every other row the query returned, which the selection
                // limits to images; the grid shows a play mark for 2.
                file.setMediaType(isVideo ? 2 : 1);
                file.setDurationMs(isVideo ? cursor.getLong(7) : 0);
                file.setBucketName(cursor.getString(8));
                result.add(file);
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
        return result;
    }

    private void updateSubtitle() {
        // Two picks with a limit of 9 show "2/9"; mode 2 shows no subtitle.
        toolbar.setSubtitle(choiceMode == 1 ? selectedFiles.size() + "/" + limitCount : "");
        if (widget != null) {
            toolbar.setSubtitleTextColor(widget.getTitleColor());
        }
    }

    private void onItemClick(int position) {
        AlbumFile file = files.get(position);
        if (choiceMode == 2) {
            // Replaces any earlier choice and completes at once with this one file.
            selectedFiles.clear();
            selectedFiles.add(file);
            complete();
            return;
        }
        if (file.isSelected()) {
            // The pick number of the file being unchecked, used to renumber the later picks.
            int order = file.getUploadState();
            file.setSelected(false);
            file.setUploadState(0);
            selectedFiles.remove(file);
            // Later picks move up one, so the numbers stay gap-free.
            for (AlbumFile other : selectedFiles) {
                // Picks A 1, B 2, C 3: unchecking B leaves A 1 and C 2.
                if (other.getUploadState() > order) {
                    other.setUploadState(other.getUploadState() - 1);
                }
            }
        } else if (selectedFiles.size() >= limitCount) {
            // The plural text depends on mediaKind, with limitCount as both its quantity and its
            // argument.
            int resource = mediaKind == 0 ? R.plurals.album_check_image_limit
                    : mediaKind == 1 ? R.plurals.album_check_video_limit : R.plurals.album_check_album_limit;
            Toast.makeText(this, getResources().getQuantityString(resource, limitCount, limitCount), Toast.LENGTH_SHORT).show();
            return;
        } else {
            file.setSelected(true);
            selectedFiles.add(file);
            file.setUploadState(selectedFiles.size());
        }
        // The whole grid is redrawn because renumbering can change badges far from the tapped
        // cell.
        adapter.notifyDataSetChanged();
        updateSubtitle();
    }

    private void complete() {
        // With nothing checked, the screen stays open and shows a hint instead of calling back.
        if (selectedFiles.isEmpty()) {
            Toast.makeText(this, R.string.album_check_album_little, Toast.LENGTH_SHORT).show();
            return;
        }
        if (resultCallback != null) {
            resultCallback.accept(selectedFiles);
        }
        finish();
    }

    private void cancel() {
        if (cancelCallback != null) {
            cancelCallback.accept("User canceled.");
        }
        finish();
    }

    @Override
    public void finish() {
        // Cleared on every exit, so a late event can't reach the caller twice.
        resultCallback = null;
        cancelCallback = null;
        super.finish();
    }

    private class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Cells are square: a 1080 px wide grid over 3 columns gives 360 px tall cells; before
            // layout the width is 0 and the height falls back to WRAP_CONTENT.
            int size = parent.getWidth() > 0 ? parent.getWidth() / Math.max(1, columnCount) : ViewGroup.LayoutParams.WRAP_CONTENT;
            FrameLayout cell = new FrameLayout(parent.getContext());
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            cell.setPadding(2, 2, 2, 2);
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(Color.LTGRAY);
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Sits in the top end corner and shows a pick number, a check mark or a video play
            // mark.
            TextView badge = new TextView(parent.getContext());
            badge.setGravity(Gravity.CENTER);
            badge.setTextColor(Color.WHITE);
            cell.addView(badge, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            AlbumFile file = files.get(position);
            FrameLayout cell = (FrameLayout) holder.itemView;
            // Relies on the child order set in onCreateViewHolder: image at 0, badge at 1.
            ImageView image = (ImageView) cell.getChildAt(0);
            TextView badge = (TextView) cell.getChildAt(1);
            // Prefers the content URI; a file without one is loaded from its path on disk.
            Object source = file.getThumbnailPath() != null ? Uri.parse(file.getThumbnailPath()) : new File(file.getPath());
            Glide.with(image).load(source).centerCrop().into(image);
            int accent = widget != null ? widget.getPrimaryColor() : Color.DKGRAY;
            if (file.isSelected()) {
                badge.setBackgroundColor(accent);
                // Mode 1 shows the pick number; any other mode shows a check mark.
                badge.setText(choiceMode == 1 ? String.valueOf(file.getUploadState()) : "\u2713");
                badge.setPadding(12, 4, 12, 4);
                image.setAlpha(0.6f);
            } else {
                badge.setBackgroundColor(Color.TRANSPARENT);
                // Unselected videos keep a play mark; unselected images show no text.
                badge.setText(file.getMediaType() == 2 ? "\u25B6" : "");
                image.setAlpha(1f);
            }
            // The position is read when the cell is tapped, not when it is bound, so it follows
            // later changes to the list.
            cell.setOnClickListener(v -> onItemClick(holder.getBindingAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return files.size();
        }
    }
}
