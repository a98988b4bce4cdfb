/*
 * Binds the main_favorites_menu_item layout: a RelativeLayout root holding a name text view and an
 * icon image view, both required. The inflate overloads inflate the layout, optionally attach it,
 * and call bind. bind throws a NullPointerException naming the first of the two ids it cannot
 * find. Unlike the main screen binding, the icon here is required and is never left null.
 */
package com.obvevia.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvevia.android.core.R;

public final class MainFavoritesMenuItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView favoriteName;

  /**
   * Always non-null once built, because bind breaks out before construction if this lookup returns
   * null.
   */
  @NonNull
  public final ImageView favoriteShoutcastIcon;

  private MainFavoritesMenuItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView favoriteName, @NonNull ImageView favoriteShoutcastIcon) {
    this.rootView = rootView;
    this.favoriteName = favoriteName;
    this.favoriteShoutcastIcon = favoriteShoutcastIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainFavoritesMenuItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainFavoritesMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to shape the root's layout params. A true attachToParent with a null
    // parent makes addView below throw a NullPointerException.
    View root = inflater.inflate(R.layout.main_favorites_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainFavoritesMenuItemBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id, which names it in the exception.
    int id;
    // The name is checked before the icon, so if both are missing only favorite_name appears in
    // the message.
    missingId: {
      id = R.id.favorite_name;
      TextView favoriteName = ViewBindings.findChildViewById(rootView, id);
      if (favoriteName == null) {
        break missingId;
      }

      id = R.id.favorite_shoutcast_icon;
      ImageView favoriteShoutcastIcon = ViewBindings.findChildViewById(rootView, id);
      if (favoriteShoutcastIcon == null) {
        break missingId;
      }

      // The root cast is unchecked, so a root that is not a RelativeLayout throws a
      // ClassCastException here.
      return new MainFavoritesMenuItemBinding((RelativeLayout) rootView, favoriteName,
          favoriteShoutcastIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
