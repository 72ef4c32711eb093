// Stand-in for the fragment-navigation library the app names (frag-nav shape; not served): keeps a
// stack of fragments per tab in one container of a FragmentManager. A single-stack screen gets its
// root from a Host; a tabbed screen gets one root per tab from an ItemProvider. Pushed fragments
// hide the one below; popping removes the top and shows the one below again.
package navigation;

import android.os.Bundle;
import android.view.View;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import tabs.TabListenerWrapper;

public class FragmentNavigator {

    /** Hands the root fragment of a single-stack screen. */
    public interface Host {
        Fragment getFragment(int id);

        int getNavigationMode();
    }

    /** Hands the root fragment of each tab. */
    public interface ItemProvider {
        int getCount();

        Fragment getItem(int position);
    }

    public interface Callbacks {
        void onTabTransaction(Fragment fragment, int index);

        void onFragmentTransaction(Fragment fragment, Transaction transaction);
    }

    public enum Transaction {
        PUSH, POP
    }

    /** Hide strategy: detach the fragments below (0) or hide them (any other value). */
    public static final int DETACH = 0;

    private static final String TAG = "navigator:";
    private static final String KEY_TAB = "navigator_current_tab";

    private final FragmentManager manager;
    private final int containerId;
    private final List<List<Fragment>> stacks = new ArrayList<>();
    private int currentTab;
    private int nextTag;

    private Host host;
    private ItemProvider itemProvider;
    private Callbacks callbacks;
    private ErrorListener errorListener;
    private TabListenerWrapper tabSwitcher;
    private FragmentTransitions transitions = FragmentTransitions.DEFAULT;
    private NavigatorOptions defaultOptions = NavigatorOptions.Companion.newBuilder().build();
    private boolean animated;
    private boolean createEager;
    private int hideStrategy = 1;
    private int backStackLimit = Integer.MAX_VALUE;

    public FragmentNavigator(FragmentManager manager, int containerId) {
        this.manager = manager;
        this.containerId = containerId;
    }

    public void setHost(Host host) {
        this.host = host;
    }

    public void setItemProvider(ItemProvider itemProvider) {
        this.itemProvider = itemProvider;
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setTabSwitcher(TabListenerWrapper tabSwitcher) {
        this.tabSwitcher = tabSwitcher;
    }

    public void setTransitions(FragmentTransitions transitions) {
        this.transitions = transitions;
    }

    public void setDefaultOptions(NavigatorOptions defaultOptions) {
        this.defaultOptions = defaultOptions;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    /** Creates every tab's root at initialize instead of on the first switch to it. */
    public void setCreateEager(boolean createEager) {
        this.createEager = createEager;
    }

    public void setHideStrategy(int hideStrategy) {
        this.hideStrategy = hideStrategy;
    }

    /** The most fragments kept above a root; pushing past it drops the oldest of them. */
    public void setBackStackLimit(int backStackLimit) {
        this.backStackLimit = backStackLimit;
    }

    /** Single stack: the host's fragment id is the root. Fragments restored from a saved state are dropped. */
    public void showFragment(int id, Bundle savedInstanceState) {
        reset(savedInstanceState, 1);
        addRoot(0, host.getFragment(id), true, defaultOptions.allowStateLoss);
    }

    /** One stack per tab of the item provider, starting on the given tab (or the saved one). */
    public void initialize(int index, Bundle savedInstanceState) {
        reset(savedInstanceState, itemProvider.getCount());
        if (stacks.isEmpty()) {
            return;
        }
        if (savedInstanceState != null) {
            index = Math.min(savedInstanceState.getInt(KEY_TAB, index), stacks.size() - 1);
        }
        currentTab = index;
        for (int i = 0; i < stacks.size(); i++) {
            if (createEager || i == index) {
                addRoot(i, itemProvider.getItem(i), i == index, defaultOptions.allowStateLoss);
            }
        }
        if (callbacks != null) {
            callbacks.onTabTransaction(getCurrentFragment(), index);
        }
    }

    public void switchTab(int index) {
        if (index < 0 || index >= stacks.size() || index == currentTab) {
            return;
        }
        FragmentTransaction t = manager.beginTransaction();
        Fragment current = getCurrentFragment();
        if (current != null) {
            hide(t, current);
        }
        List<Fragment> stack = stacks.get(index);
        if (stack.isEmpty()) {
            Fragment root = itemProvider.getItem(index);
            t.add(containerId, root, TAG + nextTag++);
            stack.add(root);
        } else {
            show(t, top(stack));
        }
        currentTab = index;
        commit(t, defaultOptions.allowStateLoss);
        if (callbacks != null) {
            callbacks.onTabTransaction(getCurrentFragment(), index);
        }
    }

    public void pushFragment(Fragment fragment, NavigatorOptions options) {
        FragmentTransaction t = manager.beginTransaction();
        if (options.reorderingAllowed || !options.sharedElements.isEmpty()) {
            t.setReorderingAllowed(true);
        }
        for (Pair<View, String> element : options.sharedElements) {
            t.addSharedElement(element.first, element.second);
        }
        push(t, fragment, options.allowStateLoss);
    }

    public void navigateTo(Fragment fragment, FragmentTransitions transitions) {
        FragmentTransaction t = manager.beginTransaction();
        if (animated) {
            t.setCustomAnimations(transitions.enter, transitions.exit, transitions.popEnter, transitions.popExit);
        }
        if (transitions.sharedElementsEnabled) {
            t.setReorderingAllowed(true);
            for (Pair<View, String> element : transitions.sharedElements) {
                t.addSharedElement(element.first, element.second);
            }
        }
        push(t, fragment, defaultOptions.allowStateLoss);
    }

    /** Removes the top fragment of the current stack; false when only its root is left. */
    public boolean popFragment() {
        List<Fragment> stack = currentStack();
        if (stack.size() <= 1) {
            return false;
        }
        FragmentTransaction t = manager.beginTransaction();
        if (animated) {
            t.setCustomAnimations(transitions.popEnter, transitions.popExit);
        }
        t.remove(stack.remove(stack.size() - 1));
        show(t, top(stack));
        commit(t, defaultOptions.allowStateLoss);
        if (callbacks != null) {
            callbacks.onFragmentTransaction(top(stack), Transaction.POP);
        }
        return true;
    }

    public void popBackStack() {
        popFragment();
    }

    /** Pops the current stack down to its root. */
    public void clearStack() {
        while (popFragment()) {
            // each pop shows the fragment below
        }
    }

    public Fragment getCurrentFragment() {
        List<Fragment> stack = currentStack();
        return stack.isEmpty() ? null : top(stack);
    }

    /** The fragments above the current root. */
    public int getBackStackSize() {
        return Math.max(currentStack().size() - 1, 0);
    }

    public boolean isEmpty() {
        return getBackStackSize() == 0;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_TAB, currentTab);
    }

    public void saveState(Bundle outState) {
        onSaveInstanceState(outState);
    }

    private void reset(Bundle savedInstanceState, int count) {
        stacks.clear();
        currentTab = 0;
        FragmentTransaction t = manager.beginTransaction();
        for (Fragment restored : manager.getFragments()) {
            if (restored.getTag() != null && restored.getTag().startsWith(TAG)) {
                t.remove(restored);
            }
        }
        commit(t, true);
        for (int i = 0; i < count; i++) {
            stacks.add(new ArrayList<Fragment>());
        }
    }

    private void addRoot(int tab, Fragment root, boolean visible, boolean allowStateLoss) {
        FragmentTransaction t = manager.beginTransaction();
        t.add(containerId, root, TAG + nextTag++);
        if (!visible) {
            hide(t, root);
        }
        stacks.get(tab).add(root);
        commit(t, allowStateLoss);
    }

    private void push(FragmentTransaction t, Fragment fragment, boolean allowStateLoss) {
        List<Fragment> stack = currentStack();
        if (!stack.isEmpty()) {
            hide(t, top(stack));
        }
        t.add(containerId, fragment, TAG + nextTag++);
        stack.add(fragment);
        while (stack.size() - 1 > backStackLimit) {
            t.remove(stack.remove(1));
        }
        commit(t, allowStateLoss);
        if (callbacks != null) {
            callbacks.onFragmentTransaction(fragment, Transaction.PUSH);
        }
    }

    private List<Fragment> currentStack() {
        return stacks.isEmpty() ? new ArrayList<Fragment>() : stacks.get(currentTab);
    }

    private static Fragment top(List<Fragment> stack) {
        return stack.get(stack.size() - 1);
    }

    private void hide(FragmentTransaction t, Fragment fragment) {
        if (hideStrategy == DETACH) {
            t.detach(fragment);
        } else {
            t.hide(fragment);
        }
    }

    private void show(FragmentTransaction t, Fragment fragment) {
        if (hideStrategy == DETACH) {
            t.attach(fragment);
        } else {
            t.show(fragment);
        }
    }

    private void commit(FragmentTransaction t, boolean allowStateLoss) {
        try {
            if (allowStateLoss) {
                t.commitNowAllowingStateLoss();
            } else {
                t.commitNow();
            }
        } catch (RuntimeException e) {
            if (errorListener != null) {
                errorListener.onError("Fragment transaction failed", e);
            } else {
                throw e;
            }
        }
    }
}
