/*
 * Binds the bright-display configuration layout, whose root is a CoordinatorLayout. inflate builds
 * R.layout.widget_bright_display_config and passes the root to bind. bind casts the root as the
 * coordinator first, then checks seven required child ids in order before calling the private
 * constructor. A missing child stops bind at the first miss with a NullPointerException that names
 * the resource, so every field of a returned binding is non-null.
 */
package com.elbevio.yikhgreduj.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.elbevio.commons.views.MySeekBar;
import com.elbevio.yikhgreduj.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class WidgetBrightDisplayConfigBinding implements ViewBinding {
  private final CoordinatorLayout rootView;

  /**
   * Not found by id: bind sets it from the root, so it is the same object getRoot() returns.
   */
  public final CoordinatorLayout configBrightDisplayCoordinator;

  public final RelativeLayout configBrightDisplayHolder;

  public final RelativeLayout configBrightDisplayWrapper;

  public final ImageView configImage;

  public final Button configSave;

  public final ImageView configWidgetColor;

  public final MySeekBar configWidgetSeekbar;

  public final RelativeLayout configWidgetSeekbarHolder;

  /**
   * Private, so instances come only from bind after every lookup has succeeded; the arguments are
   * stored unchanged, in field order.
   */
  private WidgetBrightDisplayConfigBinding(CoordinatorLayout rootView,
      CoordinatorLayout configBrightDisplayCoordinator,
      RelativeLayout configBrightDisplayHolder, RelativeLayout configBrightDisplayWrapper,
      ImageView configImage, Button configSave, ImageView configWidgetColor,
      MySeekBar configWidgetSeekbar, RelativeLayout configWidgetSeekbarHolder) {
    this.rootView = rootView;
    this.configBrightDisplayCoordinator = configBrightDisplayCoordinator;
    this.configBrightDisplayHolder = configBrightDisplayHolder;
    this.configBrightDisplayWrapper = configBrightDisplayWrapper;
    this.configImage = configImage;
    this.configSave = configSave;
    this.configWidgetColor = configWidgetColor;
    this.configWidgetSeekbar = configWidgetSeekbar;
    this.configWidgetSeekbarHolder = configWidgetSeekbarHolder;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static WidgetBrightDisplayConfigBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, because it is then passed to addView.
   */
  public static WidgetBrightDisplayConfigBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates against parent without attaching, so the root gets parent-based layout params and
    // the call returns the layout root itself, which bind needs.
    View root = inflater.inflate(R.layout.widget_bright_display_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WidgetBrightDisplayConfigBinding bind(View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root that is not a CoordinatorLayout fails with
      // ClassCastException before any missing-id error can occur.
      CoordinatorLayout configBrightDisplayCoordinator = (CoordinatorLayout) rootView;

      id = R.id.config_bright_display_holder;
      RelativeLayout configBrightDisplayHolder = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (configBrightDisplayHolder == null) {
        break missingId;
      }

      id = R.id.config_bright_display_wrapper;
      RelativeLayout configBrightDisplayWrapper = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (configBrightDisplayWrapper == null) {
        break missingId;
      }

      id = R.id.config_image;
      ImageView configImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (configImage == null) {
        break missingId;
      }

      id = R.id.config_save;
      Button configSave = (Button) ViewBindings.findChildViewById(rootView, id);
      if (configSave == null) {
        break missingId;
      }

      id = R.id.config_widget_color;
      ImageView configWidgetColor = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (configWidgetColor == null) {
        break missingId;
      }

      id = R.id.config_widget_seekbar;
      // The view with this id must be a MySeekBar or a subclass, or the cast throws
      // ClassCastException.
      MySeekBar configWidgetSeekbar = (MySeekBar) ViewBindings.findChildViewById(rootView, id);
      if (configWidgetSeekbar == null) {
        break missingId;
      }

      id = R.id.config_widget_seekbar_holder;
      RelativeLayout configWidgetSeekbarHolder = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (configWidgetSeekbarHolder == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded. rootView is cast again for the root field,
      // and it is the same view as configBrightDisplayCoordinator.
      return new WidgetBrightDisplayConfigBinding((CoordinatorLayout) rootView,
          configBrightDisplayCoordinator, configBrightDisplayHolder,
          configBrightDisplayWrapper, configImage, configSave, configWidgetColor,
          configWidgetSeekbar, configWidgetSeekbarHolder);
    }
    // Reached only through a break, with id holding the lookup that failed. getResourceName gives
    // its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
