package com.elbevio.yikhgreduj

import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): the device gets a camera with a flash, the app is launched as the launcher
 * launches it, and its screen is saved to target/screens/main.png; the older screen
 * FlashlightActivity is started by its explicit component and saved to target/screens/flashlight.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        Device.addFlashCamera()
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        Device.awaitCamera(activity)
        Device.screenshot(activity, "main")
    }

    @Test
    fun startFlashlightActivity() {
        Device.addFlashCamera()
        val activity = Device.startFlashlightActivity()
        shadowOf(Looper.getMainLooper()).idle()
        Device.screenshot(activity, "flashlight")
    }
}
