/*
 * Binds the views of the activity_bright_display layout to typed fields. bind looks up each
 * required child by id and throws if one is missing. The inflate methods inflate the layout
 * without attaching it, optionally add it to a parent, and then call bind. The root RelativeLayout
 * doubles as brightDisplayHolder.
 */
package com.elbevio.yikhgreduj.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elbevio.yikhgreduj.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityBrightDisplayBinding implements ViewBinding {
    public final FrameLayout brightDisplay;
    public final TextView brightDisplayChangeColor;
    /**
     * Same object as rootView; bind passes the cast root for both.
     */
    public final RelativeLayout brightDisplayHolder;
    private final RelativeLayout rootView;
    public final ConstraintLayout sleepTimerHolder;

    private ActivityBrightDisplayBinding(RelativeLayout relativeLayout, FrameLayout frameLayout, TextView textView, RelativeLayout relativeLayout2, ConstraintLayout constraintLayout) {
        this.rootView = relativeLayout;
        this.brightDisplay = frameLayout;
        this.brightDisplayChangeColor = textView;
        this.brightDisplayHolder = relativeLayout2;
        this.sleepTimerHolder = constraintLayout;
    }

    /**
     * id always names the last view looked up, so the exception reports the first missing one; for
     * example, an absent sleep_timer_holder yields "Missing required view with ID:" followed by
     * its resource name.
     */
    public static ActivityBrightDisplayBinding bind(View view) {
        int id = R.id.bright_display;
        FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, R.id.bright_display);
        if (frameLayout != null) {
            id = R.id.bright_display_change_color;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.bright_display_change_color);
            if (textView != null) {
                // The root is cast rather than looked up, so a root that is not a RelativeLayout
                // throws ClassCastException instead of the missing-view error.
                RelativeLayout relativeLayout = (RelativeLayout) view;
                id = R.id.sleep_timer_holder;
                ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.sleep_timer_holder);
                if (constraintLayout != null) {
                    return new ActivityBrightDisplayBinding(relativeLayout, frameLayout, textView, relativeLayout, constraintLayout);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static ActivityBrightDisplayBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, (ViewGroup) null, false);
    }

    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static ActivityBrightDisplayBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // Inflated with attachToRoot false so bind always receives the layout root. Attaching
        // happens separately when z is true, and that case needs a non-null viewGroup.
        View viewInflate = layoutInflater.inflate(R.layout.activity_bright_display, viewGroup, false);
        if (z) {
            viewGroup.addView(viewInflate);
        }
        return bind(viewInflate);
    }
}
