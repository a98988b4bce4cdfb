/*
 * Binds the add-station screen, a coordinator root holding an app bar and the add-station content,
 * each wrapped in its own nested binding. Inflate produces the root and passes it to bind. Bind
 * resolves the content first and the app bar second, and fails with a NullPointerException that
 * names the first id it cannot find.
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

public final class ActivityAddStationBinding implements ViewBinding {
  /**
   * getRoot returns this, and bind casts the root to CoordinatorLayout, so the layout's top
   * element must remain one.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AddStationBinding activityAddStationContent;

  @NonNull
  public final AppBarLayoutBinding activityAppBar;

  private ActivityAddStationBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AddStationBinding activityAddStationContent,
      @NonNull AppBarLayoutBinding activityAppBar) {
    this.rootView = rootView;
    this.activityAddStationContent = activityAddStationContent;
    this.activityAppBar = activityAppBar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddStationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddStationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always given false so that it returns the new root rather than parent.
    // Attaching, when requested, is done by the addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_add_station, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddStationBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.activity_add_station_content;
      View activityAddStationContent = ViewBindings.findChildViewById(rootView, id);
      if (activityAddStationContent == null) {
        break missingId;
      }
      // The content binding is created before the app bar is looked up, and it binds against the
      // content container found under this root.
      AddStationBinding binding_activityAddStationContent = AddStationBinding.bind(activityAddStationContent);

      id = R.id.activity_app_bar;
      View activityAppBar = ViewBindings.findChildViewById(rootView, id);
      if (activityAppBar == null) {
        break missingId;
      }
      AppBarLayoutBinding binding_activityAppBar = AppBarLayoutBinding.bind(activityAppBar);

      return new ActivityAddStationBinding((CoordinatorLayout) rootView,
          binding_activityAddStationContent, binding_activityAppBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
