// Stand-in for the fragment-navigation library the app names (frag-nav shape; not served): keeps
// a tab bar in step with the tab the navigator shows.
package tabs;

import navigation.NavigatorOptions;
import navigation.OnTabSelectedListener;

public class TabListenerWrapper {

    private final OnTabSelectedListener listener;

    public TabListenerWrapper(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public void switchTab(int position, NavigatorOptions options) {
        listener.onTabSelected(position, options);
    }
}
