/*
 * Binds the sleep timer layout: public final fields expose its labels, its countdown texts, the
 * time SeekBar, its toggle and the nested menu binding. The inflate overloads build the tree from
 * R.layout.sleep_timer and then call bind. bind resolves twelve ids in a fixed order and binds
 * menu_layout through MenuButtonsBinding as soon as that view is found. It constructs the binding
 * only when every lookup succeeds, and otherwise throws a NullPointerException naming the first
 * missing id.
 */
package com.obvevia.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvevia.android.core.R;

public final class SleepTimerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout layoutRemainingTime;

  /**
   * Nested binding for the included menu_layout subtree, built by MenuButtonsBinding.bind and not
   * looked up as a plain view.
   */
  @NonNull
  public final MenuButtonsBinding menuLayout;

  @NonNull
  public final TextView minutes;

  @NonNull
  public final TextView minutesText;

  @NonNull
  public final TextView remainingMinutes;

  @NonNull
  public final TextView remainingMinutesText;

  @NonNull
  public final TextView remainingSeconds;

  @NonNull
  public final TextView remainingSecondsText;

  @NonNull
  public final TextView selectTimeText;

  @NonNull
  public final ToggleButton sleepTimerButton;

  @NonNull
  public final SeekBar timeBar;

  @NonNull
  public final LinearLayout topLayout;

  /**
   * Private; bind is the only caller and passes every view only after its null check.
   */
  private SleepTimerBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout layoutRemainingTime, @NonNull MenuButtonsBinding menuLayout,
      @NonNull TextView minutes, @NonNull TextView minutesText,
      @NonNull TextView remainingMinutes, @NonNull TextView remainingMinutesText,
      @NonNull TextView remainingSeconds, @NonNull TextView remainingSecondsText,
      @NonNull TextView selectTimeText, @NonNull ToggleButton sleepTimerButton,
      @NonNull SeekBar timeBar, @NonNull LinearLayout topLayout) {
    this.rootView = rootView;
    this.layoutRemainingTime = layoutRemainingTime;
    this.menuLayout = menuLayout;
    this.minutes = minutes;
    this.minutesText = minutesText;
    this.remainingMinutes = remainingMinutes;
    this.remainingMinutesText = remainingMinutesText;
    this.remainingSeconds = remainingSeconds;
    this.remainingSecondsText = remainingSecondsText;
    this.selectTimeText = selectTimeText;
    this.sleepTimerButton = sleepTimerButton;
    this.timeBar = timeBar;
    this.topLayout = topLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SleepTimerBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and attachToParent false; the root is neither attached
    // nor given container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SleepTimerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, so root stays this layout's top view; parent only supplies
    // layout params when it is non-null.
    View root = inflater.inflate(R.layout.sleep_timer, parent, false);
    // addView on a null parent throws NullPointerException, so callers that pass true must also
    // pass a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SleepTimerBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.layout_remaining_time;
      RelativeLayout layoutRemainingTime = ViewBindings.findChildViewById(rootView, id);
      if (layoutRemainingTime == null) {
        break missingId;
      }

      id = R.id.menu_layout;
      View menuLayout = ViewBindings.findChildViewById(rootView, id);
      if (menuLayout == null) {
        break missingId;
      }
      // Bound immediately after its lookup, so it runs before the remaining ten lookups; a later
      // failure still throws and discards it.
      MenuButtonsBinding binding_menuLayout = MenuButtonsBinding.bind(menuLayout);

      id = R.id.minutes;
      TextView minutes = ViewBindings.findChildViewById(rootView, id);
      if (minutes == null) {
        break missingId;
      }

      id = R.id.minutes_text;
      TextView minutesText = ViewBindings.findChildViewById(rootView, id);
      if (minutesText == null) {
        break missingId;
      }

      id = R.id.remaining_minutes;
      TextView remainingMinutes = ViewBindings.findChildViewById(rootView, id);
      if (remainingMinutes == null) {
        break missingId;
      }

      id = R.id.remaining_minutes_text;
      TextView remainingMinutesText = ViewBindings.findChildViewById(rootView, id);
      if (remainingMinutesText == null) {
        break missingId;
      }

      id = R.id.remaining_seconds;
      TextView remainingSeconds = ViewBindings.findChildViewById(rootView, id);
      if (remainingSeconds == null) {
        break missingId;
      }

      id = R.id.remaining_seconds_text;
      TextView remainingSecondsText = ViewBindings.findChildViewById(rootView, id);
      if (remainingSecondsText == null) {
        break missingId;
      }

      id = R.id.select_time_text;
      TextView selectTimeText = ViewBindings.findChildViewById(rootView, id);
      if (selectTimeText == null) {
        break missingId;
      }

      id = R.id.sleep_timer_button;
      ToggleButton sleepTimerButton = ViewBindings.findChildViewById(rootView, id);
      if (sleepTimerButton == null) {
        break missingId;
      }

      id = R.id.time_bar;
      SeekBar timeBar = ViewBindings.findChildViewById(rootView, id);
      if (timeBar == null) {
        break missingId;
      }

      id = R.id.top_layout;
      LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      // Only reached once all twelve views exist; a root that is not a LinearLayout fails here
      // with ClassCastException.
      return new SleepTimerBinding((LinearLayout) rootView, layoutRemainingTime,
          binding_menuLayout, minutes, minutesText, remainingMinutes, remainingMinutesText,
          remainingSeconds, remainingSecondsText, selectTimeText, sleepTimerButton, timeBar,
          topLayout);
    }
    // For example, if time_bar is missing, id was last set to R.id.time_bar, and the thrown
    // message carries that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
