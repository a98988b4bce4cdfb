/*
 * Wraps the inflated activity_start_wakeup_alarm layout, whose root must be a CoordinatorLayout,
 * and exposes its two included sections as nested bindings. Callers either use an inflate overload
 * or call bind on a view they already hold; both inflate overloads end in bind. bind finds the app
 * bar first and then the content view, and hands each found view to that section's own bind. It
 * throws a NullPointerException naming the first required id it cannot find.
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

public final class ActivityStartWakeupAlarmBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayoutBinding activityAppBar;

  @NonNull
  public final StartWakeUpBinding activityStartWakeupAlarmContent;

  /**
   * Private, so the only way to get an instance is through bind, after both required children have
   * been found and bound.
   */
  private ActivityStartWakeupAlarmBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayoutBinding activityAppBar,
      @NonNull StartWakeUpBinding activityStartWakeupAlarmContent) {
    this.rootView = rootView;
    this.activityAppBar = activityAppBar;
    this.activityStartWakeupAlarmContent = activityStartWakeupAlarmContent;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStartWakeupAlarmBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so no parent is given to supply layout params for the root, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStartWakeupAlarmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater so the root's layout params can suit it, but attaching is
    // always done in the next step. attachToParent true with a null parent makes addView throw a
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_start_wakeup_alarm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStartWakeupAlarmBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id, which names it in the exception.
    int id;
    missingId: {
      id = R.id.activity_app_bar;
      View activityAppBar = ViewBindings.findChildViewById(rootView, id);
      if (activityAppBar == null) {
        break missingId;
      }
      // Runs only after the app bar view is found. Any exception it raises for its own children
      // comes before the content id is checked.
      AppBarLayoutBinding binding_activityAppBar = AppBarLayoutBinding.bind(activityAppBar);

      id = R.id.activity_start_wakeup_alarm_content;
      View activityStartWakeupAlarmContent = ViewBindings.findChildViewById(rootView, id);
      if (activityStartWakeupAlarmContent == null) {
        break missingId;
      }
      StartWakeUpBinding binding_activityStartWakeupAlarmContent = StartWakeUpBinding.bind(activityStartWakeupAlarmContent);

      // The root is cast without a check, so a root of any other class throws a ClassCastException
      // here.
      return new ActivityStartWakeupAlarmBinding((CoordinatorLayout) rootView, binding_activityAppBar,
          binding_activityStartWakeupAlarmContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
