/*
 * Binds the search_menu_item layout, a RelativeLayout root holding an icon and a name text, to
 * typed fields. inflate builds the view and hands it to bind, which looks up both children by id
 * and throws if either is absent.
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

public final class SearchMenuItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView searchItemIcon;

  @NonNull
  public final TextView searchName;

  private SearchMenuItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView searchItemIcon, @NonNull TextView searchName) {
    this.rootView = rootView;
    this.searchItemIcon = searchItemIcon;
    this.searchName = searchName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchMenuItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation. When attaching is requested,
    // addView does it, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.search_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchMenuItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // search_item_icon is checked before search_name, so if both are absent the message names the
    // icon.
    missingId: {
      id = R.id.search_item_icon;
      ImageView searchItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchItemIcon == null) {
        break missingId;
      }

      id = R.id.search_name;
      TextView searchName = ViewBindings.findChildViewById(rootView, id);
      if (searchName == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout; any other root type throws ClassCastException.
      return new SearchMenuItemBinding((RelativeLayout) rootView, searchItemIcon, searchName);
    }
    // getResourceName turns the id left in id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
