/*
 * Binds the app_bar_layout layout, whose root must be an AppBarLayout, and exposes its one
 * required MaterialToolbar. The wake-up alarm screen's binding builds one of these by passing the
 * app bar view it found to bind. inflate inflates the layout, optionally attaches it, and calls
 * bind. bind throws a NullPointerException naming the toolbar id when that view is absent.
 */
package com.obvevia.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.obvevia.android.core.R;

public final class AppBarLayoutBinding implements ViewBinding {
  @NonNull
  private final AppBarLayout rootView;

  @NonNull
  public final MaterialToolbar toolbar;

  private AppBarLayoutBinding(@NonNull AppBarLayout rootView, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.app_bar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarLayoutBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id, which names it in the exception.
    int id;
    missingId: {
      // This is the only required child, so the exception below can only ever name this id.
      id = R.id.toolbar;
      // The lookup result is assigned as a MaterialToolbar, so a view of another class under this
      // id fails with a ClassCastException rather than the missing-view exception.
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Requires the root itself to be an AppBarLayout; the cast is unchecked.
      return new AppBarLayoutBinding((AppBarLayout) rootView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
