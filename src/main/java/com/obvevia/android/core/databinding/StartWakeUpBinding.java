/*
 * Binds the wake-up screen layout, exposing the alarm name and time labels, four AppCompatButtons,
 * a snooze warning label and the top container as public final fields. Both inflate overloads
 * create the tree from R.layout.start_wake_up and hand it to bind. bind resolves eight ids in a
 * fixed order, and the private constructor runs only when all of them resolved. Otherwise bind
 * throws a NullPointerException whose message names the first id it could not find.
 */
package com.obvevia.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvevia.android.core.R;

public final class StartWakeUpBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView alarmName;

  @NonNull
  public final TextView alarmTime;

  /**
   * The four buttons are typed as AppCompatButton, so the layout must supply views of that class
   * or a subclass for these fields to hold them.
   */
  @NonNull
  public final AppCompatButton buttonEdit;

  @NonNull
  public final AppCompatButton buttonObvevia;

  @NonNull
  public final AppCompatButton buttonSnooze;

  @NonNull
  public final AppCompatButton buttonStop;

  @NonNull
  public final TextView snoozedWarning;

  @NonNull
  public final LinearLayout topLayout;

  /**
   * Private; its only caller is bind, which passes each view only after its null check.
   */
  private StartWakeUpBinding(@NonNull LinearLayout rootView, @NonNull TextView alarmName,
      @NonNull TextView alarmTime, @NonNull AppCompatButton buttonEdit,
      @NonNull AppCompatButton buttonObvevia, @NonNull AppCompatButton buttonSnooze,
      @NonNull AppCompatButton buttonStop, @NonNull TextView snoozedWarning,
      @NonNull LinearLayout topLayout) {
    this.rootView = rootView;
    this.alarmName = alarmName;
    this.alarmTime = alarmTime;
    this.buttonEdit = buttonEdit;
    this.buttonObvevia = buttonObvevia;
    this.buttonSnooze = buttonSnooze;
    this.buttonStop = buttonStop;
    this.snoozedWarning = snoozedWarning;
    this.topLayout = topLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StartWakeUpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StartWakeUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so root is the layout's own top view even when parent is given;
    // parent then only provides layout params.
    View root = inflater.inflate(R.layout.start_wake_up, parent, false);
    // Attaching is a separate step, and it requires a non-null parent, since addView on null
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartWakeUpBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.alarm_name;
      TextView alarmName = ViewBindings.findChildViewById(rootView, id);
      if (alarmName == null) {
        break missingId;
      }

      id = R.id.alarm_time;
      TextView alarmTime = ViewBindings.findChildViewById(rootView, id);
      if (alarmTime == null) {
        break missingId;
      }

      id = R.id.button_edit;
      AppCompatButton buttonEdit = ViewBindings.findChildViewById(rootView, id);
      if (buttonEdit == null) {
        break missingId;
      }

      id = R.id.button_obvevia;
      AppCompatButton buttonObvevia = ViewBindings.findChildViewById(rootView, id);
      if (buttonObvevia == null) {
        break missingId;
      }

      id = R.id.button_snooze;
      AppCompatButton buttonSnooze = ViewBindings.findChildViewById(rootView, id);
      if (buttonSnooze == null) {
        break missingId;
      }

      id = R.id.button_stop;
      AppCompatButton buttonStop = ViewBindings.findChildViewById(rootView, id);
      if (buttonStop == null) {
        break missingId;
      }

      id = R.id.snoozed_warning;
      TextView snoozedWarning = ViewBindings.findChildViewById(rootView, id);
      if (snoozedWarning == null) {
        break missingId;
      }

      id = R.id.top_layout;
      LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      // Runs only after all eight lookups succeeded; the root cast throws ClassCastException if
      // the layout's top view is not a LinearLayout.
      return new StartWakeUpBinding((LinearLayout) rootView, alarmName, alarmTime, buttonEdit,
          buttonObvevia, buttonSnooze, buttonStop, snoozedWarning, topLayout);
    }
    // For example, a layout without snoozed_warning leaves id at R.id.snoozed_warning, so the
    // exception names that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
