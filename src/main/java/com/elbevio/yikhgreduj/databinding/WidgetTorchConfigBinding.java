/*
 * Binds the torch configuration layout, whose root is a CoordinatorLayout. inflate builds
 * R.layout.widget_torch_config and hands its root to bind. bind looks up the required children by
 * id in a fixed order, takes the root itself as the coordinator, and passes everything to the
 * private constructor. The first missing id ends bind with a NullPointerException naming that
 * resource, so a returned binding has no null fields.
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

public final class WidgetTorchConfigBinding implements ViewBinding {
  private final CoordinatorLayout rootView;

  public final ImageView configImage;

  public final Button configSave;

  /**
   * Set from the root rather than by id, so it is the same object getRoot() returns.
   */
  public final CoordinatorLayout configTorchCoordinator;

  public final RelativeLayout configTorchHolder;

  public final RelativeLayout configTorchWrapper;

  public final ImageView configWidgetColor;

  public final MySeekBar configWidgetSeekbar;

  public final RelativeLayout configWidgetSeekbarHolder;

  /**
   * Private, so only bind can create an instance, and only after every lookup has succeeded; the
   * arguments are stored unchanged.
   */
  private WidgetTorchConfigBinding(CoordinatorLayout rootView, ImageView configImage,
      Button configSave, CoordinatorLayout configTorchCoordinator,
      RelativeLayout configTorchHolder, RelativeLayout configTorchWrapper,
      ImageView configWidgetColor, MySeekBar configWidgetSeekbar,
      RelativeLayout configWidgetSeekbarHolder) {
    this.rootView = rootView;
    this.configImage = configImage;
    this.configSave = configSave;
    this.configTorchCoordinator = configTorchCoordinator;
    this.configTorchHolder = configTorchHolder;
    this.configTorchWrapper = configTorchWrapper;
    this.configWidgetColor = configWidgetColor;
    this.configWidgetSeekbar = configWidgetSeekbar;
    this.configWidgetSeekbarHolder = configWidgetSeekbarHolder;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static WidgetTorchConfigBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, because it is then passed to addView.
   */
  public static WidgetTorchConfigBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passes parent without attaching, so the root gets parent-based layout params and the call
    // returns the layout root rather than parent.
    View root = inflater.inflate(R.layout.widget_torch_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WidgetTorchConfigBinding bind(View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Uses the same config_* child ids as the bright-display config binding, so each layout must
      // define these ids itself.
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

      // The root cast comes after two lookups, so a missing config_image or config_save is
      // reported before a root of the wrong class causes a ClassCastException.
      CoordinatorLayout configTorchCoordinator = (CoordinatorLayout) rootView;

      id = R.id.config_torch_holder;
      RelativeLayout configTorchHolder = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (configTorchHolder == null) {
        break missingId;
      }

      id = R.id.config_torch_wrapper;
      RelativeLayout configTorchWrapper = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (configTorchWrapper == null) {
        break missingId;
      }

      id = R.id.config_widget_color;
      ImageView configWidgetColor = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (configWidgetColor == null) {
        break missingId;
      }

      id = R.id.config_widget_seekbar;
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
      // and it is the same view as configTorchCoordinator.
      return new WidgetTorchConfigBinding((CoordinatorLayout) rootView, configImage, configSave,
          configTorchCoordinator, configTorchHolder, configTorchWrapper, configWidgetColor,
          configWidgetSeekbar, configWidgetSeekbarHolder);
    }
    // Reached only through a break, with id holding the failed lookup. getResourceName gives its
    // package:type/entry name so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
