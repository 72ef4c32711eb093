package album;

import android.content.Context;

import app.picker.AlbumBuilder;
import app.picker.AudioBuilder;
import app.picker.DocBuilder;
import app.picker.GifBuilder;
import app.picker.RecorderBuilder;
import app.picker.SelectedListBuilder;

/**
 * Entry of the media picker: one call per kind of media, each giving the builder of its screen.
 * album() and picker() open the same screen.
 */
public final class PickerFactory {

    /** What the album screen lists (KEY_INPUT_MEDIA_KIND). */
    public static final int KIND_IMAGE = 0;
    public static final int KIND_VIDEO = 1;
    public static final int KIND_ALL = 2;

    /** Makes a new builder of one kind on each call. */
    public interface BuilderSource<T> {
        T create();
    }

    public static final class Choice<T> {
        private final BuilderSource<T> source;

        Choice(BuilderSource<T> source) {
            this.source = source;
        }

        public T album() {
            return source.create();
        }

        public T picker() {
            return source.create();
        }
    }

    private PickerFactory() {
    }

    public static Choice<AlbumBuilder> images(Context context) {
        return new Choice<>(() -> new AlbumBuilder(context).setMediaKind(KIND_IMAGE));
    }

    public static Choice<AlbumBuilder> videos(Context context) {
        return new Choice<>(() -> new AlbumBuilder(context).setMediaKind(KIND_VIDEO));
    }

    public static Choice<AlbumBuilder> imagesAndVideos(Context context) {
        return new Choice<>(() -> new AlbumBuilder(context).setMediaKind(KIND_ALL));
    }

    public static Choice<GifBuilder> gifs(Context context) {
        return new Choice<>(() -> new GifBuilder(context));
    }

    public static Choice<AudioBuilder> audio(Context context) {
        return new Choice<>(() -> new AudioBuilder(context));
    }

    public static Choice<DocBuilder> documents(Context context) {
        return new Choice<>(() -> new DocBuilder(context));
    }

    public static RecorderBuilder recorder(Context context) {
        return new RecorderBuilder(context);
    }

    public static SelectedListBuilder selectedList(Context context) {
        return new SelectedListBuilder(context);
    }
}
