/*
 * Binds the settings screen layout to typed fields. Either inflate method builds the tree from
 * R.layout.activity_settings and hands its root to bind. bind looks up each required child by id,
 * casts it to its declared type and passes all of them to the private constructor. Since bind is
 * the only way to build an instance, every public field of a returned binding is non-null. If any
 * id is not found, bind stops at the first miss and throws a NullPointerException naming that
 * resource, so a layout edit that drops or renames a view fails at bind time rather than at a
 * later use.
 */
package com.elbevio.yikhgreduj.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.elbevio.commons.views.MyAppCompatCheckbox;
import com.elbevio.commons.views.MyTextView;
import com.elbevio.yikhgreduj.R;
import com.google.android.material.appbar.MaterialToolbar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Every field is final and set once in the constructor, so a binding always points at the tree it
 * was built from; re-inflating the layout needs a new binding.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot; bind stores the same object in
   * settingsCoordinator.
   */
  private final CoordinatorLayout rootView;

  /**
   * Each checkbox field has a RelativeLayout holder field, and bind looks up the two by separate
   * ids, so removing either one from the layout makes bind fail.
   */
  public final MyAppCompatCheckbox settingsBrightDisplay;

  public final RelativeLayout settingsBrightDisplayHolder;

  /**
   * Declared as plain View, so bind stores whatever view carries this id without casting it.
   */
  public final View settingsColorCustomizationDivider;

  public final ConstraintLayout settingsColorCustomizationHolder;

  public final MyTextView settingsColorCustomizationLabel;

  public final TextView settingsColorCustomizationSectionLabel;

  /**
   * Not found by id: bind sets it to the root view itself, so this field and getRoot() return the
   * same CoordinatorLayout.
   */
  public final CoordinatorLayout settingsCoordinator;

  public final MyAppCompatCheckbox settingsForcePortrait;

  public final RelativeLayout settingsForcePortraitHolder;

  public final TextView settingsGeneralSettingsLabel;

  public final LinearLayout settingsHolder;

  public final MyTextView settingsLanguage;

  public final RelativeLayout settingsLanguageHolder;

  public final MyTextView settingsLanguageLabel;

  public final NestedScrollView settingsNestedScrollview;

  public final MyTextView settingsPurchaseThankYou;

  public final RelativeLayout settingsPurchaseThankYouHolder;

  public final MyAppCompatCheckbox settingsSos;

  public final RelativeLayout settingsSosHolder;

  public final MyAppCompatCheckbox settingsStroboscope;

  public final RelativeLayout settingsStroboscopeHolder;

  public final MaterialToolbar settingsToolbar;

  public final MyAppCompatCheckbox settingsTurnFlashlightOn;

  public final RelativeLayout settingsTurnFlashlightOnHolder;

  public final MyAppCompatCheckbox settingsUseEnglish;

  public final RelativeLayout settingsUseEnglishHolder;

  public final ConstraintLayout settingsWidgetColorCustomizationHolder;

  public final MyTextView settingsWidgetColorCustomizationLabel;

  /**
   * Private, so only bind can create a binding, and only after every lookup has succeeded; the
   * arguments are stored unchanged, in the same order as the fields.
   */
  private ActivitySettingsBinding(CoordinatorLayout rootView,
      MyAppCompatCheckbox settingsBrightDisplay, RelativeLayout settingsBrightDisplayHolder,
      View settingsColorCustomizationDivider, ConstraintLayout settingsColorCustomizationHolder,
      MyTextView settingsColorCustomizationLabel,
      TextView settingsColorCustomizationSectionLabel, CoordinatorLayout settingsCoordinator,
      MyAppCompatCheckbox settingsForcePortrait, RelativeLayout settingsForcePortraitHolder,
      TextView settingsGeneralSettingsLabel, LinearLayout settingsHolder,
      MyTextView settingsLanguage, RelativeLayout settingsLanguageHolder,
      MyTextView settingsLanguageLabel, NestedScrollView settingsNestedScrollview,
      MyTextView settingsPurchaseThankYou, RelativeLayout settingsPurchaseThankYouHolder,
      MyAppCompatCheckbox settingsSos, RelativeLayout settingsSosHolder,
      MyAppCompatCheckbox settingsStroboscope, RelativeLayout settingsStroboscopeHolder,
      MaterialToolbar settingsToolbar, MyAppCompatCheckbox settingsTurnFlashlightOn,
      RelativeLayout settingsTurnFlashlightOnHolder, MyAppCompatCheckbox settingsUseEnglish,
      RelativeLayout settingsUseEnglishHolder,
      ConstraintLayout settingsWidgetColorCustomizationHolder,
      MyTextView settingsWidgetColorCustomizationLabel) {
    this.rootView = rootView;
    this.settingsBrightDisplay = settingsBrightDisplay;
    this.settingsBrightDisplayHolder = settingsBrightDisplayHolder;
    this.settingsColorCustomizationDivider = settingsColorCustomizationDivider;
    this.settingsColorCustomizationHolder = settingsColorCustomizationHolder;
    this.settingsColorCustomizationLabel = settingsColorCustomizationLabel;
    this.settingsColorCustomizationSectionLabel = settingsColorCustomizationSectionLabel;
    this.settingsCoordinator = settingsCoordinator;
    this.settingsForcePortrait = settingsForcePortrait;
    this.settingsForcePortraitHolder = settingsForcePortraitHolder;
    this.settingsGeneralSettingsLabel = settingsGeneralSettingsLabel;
    this.settingsHolder = settingsHolder;
    this.settingsLanguage = settingsLanguage;
    this.settingsLanguageHolder = settingsLanguageHolder;
    this.settingsLanguageLabel = settingsLanguageLabel;
    this.settingsNestedScrollview = settingsNestedScrollview;
    this.settingsPurchaseThankYou = settingsPurchaseThankYou;
    this.settingsPurchaseThankYouHolder = settingsPurchaseThankYouHolder;
    this.settingsSos = settingsSos;
    this.settingsSosHolder = settingsSosHolder;
    this.settingsStroboscope = settingsStroboscope;
    this.settingsStroboscopeHolder = settingsStroboscopeHolder;
    this.settingsToolbar = settingsToolbar;
    this.settingsTurnFlashlightOn = settingsTurnFlashlightOn;
    this.settingsTurnFlashlightOnHolder = settingsTurnFlashlightOnHolder;
    this.settingsUseEnglish = settingsUseEnglish;
    this.settingsUseEnglishHolder = settingsUseEnglishHolder;
    this.settingsWidgetColorCustomizationHolder = settingsWidgetColorCustomizationHolder;
    this.settingsWidgetColorCustomizationLabel = settingsWidgetColorCustomizationLabel;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attach, so the root gets no layout params from a container and is
   * left unattached.
   */
  public static ActivitySettingsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, because attaching calls parent.addView.
   */
  public static ActivitySettingsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attachToRoot false lets LayoutInflater build the root's layout params
    // from parent without attaching it, and the inflater then returns the layout's own root rather
    // than parent, which is the view bind expects.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      // Attached here, after inflation, so the view keeps the params computed above and bind still
      // receives the layout root rather than the container.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the required views in a fixed order and casts each to its field's type. A view that
   * has the right id but the wrong class throws ClassCastException instead of the missing-view
   * error.
   */
  public static ActivitySettingsBinding bind(View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // A lookup that fails leaves id holding the id just tried and jumps past the block, while full
    // success returns from inside it, so the code after the block runs only on a miss.
    missingId: {
      id = R.id.settings_bright_display;
      // findChildViewById returns null when no view with this id is found, and that null stops the
      // scan. If several views are missing, only the first in this order is reported.
      MyAppCompatCheckbox settingsBrightDisplay = (MyAppCompatCheckbox) ViewBindings.findChildViewById(rootView, id);
      if (settingsBrightDisplay == null) {
        break missingId;
      }

      id = R.id.settings_bright_display_holder;
      RelativeLayout settingsBrightDisplayHolder = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (settingsBrightDisplayHolder == null) {
        break missingId;
      }

      id = R.id.settings_color_customization_divider;
      // No cast here, matching the plain View field type.
      View settingsColorCustomizationDivider = ViewBindings.findChildViewById(rootView, id);
      if (settingsColorCustomizationDivider == null) {
        break missingId;
      }

      id = R.id.settings_color_customization_holder;
      ConstraintLayout settingsColorCustomizationHolder = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (settingsColorCustomizationHolder == null) {
        break missingId;
      }

      id = R.id.settings_color_customization_label;
      MyTextView settingsColorCustomizationLabel = (MyTextView) ViewBindings.findChildViewById(rootView, id);
      if (settingsColorCustomizationLabel == null) {
        break missingId;
      }

      id = R.id.settings_color_customization_section_label;
      TextView settingsColorCustomizationSectionLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (settingsColorCustomizationSectionLabel == null) {
        break missingId;
      }

      // The coordinator is the root itself, so no lookup can fail at this step. The cast runs
      // after the six lookups above, so a root that is not a CoordinatorLayout raises
      // ClassCastException only once those lookups have passed.
      CoordinatorLayout settingsCoordinator = (CoordinatorLayout) rootView;

      id = R.id.settings_force_portrait;
      MyAppCompatCheckbox settingsForcePortrait = (MyAppCompatCheckbox) ViewBindings.findChildViewById(rootView, id);
      if (settingsForcePortrait == null) {
        break missingId;
      }

      id = R.id.settings_force_portrait_holder;
      RelativeLayout settingsForcePortraitHolder = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (settingsForcePortraitHolder == null) {
        break missingId;
      }

      id = R.id.settings_general_settings_label;
      TextView settingsGeneralSettingsLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (settingsGeneralSettingsLabel == null) {
        break missingId;
      }

      id = R.id.settings_holder;
      LinearLayout settingsHolder = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (settingsHolder == null) {
        break missingId;
      }

      id = R.id.settings_language;
      MyTextView settingsLanguage = (MyTextView) ViewBindings.findChildViewById(rootView, id);
      if (settingsLanguage == null) {
        break missingId;
      }

      id = R.id.settings_language_holder;
      RelativeLayout settingsLanguageHolder = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (settingsLanguageHolder == null) {
        break missingId;
      }

      id = R.id.settings_language_label;
      MyTextView settingsLanguageLabel = (MyTextView) ViewBindings.findChildViewById(rootView, id);
      if (settingsLanguageLabel == null) {
        break missingId;
      }

      id = R.id.settings_nested_scrollview;
      // The scroll container is looked up like any other child, so it must carry this id even
      // though it only wraps other views.
      NestedScrollView settingsNestedScrollview = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (settingsNestedScrollview == null) {
        break missingId;
      }

      id = R.id.settings_purchase_thank_you;
      MyTextView settingsPurchaseThankYou = (MyTextView) ViewBindings.findChildViewById(rootView, id);
      if (settingsPurchaseThankYou == null) {
        break missingId;
      }

      id = R.id.settings_purchase_thank_you_holder;
      RelativeLayout settingsPurchaseThankYouHolder = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (settingsPurchaseThankYouHolder == null) {
        break missingId;
      }

      id = R.id.settings_sos;
      MyAppCompatCheckbox settingsSos = (MyAppCompatCheckbox) ViewBindings.findChildViewById(rootView, id);
      if (settingsSos == null) {
        break missingId;
      }

      id = R.id.settings_sos_holder;
      RelativeLayout settingsSosHolder = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (settingsSosHolder == null) {
        break missingId;
      }

      id = R.id.settings_stroboscope;
      MyAppCompatCheckbox settingsStroboscope = (MyAppCompatCheckbox) ViewBindings.findChildViewById(rootView, id);
      if (settingsStroboscope == null) {
        break missingId;
      }

      id = R.id.settings_stroboscope_holder;
      RelativeLayout settingsStroboscopeHolder = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (settingsStroboscopeHolder == null) {
        break missingId;
      }

      id = R.id.settings_toolbar;
      MaterialToolbar settingsToolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
      if (settingsToolbar == null) {
        break missingId;
      }

      id = R.id.settings_turn_flashlight_on;
      MyAppCompatCheckbox settingsTurnFlashlightOn = (MyAppCompatCheckbox) ViewBindings.findChildViewById(rootView, id);
      if (settingsTurnFlashlightOn == null) {
        break missingId;
      }

      id = R.id.settings_turn_flashlight_on_holder;
      RelativeLayout settingsTurnFlashlightOnHolder = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (settingsTurnFlashlightOnHolder == null) {
        break missingId;
      }

      id = R.id.settings_use_english;
      MyAppCompatCheckbox settingsUseEnglish = (MyAppCompatCheckbox) ViewBindings.findChildViewById(rootView, id);
      if (settingsUseEnglish == null) {
        break missingId;
      }

      id = R.id.settings_use_english_holder;
      RelativeLayout settingsUseEnglishHolder = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (settingsUseEnglishHolder == null) {
        break missingId;
      }

      id = R.id.settings_widget_color_customization_holder;
      ConstraintLayout settingsWidgetColorCustomizationHolder =
          (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (settingsWidgetColorCustomizationHolder == null) {
        break missingId;
      }

      id = R.id.settings_widget_color_customization_label;
      MyTextView settingsWidgetColorCustomizationLabel = (MyTextView) ViewBindings.findChildViewById(rootView, id);
      if (settingsWidgetColorCustomizationLabel == null) {
        break missingId;
      }

      // Reached only when all 27 id lookups succeeded. rootView is cast again for the root field,
      // and it is the same object already passed as settingsCoordinator.
      return new ActivitySettingsBinding((CoordinatorLayout) rootView, settingsBrightDisplay,
          settingsBrightDisplayHolder, settingsColorCustomizationDivider,
          settingsColorCustomizationHolder, settingsColorCustomizationLabel,
          settingsColorCustomizationSectionLabel, settingsCoordinator, settingsForcePortrait,
          settingsForcePortraitHolder, settingsGeneralSettingsLabel, settingsHolder, settingsLanguage,
          settingsLanguageHolder, settingsLanguageLabel, settingsNestedScrollview,
          settingsPurchaseThankYou, settingsPurchaseThankYouHolder, settingsSos, settingsSosHolder,
          settingsStroboscope, settingsStroboscopeHolder, settingsToolbar, settingsTurnFlashlightOn,
          settingsTurnFlashlightOnHolder, settingsUseEnglish, settingsUseEnglishHolder,
          settingsWidgetColorCustomizationHolder, settingsWidgetColorCustomizationLabel);
    }
    // Runs only after a break. getResourceName turns the int id into its full package:type/entry
    // name, so the message names the view, and it throws Resources.NotFoundException if these
    // resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if settings_sos is removed from the layout but the earlier views remain, bind
    // ends here with a message that names settings_sos.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
