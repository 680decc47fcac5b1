/*
 * Lets the user choose the background color and opacity for the flashlight app widget, then saves
 * it and asks the widget to redraw. onCreate inflates the lazily built binding. initVariables
 * splits the stored color into an opaque RGB value and an alpha fraction, and the seek bar and the
 * color dialog each change one half before updateColors recombines them into mWidgetColor.
 * saveConfig writes that combined color to the config, broadcasts an update for the widget id and
 * returns the id to the caller. When opened to customize colors, the screen stays open even
 * without a widget id; otherwise a missing id closes it.
 */
package com.elbevio.yikhgreduj.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.elbevio.commons.dialogs.ColorPickerDialog;
import com.elbevio.commons.dialogs.FeatureLockedDialog;
import com.elbevio.commons.extensions.Colors;
import com.elbevio.commons.extensions.Drawables;
import com.elbevio.commons.extensions.ImageViews;
import com.elbevio.commons.extensions.ThemeColors;
import com.elbevio.commons.extensions.r_2;
import com.elbevio.commons.views.MySeekBar;
import com.elbevio.yikhgreduj.R;
import com.elbevio.yikhgreduj.databinding.WidgetTorchConfigBinding;
import com.elbevio.yikhgreduj.extensions.ContextKt;
import com.elbevio.yikhgreduj.FlashlightWidgetProvider;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class WidgetTorchConfigureActivity extends SimpleActivity {
    /**
     * Built on the first getBinding call; LazyThreadSafetyMode.NONE skips locking, so the binding
     * is meant to be read from the UI thread only.
     */
    private final Lazy bindingDelegate = kotlin.LazyKt.lazy(LazyThreadSafetyMode.NONE, new Function0() {
        @Override
        public final Object invoke() {
            return WidgetTorchConfigureActivity.inflateBinding(WidgetTorchConfigureActivity.this);
        }
    });
    /**
     * Set only when onCreate shows the locked-feature prompt; onResume checks it for null before
     * dismissing it.
     */
    private FeatureLockedDialog mFeatureLockedDialog;
    /**
     * Opacity as a fraction from 0 to 1; updateColors combines it with
     * mWidgetColorWithoutTransparency to produce mWidgetColor, the value that is saved.
     */
    private float mWidgetAlpha;
    private int mWidgetColor;
    private int mWidgetColorWithoutTransparency;
    private int mWidgetId;

    private final WidgetTorchConfigBinding getBinding() {
        return (WidgetTorchConfigBinding) this.bindingDelegate.getValue();
    }

    private final void initVariables() {
        this.mWidgetColor = ContextKt.getConfig(this).getWidgetBgColor();
        // When the system theme is in use, a stored color equal to the default widget background
        // is swapped for the theme's you_primary_color, so an untouched default follows the system
        // palette.
        if (this.mWidgetColor == getResources().getColor(R.color.default_widget_bg_color) && ContextKt.getConfig(this).isUsingSystemTheme()) {
            this.mWidgetColor = getResources().getColor(R.color.you_primary_color, getTheme());
        }
        // Example: a stored 0x80FF0000 gives alpha 128/255 ≈ 0.502, a seek bar progress of (int)
        // 50.2 = 50, and an opaque 0xFFFF0000 as the RGB part, since Color.rgb always sets full
        // alpha.
        this.mWidgetAlpha = Color.alpha(this.mWidgetColor) / 255.0f;
        this.mWidgetColorWithoutTransparency = Color.rgb(Color.red(this.mWidgetColor), Color.green(this.mWidgetColor), Color.blue(this.mWidgetColor));
        MySeekBar mySeekBar = getBinding().configWidgetSeekbar;
        // The listener is attached before setProgress, so a progress change fires
        // onProgressChanged and rounds mWidgetAlpha to hundredths (0.502 becomes 0.50).
        // updateColors is still called directly because setting an unchanged progress fires no
        // callback.
        mySeekBar.setOnSeekBarChangeListener(this.seekbarChangeListener);
        mySeekBar.setProgress((int) (this.mWidgetAlpha * 100));
        updateColors();
    }

    private final void pickBackgroundColor() {
        // The dialog starts from the opaque color only; a confirmed pick replaces the RGB part and
        // keeps the current alpha, while a cancel changes nothing.
        new ColorPickerDialog(this, this.mWidgetColorWithoutTransparency, new Function2() {
            @Override
            public Object invoke(Object obj, Object obj2) {
                invoke(((Boolean) obj).booleanValue(), ((Number) obj2).intValue());
                return Unit.INSTANCE;
            }

            public final void invoke(boolean confirmed, int color) {
                if (confirmed) {
                    WidgetTorchConfigureActivity.this.mWidgetColorWithoutTransparency = color;
                    WidgetTorchConfigureActivity.this.updateColors();
                }
            }
        });
    }

    private final void requestWidgetUpdate() {
        // Explicit broadcast addressed to FlashlightWidgetProvider, carrying only this widget's id
        // in appWidgetIds so that just this instance refreshes.
        Intent intent = new Intent("android.appwidget.action.APPWIDGET_UPDATE", null, this, FlashlightWidgetProvider.class);
        intent.putExtra("appWidgetIds", new int[]{this.mWidgetId});
        sendBroadcast(intent);
        // Also asks the bright-display widget to refresh.
        ContextKt.updateBrightDisplayWidget(this);
    }

    /**
     * Stores the color with its alpha, refreshes the widget, and returns RESULT_OK with the
     * widget id. The host needs that id to keep the placed widget.
     */
    private final void saveConfig() {
        // mWidgetColor already holds the alpha, because every alpha or color change passes through
        // updateColors first.
        ContextKt.getConfig(this).setWidgetBgColor(this.mWidgetColor);
        requestWidgetUpdate();
        Intent intent = new Intent();
        intent.putExtra("appWidgetId", this.mWidgetId);
        setResult(RESULT_OK, intent);
        finish();
    }

    private static WidgetTorchConfigBinding inflateBinding(WidgetTorchConfigureActivity widgetTorchConfigureActivity) {
        return WidgetTorchConfigBinding.inflate(widgetTorchConfigureActivity.getLayoutInflater());
    }

    private final SeekBar.OnSeekBarChangeListener seekbarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Example: progress 75 gives an alpha of 0.75, and updateColors redraws the preview at
            // once.
            WidgetTorchConfigureActivity.this.mWidgetAlpha = progress / 100.0f;
            WidgetTorchConfigureActivity.this.updateColors();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private final void updateColors() {
        // Recombines the opaque color with the current alpha; the color preview gets that same
        // value as both fill and stroke.
        this.mWidgetColor = Colors.adjustAlpha(this.mWidgetColorWithoutTransparency, this.mWidgetAlpha);
        WidgetTorchConfigBinding widgetTorchConfigBinding = getBinding();
        ImageViews.setFillWithStroke(widgetTorchConfigBinding.configWidgetColor, this.mWidgetColor, this.mWidgetColor);
        // mutate() gives this view its own drawable state, so the tint does not spread to other
        // users of the same background drawable.
        Drawables.tint(widgetTorchConfigBinding.configImage.getBackground().mutate(), this.mWidgetColor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setUseDynamicTheme(false);
        super.onCreate(savedInstanceState);
        // Set before anything else, so backing out or any early finish reports RESULT_CANCELED to
        // the widget host; only saveConfig replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);
        setContentView(getBinding().getRoot());
        initVariables();
        boolean isCustomizingColors = getIntent().getExtras() != null && getIntent().getExtras().getBoolean("is_customizing_colors");
        // Missing extras leave the id at AppWidgetManager.INVALID_APPWIDGET_ID, which the check
        // below treats as no widget.
        this.mWidgetId = getIntent().getExtras() != null ? getIntent().getExtras().getInt("appWidgetId") : AppWidgetManager.INVALID_APPWIDGET_ID;
        // finish() only schedules closing, so the rest of onCreate still runs.
        if (this.mWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID && !isCustomizingColors) {
            finish();
        }
        WidgetTorchConfigBinding widgetTorchConfigBinding = getBinding();
        widgetTorchConfigBinding.configSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                WidgetTorchConfigureActivity.this.saveConfig();
            }
        });
        widgetTorchConfigBinding.configWidgetColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                WidgetTorchConfigureActivity.this.pickBackgroundColor();
            }
        });
        int primaryColor = ThemeColors.getPrimaryColor(this);
        widgetTorchConfigBinding.configWidgetSeekbar.setColors(ThemeColors.getTextColor(this), primaryColor, primaryColor);

        // The lock prompt is created only on the color-customizing path, and only while
        // r_2.R(this) returns false. Its callback finishes the activity unless r_2.R has since
        // turned true.
        if (isCustomizingColors && !r_2.R(this)) {
            this.mFeatureLockedDialog = new FeatureLockedDialog(this, new Function0() {
                @Override
                public Object invoke() {
                    finishIfLocked();
                    return Unit.INSTANCE;
                }

                public final void finishIfLocked() {
                    if (r_2.R(WidgetTorchConfigureActivity.this)) {
                        return;
                    }
                    WidgetTorchConfigureActivity.this.finish();
                }
            });
        }
        // The save button is tinted with the primary color and given a contrasting text color so
        // its label stays readable.
        widgetTorchConfigBinding.configSave.setBackgroundTintList(ColorStateList.valueOf(primaryColor));
        widgetTorchConfigBinding.configSave.setTextColor(Colors.getContrastColor(primaryColor));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The window's decor view is made transparent again on every resume.
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        // If a prompt was created in onCreate and r_2.R(this) now returns true, it is dismissed
        // when the user comes back to the activity.
        if (this.mFeatureLockedDialog == null || !r_2.R(this)) {
            return;
        }
        this.mFeatureLockedDialog.dismissDialog();
    }
}
