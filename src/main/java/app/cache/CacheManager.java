/*
 * Deletes everything inside the app context's cache directory through one shared instance, and
 * keeps the directory itself. Subdirectories are emptied recursively before being deleted. clear()
 * does nothing when AppContext has no context.
 */
package app.cache;

import android.content.Context;

import java.io.File;

import common.AppContext;

/** The app's file cache (downloaded media and documents); clear() empties it. */
public final class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public void clear() {
        Context context = AppContext.getContext();
        if (context != null) {
            deleteContents(context.getCacheDir());
        }
    }

    private static void deleteContents(File dir) {
        // listFiles gives null for a non-directory or on an I/O error; both end that branch
        // quietly.
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) {
            return;
        }
        for (File file : files) {
            // A directory is emptied first because File.delete fails on a non-empty directory; a
            // failed delete is ignored.
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
