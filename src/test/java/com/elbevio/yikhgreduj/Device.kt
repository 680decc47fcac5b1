/*
 * Test helpers that play the device and its launcher. addFlashCamera registers camera CAMERA_ID
 * with the shadow CameraManager, torchOn reads its torch back, and the start helpers build
 * activities from intents as the system would deliver them. Camera state lives in the
 * application's shadows, so a test adds the camera before starting a screen that uses it.
 */
package com.elbevio.yikhgreduj

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import com.elbevio.yikhgreduj.activities.WidgetTorchConfigureActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.util.ReflectionHelpers
import java.io.File

/**
 * The host's part in the tests: the device's camera and the screen.
 */
object Device {
    const val CAMERA_ID = "0"

    val cameraManager: CameraManager
        get() = RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java)

    /** Gives the device a back camera with a flash whose torch has the given strength levels. */
    fun addFlashCamera(strengthLevels: Int = 1) {
        LevelledCameraManager.clear()
        val app = RuntimeEnvironment.getApplication()
        // The flash is declared both as a system feature and in the camera's characteristics, so a
        // check on either finds it.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true)
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        // 1 level means a torch that is only on or off; more levels let its brightness be set.
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_STRENGTH_MAXIMUM_LEVEL, strengthLevels)
        shadowOf(cameraManager).addCamera(CAMERA_ID, characteristics)
    }

    fun torchOn(): Boolean = shadowOf(cameraManager).getTorchMode(CAMERA_ID)

    /** Waits for the camera set-up thread of MainActivity.onCreate, then runs what it posted. */
    fun awaitCamera(activity: MainActivity) {
        // Polls the private isCameraReady flag by reflection every 5 ms for up to 10 s; a timeout
        // does not fail the test, it just goes on.
        val end = System.currentTimeMillis() + 10_000
        while (!ReflectionHelpers.getField<Boolean>(activity, "isCameraReady") && System.currentTimeMillis() < end) {
            Thread.sleep(5)
        }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Places a torch widget on the home screen and returns its id. */
    fun placeTorchWidget(): Int {
        val widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
        // One widget is asked for, so the first id returned is its id.
        return widgets.createWidgets(FlashlightWidgetProvider::class.java, R.layout.flashlight_widget, 1)[0]
    }

    /**
     * Starts the widget configuration screen as a widget host does: the activity that the app
     * declares for APPWIDGET_CONFIGURE, with the extras that [extras] puts.
     */
    fun configureWidget(extras: Intent.() -> Unit = {}): WidgetTorchConfigureActivity {
        val app = RuntimeEnvironment.getApplication()
        // setPackage keeps resolution inside this app; the resolved activity becomes the
        // component, and !! fails the test when none is declared.
        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setPackage(app.packageName).apply(extras)
        intent.component = ComponentName(app, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        return Robolectric.buildActivity(WidgetTorchConfigureActivity::class.java, intent).setup().get()
    }

    /** Starts the older screen as the host does: by its explicit component. */
    fun startFlashlightActivity(): FlashlightActivity {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent().setComponent(ComponentName(app, FlashlightActivity::class.java))
        return Robolectric.buildActivity(FlashlightActivity::class.java, intent).setup().get()
    }

    /** Draws the activity's window into target/screens/<name>.png. */
    fun screenshot(activity: Activity, name: String) {
        val view = activity.window.decorView
        // A zero width or height makes createBitmap throw, so a window not yet laid out cannot be
        // drawn.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(android.graphics.Canvas(bitmap))
        val file = File("target/screens/$name.png")
        // The path is relative to the directory the tests run in.
        file.parentFile.mkdirs()
        // PNG is lossless, so the quality of 100 is ignored; use closes the stream.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
