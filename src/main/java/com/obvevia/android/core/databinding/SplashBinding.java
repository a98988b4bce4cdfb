/*
 * Binds the splash layout: the logo ImageView and two TextViews become public final fields.
 * inflate builds the tree from R.layout.splash and passes it to bind, which resolves the three ids
 * in order and throws a NullPointerException naming the first missing one.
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

public final class SplashBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView splashLogo;

  @NonNull
  public final TextView splashText;

  @NonNull
  public final TextView version;

  private SplashBinding(@NonNull LinearLayout rootView, @NonNull ImageView splashLogo,
      @NonNull TextView splashText, @NonNull TextView version) {
    this.rootView = rootView;
    this.splashLogo = splashLogo;
    this.splashText = splashText;
    this.version = version;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Not attached by the inflater, so root is the splash view itself; addView below attaches it
    // only on request, and a null parent then throws.
    View root = inflater.inflate(R.layout.splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.splashLogo;
      ImageView splashLogo = ViewBindings.findChildViewById(rootView, id);
      if (splashLogo == null) {
        break missingId;
      }

      id = R.id.splashText;
      TextView splashText = ViewBindings.findChildViewById(rootView, id);
      if (splashText == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      // All three views were found, so every field is non-null; the root must be a LinearLayout or
      // this cast throws ClassCastException.
      return new SplashBinding((LinearLayout) rootView, splashLogo, splashText, version);
    }
    // id holds the last id tried, for example R.id.version when only that view is absent, and
    // getResourceName gives its full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
