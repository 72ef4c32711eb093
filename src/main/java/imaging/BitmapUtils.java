package imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap helpers: process() turns a loaded bitmap into a software ARGB_8888 one that views and
 * the blur can draw and read; decodeSampled() reads a file no larger than needed for a view.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    public static Bitmap process(Bitmap bitmap) {
        if (bitmap == null || bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            return bitmap;
        }
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        return copy != null ? copy : bitmap;
    }

    public static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int size = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return size;
        }
        while (height / (size * 2) >= reqHeight && width / (size * 2) >= reqWidth) {
            size *= 2;
        }
        return size;
    }
}
