/*
 * Binds the search_shoutcast screen: two text inputs with their buttons, a random-search button, a
 * result list, a top layout and an included menu section, all under a LinearLayout root. bind
 * checks menu_layout first and binds it through MenuButtonsBinding.bind. It then looks up the
 * remaining views by id in a fixed order and throws an exception naming the first one missing.
 * Callers may inflate the layout here or bind a view inflated elsewhere; both paths yield the same
 * fully populated object.
 */
package com.obvevia.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvevia.android.core.R;

public final class SearchShoutcastBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested binding for the menu section; its buttons are reached through this field, for example
   * menuLayout.menuButtonBack.
   */
  @NonNull
  public final MenuButtonsBinding menuLayout;

  @NonNull
  public final AppCompatButton searchContentButton;

  @NonNull
  public final EditText searchContentText;

  @NonNull
  public final ListView searchList;

  @NonNull
  public final AppCompatButton searchRandomButton;

  @NonNull
  public final AppCompatButton searchStationButton;

  @NonNull
  public final EditText searchStationText;

  @NonNull
  public final LinearLayout topLayout;

  /**
   * Private: the only way to get an instance is through bind, after every lookup has succeeded.
   */
  private SearchShoutcastBinding(@NonNull LinearLayout rootView,
      @NonNull MenuButtonsBinding menuLayout, @NonNull AppCompatButton searchContentButton,
      @NonNull EditText searchContentText, @NonNull ListView searchList,
      @NonNull AppCompatButton searchRandomButton, @NonNull AppCompatButton searchStationButton,
      @NonNull EditText searchStationText, @NonNull LinearLayout topLayout) {
    this.rootView = rootView;
    this.menuLayout = menuLayout;
    this.searchContentButton = searchContentButton;
    this.searchContentText = searchContentText;
    this.searchList = searchList;
    this.searchRandomButton = searchRandomButton;
    this.searchStationButton = searchStationButton;
    this.searchStationText = searchStationText;
    this.topLayout = topLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchShoutcastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchShoutcastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. When attachToParent is true, addView below
    // attaches the view and needs a non-null parent.
    View root = inflater.inflate(R.layout.search_shoutcast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchShoutcastBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup stores its id in id first, so a break leaves the missing view's id behind for
    // the message.
    missingId: {
      id = R.id.menu_layout;
      View menuLayout = ViewBindings.findChildViewById(rootView, id);
      if (menuLayout == null) {
        break missingId;
      }
      // A problem inside the menu section throws from the nested bind with that section's missing
      // id, such as menu_button_share. This stops the bind before search_content_button is
      // checked.
      MenuButtonsBinding bindingMenuLayout = MenuButtonsBinding.bind(menuLayout);

      id = R.id.search_content_button;
      AppCompatButton searchContentButton = ViewBindings.findChildViewById(rootView, id);
      if (searchContentButton == null) {
        break missingId;
      }

      id = R.id.search_content_text;
      EditText searchContentText = ViewBindings.findChildViewById(rootView, id);
      if (searchContentText == null) {
        break missingId;
      }

      id = R.id.search_list;
      ListView searchList = ViewBindings.findChildViewById(rootView, id);
      if (searchList == null) {
        break missingId;
      }

      id = R.id.search_random_button;
      AppCompatButton searchRandomButton = ViewBindings.findChildViewById(rootView, id);
      if (searchRandomButton == null) {
        break missingId;
      }

      id = R.id.search_station_button;
      AppCompatButton searchStationButton = ViewBindings.findChildViewById(rootView, id);
      if (searchStationButton == null) {
        break missingId;
      }

      id = R.id.search_station_text;
      EditText searchStationText = ViewBindings.findChildViewById(rootView, id);
      if (searchStationText == null) {
        break missingId;
      }

      id = R.id.top_layout;
      // top_layout is the final lookup, so it is named only when all earlier views were found.
      LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      return new SearchShoutcastBinding((LinearLayout) rootView, bindingMenuLayout,
          searchContentButton, searchContentText, searchList, searchRandomButton,
          searchStationButton, searchStationText, topLayout);
    }
    // getResourceName expands the id into its package:type/entry form, giving text such as
    // "Missing required view with ID: ...:id/search_list".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
