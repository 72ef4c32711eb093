package fileutil;

import android.text.TextUtils;

/**
 * File-name helpers of the chat attachments.
 */
public final class FileHelper {

    private FileHelper() {
    }

    /**
     * The extension of a file name, path or URL (without the dot, query or fragment), or "" when
     * it has none.
     */
    public static String getExtension(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String path = name.split("[?#]")[0];
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        return dot > slash ? path.substring(dot + 1) : "";
    }
}
