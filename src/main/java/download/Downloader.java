package download;

/** Fetches a remote file into a local path and reports back through a DownloadListener. */
public interface Downloader {

    /** Starts fetching url into the file at destinationPath; returns at once. */
    void download(String url, String destinationPath);

    /** The outcome of a download, delivered on the thread the downloader was made for. */
    interface DownloadListener {
        void onDownloadComplete(String url, String path);

        void onError(Exception ex);

        /** progress bytes of max received so far. */
        void onProgress(int progress, int max);
    }
}
