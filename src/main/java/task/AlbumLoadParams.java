package task;

import android.content.Context;

/**
 * What the media picker reads from the device: the context to query with, optional filters on
 * size (bytes), MIME type and duration (ms), whether filtered files stay listed (shown disabled)
 * or are left out, the size limit in MB (0 for none), and for documents whether GIF and ZIP
 * files count.
 */
public class AlbumLoadParams {

    /** Tells whether a file with this attribute is filtered out. */
    public interface Filter<T> {

        boolean filter(T attribute);
    }

    final Context context;
    final Filter<Long> sizeFilter;
    final Filter<String> mimeFilter;
    final Filter<Long> durationFilter;
    final boolean filterVisible;
    final double fileSizeLimitMb;
    final boolean allowGif;
    final boolean allowZip;

    public AlbumLoadParams(Context context, Filter<Long> sizeFilter, Filter<String> mimeFilter,
                           Filter<Long> durationFilter, boolean filterVisible, double fileSizeLimitMb) {
        this(context, sizeFilter, mimeFilter, durationFilter, filterVisible, fileSizeLimitMb, false, false);
    }

    public AlbumLoadParams(Context context, Filter<Long> sizeFilter, Filter<String> mimeFilter,
                           Filter<Long> durationFilter, boolean filterVisible, double fileSizeLimitMb,
                           boolean allowGif, boolean allowZip) {
        this.context = context.getApplicationContext();
        this.sizeFilter = sizeFilter;
        this.mimeFilter = mimeFilter;
        this.durationFilter = durationFilter;
        this.filterVisible = filterVisible;
        this.fileSizeLimitMb = fileSizeLimitMb;
        this.allowGif = allowGif;
        this.allowZip = allowZip;
    }

    /** Whether a file of this size, MIME type and duration (null when it has none) is filtered out. */
    boolean isFiltered(long size, String mimeType, Long duration) {
        if (fileSizeLimitMb > 0 && size > fileSizeLimitMb * 1024 * 1024) {
            return true;
        }
        if (sizeFilter != null && sizeFilter.filter(size)) {
            return true;
        }
        if (mimeFilter != null && mimeFilter.filter(mimeType)) {
            return true;
        }
        return duration != null && durationFilter != null && durationFilter.filter(duration);
    }
}
