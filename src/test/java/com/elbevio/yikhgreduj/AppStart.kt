/*
 * Three Robolectric tests driven through Device. Each prepares what the host provides, starts a
 * screen as the system would, lets queued main-thread work run and saves a picture.
 * configureWidget reports its outcome by printing rather than asserting.
 */
package com.elbevio.yikhgreduj

import android.appwidget.AppWidgetManager
import android.os.Looper
import android.view.View
import com.elbevio.yikhgreduj.extensions.config
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): the device gets a camera with a flash, the app is launched as the launcher
 * launches it, and its screen is saved to target/screens/main.png. The older screen
 * FlashlightActivity is started by its explicit component and saved to
 * target/screens/flashlight.png. A torch widget is placed and its configuration screen started as a
 * widget host starts it; the screen it drew is saved to target/screens/widget_config.png, its
 * save button is tapped and the result printed.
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
        // MainActivity sets its camera up on another thread, so the picture waits until that
        // thread is done and its posted work has run.
        Device.awaitCamera(activity)
        Device.screenshot(activity, "main")
    }

    @Test
    fun configureWidget() {
        val id = Device.placeTorchWidget()
        val activity = Device.configureWidget { putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id) }
        // A window that was never laid out has width 0, which Bitmap.createBitmap in screenshot
        // would reject, so the picture is skipped then.
        if (activity.window.decorView.width > 0) Device.screenshot(activity, "widget_config")
        activity.findViewById<View>(R.id.config_save).performClick()
        val result = shadowOf(activity)
        // Without a result intent the id prints as null; 0 means the intent lacks the extra.
        val returnedId = result.resultIntent?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
        println("widget_config: widget $id, result code ${result.resultCode}, appWidgetId $returnedId, " +
            "colour #%08X, finishing ${activity.isFinishing}".format(activity.config.widgetBgColor))
    }

    @Test
    fun startFlashlightActivity() {
        Device.addFlashCamera()
        val activity = Device.startFlashlightActivity()
        // Runs what the start posted to the main looper before drawing.
        shadowOf(Looper.getMainLooper()).idle()
        Device.screenshot(activity, "flashlight")
    }
}
