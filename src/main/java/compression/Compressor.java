/*
 * Each path passed to execute is turned into one AlbumFile on a background thread, and the whole
 * list is then posted back to the main looper. toAlbumFile picks the media type from the file
 * extension alone. compressImage then makes a smaller copy of a still image in four steps: it
 * reads only the bounds, decodes with a power-of-two sample size, scales exactly to maxEdge, and
 * turns the pixels by the EXIF orientation. The AlbumFile keeps the original path as originalPath,
 * while path and size point at the copy when one was written.
 */
package compression;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.util.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Turns file paths into picker files off the main thread: images (GIFs aside) larger than the
 * options allow are re-encoded as smaller JPEG copies, videos and other files are taken as they
 * are. The listener hears onStart and then onCompressed on the main thread.
 */
public class Compressor {

    public interface Listener {
        void onStart();

        void onCompressed(ArrayList<AlbumFile> files);
    }

    /**
     * The executor is static, so jobs from every Compressor instance run one at a time in
     * submission order.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final CompressionOptions options;
    private final Listener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Compressor(CompressionOptions options, Listener listener) {
        // Null options fall back to the defaults: copies are written beside each source, with a
        // longest edge of 1920 and quality 80.
        this.options = options != null ? options : new CompressionOptions(null);
        this.listener = listener;
    }

    public void execute(String... paths) {
        // onStart runs on the caller's own thread, before any work is queued.
        listener.onStart();
        EXECUTOR.execute(() -> {
            ArrayList<AlbumFile> files = new ArrayList<>();
            for (String path : paths) {
                // Null paths are skipped, so the result list can be shorter than the arguments.
                if (path != null) {
                    files.add(toAlbumFile(path));
                }
            }
            mainHandler.post(() -> listener.onCompressed(files));
        });
    }

    private AlbumFile toAlbumFile(String path) {
        File source = new File(path);
        // The MIME type comes from the extension only; a file without a known extension becomes
        // application/octet-stream, gets media type 1 and is not compressed.
        String mimeType = mimeTypeOf(path);
        AlbumFile file = new AlbumFile();
        file.setOriginalPath(path);
        file.setPath(path);
        file.setDisplayName(source.getName());
        file.setMimeType(mimeType);
        file.setTimestamp(source.lastModified());
        if (mimeType.startsWith("video/")) {
            file.setMediaType(2);
            file.setDurationMs(durationOf(path));
        } else {
            file.setMediaType(1);
            if (mimeType.startsWith("image/") && !mimeType.equals("image/gif")) {
                String compressed = compressImage(source);
                if (compressed != null) {
                    file.setPath(compressed);
                    file.setMimeType("image/jpeg");
                    file.setCompressed(true);
                }
            }
        }
        // Size is read from the final path, so it is the copy's size when compression succeeded.
        file.setSize(new File(file.getPath()).length());
        return file;
    }

    /** The path of a smaller JPEG copy, or null when the image is small enough or can't be read. */
    private String compressImage(File source) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the dimensions are read here, no pixels, so checking a huge image stays cheap.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), bounds);
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        // A longest edge of zero or less means the file could not be decoded as an image.
        if (longest <= 0 || longest <= options.maxEdge) {
            return null;
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        // For a 5000 px edge and maxEdge 1920: 5000/2=2500 is at least 1920, so the sample size
        // becomes 2; 5000/4=1250 is not, so the loop stops and decoding gives about 2500 px.
        while (longest / (decode.inSampleSize * 2) >= options.maxEdge) {
            decode.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), decode);
        if (bitmap == null) {
            return null;
        }
        // Continuing the example, the scale is 1920/2500=0.768, which brings the longest edge to
        // 1920; the scale is capped at 1, so small bitmaps are never enlarged.
        float scale = Math.min(1f, options.maxEdge / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            // createScaledBitmap can return the same instance, which must not be recycled while it
            // is still used.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        // The turn is done on the already scaled bitmap, and the pixels are written out already
        // turned.
        Matrix orientation = orientationOf(source);
        if (!orientation.isIdentity()) {
            Bitmap oriented = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    orientation, true);
            if (oriented != bitmap) {
                bitmap.recycle();
            }
            bitmap = oriented;
        }
        File dir = options.outputDir != null ? options.outputDir : source.getParentFile();
        // nanoTime keeps copies made in the same folder from overwriting each other.
        File target = new File(dir, "compressed_" + System.nanoTime() + ".jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, options.quality, out);
            return target.getAbsolutePath();
        } catch (Exception e) {
            Utilities.Log(e);
            target.delete();
            return null;
        } finally {
            // The last bitmap is recycled on both the success and the failure path.
            bitmap.recycle();
        }
    }

    /**
     * If EXIF cannot be read, the identity matrix is returned and the image is left unturned.
     */
    private static Matrix orientationOf(File source) {
        Matrix matrix = new Matrix();
        int orientation;
        try {
            orientation = new ExifInterface(source.getPath()).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e) {
            return matrix;
        }
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                // Transpose is a 90° turn followed by a horizontal mirror; transverse below uses
                // −90°.
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                break;
        }
        return matrix;
    }

    private static long durationOf(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing or unreadable duration is reported as 0.
            return duration != null ? Long.parseLong(duration) : 0;
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static String mimeTypeOf(String path) {
        int dot = path.lastIndexOf('.');
        // The text after the last dot is lowercased so that "JPG" maps too; for "a.b/file" the
        // extension is "b/file", which maps to nothing.
        String ext = dot >= 0 ? path.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return mimeType != null ? mimeType : "application/octet-stream";
    }
}
