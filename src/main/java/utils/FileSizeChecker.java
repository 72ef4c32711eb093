package utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;

import java.io.File;
import java.text.MessageFormat;
import java.util.Locale;

/** Media-picker helpers: the upload size limit, size and duration text, and selector colours. */
public final class FileSizeChecker {

    /** Largest file, in MB, that may be picked for upload. */
    public static final int maxSizeMb = 100;

    private FileSizeChecker() {
    }

    public static boolean isWithinSizeLimit(String path) {
        return path != null && new File(path).length() <= maxSizeMb * 1024L * 1024L;
    }

    /** As isWithinSizeLimit(path); a file over the limit is refused with a toast. */
    public static boolean isWithinSizeLimit(Context context, String path) {
        boolean within = isWithinSizeLimit(path);
        if (!within) {
            int id = context.getResources().getIdentifier("upload_video_size_limit_msg", "string", context.getPackageName());
            String text = id != 0 ? MessageFormat.format(context.getString(id), maxSizeMb, maxSizeMb) : maxSizeMb + " MB";
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
        return within;
    }

    /** A byte count as text, for example 1536 gives "1.5 KB". */
    public static String format(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.getDefault(), "%.1f %s", value, units[unit]);
    }

    /** A duration in milliseconds as m:ss, or h:mm:ss from one hour on. */
    public static String formatDuration(long durationMs) {
        long totalSeconds = Math.max(0, durationMs) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%d:%02d", minutes, seconds);
    }

    public static void setDrawableTint(Drawable drawable, int color) {
        if (drawable != null) {
            DrawableCompat.setTint(DrawableCompat.wrap(drawable.mutate()), color);
        }
    }

    /** Colours for the normal state and for the checked/selected/pressed state. */
    public static ColorStateList createColorStateList(int normalColor, int selectedColor) {
        int[][] states = {
                {android.R.attr.state_checked},
                {android.R.attr.state_selected},
                {android.R.attr.state_pressed},
                {}
        };
        int[] colors = {selectedColor, selectedColor, selectedColor, normalColor};
        return new ColorStateList(states, colors);
    }
}
