/*
 * Holds typed references to the views of the activity_main layout, including its toolbar, scroll
 * container, two seek bars, image buttons, text views and ad banner. bind resolves every required
 * child by id in a fixed order and throws on the first missing one. The inflate overloads inflate
 * the layout unattached, optionally add it to a parent, and delegate to bind. The root
 * CoordinatorLayout is returned by getRoot and is also exposed as mainCoordinator.
 */
package com.elbevio.yikhgreduj.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.elbevio.commons.views.MySeekBar;
import com.elbevio.yikhgreduj.R;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.MaterialToolbar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityMainBinding implements ViewBinding {
    /**
     * Returned by getRoot; the same object is stored in mainCoordinator.
     */
    private final CoordinatorLayout rootView;
    public final TextView TimerCountTotal;
    /**
     * Looked up like every other child, so a layout without an adView element fails in bind rather
     * than leaving this field null.
     */
    public final AdView adView;
    /**
     * bind casts both seek bars to the commons MySeekBar type, so the layout must declare them
     * with that class.
     */
    public final MySeekBar brightnessBar;
    public final ImageView colorSwitcher;
    public final ImageView flashlightBtn;
    /**
     * Same object as rootView; bind passes the cast root for both.
     */
    public final CoordinatorLayout mainCoordinator;
    public final ConstraintLayout mainHolder;
    public final NestedScrollView mainNestedScrollview;
    public final MaterialToolbar mainToolbar;
    public final ImageView menuS;
    public final TextView strobetext;
    public final MySeekBar stroboscopeBar;
    public final ImageView stroboscopeBtn;
    public final ImageView timerBtn;

    /**
     * Parameters follow the field order; bind passes the root view in both the first and the
     * seventh position.
     */
    private ActivityMainBinding(CoordinatorLayout coordinatorLayout, TextView textView, AdView adView, MySeekBar mySeekBar, ImageView imageView, ImageView imageView2, CoordinatorLayout coordinatorLayout2, ConstraintLayout constraintLayout, NestedScrollView nestedScrollView, MaterialToolbar materialToolbar, ImageView imageView3, TextView textView2, MySeekBar mySeekBar2, ImageView imageView4, ImageView imageView5) {
        this.rootView = coordinatorLayout;
        this.TimerCountTotal = textView;
        this.adView = adView;
        this.brightnessBar = mySeekBar;
        this.colorSwitcher = imageView;
        this.flashlightBtn = imageView2;
        this.mainCoordinator = coordinatorLayout2;
        this.mainHolder = constraintLayout;
        this.mainNestedScrollview = nestedScrollView;
        this.mainToolbar = materialToolbar;
        this.menuS = imageView3;
        this.strobetext = textView2;
        this.stroboscopeBar = mySeekBar2;
        this.stroboscopeBtn = imageView4;
        this.timerBtn = imageView5;
    }

    /**
     * Lookups run in the order of the nested checks below, and id is updated before each one so
     * the exception names the first view that is missing. For example, a layout lacking
     * color_switcher reports "Missing required view with ID:" plus that resource's full name, and
     * no later ids are checked.
     */
    public static ActivityMainBinding bind(View view) {
        int id = R.id.TimerCountTotal;
        TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.TimerCountTotal);
        if (textView != null) {
            id = R.id.adView;
            AdView adView = (AdView) ViewBindings.findChildViewById(view, R.id.adView);
            if (adView != null) {
                id = R.id.brightness_bar;
                MySeekBar mySeekBar = (MySeekBar) ViewBindings.findChildViewById(view, R.id.brightness_bar);
                if (mySeekBar != null) {
                    id = R.id.color_switcher;
                    ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.color_switcher);
                    if (imageView != null) {
                        id = R.id.flashlightBtn;
                        ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, R.id.flashlightBtn);
                        if (imageView2 != null) {
                            // Cast rather than looked up, and only reached after the first five
                            // children were found; a root of another type throws
                            // ClassCastException instead of the missing-view error.
                            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) view;
                            id = R.id.main_holder;
                            ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.main_holder);
                            if (constraintLayout != null) {
                                id = R.id.main_nested_scrollview;
                                NestedScrollView nestedScrollView = (NestedScrollView) ViewBindings.findChildViewById(view, R.id.main_nested_scrollview);
                                if (nestedScrollView != null) {
                                    id = R.id.main_toolbar;
                                    MaterialToolbar materialToolbar = (MaterialToolbar) ViewBindings.findChildViewById(view, R.id.main_toolbar);
                                    if (materialToolbar != null) {
                                        id = R.id.menuS;
                                        ImageView imageView3 = (ImageView) ViewBindings.findChildViewById(view, R.id.menuS);
                                        if (imageView3 != null) {
                                            id = R.id.strobetext;
                                            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, R.id.strobetext);
                                            if (textView2 != null) {
                                                id = R.id.stroboscope_bar;
                                                MySeekBar mySeekBar2 = (MySeekBar) ViewBindings.findChildViewById(view, R.id.stroboscope_bar);
                                                if (mySeekBar2 != null) {
                                                    id = R.id.stroboscope_btn;
                                                    ImageView imageView4 = (ImageView) ViewBindings.findChildViewById(view, R.id.stroboscope_btn);
                                                    if (imageView4 != null) {
                                                        id = R.id.timerBtn;
                                                        ImageView imageView5 = (ImageView) ViewBindings.findChildViewById(view, R.id.timerBtn);
                                                        if (imageView5 != null) {
                                                            // Returned only when all thirteen looked-up views
                                                            // are non-null.
                                                            return new ActivityMainBinding(coordinatorLayout, textView, adView, mySeekBar, imageView, imageView2, coordinatorLayout, constraintLayout, nestedScrollView, materialToolbar, imageView3, textView2, mySeekBar2, imageView4, imageView5);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any lookup returns null; getResourceName gives the name in the
        // package:type/entry form.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Convenience overload with no parent and no attachment, so no layout params from a parent are
     * applied to the root.
     */
    public static ActivityMainBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, (ViewGroup) null, false);
    }

    public CoordinatorLayout getRoot() {
        return this.rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // Always inflated with attachToRoot false so the returned view is the layout root that
        // bind expects. When z is true it is then added to viewGroup, which must not be null in
        // that case.
        View viewInflate = layoutInflater.inflate(R.layout.activity_main, viewGroup, false);
        if (z) {
            viewGroup.addView(viewInflate);
        }
        return bind(viewInflate);
    }
}
