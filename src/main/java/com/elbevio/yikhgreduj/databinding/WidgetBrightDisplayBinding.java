/*
 * Binds a layout whose root is a single ImageView. inflate builds it from
 * R.layout.widget_bright_display and bind wraps that root directly, so there are no child lookups
 * and no missing-view error.
 */
package com.elbevio.yikhgreduj.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elbevio.yikhgreduj.R;

import androidx.viewbinding.ViewBinding;

public final class WidgetBrightDisplayBinding implements ViewBinding {
  private final ImageView rootView;

  public final ImageView brightDisplayBtn;

  private WidgetBrightDisplayBinding(ImageView rootView, ImageView brightDisplayBtn) {
    this.rootView = rootView;
    this.brightDisplayBtn = brightDisplayBtn;
  }

  @Override
  public ImageView getRoot() {
    return rootView;
  }

  public static WidgetBrightDisplayBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static WidgetBrightDisplayBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_bright_display, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WidgetBrightDisplayBinding bind(View rootView) {
    // The explicit check is needed because bind does no lookup; a null root would otherwise pass
    // the cast and yield a binding whose fields are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The button is the root itself, so brightDisplayBtn and getRoot() are one object. A root of
    // any other class throws ClassCastException here.
    ImageView brightDisplayBtn = (ImageView) rootView;

    return new WidgetBrightDisplayBinding((ImageView) rootView, brightDisplayBtn);
  }
}
