package task;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.AlbumFolder;
import com.cybenex.hemediapicker.album.AudioFile;
import com.cybenex.hemediapicker.album.DocFile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Reads the device's GIFs, documents or audio files (newest first) off the main thread, groups
 * them into folders (the first folder holds all of them) and marks the ones already checked.
 * The result arrives on the main thread through the callback, unless the task was cancelled.
 */
public class AlbumLoadTask {

    public interface GifCallback {
        void onLoaded(ArrayList<AlbumFolder> folders, ArrayList<AlbumFile> checkedFiles);
    }

    public interface DocCallback {
        void onLoaded(ArrayList<AlbumFolder> folders, ArrayList<DocFile> checkedFiles);
    }

    /** Audio files. */
    public interface Callback {
        void onLoaded(ArrayList<AlbumFolder> folders, ArrayList<AudioFile> checkedFiles);
    }

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private static final String[] DOCUMENT_TYPES = {
            "application/pdf", "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "text/plain", "text/csv", "application/rtf"};

    private final AlbumLoadParams params;
    private final Runnable work;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private Future<?> future;

    /**
     * function is the picker function the screen was opened with; what is read follows the
     * callback's kind (GIFs, documents or audio).
     */
    public AlbumLoadTask(int function, ArrayList<AlbumFile> checkedFiles, AlbumLoadParams params, GifCallback callback) {
        this.params = params;
        this.work = () -> {
            ArrayList<AlbumFolder> folders = readGifs();
            ArrayList<AlbumFile> checked = new ArrayList<>();
            for (AlbumFile file : folders.get(0).getAlbumFiles()) {
                if (contains(checkedFiles, file.getPath(), f -> f.getPath())) {
                    file.setSelected(true);
                    checked.add(file);
                }
            }
            deliver(() -> callback.onLoaded(folders, checked));
        };
    }

    public AlbumLoadTask(int function, ArrayList<DocFile> checkedFiles, AlbumLoadParams params, DocCallback callback) {
        this.params = params;
        this.work = () -> {
            ArrayList<AlbumFolder> folders = readDocuments();
            ArrayList<DocFile> checked = new ArrayList<>();
            for (DocFile file : folders.get(0).getDocFiles()) {
                if (contains(checkedFiles, file.getPath(), f -> f.getPath())) {
                    file.setSelected(true);
                    checked.add(file);
                }
            }
            deliver(() -> callback.onLoaded(folders, checked));
        };
    }

    public AlbumLoadTask(int function, ArrayList<AudioFile> checkedFiles, AlbumLoadParams params, Callback callback) {
        this.params = params;
        this.work = () -> {
            ArrayList<AlbumFolder> folders = readAudio();
            ArrayList<AudioFile> checked = new ArrayList<>();
            for (AudioFile file : folders.get(0).getAudioFiles()) {
                if (contains(checkedFiles, file.getPath(), f -> f.getPath())) {
                    file.setChecked(true);
                    checked.add(file);
                }
            }
            deliver(() -> callback.onLoaded(folders, checked));
        };
    }

    public void execute() {
        future = EXECUTOR.submit(work);
    }

    /** Stops delivery of the result; with mayInterruptIfRunning the read is interrupted too. */
    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        if (future != null) {
            future.cancel(mayInterruptIfRunning);
        }
    }

    private void deliver(Runnable result) {
        mainHandler.post(() -> {
            if (!cancelled) {
                result.run();
            }
        });
    }

    private interface PathOf<T> {
        String path(T item);
    }

    private static <T> boolean contains(List<T> items, String path, PathOf<T> pathOf) {
        if (items == null || path == null) {
            return false;
        }
        for (T item : items) {
            if (item != null && path.equals(pathOf.path(item))) {
                return true;
            }
        }
        return false;
    }

    private ArrayList<AlbumFolder> readGifs() {
        Map<String, AlbumFolder> folders = new LinkedHashMap<>();
        AlbumFolder all = new AlbumFolder();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_ADDED};
        try (Cursor cursor = query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{"image/gif"})) {
            while (cursor != null && cursor.moveToNext() && !cancelled) {
                long size = cursor.getLong(5);
                String mime = cursor.getString(4);
                boolean filtered = params.isFiltered(size, mime, null);
                if (filtered && !params.filterVisible) {
                    continue;
                }
                AlbumFile file = new AlbumFile();
                file.setPath(cursor.getString(1));
                file.setDisplayName(cursor.getString(2));
                file.setBucketName(cursor.getString(3));
                file.setMimeType(mime);
                file.setSize(size);
                file.setTimestamp(cursor.getLong(6) * 1000);
                file.setHidden(filtered);
                all.addAlbumFile(file);
                folderOf(folders, file.getBucketName()).addAlbumFile(file);
            }
        }
        return withAll(all, folders);
    }

    private ArrayList<AlbumFolder> readDocuments() {
        List<String> types = new ArrayList<>();
        for (String type : DOCUMENT_TYPES) {
            types.add(type);
        }
        if (params.allowGif) {
            types.add("image/gif");
        }
        if (params.allowZip) {
            types.add("application/zip");
        }
        StringBuilder selection = new StringBuilder();
        for (int i = 0; i < types.size(); i++) {
            selection.append(i == 0 ? "" : " OR ").append(MediaStore.Files.FileColumns.MIME_TYPE).append("=?");
        }
        Map<String, AlbumFolder> folders = new LinkedHashMap<>();
        AlbumFolder all = new AlbumFolder();
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] columns = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED};
        try (Cursor cursor = query(uri, columns, selection.toString(), types.toArray(new String[0]))) {
            while (cursor != null && cursor.moveToNext() && !cancelled) {
                long size = cursor.getLong(4);
                String mime = cursor.getString(3);
                if (params.isFiltered(size, mime, null)) {
                    continue;
                }
                String path = cursor.getString(1);
                DocFile file = new DocFile();
                file.setUri(ContentUris.withAppendedId(uri, cursor.getLong(0)));
                file.setPath(path);
                // The pickers, caption screens and uploads read a document's local path as its author.
                file.setAuthor(path);
                file.setDisplayName(cursor.getString(2));
                file.setMimeType(mime);
                file.setLastModified(cursor.getLong(5) * 1000);
                file.setExtension(extensionOf(cursor.getString(2)));
                all.addDocFile(file);
                folderOf(folders, parentName(path)).addDocFile(file);
            }
        }
        return withAll(all, folders);
    }

    private ArrayList<AlbumFolder> readAudio() {
        Map<String, AlbumFolder> folders = new LinkedHashMap<>();
        AlbumFolder all = new AlbumFolder();
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.SIZE};
        try (Cursor cursor = query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null, null)) {
            while (cursor != null && cursor.moveToNext() && !cancelled) {
                long size = cursor.getLong(7);
                long duration = cursor.getLong(5);
                if (params.isFiltered(size, cursor.getString(6), duration)) {
                    continue;
                }
                AudioFile file = new AudioFile();
                file.setPath(cursor.getString(1));
                file.setTitle(cursor.getString(2));
                file.setArtist(cursor.getString(3));
                file.setAlbum(cursor.getString(4));
                file.setDuration(duration);
                all.addAudioFile(file);
                folderOf(folders, file.getAlbum()).addAudioFile(file);
            }
        }
        return withAll(all, folders);
    }

    private Cursor query(Uri uri, String[] columns, String selection, String[] args) {
        ContentResolver resolver = params.context.getContentResolver();
        return resolver.query(uri, columns, selection, args, MediaStore.MediaColumns.DATE_ADDED + " DESC");
    }

    private static AlbumFolder folderOf(Map<String, AlbumFolder> folders, String name) {
        String key = name != null ? name : "";
        AlbumFolder folder = folders.get(key);
        if (folder == null) {
            folder = new AlbumFolder();
            folder.setName(key);
            folders.put(key, folder);
        }
        return folder;
    }

    private static ArrayList<AlbumFolder> withAll(AlbumFolder all, Map<String, AlbumFolder> folders) {
        all.setChecked(true);
        ArrayList<AlbumFolder> result = new ArrayList<>();
        result.add(all);
        result.addAll(folders.values());
        return result;
    }

    private static String parentName(String path) {
        if (path == null) {
            return "";
        }
        String parent = path.substring(0, Math.max(0, path.lastIndexOf('/')));
        return parent.substring(parent.lastIndexOf('/') + 1);
    }

    private static String extensionOf(String name) {
        int dot = name != null ? name.lastIndexOf('.') : -1;
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    /** Audio files, for the recorder screen. */
    public interface RecorderCallback {
        void onLoaded(ArrayList<AlbumFolder> folders, ArrayList<AudioFile> checkedFiles);
    }
}
