/*
 * Binds the main screen, a coordinator root with an app bar, the main content and a floating
 * search button. Bind resolves these three ids in that order. It wraps the app bar and content
 * containers in their own nested bindings and keeps the button as a plain view. It throws a
 * NullPointerException naming the first id not found.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obvevia.android.core.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayoutBinding activityAppBar;

  @NonNull
  public final MainBinding activityMainContent;

  /**
   * This field holds the view itself rather than a nested binding. The generic result of
   * findChildViewById is assigned straight to this type, so a view of another class under this id
   * fails with a ClassCastException.
   */
  @NonNull
  public final FloatingActionButton searchStationsFab;

  private ActivityMainBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayoutBinding activityAppBar, @NonNull MainBinding activityMainContent,
      @NonNull FloatingActionButton searchStationsFab) {
    this.rootView = rootView;
    this.activityAppBar = activityAppBar;
    this.activityMainContent = activityMainContent;
    this.searchStationsFab = searchStationsFab;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only lends layout params here. Passing true would make the inflater return parent,
    // and bind would then search the wrong tree.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.activity_app_bar;
      View activityAppBar = ViewBindings.findChildViewById(rootView, id);
      if (activityAppBar == null) {
        break missingId;
      }
      AppBarLayoutBinding binding_activityAppBar = AppBarLayoutBinding.bind(activityAppBar);

      id = R.id.activity_main_content;
      View activityMainContent = ViewBindings.findChildViewById(rootView, id);
      if (activityMainContent == null) {
        break missingId;
      }
      MainBinding binding_activityMainContent = MainBinding.bind(activityMainContent);

      id = R.id.search_stations_fab;
      FloatingActionButton searchStationsFab = ViewBindings.findChildViewById(rootView, id);
      if (searchStationsFab == null) {
        break missingId;
      }

      return new ActivityMainBinding((CoordinatorLayout) rootView, binding_activityAppBar,
          binding_activityMainContent, searchStationsFab);
    }
    // If the content container is absent, the app bar binding already built is discarded and the
    // message names activity_main_content.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
