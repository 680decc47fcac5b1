/*
 * Tests FlashlightWidgetProvider using Robolectric's AppWidgetManager shadow. Tests place widgets,
 * send the provider's toggle and state-request broadcasts, and call its enable and disable hooks.
 * They then check the torch, the button's yellow tint and the "flashlightOn" flag in
 * FlashlightPrefs. LevelledCameraManager shadows the camera service, so tests can read the torch
 * strength and make torch calls fail. After each broadcast the main looper is idled, so the
 * receiver has run before the asserts.
 */
package com.elbevio.yikhgreduj

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Looper
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LevelledCameraManager::class])
class FlashlightWidgetProviderTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("FlashlightPrefs", Context.MODE_PRIVATE)
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))

    /**
     * Returns the ids of the new widgets in order, so tests can destructure two ids or take the
     * first.
     */
    private fun place(count: Int) = widgets.createWidgets(FlashlightWidgetProvider::class.java, R.layout.flashlight_widget, count)

    private fun buttonOf(widgetId: Int) = widgets.getViewFor(widgetId).findViewById<ImageView>(R.id.flashlight_button)

    /**
     * The yellow SRC_ATOP filter is how a widget marks the torch as lit; equality compares both
     * the colour and the mode.
     */
    private fun tinted(widgetId: Int) =
        buttonOf(widgetId).colorFilter == PorterDuffColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP)

    private fun toggle(widgetId: Int) {
        // The explicit class sends the intent only to the provider, and the extra names the widget
        // that was tapped.
        app.sendBroadcast(Intent("com.elbevio.yikhgreduj.TOGGLE_FLASHLIGHT")
            .setClass(app, FlashlightWidgetProvider::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun eachPlacedWidgetIsDrawnWithItsOwnToggle() {
        Device.addFlashCamera()
        // Clicking the second widget's button runs its own intent: only that widget turns yellow,
        // even though both share one torch.
        val (first, second) = place(2)
        assertFalse(tinted(first) || tinted(second))
        buttonOf(second).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(Device.torchOn())
        assertTrue(tinted(second))
        assertFalse(tinted(first))
    }

    @Test
    fun toggleSwitchesTheTorchAtTheSavedStrengthAndBroadcastsTheState() {
        Device.addFlashCamera(strengthLevels = 5)
        // A saved brightness of 50 on five strength levels gives level 3 (2.5, rounded up).
        prefs.edit().putInt("brightnessLevel", 50).apply()
        val widgetId = place(1)[0]
        toggle(widgetId)
        assertEquals(3, LevelledCameraManager.level)
        assertTrue(Device.torchOn() && tinted(widgetId) && prefs.getBoolean("flashlightOn", false))
        // Takes the last broadcast with this action; its state extra must say the torch is on.
        val sent = shadowOf(app).broadcastIntents.last { it.action == "com.elbevio.yikhgreduj.FLASHLIGHT_STATE_CHANGED" }
        assertTrue(sent.getBooleanExtra("state", false))
        toggle(widgetId)
        assertFalse(Device.torchOn() || tinted(widgetId) || prefs.getBoolean("flashlightOn", true))
    }

    @Test
    fun failedToggleFallsBackToSyncState() {
        Device.addFlashCamera()
        val widgetId = place(1)[0]
        // Switching on fails, switching off works: the torch is forced off and recorded off.
        LevelledCameraManager.failing = setOf(true)
        // Switching on throws, the switch-off fallback works, so the torch, the flag and the tint
        // all end up off.
        toggle(widgetId)
        assertFalse(Device.torchOn() || prefs.getBoolean("flashlightOn", true) || tinted(widgetId))
        // Even switching off fails: the state is recorded as still on.
        LevelledCameraManager.failing = setOf(true, false)
        toggle(widgetId)
        // Both calls throw, so the flag stays true and the widget stays tinted.
        assertTrue(prefs.getBoolean("flashlightOn", false) && tinted(widgetId))
    }

    @Test
    fun answersStateRequestsAndTracksTheTorchWhileEnabled() {
        Device.addFlashCamera()
        // The flag is set while the torch is dark, so a reply saying "on" shows that the answer
        // comes from the saved flag and not from the torch.
        prefs.edit().putBoolean("flashlightOn", true).apply()
        app.sendBroadcast(Intent("com.elbevio.yikhgreduj.REQUEST_FLASHLIGHT_STATE").setClass(app, FlashlightWidgetProvider::class.java))
        shadowOf(Looper.getMainLooper()).idle()
        val reply = shadowOf(app).broadcastIntents.last()
        assertEquals("com.elbevio.yikhgreduj.FLASHLIGHT_STATE_RESPONSE", reply.action)
        assertTrue(reply.getBooleanExtra("state", false))

        // Widgets that earlier tests placed are gone; the host says so before this one is enabled.
        FlashlightWidgetProvider().onDisabled(app)
        val provider = FlashlightWidgetProvider()
        // While enabled, the provider writes torch changes into the flag; after onDisabled,
        // switching the torch on no longer changes the flag, which stays false.
        provider.onEnabled(app)
        Device.cameraManager.setTorchMode(Device.CAMERA_ID, false)
        assertFalse(prefs.getBoolean("flashlightOn", true))
        provider.onDisabled(app)
        Device.cameraManager.setTorchMode(Device.CAMERA_ID, true)
        assertFalse(prefs.getBoolean("flashlightOn", true))
    }
}
