/*
 * Each property reads or writes the private preferences file directly, so nothing is cached in the
 * object and every Config sees the same values.
 */
package com.elbevio.yikhgreduj.helpers

import android.content.Context
import com.elbevio.yikhgreduj.R

/**
 * The settings kept in the app's preferences (the file the main screen and the widget use).
 */
class Config(private val context: Context) {
    companion object {
        private const val PREFS_NAME = "FlashlightPrefs"
        private const val WIDGET_BG_COLOR = "widget_bg_color"
        private const val IS_USING_SYSTEM_THEME = "is_using_system_theme"
    }

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Until a colour is saved, the getter returns the default_widget_bg_color resource for the
     * context's configuration.
     */
    var widgetBgColor: Int
        get() = prefs.getInt(WIDGET_BG_COLOR, context.getColor(R.color.default_widget_bg_color))
        set(widgetBgColor) = prefs.edit().putInt(WIDGET_BG_COLOR, widgetBgColor).apply()

    val isUsingSystemTheme: Boolean
        get() = prefs.getBoolean(IS_USING_SYSTEM_THEME, false)
}
