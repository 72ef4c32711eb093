// Stand-in for the fragment-navigation library the app names (frag-nav shape; not served): the
// error listener under the name the content screen host uses.
package navigation;

public interface NavigationErrorListener extends ErrorListener {
}
