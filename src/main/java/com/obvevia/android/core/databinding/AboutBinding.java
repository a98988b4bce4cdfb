/*
 * Holds typed references to the views of the about layout, so callers reach them without their own
 * lookups. Either inflate overload inflates the layout and hands the new view to bind. Bind looks
 * up each required id under the root, wraps the menu container in its own MenuButtonsBinding and
 * stores everything in one immutable instance. The first required id that cannot be found stops
 * binding with a NullPointerException naming it, so a layout edit that drops or renames a view
 * fails at bind time.
 */
package com.obvevia.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvevia.android.core.R;

public final class AboutBinding implements ViewBinding {
  /**
   * getRoot returns this typed as LinearLayout, and bind casts to that type, so the layout's top
   * element must stay a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout facebook;

  @NonNull
  public final ImageView facebookImage;

  @NonNull
  public final TextView facebookLabel;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView maxFavorites;

  /**
   * This is a nested binding over the menu container, not the container view itself, so its views
   * are reached through this object.
   */
  @NonNull
  public final MenuButtonsBinding menuLayout;

  @NonNull
  public final RelativeLayout twitter;

  @NonNull
  public final ImageView twitterImage;

  @NonNull
  public final TextView twitterLabel;

  @NonNull
  public final TextView version;

  @NonNull
  public final RelativeLayout youtube;

  @NonNull
  public final ImageView youtubeImage;

  @NonNull
  public final TextView youtubeLabel;

  private AboutBinding(@NonNull LinearLayout rootView, @NonNull RelativeLayout facebook,
      @NonNull ImageView facebookImage, @NonNull TextView facebookLabel, @NonNull ImageView logo,
      @NonNull TextView maxFavorites, @NonNull MenuButtonsBinding menuLayout,
      @NonNull RelativeLayout twitter, @NonNull ImageView twitterImage,
      @NonNull TextView twitterLabel, @NonNull TextView version, @NonNull RelativeLayout youtube,
      @NonNull ImageView youtubeImage, @NonNull TextView youtubeLabel) {
    this.rootView = rootView;
    this.facebook = facebook;
    this.facebookImage = facebookImage;
    this.facebookLabel = facebookLabel;
    this.logo = logo;
    this.maxFavorites = maxFavorites;
    this.menuLayout = menuLayout;
    this.twitter = twitter;
    this.twitterImage = twitterImage;
    this.twitterLabel = twitterLabel;
    this.version = version;
    this.youtube = youtube;
    this.youtubeImage = youtubeImage;
    this.youtubeLabel = youtubeLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached; the
    // caller must add getRoot to a view tree itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater always gets false: with true it would return parent instead of the new layout,
    // and bind would search the wrong view. Parent is still passed so that the root's layout
    // params come from it.
    View root = inflater.inflate(R.layout.about, parent, false);
    // Parent must be non-null when attachToParent is true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // Ids are checked in declaration order, so when several views are missing only the first is
    // reported, for example facebook before logo.
    missingId: {
      id = R.id.facebook;
      RelativeLayout facebook = ViewBindings.findChildViewById(rootView, id);
      if (facebook == null) {
        break missingId;
      }

      id = R.id.facebook_image;
      ImageView facebookImage = ViewBindings.findChildViewById(rootView, id);
      if (facebookImage == null) {
        break missingId;
      }

      id = R.id.facebook_label;
      TextView facebookLabel = ViewBindings.findChildViewById(rootView, id);
      if (facebookLabel == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.max_favorites;
      TextView maxFavorites = ViewBindings.findChildViewById(rootView, id);
      if (maxFavorites == null) {
        break missingId;
      }

      id = R.id.menu_layout;
      View menuLayout = ViewBindings.findChildViewById(rootView, id);
      if (menuLayout == null) {
        break missingId;
      }
      // This binding is built as soon as its container is found, before the remaining ids are
      // checked, and it binds against that container rather than the root.
      MenuButtonsBinding binding_menuLayout = MenuButtonsBinding.bind(menuLayout);

      id = R.id.twitter;
      RelativeLayout twitter = ViewBindings.findChildViewById(rootView, id);
      if (twitter == null) {
        break missingId;
      }

      id = R.id.twitter_image;
      ImageView twitterImage = ViewBindings.findChildViewById(rootView, id);
      if (twitterImage == null) {
        break missingId;
      }

      id = R.id.twitter_label;
      TextView twitterLabel = ViewBindings.findChildViewById(rootView, id);
      if (twitterLabel == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      id = R.id.youtube;
      RelativeLayout youtube = ViewBindings.findChildViewById(rootView, id);
      if (youtube == null) {
        break missingId;
      }

      id = R.id.youtube_image;
      ImageView youtubeImage = ViewBindings.findChildViewById(rootView, id);
      if (youtubeImage == null) {
        break missingId;
      }

      id = R.id.youtube_label;
      TextView youtubeLabel = ViewBindings.findChildViewById(rootView, id);
      if (youtubeLabel == null) {
        break missingId;
      }

      return new AboutBinding((LinearLayout) rootView, facebook, facebookImage, facebookLabel, logo,
          maxFavorites, binding_menuLayout, twitter, twitterImage, twitterLabel, version, youtube,
          youtubeImage, youtubeLabel);
    }
    // Reached only through a break. getResourceName gives a name of the form package:id/entry, so
    // a missing logo yields a message ending in id/logo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
