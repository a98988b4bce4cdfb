/*
 * Binds the player_header layout's two icons and two text views to fields over a LinearLayout
 * root. inflate creates the view from the layout, optionally adds it to a parent, and passes it to
 * bind. bind finds each child by id in a fixed order and throws an exception naming the first id
 * it cannot find.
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

public final class PlayerHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final TextView playerStatus;

  @NonNull
  public final TextView song;

  @NonNull
  public final ImageView stopIcon;

  private PlayerHeaderBinding(@NonNull LinearLayout rootView, @NonNull ImageView playIcon,
      @NonNull TextView playerStatus, @NonNull TextView song, @NonNull ImageView stopIcon) {
    this.rootView = rootView;
    this.playIcon = playIcon;
    this.playerStatus = playerStatus;
    this.song = song;
    this.stopIcon = stopIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView below, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.player_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerHeaderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is overwritten before each lookup, so a break exits with id holding the missing view's
    // id. For example, it holds R.id.song when play_icon and player_status were found but song was
    // not.
    missingId: {
      id = R.id.play_icon;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      id = R.id.player_status;
      TextView playerStatus = ViewBindings.findChildViewById(rootView, id);
      if (playerStatus == null) {
        break missingId;
      }

      id = R.id.song;
      TextView song = ViewBindings.findChildViewById(rootView, id);
      if (song == null) {
        break missingId;
      }

      id = R.id.stop_icon;
      ImageView stopIcon = ViewBindings.findChildViewById(rootView, id);
      if (stopIcon == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root that is not a LinearLayout throws
      // ClassCastException here, after all four children were found.
      return new PlayerHeaderBinding((LinearLayout) rootView, playIcon, playerStatus, song, stopIcon
          );
    }
    // getResourceName expands the leftover id into its package:type/entry name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
