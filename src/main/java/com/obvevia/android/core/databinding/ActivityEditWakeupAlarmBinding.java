/*
 * Gives typed access to the edit-wakeup-alarm screen, whose coordinator root contains an app bar
 * and the alarm editing content. Bind wraps each found container in its own nested binding and
 * resolves the app bar first. A missing id for either one stops binding with a
 * NullPointerException that names it.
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

public final class ActivityEditWakeupAlarmBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayoutBinding activityAppBar;

  /**
   * This nested binding covers the editing form, so its child views are reached through this
   * object and not through the root.
   */
  @NonNull
  public final EditWakeUpAlarmBinding activityEditWakeupAlarmContent;

  private ActivityEditWakeupAlarmBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayoutBinding activityAppBar,
      @NonNull EditWakeUpAlarmBinding activityEditWakeupAlarmContent) {
    this.rootView = rootView;
    this.activityAppBar = activityAppBar;
    this.activityEditWakeupAlarmContent = activityEditWakeupAlarmContent;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditWakeupAlarmBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root receives no layout params from a container and stays detached until
    // the caller adds getRoot somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditWakeupAlarmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_edit_wakeup_alarm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditWakeupAlarmBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.activity_app_bar;
      View activityAppBar = ViewBindings.findChildViewById(rootView, id);
      if (activityAppBar == null) {
        break missingId;
      }
      // This binding is built before the content id is checked. If the content is then missing,
      // this binding is dropped and only the content id is reported.
      AppBarLayoutBinding binding_activityAppBar = AppBarLayoutBinding.bind(activityAppBar);

      id = R.id.activity_edit_wakeup_alarm_content;
      View activityEditWakeupAlarmContent = ViewBindings.findChildViewById(rootView, id);
      if (activityEditWakeupAlarmContent == null) {
        break missingId;
      }
      EditWakeUpAlarmBinding binding_activityEditWakeupAlarmContent = EditWakeUpAlarmBinding.bind(activityEditWakeupAlarmContent);

      return new ActivityEditWakeupAlarmBinding((CoordinatorLayout) rootView, binding_activityAppBar,
          binding_activityEditWakeupAlarmContent);
    }
    // Only reached by a break. It turns the numeric id into a name of the form package:id/entry
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
