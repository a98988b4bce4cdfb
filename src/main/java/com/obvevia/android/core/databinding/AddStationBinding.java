/*
 * Binds the add_station layout, whose root must be a LinearLayout. It holds a button, two EditText
 * fields, an inner LinearLayout, and two included sections, each wrapped in its own binding. Both
 * inflate overloads inflate the layout, optionally attach it, and then call bind. bind checks six
 * required ids in a fixed order, converts the header and menu views into their bindings as soon as
 * each is found, and builds the instance only when all six succeed. Otherwise it throws a
 * NullPointerException naming the id that was missing.
 */
package com.obvevia.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvevia.android.core.R;

public final class AddStationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton buttonGo;

  @NonNull
  public final EditText enterStationName;

  @NonNull
  public final EditText enterStationUrl;

  /**
   * Built by passing the view found under header_layout to HeaderBinding.bind, so it is a wrapper
   * over that view rather than the view itself.
   */
  @NonNull
  public final HeaderBinding headerLayout;

  @NonNull
  public final MenuButtonsBinding menuLayout;

  @NonNull
  public final LinearLayout topLayout;

  private AddStationBinding(@NonNull LinearLayout rootView, @NonNull AppCompatButton buttonGo,
      @NonNull EditText enterStationName, @NonNull EditText enterStationUrl,
      @NonNull HeaderBinding headerLayout, @NonNull MenuButtonsBinding menuLayout,
      @NonNull LinearLayout topLayout) {
    this.rootView = rootView;
    this.buttonGo = buttonGo;
    this.enterStationName = enterStationName;
    this.enterStationUrl = enterStationUrl;
    this.headerLayout = headerLayout;
    this.menuLayout = menuLayout;
    this.topLayout = topLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddStationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddStationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and then calling addView keeps attaching in one place,
    // while the parent still shapes the root's layout params. A true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.add_station, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddStationBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id, which names it in the exception.
    int id;
    // Ids are tried in the order written. Suppose button_go is found but enter_station_name is
    // not: id still holds enter_station_name's id at the break, so that name is reported even if
    // later ids are missing too.
    missingId: {
      id = R.id.button_go;
      AppCompatButton buttonGo = ViewBindings.findChildViewById(rootView, id);
      if (buttonGo == null) {
        break missingId;
      }

      id = R.id.enter_station_name;
      EditText enterStationName = ViewBindings.findChildViewById(rootView, id);
      if (enterStationName == null) {
        break missingId;
      }

      id = R.id.enter_station_url;
      EditText enterStationUrl = ViewBindings.findChildViewById(rootView, id);
      if (enterStationUrl == null) {
        break missingId;
      }

      id = R.id.header_layout;
      View headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }
      // HeaderBinding.bind and MenuButtonsBinding.bind run mid-sequence, so a failure inside
      // either section surfaces before top_layout is ever looked up.
      HeaderBinding binding_headerLayout = HeaderBinding.bind(headerLayout);

      id = R.id.menu_layout;
      View menuLayout = ViewBindings.findChildViewById(rootView, id);
      if (menuLayout == null) {
        break missingId;
      }
      MenuButtonsBinding binding_menuLayout = MenuButtonsBinding.bind(menuLayout);

      id = R.id.top_layout;
      LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      // The unchecked cast requires a LinearLayout root; any other class throws a
      // ClassCastException.
      return new AddStationBinding((LinearLayout) rootView, buttonGo, enterStationName, enterStationUrl,
          binding_headerLayout, binding_menuLayout, topLayout);
    }
    // id still holds the value that caused the break, so getResourceName turns it into a readable
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
