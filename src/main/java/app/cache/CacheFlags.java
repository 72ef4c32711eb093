package app.cache;

/** App-wide flags about the cached feed data. */
public final class CacheFlags {

    /** Notifications were read from the cache. */
    public static boolean cacheLoaded;

    /** Home feed data was read from the cache. */
    public static boolean loaded;

    /** Cached data was shown while offline; reload from the network once online. */
    public static boolean dirty;

    private CacheFlags() {
    }
}
