// Stand-in for the fragment-navigation library the app names (frag-nav shape; not served): options
// of one tab-navigator transaction.
package navigation;

import android.view.View;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the options of one navigator transaction, set through a Builder obtained from Companion;
 * build copies the builder's shared-element list into the new instance.
 */
public class NavigatorOptions {

    public static final Companion Companion = new Companion();

    public final boolean allowStateLoss;
    public final boolean reorderingAllowed;
    public final List<Pair<View, String>> sharedElements;

    NavigatorOptions(Builder builder) {
        allowStateLoss = builder.allowStateLoss;
        reorderingAllowed = builder.reorderingAllowed;
        sharedElements = new ArrayList<>(builder.sharedElements);
    }

    public static final class Companion {
        public Builder newBuilder() {
            return new Builder();
        }
    }

    public static final class Builder {
        boolean allowStateLoss;
        boolean reorderingAllowed;
        final List<Pair<View, String>> sharedElements = new ArrayList<>();

        public Builder setAllowStateLoss(boolean allow) {
            allowStateLoss = allow;
            return this;
        }

        public Builder setReorderingAllowed(boolean allowed) {
            reorderingAllowed = allowed;
            return this;
        }

        public Builder addSharedElement(Pair<View, String> element) {
            sharedElements.add(element);
            return this;
        }

        public NavigatorOptions build() {
            return new NavigatorOptions(this);
        }
    }
}
