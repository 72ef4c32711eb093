/*
 * Callback contract that reports an operation's success or failure as a key-value map and offers a
 * readiness check.
 */
package socialfeed;

import java.util.HashMap;

public interface ResultCallback {

        public void onSuccess(HashMap<String, Object> result);

        public void onFailure(HashMap<String, Object> result);

        public boolean isReady();

}
