package flags;

/**
 * Process-wide refresh state shared by the feed screens.
 */
public final class RefreshFlags {

    /**
     * True once a feed list was filled from the offline cache instead of the server.
     */
    public static boolean cacheLoaded;

    private RefreshFlags() {
    }
}
