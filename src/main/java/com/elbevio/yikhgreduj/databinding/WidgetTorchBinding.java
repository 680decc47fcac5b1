/*
 * Binds a layout whose root is a single ImageView. inflate builds R.layout.widget_torch and bind
 * wraps that root as the button, so there are no child lookups and no missing-view error.
 */
package com.elbevio.yikhgreduj.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elbevio.yikhgreduj.R;

import androidx.viewbinding.ViewBinding;

public final class WidgetTorchBinding implements ViewBinding {
  private final ImageView rootView;

  public final ImageView flashlightBtn;

  private WidgetTorchBinding(ImageView rootView, ImageView flashlightBtn) {
    this.rootView = rootView;
    this.flashlightBtn = flashlightBtn;
  }

  @Override
  public ImageView getRoot() {
    return rootView;
  }

  public static WidgetTorchBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static WidgetTorchBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_torch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WidgetTorchBinding bind(View rootView) {
    // bind does no lookup, so this check is the only thing that stops a null root from producing a
    // binding whose fields are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The button is the root itself, so flashlightBtn and getRoot() are one object. A root of
    // another class throws ClassCastException here.
    ImageView flashlightBtn = (ImageView) rootView;

    return new WidgetTorchBinding((ImageView) rootView, flashlightBtn);
  }
}
