/*
 * Binds the search_results_shoutcast screen: a LinearLayout root with navigation icons, a
 * subtitle, a no-results text, a station list, a top layout and an included menu section. bind
 * looks up each view by id in a fixed order. For menu_layout it hands off to
 * MenuButtonsBinding.bind, so the nested buttons are checked before the rest of this screen. Any
 * missing id ends in an exception naming it, and the inflate methods build the view and route it
 * through the same bind.
 */
package com.obvevia.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvevia.android.core.R;

public final class SearchResultsShoutcastBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested binding over the view with id menu_layout; its own getRoot returns that view, not
   * this screen's root.
   */
  @NonNull
  public final MenuButtonsBinding menuLayout;

  @NonNull
  public final TextView noResults;

  @NonNull
  public final ImageView searchBack;

  @NonNull
  public final ImageView searchForward;

  @NonNull
  public final ImageView searchRefresh;

  @NonNull
  public final TextView searchSubtitle;

  /**
   * The same object as rootView; bind casts the root rather than looking up a child.
   */
  @NonNull
  public final LinearLayout shoutcastResultsRoot;

  @NonNull
  public final ListView stationsList;

  @NonNull
  public final LinearLayout topLayout;

  private SearchResultsShoutcastBinding(@NonNull LinearLayout rootView,
      @NonNull MenuButtonsBinding menuLayout, @NonNull TextView noResults,
      @NonNull ImageView searchBack, @NonNull ImageView searchForward,
      @NonNull ImageView searchRefresh, @NonNull TextView searchSubtitle,
      @NonNull LinearLayout shoutcastResultsRoot, @NonNull ListView stationsList,
      @NonNull LinearLayout topLayout) {
    this.rootView = rootView;
    this.menuLayout = menuLayout;
    this.noResults = noResults;
    this.searchBack = searchBack;
    this.searchForward = searchForward;
    this.searchRefresh = searchRefresh;
    this.searchSubtitle = searchSubtitle;
    this.shoutcastResultsRoot = shoutcastResultsRoot;
    this.stationsList = stationsList;
    this.topLayout = topLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchResultsShoutcastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchResultsShoutcastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; if attachToParent is true, addView below attaches the view, and a
    // null parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.search_results_shoutcast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchResultsShoutcastBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before every lookup, so a break leaves it naming the first absent view. Views are
    // checked in this order, with menu_layout first.
    missingId: {
      id = R.id.menu_layout;
      View menuLayout = ViewBindings.findChildViewById(rootView, id);
      if (menuLayout == null) {
        break missingId;
      }
      // A missing child inside the menu section throws from MenuButtonsBinding.bind with that
      // child's id, such as menu_button_stop, before no_results or any later view is checked. The
      // found view must also be a LinearLayout, or the nested cast fails.
      MenuButtonsBinding bindingMenuLayout = MenuButtonsBinding.bind(menuLayout);

      id = R.id.no_results;
      TextView noResults = ViewBindings.findChildViewById(rootView, id);
      if (noResults == null) {
        break missingId;
      }

      id = R.id.search_back;
      ImageView searchBack = ViewBindings.findChildViewById(rootView, id);
      if (searchBack == null) {
        break missingId;
      }

      id = R.id.search_forward;
      ImageView searchForward = ViewBindings.findChildViewById(rootView, id);
      if (searchForward == null) {
        break missingId;
      }

      id = R.id.search_refresh;
      ImageView searchRefresh = ViewBindings.findChildViewById(rootView, id);
      if (searchRefresh == null) {
        break missingId;
      }

      id = R.id.search_subtitle;
      TextView searchSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (searchSubtitle == null) {
        break missingId;
      }

      // No lookup is made here: this is rootView itself, and a root that is not a LinearLayout
      // throws ClassCastException.
      LinearLayout shoutcastResultsRoot = (LinearLayout) rootView;

      id = R.id.stations_list;
      ListView stationsList = ViewBindings.findChildViewById(rootView, id);
      if (stationsList == null) {
        break missingId;
      }

      id = R.id.top_layout;
      LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      return new SearchResultsShoutcastBinding((LinearLayout) rootView, bindingMenuLayout, noResults,
          searchBack, searchForward, searchRefresh, searchSubtitle, shoutcastResultsRoot,
          stationsList, topLayout);
    }
    // Reached only through a break; the message carries the full resource name, such as one ending
    // in id/stations_list when the list is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
