/*
 * Gives typed access to the search screen, whose coordinator root holds an app bar and the search
 * content. Inflation hands the new root to bind. Bind finds the app bar, then the content, under
 * that root, and wraps each in its nested binding. It throws a NullPointerException naming the
 * first id that is absent.
 */
package com.obvevia.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvevia.android.core.R;

public final class ActivitySearchShoutcastBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * The add-station, edit-wakeup-alarm and main bindings use the same AppBarLayoutBinding type for
   * their app bars.
   */
  @NonNull
  public final AppBarLayoutBinding activityAppBar;

  @NonNull
  public final SearchShoutcastBinding activitySearchShoutcastContent;

  private ActivitySearchShoutcastBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayoutBinding activityAppBar,
      @NonNull SearchShoutcastBinding activitySearchShoutcastContent) {
    this.rootView = rootView;
    this.activityAppBar = activityAppBar;
    this.activitySearchShoutcastContent = activitySearchShoutcastContent;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchShoutcastBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload passes no parent and does not attach, leaving the caller to add getRoot to a
    // view tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchShoutcastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_search_shoutcast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Bind receives the inflated view itself, not parent, which is why the inflater is never asked
    // to attach.
    return bind(root);
  }

  @NonNull
  public static ActivitySearchShoutcastBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.activity_app_bar;
      View activityAppBar = ViewBindings.findChildViewById(rootView, id);
      if (activityAppBar == null) {
        break missingId;
      }
      AppBarLayoutBinding binding_activityAppBar = AppBarLayoutBinding.bind(activityAppBar);

      id = R.id.activity_search_shoutcast_content;
      View activitySearchShoutcastContent = ViewBindings.findChildViewById(rootView, id);
      if (activitySearchShoutcastContent == null) {
        break missingId;
      }
      SearchShoutcastBinding binding_activitySearchShoutcastContent = SearchShoutcastBinding.bind(activitySearchShoutcastContent);

      // Throws a ClassCastException if the root is not a CoordinatorLayout, even after both ids
      // have been found.
      return new ActivitySearchShoutcastBinding((CoordinatorLayout) rootView, binding_activityAppBar,
          binding_activitySearchShoutcastContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
