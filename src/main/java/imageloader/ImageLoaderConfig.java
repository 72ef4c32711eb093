/*
 * Holds the image loader callback, the application context and a locale as an immutable value
 * built through Builder. The private constructor copies each field once from the builder, so
 * changing the builder afterwards does not change a config that was already built.
 */
package imageloader;

import android.content.Context;

import java.util.Locale;

import imagecallbacks.ImageLoaderCallback;

/**
 * What the Application hands to ImageLoader.init: the loader the media picker draws with and the
 * locale it was set up under.
 */
public class ImageLoaderConfig {

    private final Context context;
    private final ImageLoaderCallback loader;
    private final Locale locale;

    private ImageLoaderConfig(Builder builder) {
        context = builder.context;
        loader = builder.loader;
        locale = builder.locale;
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public Context getContext() {
        return context;
    }

    public ImageLoaderCallback getLoader() {
        return loader;
    }

    public Locale getLocale() {
        return locale;
    }

    public static class Builder {
        private final Context context;
        private ImageLoaderCallback loader;
        /**
         * Defaults to the device locale at the moment the builder is created; locale() overrides
         * it.
         */
        private Locale locale = Locale.getDefault();

        Builder(Context context) {
            // Keeps the application context rather than the one passed in, so a config that
            // ImageLoader holds statically does not keep an activity alive.
            this.context = context.getApplicationContext();
        }

        public Builder imageDownloader(ImageLoaderCallback loader) {
            this.loader = loader;
            return this;
        }

        public Builder locale(Locale locale) {
            this.locale = locale;
            return this;
        }

        public ImageLoaderConfig build() {
            return new ImageLoaderConfig(this);
        }
    }
}
