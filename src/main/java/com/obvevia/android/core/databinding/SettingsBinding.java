/*
 * Wraps the inflated settings screen in one object whose public final fields hold its views, so
 * callers reach each toggle, spinner and label without doing their own lookups. The inflate
 * methods build the view tree from R.layout.settings and pass its root to bind. bind looks up
 * sixteen views by id, in field order, and binds the nested menu_layout subtree through
 * MenuButtonsBinding. It calls the private constructor only after every lookup has succeeded. A
 * missing view stops construction with a NullPointerException that names the id, so a returned
 * instance never holds a null looked-up view.
 */
package com.obvevia.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvevia.android.core.R;

public final class SettingsBinding implements ViewBinding {
  /**
   * Root of the inflated tree, kept private and exposed only through getRoot; it is the same view
   * object bind received, narrowed to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView autoAdjustAlarmVolumeText;

  @NonNull
  public final RelativeLayout batteryLayout;

  @NonNull
  public final ToggleButton buttonAutoAdjustAlarmVolumeRequired;

  @NonNull
  public final ToggleButton buttonBitrateLimitationRequired;

  @NonNull
  public final ToggleButton buttonEnableSongTags;

  @NonNull
  public final ToggleButton buttonEncodingLimitationRequired;

  @NonNull
  public final ToggleButton buttonStopIfBatteryIsLow;

  @NonNull
  public final ToggleButton buttonStopOnIncomeCall;

  @NonNull
  public final RelativeLayout incomePhoneLayout;

  @NonNull
  public final TextView limitationByBitrateText;

  @NonNull
  public final TextView limitationByEncodingText;

  /**
   * Holds the binding built for the included menu_layout subtree rather than a plain View, so that
   * subtree's views are reached through this nested object.
   */
  @NonNull
  public final MenuButtonsBinding menuLayout;

  @NonNull
  public final Spinner spinnerAlarm;

  @NonNull
  public final Spinner spinnerBitrate;

  @NonNull
  public final Spinner spinnerEncoding;

  @NonNull
  public final LinearLayout topLayout;

  /**
   * Private, so instances come only from bind, which passes each argument only after its null
   * check; every field is final and set once here.
   */
  private SettingsBinding(@NonNull LinearLayout rootView, @NonNull TextView autoAdjustAlarmVolumeText,
      @NonNull RelativeLayout batteryLayout,
      @NonNull ToggleButton buttonAutoAdjustAlarmVolumeRequired,
      @NonNull ToggleButton buttonBitrateLimitationRequired,
      @NonNull ToggleButton buttonEnableSongTags,
      @NonNull ToggleButton buttonEncodingLimitationRequired,
      @NonNull ToggleButton buttonStopIfBatteryIsLow,
      @NonNull ToggleButton buttonStopOnIncomeCall, @NonNull RelativeLayout incomePhoneLayout,
      @NonNull TextView limitationByBitrateText, @NonNull TextView limitationByEncodingText,
      @NonNull MenuButtonsBinding menuLayout, @NonNull Spinner spinnerAlarm,
      @NonNull Spinner spinnerBitrate, @NonNull Spinner spinnerEncoding,
      @NonNull LinearLayout topLayout) {
    this.rootView = rootView;
    this.autoAdjustAlarmVolumeText = autoAdjustAlarmVolumeText;
    this.batteryLayout = batteryLayout;
    this.buttonAutoAdjustAlarmVolumeRequired = buttonAutoAdjustAlarmVolumeRequired;
    this.buttonBitrateLimitationRequired = buttonBitrateLimitationRequired;
    this.buttonEnableSongTags = buttonEnableSongTags;
    this.buttonEncodingLimitationRequired = buttonEncodingLimitationRequired;
    this.buttonStopIfBatteryIsLow = buttonStopIfBatteryIsLow;
    this.buttonStopOnIncomeCall = buttonStopOnIncomeCall;
    this.incomePhoneLayout = incomePhoneLayout;
    this.limitationByBitrateText = limitationByBitrateText;
    this.limitationByEncodingText = limitationByEncodingText;
    this.menuLayout = menuLayout;
    this.spinnerAlarm = spinnerAlarm;
    this.spinnerBitrate = spinnerBitrate;
    this.spinnerEncoding = spinnerEncoding;
    this.topLayout = topLayout;
  }

  /**
   * Satisfies ViewBinding; the returned LinearLayout is the top of this layout, not the parent it
   * may have been added to.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the root's layout_ attributes get no container to
   * build layout params from.
   */
  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so the inflater uses parent only to build the root's layout params.
    // Attaching is done below by addView, so root is the layout's own top view and not parent,
    // which bind needs.
    View root = inflater.inflate(R.layout.settings, parent, false);
    // When attachToParent is true, parent must be non-null, otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also usable on a tree inflated elsewhere; lookups run in the order below, and the first id
   * that is not found is the one reported.
   */
  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.auto_adjust_alarm_volume_text;
      TextView autoAdjustAlarmVolumeText = ViewBindings.findChildViewById(rootView, id);
      if (autoAdjustAlarmVolumeText == null) {
        break missingId;
      }

      id = R.id.battery_layout;
      RelativeLayout batteryLayout = ViewBindings.findChildViewById(rootView, id);
      if (batteryLayout == null) {
        break missingId;
      }

      id = R.id.button_auto_adjust_alarm_volume_required;
      ToggleButton buttonAutoAdjustAlarmVolumeRequired = ViewBindings.findChildViewById(rootView, id);
      if (buttonAutoAdjustAlarmVolumeRequired == null) {
        break missingId;
      }

      id = R.id.button_bitrate_limitation_required;
      ToggleButton buttonBitrateLimitationRequired = ViewBindings.findChildViewById(rootView, id);
      if (buttonBitrateLimitationRequired == null) {
        break missingId;
      }

      id = R.id.button_enable_song_tags;
      ToggleButton buttonEnableSongTags = ViewBindings.findChildViewById(rootView, id);
      if (buttonEnableSongTags == null) {
        break missingId;
      }

      id = R.id.button_encoding_limitation_required;
      ToggleButton buttonEncodingLimitationRequired = ViewBindings.findChildViewById(rootView, id);
      if (buttonEncodingLimitationRequired == null) {
        break missingId;
      }

      id = R.id.button_stop_if_battery_is_low;
      ToggleButton buttonStopIfBatteryIsLow = ViewBindings.findChildViewById(rootView, id);
      if (buttonStopIfBatteryIsLow == null) {
        break missingId;
      }

      id = R.id.button_stop_on_income_call;
      ToggleButton buttonStopOnIncomeCall = ViewBindings.findChildViewById(rootView, id);
      if (buttonStopOnIncomeCall == null) {
        break missingId;
      }

      id = R.id.income_phone_layout;
      RelativeLayout incomePhoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (incomePhoneLayout == null) {
        break missingId;
      }

      id = R.id.limitation_by_bitrate_text;
      TextView limitationByBitrateText = ViewBindings.findChildViewById(rootView, id);
      if (limitationByBitrateText == null) {
        break missingId;
      }

      id = R.id.limitation_by_encoding_text;
      TextView limitationByEncodingText = ViewBindings.findChildViewById(rootView, id);
      if (limitationByEncodingText == null) {
        break missingId;
      }

      id = R.id.menu_layout;
      View menuLayout = ViewBindings.findChildViewById(rootView, id);
      if (menuLayout == null) {
        break missingId;
      }
      // The menu subtree is bound as soon as it is found, before the remaining lookups; if a later
      // view is missing, this nested binding is dropped along with the exception.
      MenuButtonsBinding binding_menuLayout = MenuButtonsBinding.bind(menuLayout);

      id = R.id.spinner_alarm;
      Spinner spinnerAlarm = ViewBindings.findChildViewById(rootView, id);
      if (spinnerAlarm == null) {
        break missingId;
      }

      id = R.id.spinner_bitrate;
      Spinner spinnerBitrate = ViewBindings.findChildViewById(rootView, id);
      if (spinnerBitrate == null) {
        break missingId;
      }

      id = R.id.spinner_encoding;
      Spinner spinnerEncoding = ViewBindings.findChildViewById(rootView, id);
      if (spinnerEncoding == null) {
        break missingId;
      }

      id = R.id.top_layout;
      LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups returned non-null; the cast throws
      // ClassCastException if the given root is not a LinearLayout.
      return new SettingsBinding((LinearLayout) rootView, autoAdjustAlarmVolumeText, batteryLayout,
          buttonAutoAdjustAlarmVolumeRequired, buttonBitrateLimitationRequired,
          buttonEnableSongTags, buttonEncodingLimitationRequired, buttonStopIfBatteryIsLow,
          buttonStopOnIncomeCall, incomePhoneLayout, limitationByBitrateText,
          limitationByEncodingText, binding_menuLayout, spinnerAlarm, spinnerBitrate,
          spinnerEncoding, topLayout);
    }
    // Example: if battery_layout is absent, id still holds R.id.battery_layout when the block is
    // left, getResourceName turns it into its full package:id/battery_layout name, and the message
    // ends with that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
