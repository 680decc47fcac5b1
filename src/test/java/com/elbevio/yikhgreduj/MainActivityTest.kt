package com.elbevio.yikhgreduj

import android.content.Context
import android.widget.Button
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("FlashlightPrefs", Context.MODE_PRIVATE)

    private fun launch(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Device.awaitCamera(activity)
        return activity
    }

    private fun iconOf(activity: MainActivity) =
        shadowOf(activity.findViewById<ImageView>(R.id.flashlightBtn).drawable).createdFromResId

    @Test
    fun opensWithSavedIconColourAndTimer() {
        Device.addFlashCamera()
        prefs.edit().putInt("iconIndex", 3).putLong("timerSeconds", 90).apply()
        val activity = launch()
        assertEquals(R.drawable.off3, iconOf(activity))
        assertEquals("01:30", activity.findViewById<Button>(R.id.timerBtn).text.toString())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun withoutFlashToastsAndFinishes() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(activity.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun flashlightButtonSwitchesTheTorch() {
        Device.addFlashCamera()
        val activity = launch()
        val button = activity.findViewById<ImageView>(R.id.flashlightBtn)
        button.performClick()
        assertTrue(Device.torchOn())
        assertEquals(R.drawable.on, iconOf(activity))
        assertTrue(prefs.getBoolean("flashlightOn", false))
        button.performClick()
        assertFalse(Device.torchOn())
        assertEquals(R.drawable.off, iconOf(activity))
        assertFalse(prefs.getBoolean("flashlightOn", true))
    }
}
