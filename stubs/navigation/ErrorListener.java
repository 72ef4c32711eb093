// Stand-in for the fragment-navigation library the app names (frag-nav shape; not served): told of
// a fragment transaction that failed.
package navigation;

public interface ErrorListener {
    void onError(String message, Throwable error);
}
