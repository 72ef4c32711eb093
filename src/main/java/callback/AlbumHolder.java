package callback;

/** One-value callback of the media picker screens (result list, error or cancel message). */
public interface AlbumHolder<T> {

    void accept(T result);
}
