/*
 * Builds and shows the picker in a single constructor call. The three bars start at the channels
 * of the given colour, and one listener shared by all three rebuilds the colour whenever any of
 * them moves. The buttons read the color field that the listener last wrote.
 */
package com.elbevio.commons.dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.elbevio.commons.R;

import kotlin.jvm.functions.Function2;

/**
 * Colour picker: red, green and blue bars under a swatch of the opaque colour they make. It shows
 * at once; OK reports (true, colour) through the callback, Cancel (false, colour).
 */
public final class ColorPickerDialog {
    private int color;

    public ColorPickerDialog(Activity activity, int color, Function2<? super Boolean, ? super Integer, ?> callback) {
        this.color = color;
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_color_picker, null);
        View swatch = view.findViewById(R.id.color_swatch);
        SeekBar red = view.findViewById(R.id.color_red);
        SeekBar green = view.findViewById(R.id.color_green);
        SeekBar blue = view.findViewById(R.id.color_blue);
        swatch.setBackgroundColor(color);
        // The bars are set before the listener is attached, so color keeps the given value, alpha
        // included, until a bar is moved.
        red.setProgress(Color.red(color));
        green.setProgress(Color.green(color));
        blue.setProgress(Color.blue(color));
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // All three bars are read, not only the moved one, and Color.rgb makes the result
                // opaque: bars at 255, 128, 0 give 0xFFFF8000.
                ColorPickerDialog.this.color = Color.rgb(red.getProgress(), green.getProgress(), blue.getProgress());
                swatch.setBackgroundColor(ColorPickerDialog.this.color);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        red.setOnSeekBarChangeListener(listener);
        green.setOnSeekBarChangeListener(listener);
        blue.setOnSeekBarChangeListener(listener);
        // OK and Cancel both pass the colour as last moved; only the boolean tells them apart.
        new AlertDialog.Builder(activity)
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.invoke(true, this.color))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.invoke(false, this.color))
                .show();
    }
}
