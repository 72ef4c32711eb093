package api;

import androidx.paging.PagingConfig;

/** Page settings of the locally stored lists. */
public final class PagingConfigFactory {

    public static final int PAGE_SIZE = 20;

    private PagingConfigFactory() {
    }

    public static PagingConfig create() {
        return new PagingConfig(PAGE_SIZE, PAGE_SIZE, false);
    }
}
