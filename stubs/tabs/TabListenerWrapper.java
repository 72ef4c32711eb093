// Stand-in for the fragment-navigation library the app names (frag-nav shape; not served): the
// tab switcher a navigator would use to change tab by itself (this one never does).
package tabs;

import navigation.OnTabSelectedListener;

public class TabListenerWrapper {

    private final OnTabSelectedListener listener;

    public TabListenerWrapper(OnTabSelectedListener listener) {
        this.listener = listener;
    }
}
