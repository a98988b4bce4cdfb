/*
 * Binds the edit_wake_up_alarm layout, whose root must be a LinearLayout. It holds a time picker,
 * a spinner, a toggle button, a text view, an inner layout, and one included menu section wrapped
 * in its own binding. The inflate overloads inflate the layout, optionally attach it, and call
 * bind. bind checks six required ids in order, starting with menu_layout. It throws a
 * NullPointerException naming the first one that is missing; otherwise it returns a binding
 * holding all of them.
 */
package com.obvevia.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvevia.android.core.R;

public final class EditWakeUpAlarmBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Built by handing the found menu_layout view to MenuButtonsBinding.bind, so it wraps that view
   * and does not hold it directly.
   */
  @NonNull
  public final MenuButtonsBinding menuLayout;

  @NonNull
  public final TextView selectTimeText;

  @NonNull
  public final ToggleButton setAlarmButton;

  @NonNull
  public final Spinner spinnerFavorites;

  @NonNull
  public final TimePicker timePicker;

  @NonNull
  public final LinearLayout topLayout;

  /**
   * Private; the only caller is bind, after every required child has been found.
   */
  private EditWakeUpAlarmBinding(@NonNull LinearLayout rootView,
      @NonNull MenuButtonsBinding menuLayout, @NonNull TextView selectTimeText,
      @NonNull ToggleButton setAlarmButton, @NonNull Spinner spinnerFavorites,
      @NonNull TimePicker timePicker, @NonNull LinearLayout topLayout) {
    this.rootView = rootView;
    this.menuLayout = menuLayout;
    this.selectTimeText = selectTimeText;
    this.setAlarmButton = setAlarmButton;
    this.spinnerFavorites = spinnerFavorites;
    this.timePicker = timePicker;
    this.topLayout = topLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditWakeUpAlarmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditWakeUpAlarmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only so the inflater can shape the root's layout params. Attaching
    // happens below, and it needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.edit_wake_up_alarm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditWakeUpAlarmBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id, which names it in the exception.
    int id;
    // Example of the ordering: with menu_layout and select_time_text present but set_alarm_button
    // absent, the break leaves id at set_alarm_button, and the spinner, picker and top_layout are
    // never looked up.
    missingId: {
      id = R.id.menu_layout;
      View menuLayout = ViewBindings.findChildViewById(rootView, id);
      if (menuLayout == null) {
        break missingId;
      }
      // The menu section is bound before any other lookup, so a failure inside
      // MenuButtonsBinding.bind surfaces first, even if later views here are missing.
      MenuButtonsBinding binding_menuLayout = MenuButtonsBinding.bind(menuLayout);

      id = R.id.select_time_text;
      TextView selectTimeText = ViewBindings.findChildViewById(rootView, id);
      if (selectTimeText == null) {
        break missingId;
      }

      id = R.id.set_alarm_button;
      ToggleButton setAlarmButton = ViewBindings.findChildViewById(rootView, id);
      if (setAlarmButton == null) {
        break missingId;
      }

      id = R.id.spinner_favorites;
      Spinner spinnerFavorites = ViewBindings.findChildViewById(rootView, id);
      if (spinnerFavorites == null) {
        break missingId;
      }

      id = R.id.time_picker;
      TimePicker timePicker = ViewBindings.findChildViewById(rootView, id);
      if (timePicker == null) {
        break missingId;
      }

      id = R.id.top_layout;
      LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      // Unchecked cast; a root that is not a LinearLayout throws a ClassCastException instead of
      // the missing-view exception.
      return new EditWakeUpAlarmBinding((LinearLayout) rootView, binding_menuLayout, selectTimeText,
          setAlarmButton, spinnerFavorites, timePicker, topLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
