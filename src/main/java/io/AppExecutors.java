/*
 * Lazily creates one process-wide holder for a three-thread pool used for network work.
 * getInstance is synchronized, so concurrent first calls still create a single instance.
 */
package io;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** The app's shared background executors. */
public final class AppExecutors {
    private static AppExecutors instance;

    private final Executor networkIO = Executors.newFixedThreadPool(3);

    private AppExecutors() {
    }

    public static synchronized AppExecutors getInstance() {
        if (instance == null) {
            instance = new AppExecutors();
        }
        return instance;
    }

    /** For network calls and downloads. */
    public Executor getNetworkIO() {
        return networkIO;
    }
}
