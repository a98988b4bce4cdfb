/*
 * Binds the menu_buttons layout, a LinearLayout with five image buttons and a playback status
 * text, to typed fields. Callers either inflate the layout through one of the inflate methods or
 * pass an existing view to bind. Both paths end in bind, which finds each child by id and throws
 * an exception naming the first one it cannot find. SearchResultsShoutcastBinding and
 * SearchShoutcastBinding call bind on their menu_layout view, so this class also checks that
 * included section.
 */
package com.obvevia.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvevia.android.core.R;

public final class MenuButtonsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton menuButtonBack;

  @NonNull
  public final AppCompatImageButton menuButtonMenu;

  @NonNull
  public final AppCompatImageButton menuButtonPlay;

  @NonNull
  public final AppCompatImageButton menuButtonShare;

  @NonNull
  public final AppCompatImageButton menuButtonStop;

  /**
   * This is not a separate child: it is the root view cast to LinearLayout, the same object that
   * getRoot returns.
   */
  @NonNull
  public final LinearLayout menuLayout;

  @NonNull
  public final TextView menuPlaybackStatus;

  private MenuButtonsBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton menuButtonBack, @NonNull AppCompatImageButton menuButtonMenu,
      @NonNull AppCompatImageButton menuButtonPlay, @NonNull AppCompatImageButton menuButtonShare,
      @NonNull AppCompatImageButton menuButtonStop, @NonNull LinearLayout menuLayout,
      @NonNull TextView menuPlaybackStatus) {
    this.rootView = rootView;
    this.menuButtonBack = menuButtonBack;
    this.menuButtonMenu = menuButtonMenu;
    this.menuButtonPlay = menuButtonPlay;
    this.menuButtonShare = menuButtonShare;
    this.menuButtonStop = menuButtonStop;
    this.menuLayout = menuLayout;
    this.menuPlaybackStatus = menuPlaybackStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no container layout params and is not attached to
   * anything.
   */
  @NonNull
  public static MenuButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so parent only supplies layout params. The addView below does
    // the attaching, and a true attachToParent with a null parent throws NullPointerException
    // there.
    View root = inflater.inflate(R.layout.menu_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuButtonsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id in id first, so a break leaves id naming the missing view, and
    // only the first absent view in this order is reported. For example, if back and menu are
    // found but menu_button_play is not, id leaves the block as R.id.menu_button_play.
    missingId: {
      id = R.id.menu_button_back;
      AppCompatImageButton menuButtonBack = ViewBindings.findChildViewById(rootView, id);
      if (menuButtonBack == null) {
        break missingId;
      }

      id = R.id.menu_button_menu;
      AppCompatImageButton menuButtonMenu = ViewBindings.findChildViewById(rootView, id);
      if (menuButtonMenu == null) {
        break missingId;
      }

      id = R.id.menu_button_play;
      AppCompatImageButton menuButtonPlay = ViewBindings.findChildViewById(rootView, id);
      if (menuButtonPlay == null) {
        break missingId;
      }

      id = R.id.menu_button_share;
      AppCompatImageButton menuButtonShare = ViewBindings.findChildViewById(rootView, id);
      if (menuButtonShare == null) {
        break missingId;
      }

      id = R.id.menu_button_stop;
      AppCompatImageButton menuButtonStop = ViewBindings.findChildViewById(rootView, id);
      if (menuButtonStop == null) {
        break missingId;
      }

      // This is the root itself, not a lookup; a root that is not a LinearLayout throws
      // ClassCastException here.
      LinearLayout menuLayout = (LinearLayout) rootView;

      id = R.id.menu_playback_status;
      TextView menuPlaybackStatus = ViewBindings.findChildViewById(rootView, id);
      if (menuPlaybackStatus == null) {
        break missingId;
      }

      return new MenuButtonsBinding((LinearLayout) rootView, menuButtonBack, menuButtonMenu,
          menuButtonPlay, menuButtonShare, menuButtonStop, menuLayout, menuPlaybackStatus);
    }
    // getResourceName yields the full package:type/entry name, so the message ends in something
    // like id/menu_button_play.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
