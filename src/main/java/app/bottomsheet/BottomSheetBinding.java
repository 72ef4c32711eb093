/*
 * Gives typed access to the views of the shared bottom-sheet layout. inflate creates the layout
 * and passes its root to bind. bind finds the four required child views by ID and wraps the
 * divider in a DividerBinding. The first ID it cannot find ends the lookup with a
 * NullPointerException naming that resource.
 */
package app.bottomsheet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.IdRes;
import app.helpers.LayoutIds;
import androidx.viewbinding.ViewBindings;

/**
 * Every field is final and is set once by the constructor, so a binding always refers to the views
 * found when it was created.
 */
public final class BottomSheetBinding {
  public final CoordinatorLayout rootView;

  public final LinearLayout bottomSheet;

  public final DividerBinding divider;

  public final RecyclerView options;

  public final TextView title;

  public BottomSheetBinding(CoordinatorLayout rootView, LinearLayout bottomSheet,
      DividerBinding divider, RecyclerView options, TextView title) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.divider = divider;
    this.options = options;
    this.title = title;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static BottomSheetBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attachToRoot false, so inflate returns the layout root
    // and not the parent; the root is added by hand afterwards. When attachToParent is true,
    // parent must be non-null.
    View root = inflater.inflate(LayoutIds.common_layout_bottomsheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static BottomSheetBinding bind(View rootView) {
    // id is reassigned before each lookup, so after a break it still holds the ID of the view that
    // was missing.
    int id;
    // Each missing view breaks out of this labelled block and skips the return, which falls
    // through to the exception below.
    missingId: {
      id = IdRes.bottom_sheet;
      LinearLayout bottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheet == null) {
        break missingId;
      }

      id = IdRes.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }
      // The divider is a nested layout, so its view is wrapped in its own binding rather than
      // stored as a plain View.
      DividerBinding binding_divider = DividerBinding.bind(divider);

      id = IdRes.rvOptions;
      RecyclerView options = ViewBindings.findChildViewById(rootView, id);
      if (options == null) {
        break missingId;
      }

      id = IdRes.tvBottomSheetTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout, or this cast throws ClassCastException even when all
      // four children were found.
      return new BottomSheetBinding((CoordinatorLayout) rootView, bottomSheet, binding_divider,
          options, title);
    }
    // The missing ID is turned into its resource name, so the message shows a readable name
    // instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
