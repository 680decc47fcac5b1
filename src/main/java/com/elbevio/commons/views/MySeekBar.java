/*
 * The two-argument constructor lets layouts inflate it; setColors later replaces all three tint
 * lists with single colours.
 */
package com.elbevio.commons.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar whose colours its screen sets.
 */
public class MySeekBar extends SeekBar {
    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Colours the track, the progress and the thumb.
     */
    public void setColors(int trackColor, int progressColor, int thumbColor) {
        // valueOf gives one colour for every state, so pressed and disabled look alike.
        setProgressBackgroundTintList(ColorStateList.valueOf(trackColor));
        setProgressTintList(ColorStateList.valueOf(progressColor));
        setThumbTintList(ColorStateList.valueOf(thumbColor));
    }
}
