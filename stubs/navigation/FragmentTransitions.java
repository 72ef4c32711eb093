// Stand-in for the fragment-navigation library the app names (frag-nav shape; not served):
// animations and shared elements of the single-stack navigator's transactions.
package navigation;

import android.view.View;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransitions {

    public static final FragmentTransitions DEFAULT = new Builder().build();

    final int enter, exit, popEnter, popExit;
    final boolean sharedElementsEnabled;
    final List<Pair<View, String>> sharedElements;

    FragmentTransitions(Builder builder) {
        enter = builder.enter;
        exit = builder.exit;
        popEnter = builder.popEnter;
        popExit = builder.popExit;
        sharedElementsEnabled = builder.sharedElementsEnabled;
        sharedElements = new ArrayList<>(builder.sharedElements);
    }

    public Builder builder() {
        Builder builder = new Builder();
        builder.setAnimations(enter, exit, popEnter, popExit);
        builder.sharedElementsEnabled = sharedElementsEnabled;
        builder.sharedElements.addAll(sharedElements);
        return builder;
    }

    public static final class Builder {
        int enter, exit, popEnter, popExit;
        boolean sharedElementsEnabled;
        final List<Pair<View, String>> sharedElements = new ArrayList<>();

        public Builder setAnimations(int enter, int exit, int popEnter, int popExit) {
            this.enter = enter;
            this.exit = exit;
            this.popEnter = popEnter;
            this.popExit = popExit;
            return this;
        }

        public Builder setSharedElementsEnabled(boolean enabled) {
            sharedElementsEnabled = enabled;
            return this;
        }

        public Builder addSharedElement(Pair<View, String> element) {
            sharedElements.add(element);
            return this;
        }

        public FragmentTransitions build() {
            return new FragmentTransitions(this);
        }
    }
}
