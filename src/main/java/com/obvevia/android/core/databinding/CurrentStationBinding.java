/*
 * Binds the current_station layout, whose root must be a LinearLayout, and exposes fourteen views.
 * Thirteen are found by id beneath the root; the fourteenth, currentStationLayout, is the root
 * itself. The inflate overloads inflate the layout, optionally attach it, and delegate to bind.
 * bind looks up the thirteen ids one by one and stops at the first that is absent, throwing a
 * NullPointerException with that id's resource name. The instance is built only once every lookup
 * has returned a view.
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

public final class CurrentStationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as a RelativeLayout rather than a button class. Both the lookup and this field need that
   * type, so another view class under this id throws a ClassCastException in bind.
   */
  @NonNull
  public final RelativeLayout addAsFavorite;

  @NonNull
  public final TextView currentStation;

  @NonNull
  public final ImageView currentStationDetails;

  /**
   * Holds the same object that getRoot returns, not a separate child, so changing it changes the
   * whole layout's root.
   */
  @NonNull
  public final LinearLayout currentStationLayout;

  @NonNull
  public final TextView favoriteName;

  @NonNull
  public final ImageView favoriteShoutcastIcon;

  @NonNull
  public final LinearLayout moreDetailsLayout;

  @NonNull
  public final TextView stationBitrate;

  @NonNull
  public final TextView stationBitrateText;

  @NonNull
  public final TextView stationEncoding;

  @NonNull
  public final TextView stationEncodingText;

  @NonNull
  public final TextView stationGenre;

  @NonNull
  public final TextView stationName;

  @NonNull
  public final ImageView stationShoutcastIcon;

  /**
   * Private, so instances exist only after bind has found every child. The arguments are
   * positional and must keep the same order as the call at the end of bind.
   */
  private CurrentStationBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout addAsFavorite, @NonNull TextView currentStation,
      @NonNull ImageView currentStationDetails, @NonNull LinearLayout currentStationLayout,
      @NonNull TextView favoriteName, @NonNull ImageView favoriteShoutcastIcon,
      @NonNull LinearLayout moreDetailsLayout, @NonNull TextView stationBitrate,
      @NonNull TextView stationBitrateText, @NonNull TextView stationEncoding,
      @NonNull TextView stationEncodingText, @NonNull TextView stationGenre,
      @NonNull TextView stationName, @NonNull ImageView stationShoutcastIcon) {
    this.rootView = rootView;
    this.addAsFavorite = addAsFavorite;
    this.currentStation = currentStation;
    this.currentStationDetails = currentStationDetails;
    this.currentStationLayout = currentStationLayout;
    this.favoriteName = favoriteName;
    this.favoriteShoutcastIcon = favoriteShoutcastIcon;
    this.moreDetailsLayout = moreDetailsLayout;
    this.stationBitrate = stationBitrate;
    this.stationBitrateText = stationBitrateText;
    this.stationEncoding = stationEncoding;
    this.stationEncodingText = stationEncodingText;
    this.stationGenre = stationGenre;
    this.stationName = stationName;
    this.stationShoutcastIcon = stationShoutcastIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CurrentStationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CurrentStationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.current_station, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CurrentStationBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id, which names it in the exception.
    int id;
    // Lookups run in the order written, so if both station_bitrate and station_genre are absent,
    // only station_bitrate is named, because the break happens there and id is not reassigned
    // afterwards.
    missingId: {
      id = R.id.add_as_favorite;
      RelativeLayout addAsFavorite = ViewBindings.findChildViewById(rootView, id);
      if (addAsFavorite == null) {
        break missingId;
      }

      id = R.id.current_station;
      TextView currentStation = ViewBindings.findChildViewById(rootView, id);
      if (currentStation == null) {
        break missingId;
      }

      id = R.id.current_station_details;
      ImageView currentStationDetails = ViewBindings.findChildViewById(rootView, id);
      if (currentStationDetails == null) {
        break missingId;
      }

      // Taken straight from the root instead of looked up. It cannot be null, because rootView is
      // required non-null, so it needs no check and leaves id untouched.
      LinearLayout currentStationLayout = (LinearLayout) rootView;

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

      id = R.id.more_details_layout;
      LinearLayout moreDetailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (moreDetailsLayout == null) {
        break missingId;
      }

      id = R.id.station_bitrate;
      TextView stationBitrate = ViewBindings.findChildViewById(rootView, id);
      if (stationBitrate == null) {
        break missingId;
      }

      id = R.id.station_bitrate_text;
      TextView stationBitrateText = ViewBindings.findChildViewById(rootView, id);
      if (stationBitrateText == null) {
        break missingId;
      }

      id = R.id.station_encoding;
      TextView stationEncoding = ViewBindings.findChildViewById(rootView, id);
      if (stationEncoding == null) {
        break missingId;
      }

      id = R.id.station_encoding_text;
      TextView stationEncodingText = ViewBindings.findChildViewById(rootView, id);
      if (stationEncodingText == null) {
        break missingId;
      }

      id = R.id.station_genre;
      TextView stationGenre = ViewBindings.findChildViewById(rootView, id);
      if (stationGenre == null) {
        break missingId;
      }

      id = R.id.station_name;
      TextView stationName = ViewBindings.findChildViewById(rootView, id);
      if (stationName == null) {
        break missingId;
      }

      id = R.id.station_shoutcast_icon;
      ImageView stationShoutcastIcon = ViewBindings.findChildViewById(rootView, id);
      if (stationShoutcastIcon == null) {
        break missingId;
      }

      // The cast repeats the one above on the same view, so rootView and currentStationLayout end
      // up as one object in the finished binding.
      return new CurrentStationBinding((LinearLayout) rootView, addAsFavorite, currentStation,
          currentStationDetails, currentStationLayout, favoriteName, favoriteShoutcastIcon,
          moreDetailsLayout, stationBitrate, stationBitrateText, stationEncoding,
          stationEncodingText, stationGenre, stationName, stationShoutcastIcon);
    }
    // Reached only through a break, so id is always the required id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
