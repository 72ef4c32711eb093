package fileutil;

/** File name helpers for chat attachments. */
public final class FileHelper {

    private FileHelper() {
    }

    /** The lower-case extension of a path or URL ("a/b.PDF?x=1" gives "pdf"), or "" when it has none. */
    public static String getExtension(String url) {
        String path = url.split("[?#]")[0];
        int dot = path.lastIndexOf('.');
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1).toLowerCase();
    }
}
