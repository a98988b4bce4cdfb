/*
 * Binds the header layout, whose root must be a RelativeLayout holding a feedback button and a
 * version text view. It also exposes the root a second time as headerLayout. The inflate overloads
 * inflate the layout, optionally attach it, and call bind. The add-station binding calls bind on
 * the header view it finds. bind looks up the two child ids in order and throws a
 * NullPointerException naming whichever is missing first.
 */
package com.obvevia.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvevia.android.core.R;

public final class HeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button headerButtonFeedback;

  /**
   * The same object as getRoot returns. It is taken from the root, not found as a child.
   */
  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final TextView headerVersionType;

  private HeaderBinding(@NonNull RelativeLayout rootView, @NonNull Button headerButtonFeedback,
      @NonNull RelativeLayout headerLayout, @NonNull TextView headerVersionType) {
    this.rootView = rootView;
    this.headerButtonFeedback = headerButtonFeedback;
    this.headerLayout = headerLayout;
    this.headerVersionType = headerVersionType;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id, which names it in the exception.
    int id;
    missingId: {
      // Checked before the version text, so when both are missing only this id is named.
      id = R.id.header_button_feedback;
      Button headerButtonFeedback = ViewBindings.findChildViewById(rootView, id);
      if (headerButtonFeedback == null) {
        break missingId;
      }

      // Needs no null check, since rootView is required non-null. id still holds the button's id
      // here, but no break can follow this step.
      RelativeLayout headerLayout = (RelativeLayout) rootView;

      id = R.id.header_version_type;
      TextView headerVersionType = ViewBindings.findChildViewById(rootView, id);
      if (headerVersionType == null) {
        break missingId;
      }

      // The root cast is unchecked, so bind requires a RelativeLayout root, or it throws a
      // ClassCastException.
      return new HeaderBinding((RelativeLayout) rootView, headerButtonFeedback, headerLayout,
          headerVersionType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
