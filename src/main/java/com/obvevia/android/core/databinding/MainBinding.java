/*
 * Binds the main layout, whose root must be a LinearLayout. It holds a favourites list, a text
 * view, a fallback RelativeLayout, an inner layout, and two included sections wrapped in their own
 * bindings. Two further views are optional. The inflate overloads inflate the layout, optionally
 * attach it, and call bind. bind checks six required ids in order, binding each included section
 * as soon as it is found. It fetches the two optional views without a null check and passes them
 * through, possibly null. A missing required id ends in a NullPointerException that names it.
 */
package com.obvevia.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvevia.android.core.R;

public final class MainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView favoriteName;

  /**
   * May be null. bind stores the lookup result unchecked, so callers must test it before use,
   * unlike the same-named required field in the favourites menu item binding.
   */
  @Nullable
  public final ImageView favoriteShoutcastIcon;

  @NonNull
  public final ListView favoritesList;

  /**
   * Built by passing the found menu_layout view to MenuButtonsBinding.bind.
   */
  @NonNull
  public final MenuButtonsBinding menuLayout;

  @NonNull
  public final RelativeLayout noFavoritesLayout;

  /**
   * Built by passing the found player_header_include view to PlayerHeaderBinding.bind.
   */
  @NonNull
  public final PlayerHeaderBinding playerHeaderInclude;

  @NonNull
  public final LinearLayout topLayout;

  /**
   * May be null for the same reason as favoriteShoutcastIcon, so test it before use.
   */
  @Nullable
  public final LinearLayout topLayout2;

  private MainBinding(@NonNull LinearLayout rootView, @NonNull TextView favoriteName,
      @Nullable ImageView favoriteShoutcastIcon, @NonNull ListView favoritesList,
      @NonNull MenuButtonsBinding menuLayout, @NonNull RelativeLayout noFavoritesLayout,
      @NonNull PlayerHeaderBinding playerHeaderInclude, @NonNull LinearLayout topLayout,
      @Nullable LinearLayout topLayout2) {
    this.rootView = rootView;
    this.favoriteName = favoriteName;
    this.favoriteShoutcastIcon = favoriteShoutcastIcon;
    this.favoritesList = favoritesList;
    this.menuLayout = menuLayout;
    this.noFavoritesLayout = noFavoritesLayout;
    this.playerHeaderInclude = playerHeaderInclude;
    this.topLayout = topLayout;
    this.topLayout2 = topLayout2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id, which names it in the exception.
    int id;
    // Only required lookups assign id before searching, so the exception can name only a required
    // view, never one of the two optional ones.
    missingId: {
      id = R.id.favorite_name;
      TextView favoriteName = ViewBindings.findChildViewById(rootView, id);
      if (favoriteName == null) {
        break missingId;
      }

      // Optional: not present in every layout variant.
      ImageView favoriteShoutcastIcon = ViewBindings.findChildViewById(rootView, R.id.favorite_shoutcast_icon);

      id = R.id.favorites_list;
      ListView favoritesList = ViewBindings.findChildViewById(rootView, id);
      if (favoritesList == null) {
        break missingId;
      }

      id = R.id.menu_layout;
      View menuLayout = ViewBindings.findChildViewById(rootView, id);
      if (menuLayout == null) {
        break missingId;
      }
      // Runs mid-sequence, so a failure inside the menu section's own bind comes before
      // no_favorites_layout and the later ids are checked.
      MenuButtonsBinding binding_menuLayout = MenuButtonsBinding.bind(menuLayout);

      id = R.id.no_favorites_layout;
      RelativeLayout noFavoritesLayout = ViewBindings.findChildViewById(rootView, id);
      if (noFavoritesLayout == null) {
        break missingId;
      }

      id = R.id.player_header_include;
      View playerHeaderInclude = ViewBindings.findChildViewById(rootView, id);
      if (playerHeaderInclude == null) {
        break missingId;
      }
      // Like the menu section, this nested bind runs before top_layout is looked up, and any
      // exception from it comes first.
      PlayerHeaderBinding binding_playerHeaderInclude = PlayerHeaderBinding.bind(playerHeaderInclude);

      id = R.id.top_layout;
      LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      // Optional: not present in every layout variant.
      LinearLayout topLayout2 = ViewBindings.findChildViewById(rootView, R.id.top_layout2);

      // The nullable values go straight into the constructor. Every other argument has passed a
      // null check or, for the root, is required non-null.
      return new MainBinding((LinearLayout) rootView, favoriteName, favoriteShoutcastIcon,
          favoritesList, binding_menuLayout, noFavoritesLayout, binding_playerHeaderInclude,
          topLayout, topLayout2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
