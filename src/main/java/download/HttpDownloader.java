/*
 * Each download call starts its own thread. That thread opens the connection, checks the status
 * and copies the body into the file, then reports completion or the exception through post. post
 * runs callbacks on the handler's thread when a handler is set, and on the download thread
 * otherwise. So the listener must be non-null, and without a handler it is called off the main
 * thread.
 */
package download;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads over HttpURLConnection on a background thread, writing the body to the destination
 * file; progress, completion and errors are posted to the listener through the handler.
 */
public class HttpDownloader implements Downloader {
    /**
     * Applies to connecting and to each read separately, not to the whole transfer.
     */
    private static final int TIMEOUT_MS = 30000;

    public Context context;
    public Handler handler;
    public DownloadListener listener;

    public HttpDownloader(Context context, Handler handler, DownloadListener listener) {
        this.context = context;
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void download(final String url, final String destinationPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(url, new File(destinationPath));
                    // Reached only when fetch returned normally, so completion is never reported
                    // after an error.
                    post(() -> listener.onDownloadComplete(url, destinationPath));
                } catch (Exception e) {
                    post(() -> listener.onError(e));
                }
            }
        }, "HttpDownloader").start();
    }

    private void fetch(String url, File destination) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setInstanceFollowRedirects(true);
        try {
            int code = connection.getResponseCode();
            // Any status outside 200-299, e.g. 404, becomes an IOException that reaches onError.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            // Returns -1 when the server gives no length or the length exceeds the int range,
            // which turns progress reporting off.
            final int total = connection.getContentLength();
            File parent = destination.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(destination)) {
                byte[] buffer = new byte[8192];
                int read;
                int done = 0;
                int lastPercent = -1;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // Only with a known length, and once per whole percent.
                    if (total > 0) {
                        // The long multiply keeps done*100 from overflowing past about 21 MB. E.g.
                        // 450 of 1000 bytes gives 45, and a report is posted only when that whole
                        // percent changes.
                        int percent = (int) (done * 100L / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            // Copied to a final local because the lambda runs later, after done
                            // has moved on.
                            final int progress = done;
                            post(() -> listener.onProgress(progress, total));
                        }
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    private void post(Runnable callback) {
        if (handler != null) {
            handler.post(callback);
        } else {
            callback.run();
        }
    }
}
