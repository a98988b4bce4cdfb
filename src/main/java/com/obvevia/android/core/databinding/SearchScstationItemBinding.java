/*
 * Binds the search_scstation_item layout, which shows one station: a name, an icon, and text-view
 * pairs for bitrate, encoding, genre, listeners and playing. bind finds each child by id in a
 * fixed order and throws an exception naming the first one it cannot find. The inflate methods
 * build the view from the layout and pass it to bind. The root LinearLayout is exposed both
 * through getRoot and as currentStationLayout.
 */
package com.obvevia.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvevia.android.core.R;

public final class SearchScstationItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the root itself, cast to LinearLayout, so changes made through it affect the whole
   * item.
   */
  @NonNull
  public final LinearLayout currentStationLayout;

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
  public final TextView stationGenreText;

  @NonNull
  public final TextView stationListeners;

  @NonNull
  public final TextView stationListenersText;

  @NonNull
  public final TextView stationName;

  @NonNull
  public final TextView stationPlaying;

  @NonNull
  public final TextView stationPlayingText;

  @NonNull
  public final ImageView stationShoutcastIcon;

  /**
   * Private: instances come only from bind, after every lookup has succeeded, so each child field
   * holds a view that was found.
   */
  private SearchScstationItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout currentStationLayout, @NonNull TextView stationBitrate,
      @NonNull TextView stationBitrateText, @NonNull TextView stationEncoding,
      @NonNull TextView stationEncodingText, @NonNull TextView stationGenre,
      @NonNull TextView stationGenreText, @NonNull TextView stationListeners,
      @NonNull TextView stationListenersText, @NonNull TextView stationName,
      @NonNull TextView stationPlaying, @NonNull TextView stationPlayingText,
      @NonNull ImageView stationShoutcastIcon) {
    this.rootView = rootView;
    this.currentStationLayout = currentStationLayout;
    this.stationBitrate = stationBitrate;
    this.stationBitrateText = stationBitrateText;
    this.stationEncoding = stationEncoding;
    this.stationEncodingText = stationEncodingText;
    this.stationGenre = stationGenre;
    this.stationGenreText = stationGenreText;
    this.stationListeners = stationListeners;
    this.stationListenersText = stationListenersText;
    this.stationName = stationName;
    this.stationPlaying = stationPlaying;
    this.stationPlayingText = stationPlayingText;
    this.stationShoutcastIcon = stationShoutcastIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchScstationItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without container layout params and is not attached to
    // anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchScstationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; if attachToParent is true, addView below does it, and a null
    // parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.search_scstation_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchScstationItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before each lookup, so a break carries the missing view's id out of the
    // block. For example, if every view up to station_listeners is present but
    // station_listeners_text is not, id ends as R.id.station_listeners_text.
    missingId: {
      // The cast runs before any lookup, so a root that is not a LinearLayout throws
      // ClassCastException even when every child exists. id is still unassigned at this point,
      // which works because no break can happen here.
      LinearLayout currentStationLayout = (LinearLayout) rootView;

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

      id = R.id.station_genre_text;
      TextView stationGenreText = ViewBindings.findChildViewById(rootView, id);
      if (stationGenreText == null) {
        break missingId;
      }

      id = R.id.station_listeners;
      TextView stationListeners = ViewBindings.findChildViewById(rootView, id);
      if (stationListeners == null) {
        break missingId;
      }

      id = R.id.station_listeners_text;
      TextView stationListenersText = ViewBindings.findChildViewById(rootView, id);
      if (stationListenersText == null) {
        break missingId;
      }

      id = R.id.station_name;
      TextView stationName = ViewBindings.findChildViewById(rootView, id);
      if (stationName == null) {
        break missingId;
      }

      id = R.id.station_playing;
      TextView stationPlaying = ViewBindings.findChildViewById(rootView, id);
      if (stationPlaying == null) {
        break missingId;
      }

      id = R.id.station_playing_text;
      TextView stationPlayingText = ViewBindings.findChildViewById(rootView, id);
      if (stationPlayingText == null) {
        break missingId;
      }

      // The icon is looked up last, so it is reported only when all eleven text views are present.
      id = R.id.station_shoutcast_icon;
      ImageView stationShoutcastIcon = ViewBindings.findChildViewById(rootView, id);
      if (stationShoutcastIcon == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as currentStationLayout, so both
      // fields hold the same view.
      return new SearchScstationItemBinding((LinearLayout) rootView, currentStationLayout,
          stationBitrate, stationBitrateText, stationEncoding, stationEncodingText, stationGenre,
          stationGenreText, stationListeners, stationListenersText, stationName, stationPlaying,
          stationPlayingText, stationShoutcastIcon);
    }
    // getResourceName maps the leftover id to its package:type/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
