package helpers;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/** File helpers: sizes, cache names and the download location of the app update. */
public final class StorageHelper {

    private static final String UPDATE_FILE = "update.apk";

    private StorageHelper() {
    }

    /** Size of the file in bytes, 0 when it does not exist. */
    public static long getFileSize(String path) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        return file.exists() ? file.length() : 0;
    }

    public static double getFileSizeMb(String path) {
        return getFileSize(path) / (1024.0 * 1024.0);
    }

    /** A file name for caching the given URL: its last path segment, made unique by the URL hash. */
    public static String cacheFileName(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        return Integer.toHexString(url.hashCode()) + "_" + name;
    }

    /** The app's own download folder (external files if mounted, else internal files). */
    public static File getBaseDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Path of the downloaded update file in dir; with fresh, an earlier copy is deleted first. */
    public static String resolvePath(File dir, boolean fresh) {
        File file = new File(dir, UPDATE_FILE);
        if (fresh && file.exists()) {
            file.delete();
        }
        return file.getAbsolutePath();
    }

    public static File createFile(File dir, boolean fresh) throws IOException {
        File file = new File(resolvePath(dir, fresh));
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }
}
