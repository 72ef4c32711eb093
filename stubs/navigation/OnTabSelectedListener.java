// Stand-in for the fragment-navigation library the app names (frag-nav shape; not served): told
// when the navigator itself changes tab.
package navigation;

public interface OnTabSelectedListener {
    void onTabSelected(int position, NavigatorOptions options);
}
