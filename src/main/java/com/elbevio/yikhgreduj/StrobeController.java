/*
 * One worker thread and its callers meet at this object's monitor. run records the worker, and
 * flash and stop are synchronized, so a step and a stop never overlap. The owner hands in the
 * camera pieces through the setters as they become ready, and the light source may change between
 * steps.
 */
package com.elbevio.yikhgreduj;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

/**
 * The strobe of FlashlightActivity: run on a thread of its own, it lights the chosen source for
 * onDurationMs and darkens it for offDurationMs until it is stopped. The LED goes through the API
 * level's camera path (torch mode on API 23+, the Camera2 capture session on API 21–22, the legacy
 * Camera below), the screen through displayLight and displayLightBlack on the UI thread.
 */
public class StrobeController implements Runnable {
    /**
     * Read before each sleep, so a new value takes effect from the next phase; Thread.sleep
     * rejects a negative one with IllegalArgumentException.
     */
    public volatile int onDurationMs;
    public volatile int offDurationMs;
    /**
     * Within this class nothing clears it, so once stopped a controller ends any run at its first
     * flash.
     */
    public volatile boolean stopped;

    private final boolean isLollipop;
    private final ImageView displayLight;
    private final ImageView displayLightBlack;
    private final Activity activity;
    private volatile LightSource lightSource;
    private volatile Camera camera;
    private volatile CaptureRequest.Builder captureRequestBuilder;
    private volatile CameraCaptureSession captureSession;
    /**
     * Found on the first LED switch on API 23+ and reused after.
     */
    private String cameraId;
    /**
     * The LED state last switched or reported through setTorchOn; guarded by the monitor, as every
     * switchLed call comes from a synchronized method.
     */
    private boolean torchOn;
    /**
     * Volatile because the posted runnable reads it when it runs, not when it is posted.
     */
    private volatile boolean screenLit;
    /** The thread that strobes now; a thread that is no longer this one ends. */
    private Thread worker;

    private StrobeController(Camera camera, boolean isLollipop, LightSource lightSource, ImageView displayLight,
                             ImageView displayLightBlack, Activity activity) {
        this.camera = camera;
        this.isLollipop = isLollipop;
        this.lightSource = lightSource;
        this.displayLight = displayLight;
        this.displayLightBlack = displayLightBlack;
        this.activity = activity;
    }

    public static StrobeController create(Camera camera, boolean isLollipop, LightSource lightSource,
                                          ImageView displayLight, ImageView displayLightBlack, Activity activity) {
        return new StrobeController(camera, isLollipop, lightSource, displayLight, displayLightBlack, activity);
    }

    public synchronized void setTorchOn(boolean torchOn) {
        this.torchOn = torchOn;
    }

    public void setCaptureRequestBuilder(CaptureRequest.Builder captureRequestBuilder) {
        this.captureRequestBuilder = captureRequestBuilder;
    }

    public void setCaptureSession(CameraCaptureSession captureSession) {
        this.captureSession = captureSession;
    }

    public void setLightSource(LightSource lightSource) {
        this.lightSource = lightSource;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    @Override
    public void run() {
        // Recorded under the lock so flash sees it; a run begun later takes over worker, and the
        // earlier thread's next flash returns false.
        synchronized (this) {
            worker = Thread.currentThread();
        }
        try {
            // With on 100 and off 200: light, sleep 100 ms, dark, sleep 200 ms, again; an
            // interrupt during either sleep ends the loop.
            while (flash(true)) {
                Thread.sleep(onDurationMs);
                if (!flash(false)) {
                    break;
                }
                Thread.sleep(offDurationMs);
            }
        } catch (InterruptedException stoppedWhileWaiting) {
            // stop() has already left the light as it should be.
        }
    }

    /**
     * Ends the strobe and leaves the chosen source lit when keepLightOn, dark otherwise. torchOn is
     * whether the activity saw the torch on: the LED is switched off only when it may be on.
     */
    public synchronized void stop(boolean keepLightOn, boolean torchOn) {
        // Set before the interrupt, so a worker that is between sleeps, or whose run starts after
        // this call, still ends at its next flash.
        stopped = true;
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
        LightSource source = lightSource;
        // With keepLightOn false and the torch neither seen on nor switched on, the LED is not
        // touched; with keepLightOn true the LED is always asked to turn on.
        if (source != LightSource.SCREEN && (keepLightOn || torchOn || this.torchOn)) {
            switchLed(keepLightOn);
        }
        if (source != LightSource.LED) {
            switchScreen(keepLightOn);
        }
    }

    /** One step of the strobe, unless it was stopped or another thread took over; false ends it. */
    private synchronized boolean flash(boolean on) {
        if (stopped || worker != Thread.currentThread()) {
            return false;
        }
        // Read once, so both halves of this step use the same source even if setLightSource runs
        // meanwhile.
        LightSource source = lightSource;
        if (source != LightSource.SCREEN) {
            switchLed(on);
        }
        if (source != LightSource.LED) {
            switchScreen(on);
        }
        return true;
    }

    private void switchLed(boolean on) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CameraManager cameraManager = activity.getSystemService(CameraManager.class);
                // A null id, when no camera fits, is looked up again on the next switch; meanwhile
                // setTorchMode throws into the catch below.
                if (cameraId == null) {
                    cameraId = findFlashCamera(cameraManager);
                }
                cameraManager.setTorchMode(cameraId, on);
            } else if (isLollipop) {
                captureRequestBuilder.set(CaptureRequest.FLASH_MODE,
                        on ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
                captureSession.capture(captureRequestBuilder.build(), null, null);
            } else {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
            }
            // Reached only when the switch went through, so a failure leaves torchOn as it was.
            torchOn = on;
        } catch (Exception e) {
            // No camera yet (API 21–22 before the session is ready) or the camera is busy.
            Log.d("StrobeController", "LED not switched: " + e);
        }
    }

    /** The first camera with a flash that does not face the user, or null. */
    private static String findFlashCamera(CameraManager cameraManager) throws CameraAccessException {
        for (String id : cameraManager.getCameraIdList()) {
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            // A camera of unknown facing counts as not front, so the first flash camera in list
            // order wins unless it faces the user.
            if (Boolean.TRUE.equals(characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE))
                    && (facing == null || facing != CameraCharacteristics.LENS_FACING_FRONT)) {
                return id;
            }
        }
        return null;
    }

    /**
     * While strobing, a dark step covers the screen with displayLightBlack; once stopped, the cover
     * goes and displayLight stays only when lit. The UI thread shows the latest state, so a step
     * that it runs late cannot undo stop().
     */
    private void switchScreen(boolean on) {
        // Written before posting, and each runnable reads the newest value, so several queued
        // steps all show the last state.
        screenLit = on;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                displayLight.setVisibility(screenLit ? View.VISIBLE : View.GONE);
                // Lit shows displayLight alone; dark while strobing shows only the black cover;
                // dark after stop hides both.
                displayLightBlack.setVisibility(screenLit || stopped ? View.GONE : View.VISIBLE);
            }
        });
    }
}
