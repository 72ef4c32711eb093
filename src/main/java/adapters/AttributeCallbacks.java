package adapters;

import com.cybenex.users.newmodels.UserProfileAttribute;

/** What a strip of picked attributes tells its screen. */
public class AttributeCallbacks {

    public interface Callback {
        /** The attribute at index was tapped to take it out of the selection. */
        void onAttributeRemoved(int index, UserProfileAttribute attribute);
    }
}
