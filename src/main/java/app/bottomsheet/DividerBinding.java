/*
 * Wraps one view as the divider's binding, and bind rejects a null view with a
 * NullPointerException.
 */
package app.bottomsheet;

import android.view.View;

public final class DividerBinding {
  public final View rootView;

  public DividerBinding(View rootView) {
    this.rootView = rootView;
  }

  public static DividerBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new DividerBinding(rootView);
  }
}
