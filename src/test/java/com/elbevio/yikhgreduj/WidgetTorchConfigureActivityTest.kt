/*
 * Robolectric tests start WidgetTorchConfigureActivity through Device.configureWidget, with a
 * block that puts intent extras. Each test then checks what the activity leaves behind: its
 * result, whether it finishes, the colour in the FlashlightPrefs shared preferences, the
 * broadcasts it sent and the dialogs it showed. Robolectric gives each test a fresh application,
 * so the preferences start empty unless a test writes them first. The colour tests open the picker
 * with a click, set its red, green and blue seek bars, tap a button, then tap Save and read back
 * the stored int.
 */
package com.elbevio.yikhgreduj

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.elbevio.yikhgreduj.activities.WidgetTorchConfigureActivity
import com.elbevio.yikhgreduj.extensions.config
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WidgetTorchConfigureActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("FlashlightPrefs", Context.MODE_PRIVATE)

    /**
     * A missing key reads as 0, so a test in which nothing was saved sees 0.
     */
    private fun savedColour() = prefs.getInt("widget_bg_color", 0)

    private fun WidgetTorchConfigureActivity.save() = findViewById<View>(R.id.config_save).performClick()

    @Test
    fun savesTheColourUpdatesTheWidgetAndReturnsItsId() {
        val id = Device.placeTorchWidget()
        val activity = Device.configureWidget { putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id) }
        val result = shadowOf(activity)
        // The screen stays open for the user's choice; nothing is saved until Save is tapped.
        assertEquals(Activity.RESULT_CANCELED, result.resultCode)
        // Both parts must be false: the activity is still open and the colour key has not been
        // written.
        assertFalse(activity.isFinishing || prefs.contains("widget_bg_color"))
        activity.save()
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals(id, result.resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        assertTrue(activity.isFinishing)
        assertEquals(app.getColor(R.color.default_widget_bg_color), savedColour())
        // Only the last broadcast is checked, so the widget update must be the final broadcast
        // that Save sends.
        val update = shadowOf(app).broadcastIntents.last()
        assertEquals(FlashlightWidgetProvider::class.java.name, update.component!!.className)
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.action)
        assertArrayEquals(intArrayOf(id), update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS))
    }

    @Test
    fun withoutAWidgetIdItFinishes() {
        assertTrue(Device.configureWidget().isFinishing)
    }

    @Test
    fun customizingColoursWithoutAPurchaseShowsTheLockedDialog() {
        // No test here calls BillingClient.setPurchases, so the billing stub reports no owned
        // purchase.
        Device.configureWidget { putExtra("is_customizing_colors", true) }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.feature_locked), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    /**
     * The seek bar holds the opacity in whole percent, yet saving unchanged keeps the stored colour
     * as it was; under the system theme the default colour gives way to the theme's primary.
     */
    @Test
    fun savingUnchangedKeepsTheStoredColour() {
        // Alpha 0x80 is 128 of 255, about 50.2%, which a whole-percent seek bar cannot hold
        // exactly, yet the saved value must still be exactly 0x80112233.
        app.config.widgetBgColor = 0x80112233.toInt()
        Device.configureWidget { putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1) }.save()
        assertEquals(0x80112233.toInt(), savedColour())

        prefs.edit().remove("widget_bg_color").putBoolean("is_using_system_theme", true).apply()
        Device.configureWidget { putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1) }.save()
        assertEquals(app.getColor(R.color.you_primary_color), savedColour())
    }

    /** The picked colour takes the seek bar's opacity; a cancelled pick changes nothing. */
    @Test
    fun savedColourIsThePickedColourAtTheSeekBarsOpacity() {
        val activity = Device.configureWidget { putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1) }
        // 25% of 255 is 63.75, and the expected alpha 0x40 is 64.
        activity.findViewById<SeekBar>(R.id.config_widget_seekbar).progress = 25
        fun pick(button: Int) {
            activity.findViewById<View>(R.id.config_widget_color).performClick()
            val picker = ShadowDialog.getLatestDialog() as AlertDialog
            picker.findViewById<SeekBar>(R.id.color_red)!!.progress = 0
            picker.findViewById<SeekBar>(R.id.color_green)!!.progress = 0
            picker.findViewById<SeekBar>(R.id.color_blue)!!.progress = 255
            picker.getButton(button).performClick()
            // Runs whatever the button click posted to the main looper, so the pick has taken
            // effect before the next Save or pick.
            shadowOf(Looper.getMainLooper()).idle()
        }
        pick(AlertDialog.BUTTON_NEGATIVE)
        activity.save()
        // After the cancelled pick the RGB part is still FFFFFF, and only the alpha has changed.
        assertEquals(0x40FFFFFF, savedColour())
        pick(AlertDialog.BUTTON_POSITIVE)
        activity.save()
        // Red 0, green 0 and blue 255 give 0000FF, still at alpha 0x40.
        assertEquals(0x400000FF, savedColour())
    }
}
