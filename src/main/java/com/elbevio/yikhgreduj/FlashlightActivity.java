/*
 * Runs a flashlight screen that lights the rear camera LED, the screen, or both, and drives the
 * LED through one of three camera paths chosen by API level: torch mode on M and later, a Camera2
 * capture session on Lollipop, and the legacy Camera with flash parameters before that. Click
 * handlers call applyLightOn, applyLightOff and stopFlashlight. A StrobeController thread, a
 * countdown Handler and a Timer share the flashOff, torchOn and countdownSeconds state with those
 * handlers. Lifecycle callbacks open or look up the camera in onCreate, register a torch callback
 * in onResume, hold a wake lock or release the camera in onStop, and close it in onDestroy. Around
 * this the activity counts launches in preferences, checks in-app purchases, asks for ad consent
 * by locale, loads a banner ad, and reports events to an analytics tracker.
 */
package com.elbevio.yikhgreduj;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.elbevio.yikhgreduj.analytics.Analytics;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SurfaceHolder.Callback so that, on the legacy camera path, the preview can be bound
 * to the layout's SurfaceView once its surface exists (surfaceCreated) and stopped when it goes
 * away.
 */
public class FlashlightActivity extends Activity implements SurfaceHolder.Callback {
    /**
     * Set true as soon as loadBannerAd starts, even when the screen is too small for a banner. Set
     * false when ads are hidden, destroyed or fail to load. onPostResume reads it so that it does
     * not start a second load while one is showing.
     */
    boolean adsShowing = false;
    /**
     * Starts true. onCreate replaces it with the system flash feature, and openCamera later
     * overwrites it with whether a Camera2 flash camera could be opened or whether the legacy
     * flash modes include ON or TORCH.
     */
    boolean hasFlash = true;

    ImageView offButton;
    ImageView onButton;
    ImageView displayLight;
    /*Play Market*/
    boolean billingConnected;
    private BillingClient billingClient;
    /*PM end*/
    Handler handler;

    /**
     * Volatile because DeviceStateCallback writes it from camera callbacks while the UI thread
     * reads it to decide whether a null camera device is worth reporting.
     */
    volatile boolean cameraOpened = false;
    volatile boolean cameraWarnFlag = false;

    Timer timer;
    /**
     * Remaining countdown in seconds, where zero means no countdown. It is static, so its value
     * outlives this activity instance. The click handler sets it, and FlashTimerTask decrements it
     * once a second on the UI thread.
     */
    public static int countdownSeconds;
    FlashTimerTask timerTask;
    /**
     * Mirrors the torch state on M and later. It is set next to each setTorchMode call and also by
     * torchCallback, so changes made outside the app are reflected. The guards in turnFlashOn and
     * turnTorchOff read it to skip redundant calls.
     */
    private boolean torchOn;
    private CameraManager cameraManager;
    private String cameraId;
    /**
     * The Camera2 builder, session and device are filled in asynchronously by DeviceStateCallback
     * and SessionStateCallback. They stay null until the session is configured, and every Camera2
     * use checks them first.
     */
    private CaptureRequest.Builder captureRequestBuilder;
    private CameraCaptureSession captureSession;
    private CameraDevice cameraDevice;
    /**
     * True from startCountdownTimer until FlashTimerTask sees the count reach zero or the light
     * turned off. onStop uses it to size the wake lock timeout.
     */
    boolean countdownRunning;
    PowerManager powerManager;
    /**
     * A partial wake lock acquired in onStop while the light stays on, and released in onResume or
     * in onStop once the light is off.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * Legacy camera parameters. Flash mode changes are made on this object and only take effect
     * when they are written back with camera.setParameters.
     */
    Camera.Parameters cameraParameters;
    private List<String> supportedFlashModes;
    AdView adView;
    Boolean adsEnabled;
    private ImageView strobeDisabledIcon;
    private ImageView strobeActiveIcon;
    private TextView strobeValueText;
    private SurfaceHolder surfaceHolder;
    boolean screenOn;
    /**
     * Legacy Camera handle. It is static, so it is shared across instances. Each teardown path
     * stops the preview, releases it and sets it back to null.
     */
    public static Camera camera = null;
    /**
     * True when the user-visible light is off. It defaults to false, so a fresh instance treats
     * the light as on from launch. The strobe, countdown, session callback, surfaceDestroyed and
     * onStop all branch on it.
     */
    boolean flashOff;
    private SurfaceTexture surfaceTexture;
    private CameraCharacteristics cameraCharacteristics;

    private int adClickCount;
    private int adImpressionCount;
    private ImageView stopwatchActiveIcon;
    private ImageView stopwatchInactiveIcon;
    private ImageView displayLightBlack;
    private TextView stopwatchText;
    private RelativeLayout stopwatchLayout;
    private ImageView screenRedIcon;
    private ImageView ledRedIcon;
    private ImageView screenGreenIcon;
    private ImageView ledGreenIcon;
    private FrameLayout bannerContainer;
    /**
     * Menu visibility, persisted under KEY_MENU_NEW_STATE so that onCreate can restore it on the
     * next launch.
     */
    private boolean menuVisible;
    private RelativeLayout menuLayout;
    private ImageView menuIcon;
    private RelativeLayout optionsLayout;
    private RelativeLayout colorSwitcherLayout;
    /**
     * True between onStop and onResume. A turnFlashOff during that window also tears the camera
     * down.
     */
    private boolean stoppedFlag;
    private boolean adsRequested = false;
    /**
     * Set once surfaceCreated binds the legacy preview display, so a second surfaceCreated does
     * not rebind it.
     */
    private boolean previewBound = false;
    LinearLayout strobeTimerHolder;
    /**
     * Set by checkPremiumStatus on a first launch or when no premium value is stored. When set,
     * startBillingConnection queries purchases once setup succeeds.
     */
    boolean needsPurchaseCheck;
    boolean isPremium;
    Dialog gdprDialog;
    ConsentStatus consentStatus;
    ImageView displayLightMenu;
    private ImageView duoGreenIcon;
    private ImageView duoRedIcon;
    /**
     * Launch counter read from KEY_VIEW_COUNTER and incremented in each onCreate. showRateDialog
     * forces it to 2000. It gates the rate dialog in stopFlashlight and the ads in initAds.
     */
    int launchCount;
    public CameraManager.TorchCallback torchCallback;
    /**
     * Index of the selected button colour, kept in 0..9 and persisted under COLOR_NUMBER_KEY.
     */
    int colorIndex = 0;
    /**
     * Banner loads attempted since the last successful load. loadBannerAd gives up once it exceeds
     * 2. onAdLoaded and onStop reset it to 0.
     */
    int adRetryCount = 0;
    boolean adInitFromResume;
    boolean showNewUserAds;
    boolean adsNewUser;
    /**
     * Ad unit ids handed to AdView.setAdUnitId. loadBannerAd picks one from the install source and
     * the consent status.
     */
    String bannerAdUnitId = "BANNER_AD_UNIT_ID";
    String bannerAdUnitIdNpa = "BANNER_AD_UNIT_ID_PLAY";
    String adUnitIdSecondary = "SECONDARY_AD_UNIT_ID";
    String adIdPrefixStart = "c";
    String adIdPrefixNext = "a";
    String adIdSeparator = "-";
    String adIdPrefixApp = "app";
    long adIdPublisherPart = 0L;
    long adIdUnitPart = 0L;

    /**
     * Light source in use. onCreate sets it to SCREEN when the device has no flash, and the source
     * buttons change it.
     */
    public LightSource lightSource = LightSource.LED;
    /**
     * Strobe on and off durations in milliseconds. cycleStrobeMode sets them per mode, and
     * startStrobe copies them into the controller before each run.
     */
    public int strobeOnMs = 300;
    public int strobeOffMs = 300;
    public LightMode lightMode;
    public StrobeController strobeController;
    /**
     * Strobe mode shown in strobeValueText. 0 means plain flashlight and 1 to 3 are strobe speeds.
     */
    public int strobeMode;

    /**
     * Restores the saved colour and applies matching on-button and menu icons. Each click of the
     * switcher advances the index and wraps after 9: at index 9 a click gives 10, which resets to
     * 0. The new index is saved at once, so the next launch keeps it.
     */
    private void initColorSwitcher() {
        colorIndex = Prefs.get(this, "FLASHLIGHT_ADS", "COLOR_NUMBER_KEY", 0);
        onButton.setImageDrawable(getOnIconDrawable(colorIndex));
        menuIcon.setImageDrawable(getMenuIconDrawable(colorIndex));
        trackEvent("Launch color #" + colorIndex, "Feature", "Color");
        colorSwitcherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackEvent("Switch color", "Feature", "Color");
                colorIndex++;
                if (colorIndex > 9) colorIndex = 0;
                Prefs.put(FlashlightActivity.this, "FLASHLIGHT_ADS", "COLOR_NUMBER_KEY", colorIndex);
                onButton.setImageDrawable(getOnIconDrawable(colorIndex));
                menuIcon.setImageDrawable(getMenuIconDrawable(colorIndex));
            }
        });
    }

    /**
     * Steps the countdown on each stopwatch click. While the light is on, the remaining time
     * rounds up to the next step and the shutoff is rescheduled: 15 left becomes 20, 9 becomes 20,
     * 200 becomes 260. While the light is off, a fixed cycle 0, 10, 20, 40, 60, 120, 180 and back
     * to 0 is followed. A value outside that cycle is left unchanged.
     */
    private void initCountdownButton() {
        stopwatchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The light is on, so the new value must also restart the running countdown, which
                // startCountdown does.
                if (!flashOff) {
                    if (countdownSeconds == 0) {
                        countdownSeconds = 10;
                    } else if (countdownSeconds < 9) {
                        countdownSeconds = 10;
                    } else if (countdownSeconds < 19) {
                        countdownSeconds = 20;
                    } else if (countdownSeconds < 39) {
                        countdownSeconds = 40;
                    } else if (countdownSeconds < 59) {
                        countdownSeconds = 60;
                    } else if (countdownSeconds < 119) {
                        countdownSeconds = 120;
                    } else if (countdownSeconds < 179) {
                        countdownSeconds = 180;
                    } else if (countdownSeconds >= 179) {
                        // From 179 seconds on, each click adds a minute to whatever remains.
                        countdownSeconds += 60;
                    }
                    startCountdown();
                    trackEvent("Add countdown time when counting", "Countdown", "Countdown time update");
                } else {
                    Log.d("MainActivityDebug", "Clicked timer value == " + countdownSeconds);
                    if (countdownSeconds == 0) {
                        countdownSeconds = 10;
                    } else if (countdownSeconds == 10) {
                        countdownSeconds = 20;
                    } else if (countdownSeconds == 20) {
                        countdownSeconds = 40;
                    } else if (countdownSeconds == 40) {
                        countdownSeconds = 60;
                    } else if (countdownSeconds == 60) {
                        countdownSeconds = 120;
                    } else if (countdownSeconds == 120) {
                        countdownSeconds = 180;
                    } else if (countdownSeconds == 180) {
                        countdownSeconds = 0;
                    }
                }
                // The label updates in both branches. A preset chosen while the light is off only
                // takes effect when the off button's listener sees countdownSeconds above zero.
                showCountdownText(countdownSeconds);
            }
        });
    }

    /**
     * Shows the stopwatch as active, restarts the one-second display timer and schedules a single
     * shutoff after countdownSeconds. The shutoff stops any strobe and then runs stopFlashlight,
     * as if the user had switched off.
     */
    private void startCountdown() {
        if (!countdownRunning) {
            trackEvent("Countdown started", "Countdown", "Countdown action");
        }
        setStopwatchIndicator(true);
        startCountdownTimer();
        if (handler != null) {
            // Drops any earlier shutoff so that only the latest countdown can turn the light off.
            handler.removeCallbacksAndMessages(null);
        }
        Runnable runnable = new Runnable() {
            public void run() {
                trackEvent("Turn off by countdown", "Countdown", "Countdown action");
                stopStrobe(false);
                stopFlashlight();
            }
        };
        handler = new Handler();
        // The delay is read once here. For example, 40 seconds posts the shutoff 40000 ms ahead.
        // Later decrements by FlashTimerTask only change the label, not this delay.
        handler.postDelayed(runnable, countdownSeconds * 1000);
    }

    /**
     * Three-state preference: -1 unset, 1 show, 0 do not show. The first evaluation decides from
     * launchCount: the first launch stores 1, and any later launch stores 0. After that the stored
     * answer is returned unchanged, so a user counted as new keeps seeing new-user ads.
     */
    private boolean checkNewUserAds() {
        int state = Prefs.get(this, "FLASHLIGHT_ADS", "NEW_USER_ADS_SHOW", -1);
        boolean showAds = true;
        if (state == -1) {
            Log.d("MainActivityDebug", "This is new user for this version");
            if (launchCount > 1) {
                Log.d("MainActivityDebug", "Minimum seconds launch");
                showAds = false;
                Prefs.put(this, "FLASHLIGHT_ADS", "NEW_USER_ADS_SHOW", 0);
            } else {
                Log.d("MainActivityDebug", "First launch anyway");
                Prefs.put(this, "FLASHLIGHT_ADS", "NEW_USER_ADS_SHOW", 1);
            }
        } else if (state == 1) {
            showAds = true;
        } else {
            showAds = false;
        }
        return showAds;
    }

    /*Main methods to turn the light source on*/
    private void applyLightOn() {
        flashOff = false;
        if (lightSource == LightSource.LED) {
            turnFlashOn();
        } else if (lightSource == LightSource.SCREEN) {
            showScreenLight();
        } else {
            turnFlashOn();
            showScreenLight();
        }
    }

    /*Main methods to turn the light source off*/
    private void applyLightOff() {
        if (lightSource == LightSource.LED) {
            turnFlashOff();
        } else if (lightSource == LightSource.SCREEN) {
            fadeOutScreenLight();
        } else {
            fadeOutScreenLight();
            turnFlashOff();
        }
    }

    /*Turn off flashlight for Android 6*/
    @TargetApi(Build.VERSION_CODES.M)
    private void turnTorchOff() {
        if (cameraDevice == null || cameraId == null) {
            initCameraId();
        }
        try {
            if (torchOn) {
                cameraManager.setTorchMode(cameraId, false);
                torchOn = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Main method to turn the flashlight off*/
    private void turnFlashOff() {
        flashOff = true;
        try {
            if (isMarshmallowOrLater()) {
                turnTorchOff();
            } else if (isLollipopOrLater()) {
                // The Camera2 builder and session arrive asynchronously after openCamera, so an
                // off request made before the session is configured can only be reported.
                if (captureRequestBuilder != null && captureSession != null) {
                    captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                    captureSession.capture(captureRequestBuilder.build(), null, null);
                } else {
                    Log.d("MainActivityDebug", "mBuilder/mSession == null at ON button");
                    trackEvent("mBuilder/mSession == null at ON button", "Warning", "Warning");
                }
            } else {
                if (supportedFlashModes != null && supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                } else {
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    logEvent("Off clicked/no OFF mode");
                }
                // The parameters take effect only when written back here. The following read-back
                // reports devices that still show a mode other than OFF.
                camera.setParameters(cameraParameters);
                try {
                    if (!camera.getParameters().getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
                        trackEvent("Not off! Flashlight must be off, but on", "IMPORTANT!!!", "IMPORTANT ERROR");
                    }
                } catch (Exception ex) {
                    trackEvent("Error while check NOT OFF", "IMPORTANT!!!", "IMPORTANT ERROR");
                }
            }
            // When called while stopped, also tears the camera down. The legacy camera is stopped,
            // released and the static field cleared. On Lollipop and later closeCamera2Session
            // runs, and it does nothing on M and later because no device was opened there.
            if (stoppedFlag) {
                if (!isLollipopOrLater()) {
                    try {
                        if (cameraParameters != null) {
                            if (supportedFlashModes != null && supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            } else {
                                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            }
                        }
                    } catch (Exception e) {
                        trackEvent("SET OFF MODE FAIL" + supportedFlashModes, "Important!!!", "Error");
                    }
                    if (camera != null) {
                        camera.stopPreview();
                        camera.release();
                        camera = null;
                    }
                } else {
                    try {
                        closeCamera2Session();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            Log.d("MainActivityDebug", "Exception while off");
            trackException(ex, true);
            if (isLollipopOrLater()) {
                logCameraState("While off A6", cameraDevice == null, captureRequestBuilder == null, captureSession == null);
                try {
                    closeCameraDevice();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                logFailure(ex, "Exception while off", isLollipopOrLater(), camera == null, cameraParameters == null);
                try {
                    if (cameraParameters != null) {
                        if (supportedFlashModes != null && supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        } else {
                            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        }
                    }
                } catch (Exception e) {
                    trackEvent("SET OFF MODE FAIL" + supportedFlashModes, "Important!!!", "Error");
                }
                Log.d("MainActivityDebug", "cam == null ? " + (camera == null));
                if (camera != null) {
                    Log.d("MainActivityDebug", "cam != null ::: stopping camera");
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            }
        }
    }

    /*Main method to turn the flashlight on*/
    private void turnFlashOn() {
        if (isMarshmallowOrLater()) {
            if (cameraDevice == null || cameraId == null) {
                initCameraId();
            }
            try {
                if (!torchOn) {
                    cameraManager.setTorchMode(cameraId, true);
                    torchOn = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (isLollipopOrLater()) {
            if (cameraDevice == null) {
                Log.d("MainActivityDebug", "mCameraDevice == null at OFF button");
                if (cameraOpened) {
                    logCameraState("While ON mCD Android 6", cameraDevice == null, captureRequestBuilder == null, captureSession == null);
                }
                openCamera();
            }
            if (captureRequestBuilder != null && captureSession != null) {
                captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                try {
                    captureSession.capture(captureRequestBuilder.build(), null, null);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                if (cameraWarnFlag) {
                    logCameraState("While ON mB&mS Android 6", cameraDevice == null, captureRequestBuilder == null, captureSession == null);
                }
            }
        } else {
            // On the legacy path the camera is reopened when it was released. If opening fails,
            // camera and cameraParameters stay null and the following calls throw to the caller,
            // and the off-button listener catches that.
            if (camera == null) {
                Log.d("MainActivityDebug", "WARNING! cam == null while ON");
                logEvent("cam == null while on");
                openCamera();
            }
            // Prefers TORCH, falls back to ON, and otherwise still asks for TORCH after logging
            // the device's modes.
            if (supportedFlashModes != null && supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else if (supportedFlashModes != null && supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            } else {
                logEvent("No TORCH mode while On");
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            camera.setParameters(cameraParameters);
        }
    }

    /*Handle menu click*/
    private void toggleMenu() {
        trackEvent("Menu clicked", "Menu feature", "Menu visibility");
        if (menuVisible) {
            strobeTimerHolder.setVisibility(View.INVISIBLE);
            colorSwitcherLayout.setVisibility(View.INVISIBLE);
            optionsLayout.setVisibility(View.INVISIBLE);
            menuVisible = false;
            Prefs.put(this, "FLASHLIGHT_ADS", "KEY_MENU_NEW_STATE", false);
            trackEvent("Menu hide", "Menu feature", "Menu visibility");
        } else {
            strobeTimerHolder.setVisibility(View.VISIBLE);
            colorSwitcherLayout.setVisibility(View.VISIBLE);
            if (hasFlash) {
                optionsLayout.setVisibility(View.VISIBLE);
            } else {
                optionsLayout.setVisibility(View.INVISIBLE);
            }
            menuVisible = true;
            Prefs.put(this, "FLASHLIGHT_ADS", "KEY_MENU_NEW_STATE", true);
            trackEvent("Menu show", "Menu feature", "Menu visibility");
        }
    }

    /*Strobe mode change button handler. Cycles 0 -> 1 -> 2 -> 3 and back to the plain flashlight*/
    private void cycleStrobeMode() {
        if (strobeMode == 3) {
            trackScreen("Flashlight After Strobe");
            lightMode = LightMode.FLASHLIGHT;
            strobeMode = 0;
            // Passes whether the light is still on, so the controller can leave the light in the
            // right state when the strobe ends.
            stopStrobe(!flashOff);
        } else if (strobeMode == 2) {
            trackScreen("Strobe mode 3");
            strobeMode = 3;
            if (strobeController != null) {
                strobeController.onDurationMs = 160;
                strobeController.offDurationMs = 160;
            }
            strobeOnMs = 160;
            strobeOffMs = 160;
        } else if (strobeMode == 1) {
            trackScreen("Strobe mode 2");
            strobeMode = 2;
            if (strobeController != null) {
                strobeController.onDurationMs = 350;
                strobeController.offDurationMs = 200;
            }
            strobeOnMs = 350;
            strobeOffMs = 200;
        } else if (strobeMode == 0) {
            trackScreen("Strobe mode 1");
            lightMode = LightMode.STROBE;
            strobeMode = 1;
            if (strobeController != null) {
                strobeController.onDurationMs = 600;
                strobeController.offDurationMs = 200;
                // Hands the current torch state to the controller before it starts toggling.
                strobeController.setTorchOn(torchOn);
            }
            strobeOnMs = 600;
            strobeOffMs = 200;
            if (!flashOff) {
                strobeDisabledIcon.setVisibility(View.INVISIBLE);
                strobeActiveIcon.setVisibility(View.VISIBLE);
                startStrobe();
            }
        }
        strobeValueText.setText(strobeMode + "");
    }

    /*Main method to start strobe mode*/
    private void startStrobe() {
        trackEvent("Start Strobe", "Strobe", "Strobe");
        if (strobeController == null) {
            strobeController = StrobeController.create(camera, isLollipopOrLater(), lightSource, displayLight,
                    displayLightBlack, this);
            strobeController.setCaptureRequestBuilder(captureRequestBuilder);
            strobeController.setCaptureSession(captureSession);
        } else {
            strobeController.setLightSource(lightSource);
            strobeController.setCamera(camera);
            strobeController.setCaptureSession(captureSession);
            strobeController.setCaptureRequestBuilder(captureRequestBuilder);
        }
        strobeController.stopped = false;
        strobeController.onDurationMs = strobeOnMs;
        strobeController.offDurationMs = strobeOffMs;
        // A new thread is started on every call and runs the same controller instance. stopped is
        // cleared before the start.
        new Thread(strobeController).start();
        setStrobeIndicator(true);
    }

    /*Light source switch handler*/
    private void initLightSourceButtons() {
        ledRedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackEvent("Led light button", "Features", "Light Source");
                // While the light is on, the LED takes over from the screen light.
                if (!flashOff && lightSource != LightSource.LED) {
                    fadeOutScreenLight();
                    turnFlashOn();
                }
                lightSource = LightSource.LED;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // showScreenLight dims the on button to alpha 20 out of 255. This handler is
                    // where it is restored to full opacity.
                    onButton.setImageAlpha(255);
                } else {
                    onButton.setAlpha(255);
                }
                if (strobeController != null) {
                    strobeController.setLightSource(lightSource);
                }
                updateLightSourceIcons(LightSource.LED);
            }
        });
        screenRedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackEvent("Screen light button", "Features", "Light Source");
                // While the light is on, the LED goes off and the screen takes over. The strobe
                // controller is retargeted only when strobe mode is active.
                if (!flashOff) {
                    if (lightMode == LightMode.STROBE) {
                        if (strobeController != null) {
                            strobeController.setLightSource(LightSource.SCREEN);
                        }
                    }
                    turnFlashOff();
                    showScreenLight();
                    flashOff = false; // the screen is the light now
                }
                lightSource = LightSource.SCREEN;
                updateLightSourceIcons(LightSource.SCREEN);
            }
        });
        duoRedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackEvent("Duo Light Button", "Features", "Light Source");
                // Adds the screen light only when coming from LED with the light on. Coming from
                // SCREEN, the LED is not switched on by this click.
                if (lightSource == LightSource.LED) {
                    if (!flashOff) {
                        showScreenLight();
                    }
                }
                lightSource = LightSource.SCREEN_AND_LED;
                if (strobeController != null) {
                    strobeController.setLightSource(lightSource);
                }
                updateLightSourceIcons(LightSource.SCREEN_AND_LED);
            }
        });
    }

    /**
     * Returns whether ads may be requested now. A stored status of PERSONAL_CONSENT, NOT_EEA or
     * NON_PERSONAL_CONSENT_ONLY passes at once. Otherwise the first locale's country is compared
     * with EeaCountries.countryCodes. Outside that list, NOT_EEA is stored and the method returns
     * true. Inside it, an online lookup starts, the consent dialog opens and false is returned, so
     * the ad load waits for a dialog button to call initAds again.
     */
    private boolean checkGdprConsent() {
        // valueOf runs outside the try below, so a stored name that is not a ConsentStatus
        // constant throws to the caller.
        consentStatus = ConsentStatus.valueOf(Prefs.get(this, "FLASHLIGHT_ADS", "KEY_CONSENT_FOR_PERSONALIZED_ADS",
                ConsentStatus.UNKNOWN.toString()));
        if (consentStatus != ConsentStatus.PERSONAL_CONSENT && consentStatus != ConsentStatus.NOT_EEA &&
                consentStatus != ConsentStatus.NON_PERSONAL_CONSENT_ONLY)
        {
            try {
                String currentCountry;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    currentCountry = getResources().getConfiguration().getLocales().get(0).getCountry();
                } else {
                    currentCountry = getResources().getConfiguration().locale.getCountry();
                }
                boolean eeaLocation = false;
                for (int i = 0; i < EeaCountries.countryCodes.length; i++) {
                    // The comparison uses equals, so a code only matches when it has exactly the
                    // same case as the locale's country.
                    if (EeaCountries.countryCodes[i].equals(currentCountry)) {
                        eeaLocation = true;
                        break;
                    }
                }
                if (!eeaLocation) {
                    consentStatus = ConsentStatus.NOT_EEA;
                    trackEvent("NOT_EEA", "Consent", "LOC");
                    Prefs.put(this, "FLASHLIGHT_ADS", "KEY_CONSENT_FOR_PERSONALIZED_ADS", ConsentStatus.NOT_EEA.toString());
                } else {
                    trackEvent("EEA_LOCATION", "Consent", "LOC");
                    fetchLocationForConsent();
                    showConsentDialog();
                    return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                trackEvent(ex.toString(), "Consent", "Consent Error");
                // On any failure the status becomes PERSONAL_CONSENT in memory only. Nothing is
                // stored, so the next launch evaluates again.
                consentStatus = ConsentStatus.PERSONAL_CONSENT;
            }
        } else {
            Log.d("GDPR_CONSENT", consentStatus.toString());
        }
        return true;
    }

    /**
     * Runs the network lookup on an AsyncTask worker, because fetchEeaFlag blocks on a connection.
     * A result is handed back to the UI thread. A null result or an IO or JSON failure is only
     * tracked, and the stored status stays as it was.
     */
    private void fetchLocationForConsent() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    Log.d("GDPR_CONSENT", "Get location");
                    Boolean inEea = FlashlightActivity.fetchEeaFlag(FlashlightActivity.this);
                    if (inEea == null) {
                        trackEvent("ONLINE LOCATION NULL", "Consent", "LOC");
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("GDPR_CONSENT", "Location received");
                                onLocationResult(inEea);
                            }
                        });
                    }
                } catch (IOException | JSONException exception) {
                    exception.printStackTrace();
                    trackEvent(exception.toString(), "Consent", "Consent Location Exception");
                }
                return null;
            }
        };
        task.execute();
    }

    /**
     * Acts only when the lookup says the request is outside the EEA. It then stores NOT_EEA, so
     * later launches skip the dialog. A true result leaves the status and the open dialog
     * untouched.
     */
    private void onLocationResult(boolean inEea) {
        if (!inEea) {
            Log.d("GDPR_CONSENT", "Not EEA saved");
            consentStatus = ConsentStatus.NOT_EEA;
            Prefs.put(this, "FLASHLIGHT_ADS", "KEY_CONSENT_FOR_PERSONALIZED_ADS", ConsentStatus.NOT_EEA.toString());
        }
    }


    /**
     * Builds and shows the consent dialog once per activity. Once gdprDialog exists, later calls
     * do nothing, even after it was dismissed. The dialog cannot be cancelled by touch or back, so
     * the user must pick one of the two buttons.
     */
    private void showConsentDialog() {
        if (gdprDialog == null) {
            gdprDialog = new Dialog(this);
            try {
                if (gdprDialog.getWindow() != null)
                    gdprDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            gdprDialog.setCanceledOnTouchOutside(false);
            gdprDialog.setCancelable(false);
            gdprDialog.setContentView(getLayoutInflater().inflate(R.layout.gdpr_dialog, null));
            TextView tvText2 = gdprDialog.findViewById(R.id.tvText2);
            tvText2.setMovementMethod(LinkMovementMethod.getInstance());
            String link = "<a href=\"http://privacy.example/policy.html\">Learn more</a>";
            String text = "Thank you for using Flashlight. We care about your privacy and data security. We keep this app free by using third party ads. " +
                    "This service (including it\u2019s partners) collects unique advertisement identifier on your device to show you ads. We use following third party services for ads in this app: " +
                    "AbMob and Facebook (and partners of both). You can change your choice at any time by email to us. " + link + ".\n" +
                    "Can we continue to use your data for these purposes as well as for showing personalized ads?\n";

            // Html.fromHtml turns the anchor into a link span, and LinkMovementMethod makes it
            // clickable inside the TextView.
            tvText2.setText(Html.fromHtml(text));
            tvText2.setMovementMethod(LinkMovementMethod.getInstance());
            Button btnAgreePers = gdprDialog.findViewById(R.id.btnAgreenPersonalized);
            btnAgreePers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores personal consent with its time and calls initAds, which now passes
                    // checkGdprConsent and loads the banner.
                    gdprDialog.dismiss();
                    Log.d("GDPR_CONSENT", "AGREE FOR PERSONALIZED");
                    Prefs.put(FlashlightActivity.this, "FLASHLIGHT_ADS", "KEY_CONSENT_FOR_PERSONALIZED_ADS", ConsentStatus.PERSONAL_CONSENT.toString());
                    Prefs.put(FlashlightActivity.this, "FLASHLIGHT_ADS", "DATE_OF_CONSENT", System.currentTimeMillis());
                    consentStatus = ConsentStatus.PERSONAL_CONSENT;
                    initAds();
                    trackEvent("AGREE PERSONALIZED", "Consent", "CONSENT BTN");
                }
            });

            Button btnLimitedAds = gdprDialog.findViewById(R.id.btAgreeNonPersonalised1);
            btnLimitedAds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gdprDialog.dismiss();
                    // The limited choice is recorded only while the status is still UNKNOWN. If
                    // the online lookup already stored NOT_EEA, the click just closes the dialog.
                    if (consentStatus == ConsentStatus.UNKNOWN) {
                        consentStatus = ConsentStatus.NON_PERSONAL_CONSENT_ONLY;
                        Prefs.put(FlashlightActivity.this, "FLASHLIGHT_ADS", "KEY_CONSENT_FOR_PERSONALIZED_ADS", ConsentStatus.NON_PERSONAL_CONSENT_ONLY.toString());
                        Prefs.put(FlashlightActivity.this, "FLASHLIGHT_ADS", "DATE_OF_CONSENT", System.currentTimeMillis());
                        Log.d("GDPR_CONSENT", "Agree for NPA");
                        initAds();
                        trackEvent("AGREE NON-PERSONALIZED", "Consent", "CONSENT BTN");
                    }
                }
            });
            gdprDialog.show();
        }
    }


    /**
     * Connects to the billing service. When setup returns 0 and needsPurchaseCheck is set, it
     * queries in-app purchases. An empty list stores 0 as the premium value. A purchase with the
     * green_premium_no_ads SKU stores 1 and hides the ads. A non-empty list without that SKU
     * leaves the stored value as it was.
     */
    private void startBillingConnection() {
        try {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(int billingResponse) {
                    if (billingResponse == 0) {
                        billingConnected = true;
                        if (needsPurchaseCheck) {
                            Log.d("MainActivityDebug", "Check purchases");
                            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("inapp");
                            Log.d("MainActivityDebug", purchasesResult.getPurchasesList().toString());
                            int responseCode = purchasesResult.getResponseCode();
                            if (responseCode == 0) {
                                Log.d("MainActivityDebug", "Billing Response is OK");
                                List<Purchase> purchases = purchasesResult.getPurchasesList();
                                if (purchases.size() == 0) {
                                    Log.d("MainActivityDebug", "Size 0");
                                    isPremium = false;
                                    Prefs.put(getApplicationContext(), "FLASHLIGHT_ADS", "KEY_IS_PREMIUM", 0);
                                } else {
                                    Log.d("MainActivityDebug", "We got some purchases");
                                    for (Purchase purchase : purchases) {
                                        if (purchase.getSku().equals("green_premium_no_ads")) {
                                            Log.d("MainActivityDebug", "Wow! I checked and I am premium");
                                            isPremium = true;
                                            Prefs.put(getApplicationContext(), "FLASHLIGHT_ADS", "KEY_IS_PREMIUM", 1);
                                            hideAds();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.d("MainActivityDebug", "BillingServiceDisconnected");
                    billingConnected = false;
                }
            });
        } catch (Exception ex) {
            trackEvent("ERROR at startConnection", "Error", "Billing");
        }
    }

    /**
     * Must run before startBillingConnection, which dereferences billingClient. onCreate keeps
     * that order. The listener handles purchases made while the app runs: response 0 with the
     * premium SKU marks the user premium, and any other response is only tracked.
     */
    private void initBillingClient() {
        billingClient = BillingClient.newBuilder(getApplicationContext()).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                if (responseCode == 0) {
                    if (hasPremiumPurchase(purchases)) {
                        trackEvent("WOW! PREMIUM!", "Billing", "Billing");
                        Log.d("MainActivityDebug", "WOW! PREMIUM");
                        Prefs.put(FlashlightActivity.this, "FLASHLIGHT_ADS", "KEY_IS_PREMIUM", 1);
                        isPremium = true;
                        hideAds();
                    }
                } else {
                    trackEvent("response code " + responseCode, "Billing", "Billing");
                    Log.d("MainActivityDebug", "response code " + responseCode);
                }
            }
        }).build();
    }

    /**
     * Null-tolerant check over the list and its entries. For example, a null list or a list
     * holding only null entries gives false.
     */
    private static boolean hasPremiumPurchase(List<Purchase> purchases) {
        if (purchases == null) {
            return false;
        }
        for (Purchase purchase : purchases) {
            if (purchase != null && "green_premium_no_ads".equals(purchase.getSku())) {
                return true;
            }
        }
        return false;
    }

    /**
     * On the very first launch the premium value is reset to 0 and a purchase check is requested.
     * Later launches trust the stored 0 or 1, and the unset value -1 also triggers a check. It
     * must run after incrementLaunchCount and before startBillingConnection, since it sets
     * needsPurchaseCheck.
     */
    private void checkPremiumStatus() {
        if (launchCount == 1) {
            Log.d("MainActivityDebug", "App installed now. Check premium");
            Prefs.put(getApplicationContext(), "FLASHLIGHT_ADS", "KEY_IS_PREMIUM", 0);
            isPremium = false;
            needsPurchaseCheck = true;
        } else {
            int premium = Prefs.get(getApplicationContext(), "FLASHLIGHT_ADS", "KEY_IS_PREMIUM", -1);
            if (premium == 0) {
                Log.d("MainActivityDebug", "I am common user!");
                isPremium = false;
            } else if (premium == 1) {
                Log.d("MainActivityDebug", "I am premium!");
                trackScreen("I_AM_PREMIUM");
                isPremium = true;
            } else if (premium == -1) {
                Log.d("MainActivityDebug", "Whaaat?");
                needsPurchaseCheck = true;
                isPremium = false;
                Prefs.put(getApplicationContext(), "FLASHLIGHT_ADS", "KEY_IS_PREMIUM", 0);
            }
        }
    }

    /**
     * Hides the banner container and destroys the AdView but keeps the reference. Errors are only
     * printed.
     */
    private void hideAds() {
        try {
            adsShowing = false;
            if (bannerContainer != null) {
                bannerContainer.setVisibility(View.INVISIBLE);
            }
            if (adView != null) {
                adView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a smart banner into bannerContainer unless the screen is in the small size class.
     * Each call counts an attempt, and a failed load calls this method again. Starting from 0, the
     * counter goes 1 (load), 2 after a failure (load), 3 after a second failure (stop), so at most
     * two requests are made between successes.
     */
    private void loadBannerAd() {
        adsShowing = true;
        // screenLayout carries the size class in its SCREENLAYOUT_SIZE_MASK bits. Small screens
        // get no banner, although adsShowing was already set to true above.
        if (!((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)) {
            if (bannerContainer != null) {
                adRetryCount++;
                if (adRetryCount > 2) {
                    Log.d("MainActivityDebug", "Attempts for Admob have ended");
                } else {
                    adView = new AdView(this);
                    adView.setAdSize(AdSize.SMART_BANNER);
                    // bannerAdUnitId is used when the app was not installed by the Play Store or
                    // the user chose limited ads. Otherwise bannerAdUnitIdNpa is used.
                    if (!isInstalledFromPlayStore() || consentStatus == ConsentStatus.NON_PERSONAL_CONSENT_ONLY) {
                        adView.setAdUnitId(bannerAdUnitId);
                    } else {
                        adView.setAdUnitId(bannerAdUnitIdNpa);
                    }
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(adView);
                    AdRequest.Builder builder = new AdRequest.Builder()
                            .addTestDevice("9608703627C3E797CB5552922418A707")
                            .addTestDevice("73A49FF9775C3F95CB727E5FE0A760D5")
                            .addTestDevice("DB0C4E95051B581274ECEBCC2EA52A9F")
                            .addTestDevice("C13CD5C76AA13CB20BDD7994B39688A7")
                            .addTestDevice("E29C35687C163C5F79431BDD60BF80DA")
                            .addTestDevice("AC66E283482CE7005211E19CBFDA54EE")
                            .addTestDevice("A52C13C379FC5FBD9D2F736010E1B5B2")
                            .addTestDevice("CB56CC0EDF6246B43232B858A81651BC")
                            .addTestDevice("9055BDD8CDA4AB45F2B5D4C75D980D79");
                    // Limited consent adds the npa=1 extra through AdMobAdapter, which asks AdMob
                    // for non-personalized ads.
                    if (consentStatus == ConsentStatus.NON_PERSONAL_CONSENT_ONLY) {
                        Bundle extras = new Bundle();
                        extras.putString("npa", "1");
                        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                    }
                    AdRequest adRequest = builder.build();
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            Log.d("ADS", "Smart Failed To Load " + errorCode);
                            super.onAdFailedToLoad(errorCode);
                            // Dropping the reference and calling loadBannerAd again uses one of
                            // the remaining attempts counted by adRetryCount.
                            adView = null;
                            adsShowing = false;
                            loadBannerAd();
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // A successful load resets the attempt budget and counts an impression
                            // in preferences. onAdOpened below counts clicks the same way.
                            adRetryCount = 0;
                            adImpressionCount++;
                            Prefs.put(FlashlightActivity.this, "FLASHLIGHT_ADS", "KEY_ADS_IMPRESSION_COUNT1", adImpressionCount);
                            Log.d("ADS", "Smart loaded");
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            adClickCount++;
                            Prefs.put(FlashlightActivity.this, "FLASHLIGHT_ADS", "KEY_ADS_CLICK_COUNT1", adClickCount);
                        }
                    });
                    adView.loadAd(adRequest);
                    // Clearing adsRequested lets onPostResume call processAds again when
                    // adsEnabled is still null there.
                    adsRequested = false;
                }
            } else {
                trackEvent("No ads device", "Ads", "Ads");
            }
        }
    }

    /**
     * Stores the incremented count only below 10000. At 9999 stored, each launch computes 10000
     * without saving, so the counter settles at 10000 in memory.
     */
    private void incrementLaunchCount() {
        launchCount = Prefs.get(getApplicationContext(), "FLASHLIGHT_ADS", "KEY_VIEW_COUNTER", 0);
        launchCount++;
        if (launchCount < 10000) {
            Prefs.put(getApplicationContext(), "FLASHLIGHT_ADS", "KEY_VIEW_COUNTER", launchCount);
        }
    }

    /**
     * Sets the launch counter to 2000 in memory and in preferences. This takes it out of both rate
     * windows in stopFlashlight (3 to 999 and 1041 to 1999), so the dialog is not offered again,
     * while launches past 1002 keep ads enabled in initAds. Both buttons close the dialog and
     * destroy the banner. The first also opens the app's store page.
     */
    private void showRateDialog() {
        launchCount = 2000;
        Prefs.put(this, "FLASHLIGHT_ADS", "KEY_VIEW_COUNTER", 2000);
        Prefs.put(this, "FLASHLIGHT_ADS", "KEY_RATE2_DATE_SHOWN", System.currentTimeMillis());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.rate_dialog, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        Button rateButton = view.findViewById(R.id.give_stars);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                try {
                    adsShowing = false;
                    if (adView != null) {
                        adView.setVisibility(View.GONE);
                        adView.destroy();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
                startActivity(intent);
                trackEvent("RATE_5", "RATE2", "RATE2");
                Prefs.put(FlashlightActivity.this, "FLASHLIGHT_ADS", "KEY_RATE2_CHOICE", "RATED_5_STARS");
            }
        });

        TextView noTime = view.findViewById(R.id.noTimeForThis);
        noTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                try {
                    adsShowing = false;
                    if (adView != null) {
                        adView.destroy();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Prefs.put(FlashlightActivity.this, "FLASHLIGHT_ADS", "KEY_RATE2_CHOICE", "NO_TIME_FOR_THIS");
                trackEvent("NO_TIME", "RATE2", "RATE2");
            }
        });
        dialog.show();
    }

    private boolean areAdsEnabled() {
        return Prefs.get(getApplicationContext(), "FLASHLIGHT_ADS", "IS_ADS_ENABLED", false);
    }

    /**
     * Records the user as new with ads enabled and marks the request done. It then calls
     * processAds, which now takes its else branch, so the mutual call goes only one level deep.
     */
    private void initNewUserState() {
        Prefs.put(getApplicationContext(), "FLASHLIGHT_ADS", "KEY_NEW_USER", true);
        Prefs.put(getApplicationContext(), "FLASHLIGHT_ADS", "IS_ADS_ENABLED", true);
        Prefs.put(getApplicationContext(), "FLASHLIGHT_ADS", "IS_ADS_REQUEST_DONE", true);
        processAds();
    }

    /**
     * Caches adsEnabled as a Boolean. It stays null until this runs, and onPostResume uses that
     * null to tell a first resume from later ones.
     */
    private void processAds() {
        adsRequested = true;
        if (!isAdsRequestDone()) {
            initNewUserState();
        } else {
            adsEnabled = areAdsEnabled();
            if (adsEnabled) {
                Log.d("MainActivityDebug", "initAd @ processAd()");
                initAds();
            }
        }
    }

    /**
     * Returns true only when the installer package is the Play Store. A null installer name, as
     * for sideloaded installs, throws inside the try and yields false.
     */
    private boolean isInstalledFromPlayStore() {
        boolean isGooglePlay = false;
        try {
            String installer = getPackageManager().getInstallerPackageName(getPackageName());
            if (installer.equals("com.android.vending")) {
                isGooglePlay = true;
            }
        } catch (Exception ignored) {

        }
        return isGooglePlay;
    }

    /**
     * Maps the colour index to its on-button drawable. Indexes outside 0..9 fall back to the
     * default power-on image.
     */
    private Drawable getOnIconDrawable(int colorIndex) {
        Drawable drawable = null;
        switch (colorIndex) {
            case 0:
                drawable = ContextCompat.getDrawable(this, R.drawable.poweron_new);
                break;
            case 1:
                drawable = ContextCompat.getDrawable(this, R.drawable.on1);
                break;
            case 2:
                drawable = ContextCompat.getDrawable(this, R.drawable.on2);
                break;
            case 3:
                drawable = ContextCompat.getDrawable(this, R.drawable.on3);
                break;
            case 4:
                drawable = ContextCompat.getDrawable(this, R.drawable.on4);
                break;
            case 5:
                drawable = ContextCompat.getDrawable(this, R.drawable.on5);
                break;
            case 6:
                drawable = ContextCompat.getDrawable(this, R.drawable.on6);
                break;
            case 7:
                drawable = ContextCompat.getDrawable(this, R.drawable.on7);
                break;
            case 8:
                drawable = ContextCompat.getDrawable(this, R.drawable.on8);
                break;
            case 9:
                drawable = ContextCompat.getDrawable(this, R.drawable.on9);
                break;
            default:
                drawable = ContextCompat.getDrawable(this, R.drawable.poweron_new);
        }
        return drawable;
    }

    /**
     * Stops the strobe and switches the LED off before leaving. On M and later it turns the torch
     * off and clears cameraManager when a camera id is known. Below Lollipop it releases the
     * legacy camera. On Lollipop without M nothing is closed here, so onStop and onDestroy close
     * the Camera2 session.
     */
    @Override
    public void onBackPressed() {
        if (strobeController != null) {
            strobeController.stop(false, torchOn);
        }
        try {
            if (isMarshmallowOrLater()) {
                try {
                    if (cameraManager != null) {
                        if (cameraId != null) {
                            if (torchOn) {
                                cameraManager.setTorchMode(cameraId, false);
                                torchOn = false;
                            }
                            // With cameraManager cleared, onResume calls initCameraId again.
                            // onDestroy unregisters the torch callback through the system service
                            // instead of this field.
                            cameraManager = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!isLollipopOrLater()) {
                try {
                    if (cameraParameters != null) {
                        if (supportedFlashModes != null && supportedFlashModes
                                .contains(Camera.Parameters.FLASH_MODE_OFF)) {
                            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        } else {
                            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        }
                    }
                } catch (Exception e) {
                    trackEvent("NO OFF_MODE in LIST" + supportedFlashModes, "Important!!!", "Error");
                }
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                    cameraParameters = null;
                    Log.d("MainActivityDebug", " CAM = NULL");
                }
            }
        } catch (Exception ex) {
            trackEvent("A<6 " + ex, "Error on BackPressed", "Error while off");
        }
        super.onBackPressed();
    }

    /**
     * Sets up views, counters and listeners, picks the light source, prepares the camera path for
     * this API level, and switches the light on at launch when a flash exists. Without a flash it
     * warns once and uses the screen. It ends with the premium state, billing and ads setup. The
     * launch count must be updated before the new-user ads check and before checkPremiumStatus,
     * both of which read it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        Log.d("MainActivityDebug", "onCreate()");
        strobeTimerHolder = findViewById(R.id.strobe_timer_holder);
        strobeActiveIcon = findViewById(R.id.iv_strobe_active);
        strobeDisabledIcon = findViewById(R.id.iv_strobe_disabled);
        strobeValueText = findViewById(R.id.strobe_value);
        displayLightBlack = findViewById(R.id.displayLightBlack);
        colorSwitcherLayout = findViewById(R.id.rl_colorswitcher);
        stopwatchActiveIcon = findViewById(R.id.iv_stopwatch_active);
        stopwatchInactiveIcon = findViewById(R.id.iv_stopwatch_not_active);
        stopwatchText = findViewById(R.id.tv_stopwatch);
        stopwatchLayout = findViewById(R.id.stopWatchLayout);
        menuLayout = findViewById(R.id.rl_menuLayout);
        menuIcon = findViewById(R.id.iv_menu);
        optionsLayout = findViewById(R.id.rl_options);
        ledGreenIcon = findViewById(R.id.led_light_green);
        ledRedIcon = findViewById(R.id.led_light_red);
        screenGreenIcon = findViewById(R.id.screen_light_green);
        screenRedIcon = findViewById(R.id.screen_light_red);
        duoRedIcon = findViewById(R.id.duo_light_red);
        duoGreenIcon = findViewById(R.id.duo_light_green);
        bannerContainer = findViewById(R.id.fl_banner);
        incrementLaunchCount();
        adClickCount = Prefs.get(this, "FLASHLIGHT_ADS", "KEY_ADS_CLICK_COUNT1", 0);
        adImpressionCount = Prefs.get(this, "FLASHLIGHT_ADS", "KEY_ADS_IMPRESSION_COUNT1", 0);
        adsNewUser = Prefs.get(this, "FLASHLIGHT_ADS", "KEY_ADS_NEW_USER1", false);
        // The first launch marks the user as new for ads and records it under KEY_ADS_NEW_USER1.
        if (launchCount == 1) {
            Prefs.put(this, "FLASHLIGHT_ADS", "KEY_ADS_NEW_USER1", true);
            adsNewUser = true;
        }
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMenu();
            }
        });
        initCountdownButton();
        showNewUserAds = checkNewUserAds();
        try {
            // On failure the default true is kept, and the camera setup below may still correct
            // it.
            hasFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        } catch (Exception ignored) { }
        offButton = findViewById(R.id.off);
        onButton = findViewById(R.id.on);
        displayLight = findViewById(R.id.displayLight);
        displayLightMenu = findViewById(R.id.display_light_menu);
        initColorSwitcher();
        /*Before deciding whether flashlight button is present or not, we must initialize the camera*/
        if (isMarshmallowOrLater()) {
            if (hasFlash) {
                initCameraId();
            }
        } else {
            openCamera();
        }
        if (hasFlash) {
            lightSource = LightSource.LED;
        } else {
            lightSource = LightSource.SCREEN;
        }
        /*Restore the saved menu visibility*/
        menuVisible = Prefs.get(this, "FLASHLIGHT_ADS", "KEY_MENU_NEW_STATE", false);
        if (menuVisible) {
            Log.d("AB_Test", "Menu VISIBLE");
            strobeTimerHolder.setVisibility(View.VISIBLE);
            colorSwitcherLayout.setVisibility(View.VISIBLE);
            if (hasFlash) {
                optionsLayout.setVisibility(View.VISIBLE);
            } else {
                optionsLayout.setVisibility(View.INVISIBLE);
            }
            trackEvent("Launch with menu", "Menu feature", "Menu visibility");
        } else {
            Log.d("AB_Test", "Menu INVISIBLE");
            strobeTimerHolder.setVisibility(View.INVISIBLE);
            colorSwitcherLayout.setVisibility(View.INVISIBLE);
            optionsLayout.setVisibility(View.INVISIBLE);
            trackEvent("Launch without menu", "Menu feature", "Menu visibility");
        }
        updateLightSourceIcons(lightSource);
        initLightSourceButtons();
        // At this point the legacy camera is set only below Lollipop. The Camera2 builder and
        // session are still null because the device opens asynchronously, and SessionStateCallback
        // passes the real ones to the controller later.
        strobeController = StrobeController.create(camera, isLollipopOrLater(), lightSource, displayLight, displayLightBlack, this);
        if (isLollipopOrLater()) {
            strobeController.setCaptureRequestBuilder(captureRequestBuilder);
            strobeController.setCaptureSession(captureSession);
        }
        if (hasFlash) {
            offButton.setVisibility(View.INVISIBLE);
            onButton.setVisibility(View.VISIBLE);
            if (isMarshmallowOrLater()) {
                try {
                    // If no flash camera id was found, setTorchMode throws and the exception is
                    // only printed, leaving torchOn false.
                    if (!torchOn) {
                        cameraManager.setTorchMode(cameraId, true);
                        torchOn = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The empty background step makes onPostExecute run the switch-on on the UI thread
                // after onCreate has returned.
                AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        try {
                            flashOff = false;
                            if (isLollipopOrLater()) {
                                if (cameraDevice == null) {
                                    if (cameraOpened) {
                                        Log.d("MainActivityDebug", "WARNING! mCameraDevice == null at first launch");
                                        logCameraState("First launch mCD Android 6", cameraDevice == null, captureRequestBuilder == null, captureSession == null);
                                    }
                                    openCamera();
                                }
                                // Usually still null here because the device opened
                                // asynchronously. The torch then comes on in
                                // SessionStateCallback.onConfigured, since flashOff was just
                                // cleared.
                                if (captureRequestBuilder != null && captureSession != null) {
                                    captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                                    captureSession.capture(captureRequestBuilder.build(), null, null);
                                } else {
                                    if (cameraWarnFlag) {
                                        logCameraState("First launch mB&mS Android 6", cameraDevice == null, captureRequestBuilder == null, captureSession == null);
                                    }
                                }
                            } else {
                                if (camera == null) {
                                    Log.d("MainActivityDebug", "WARNING! cam == null at first launch");
                                    logEvent("cam == null first launch");
                                    openCamera();
                                }
                                if (supportedFlashModes != null && supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                } else if (supportedFlashModes != null && supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                                } else {
                                    logEvent("No TORCH mode while First launch");
                                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                }
                                camera.setParameters(cameraParameters);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            trackException(ex, true);
                            logFailure(ex, "Exception first launch", isLollipopOrLater(), camera == null, cameraParameters == null);
                        }
                    }
                };
                asyncTask.execute();
            }
        } else {
            // showNoLedWarning returns true only when the warning was shown on an earlier launch.
            // The first time, the screen light starts from the dialog's OK button instead.
            if (showNoLedWarning()) {
                showScreenLight();
                if (bannerContainer != null) {
                    bannerContainer.setVisibility(View.INVISIBLE);
                }
            }
        }
        setupButtonListeners();
        try {
            if (getIntent().getBooleanExtra("launchedWidget", false)) {
                trackEvent("Widget click", "Widget", "Widget");
            }
        } catch (Exception e) {
            trackEvent("Error while read the intent", "Widget", "Widget");
        }
        // The premium flag read here comes from preferences. The billing query in
        // startBillingConnection may change it later, but MobileAds is initialised from this
        // stored value.
        checkPremiumStatus();
        initBillingClient();
        startBillingConnection();
        if (!isPremium) {
            MobileAds.initialize(this, "ADMOB_APP_ID");
        }
    }

    /**
     * Shows the no-LED dialog once, recording the shown state when OK is pressed, and returns
     * whether it had already been shown.
     */
    private boolean showNoLedWarning() {
        boolean warningShown = Prefs.get(getApplicationContext(), "FLASHLIGHT_ADS", "NO_LED_WARNING_SHOWN", false);
        if (!warningShown) {
            new AlertDialog.Builder(this)
                    .setTitle("Warning")
                    .setMessage(getResources().getString(R.string.no_led_msg))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            showScreenLight();
                            Prefs.put(getApplicationContext(), "FLASHLIGHT_ADS", "NO_LED_WARNING_SHOWN", true);
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
        return warningShown;
    }

    /**
     * Swaps to the on button and fades both screen-light overlays in over 400 ms. They become
     * visible when the animation starts. The on button is dimmed to alpha 20, and the banner is
     * removed so that it does not cover the light.
     */
    private void showScreenLight() {
        offButton.setVisibility(View.INVISIBLE);
        onButton.setVisibility(View.VISIBLE);
        Animation fade = new AlphaAnimation(0.0f, 1.0f);
        fade.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                displayLight.setVisibility(View.VISIBLE);
                displayLightMenu.setVisibility(View.VISIBLE);
            }

            public void onAnimationEnd(Animation animation) {
            }
        });
        fade.setInterpolator(new DecelerateInterpolator());
        fade.setDuration(400);
        displayLight.startAnimation(fade);
        displayLightMenu.startAnimation(fade);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            onButton.setImageAlpha(20);
        } else {
            onButton.setAlpha(20);
        }
        // Full brightness for this window only. The system setting is not changed.
        setScreenBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL);
        removeBannerAd();
    }

    /*Removes the banner while the screen is used as the light*/
    private void removeBannerAd() {
        if (adView != null) {
            adView.destroy();
            bannerContainer.removeAllViews();
            adView = null;
        }
    }

    /**
     * Fades both overlays out over 200 ms and hides them with GONE only at the end of the
     * animation, so they stay drawn during the fade.
     */
    private void fadeOutScreenLight() {
        Animation fade = new AlphaAnimation(1.0f, 0.0f);
        fade.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                displayLight.setVisibility(View.GONE);
                displayLightMenu.setVisibility(View.GONE);
            }
        });
        fade.setInterpolator(new AccelerateInterpolator());
        fade.setDuration(200);
        displayLight.startAnimation(fade);
        displayLightMenu.startAnimation(fade);
        // Brightness goes back to the system setting.
        setScreenBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    /**
     * The off button is visible while the light is off, and clicking it turns the light on. The on
     * button turns it off. Keeping the screen on from the first click stops the display from
     * timing out while the screen may be the light.
     */
    private void setupButtonListeners() {
        offButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButton.setKeepScreenOn(true);
                offButton.setKeepScreenOn(true);
                menuIcon.setImageDrawable(getMenuIconDrawable(colorIndex));
                offButton.setVisibility(View.INVISIBLE);
                onButton.setVisibility(View.VISIBLE);
                try {
                    // applyLightOn can throw on the legacy path when the camera could not be
                    // reopened. The exception is caught here, so the countdown and strobe below
                    // still start.
                    applyLightOn();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A countdown preset while the light was off starts now, and strobe mode restarts
                // its thread because stopFlashlight had stopped it.
                if (lightMode == LightMode.STROBE || countdownSeconds > 0) {
                    if (countdownSeconds > 0) {
                        startCountdown();
                    }
                    if (lightMode == LightMode.STROBE) {
                        startStrobe();
                    }
                }
            }
        });

        onButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopFlashlight();
            }
        });
    }

    /**
     * Sets flashOff first, so that the strobe thread, FlashTimerTask and the session callback stop
     * treating the light as on. Then it cancels the pending shutoff, stops the strobe and switches
     * the light source off. Launch counts of 3 to 999 or 1041 to 1999 bring up the rate dialog,
     * which moves the counter to 2000.
     */
    private void stopFlashlight() {
        flashOff = true;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (lightMode == LightMode.STROBE) {
            stopStrobe(false);
        }
        applyLightOff();
        if (launchCount > 2 && launchCount < 1000) {
            showRateDialog();
        }
        if (launchCount > 1040 && launchCount < 2000) {
            showRateDialog();
        }
        menuIcon.setImageDrawable(ContextCompat.getDrawable(FlashlightActivity.this, R.drawable.menu_3));
        onButton.setVisibility(View.INVISIBLE);
        offButton.setVisibility(View.VISIBLE);
        setStopwatchIndicator(false);
        // Resets the label and the seconds at once. The timer itself cancels on its next tick
        // because flashOff is now set.
        if (countdownRunning) {
            showCountdownText(0);
            countdownSeconds = 0;
        }
    }

    public boolean isAdsRequestDone() {
        return Prefs.get(getApplicationContext(), "FLASHLIGHT_ADS", "IS_ADS_REQUEST_DONE", false);
    }

    /**
     * Releases what the light held for the path of this API level: the torch and its callback on M
     * and later, the legacy camera below Lollipop, and the Camera2 session in between. The ad view
     * is destroyed first, and its errors are ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("MainActivityDebug", "onDestroy()");
        // A pending countdown shutoff must not run on the destroyed activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        try {
            if (adView != null) {
                adView.destroy();
            }
        } catch (Exception ex) {
        }
        if (isMarshmallowOrLater()) {
            try {
                // The torch is switched off when still on; the TorchCallback is unregistered
                // either way, through the service because onBackPressed may have cleared
                // cameraManager.
                if (torchOn) {
                    if (cameraManager != null && cameraId != null) {
                        cameraManager.setTorchMode(cameraId, false);
                        torchOn = false;
                        cameraManager = null;
                    }
                }
                ((CameraManager) getSystemService(Context.CAMERA_SERVICE)).unregisterTorchCallback(torchCallback);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (!isLollipopOrLater()) {
            try {
                if (cameraParameters != null) {
                    if (supportedFlashModes != null && supportedFlashModes
                            .contains(Camera.Parameters.FLASH_MODE_OFF)) {
                        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    } else {
                        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    }
                }
            } catch (Exception e) {
                trackEvent("SET OFF MODE FAIL" + supportedFlashModes, "Important!!!", "Error");
            }
            Log.d("MainActivityDebug", "cam == null ? " + (camera == null));
            if (camera != null) {
                Log.d("MainActivityDebug", "cam != null ::: stopping camera");
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } else {
            try {
                Log.d("MainActivityDebug", "onDestroy() Close camera Android 6");
                closeCamera2Session();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * On M and later the menu fades from 0.9 to 1.0 alpha over 30 s and keeps the end state. The
     * install start date is stored once: when first recorded after more than two launches, a fixed
     * date string is used, otherwise today as yyyy-MM-dd. The date is then sent as a custom
     * dimension on every resume.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.d("MainActivityDebug", "onPostResume()");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Animation animation = new AlphaAnimation(0.9f, 1.0f);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(30000);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationRepeat(Animation animation) {
                }

                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public void onAnimationStart(Animation animation) {
                    menuLayout.setAlpha(1.0f);
                }

                public void onAnimationEnd(Animation animation) {
                }
            });
            animation.setFillAfter(true);
            menuLayout.startAnimation(animation);
        }
        String sDate = Prefs.get(this, "FLASHLIGHT_ADS", "KEY_START_DATE", "null");
        if (sDate.equals("null")) {
            int views = Prefs.get(this, "FLASHLIGHT_ADS", "KEY_VIEW_COUNTER", 0);
            if (views > 2) {
                sDate = "2017-01-01";
                Prefs.put(this, "FLASHLIGHT_ADS", "KEY_START_DATE", sDate);
            } else {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                sDate = sdf.format(c.getTime());
                Prefs.put(this, "FLASHLIGHT_ADS", "KEY_START_DATE", sDate);
            }
        }
        trackDate(sDate);
        // The strobe listeners are replaced on each resume. Both icons call cycleStrobeMode, and
        // the active one also tracks the return to flashlight mode.
        strobeDisabledIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackEvent("Strobe Mode", "Change Mode", "Mode");
                cycleStrobeMode();
            }
        });
        strobeActiveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (strobeMode == 3) {
                    trackScreen("Flashlight Mode");
                }
                cycleStrobeMode();
            }
        });
        // A non-null adsEnabled means processAds already ran in this instance, so a later resume
        // only reloads a banner that is not showing. On the first resume processAds runs once,
        // guarded by adsRequested.
        if ((adsEnabled != null)) {
            if (!adsShowing && adsEnabled) {
                Log.d("MainActivityDebug", "init ad @ onResume()");
                adInitFromResume = true;
                initAds();
            }
        } else {
            try {
                if (!adsRequested && !adsShowing) {
                    processAds();
                }
            } catch (Exception ex) {
                trackException(ex, false);
            }
        }
    }

    /**
     * Clears stoppedFlag and releases the wake lock that onStop took. It re-checks the flash
     * feature, reattaches the on/off listeners if they are missing, and on M and later looks up
     * the camera again when onStop or the back button cleared cameraManager.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MainActivityDebug", "onResume()");
        stoppedFlag = false;
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (!hasFlash) {
            hasFlash = this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        }
        try {
            if ((offButton == null) || (onButton == null) || (displayLight == null)) {
                offButton = findViewById(R.id.off);
                onButton = findViewById(R.id.on);
                displayLight = findViewById(R.id.displayLight);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                // hasOnClickListeners exists from ICE_CREAM_SANDWICH_MR1 on. Older versions always
                // reattach the listeners.
                if (!onButton.hasOnClickListeners() || !offButton.hasOnClickListeners()) {
                    setupButtonListeners();
                }
            } else {
                setupButtonListeners();
            }
        } catch (Exception e) {
            trackEvent("IMPORTANT EXCEPTION AT RESUME", "ERROR!!!!", "ERROR!!!!!");
        }
        if (isMarshmallowOrLater()) {
            if (cameraManager == null) {
                initCameraId();
            }
            // Keeps torchOn in step when the torch is toggled outside this app. A null handler
            // makes callbacks run on the calling thread's looper. The callback of an earlier
            // resume, still registered when the light stayed on through onStop, is replaced.
            if (torchCallback != null) {
                cameraManager.unregisterTorchCallback(torchCallback);
            }
            torchCallback = new CameraManager.TorchCallback() {
                @Override
                public void onTorchModeChanged(String cameraId, boolean enabled) {
                    super.onTorchModeChanged(cameraId, enabled);
                    torchOn = enabled;
                    Log.d("MainActivityDebug", "TORCH MODE SWITCH : " + enabled);
                }
            };
            cameraManager.registerTorchCallback(torchCallback, null);
        }
    }

    /**
     * Resets the ad retry budget and marks the activity stopped. If the light stays on, it takes a
     * timed partial wake lock: for a countdown, countdownSeconds*1000 + 20000 ms (60 s gives 80000
     * ms), otherwise 600000 ms. If the light is off, it releases the lock and the camera for this
     * API level.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.d("MainActivityDebug", "onStop()");
        adRetryCount = 0;
        stoppedFlag = true;
        try {
            // The banner is destroyed only when the light is off or a countdown runs. Errors are
            // ignored.
            if ((flashOff || countdownRunning) && (adView != null)) {
                adsShowing = false;
                adView.destroy();
                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                }
            }
        } catch (Exception ex) {
        }
        if (!flashOff) {
            if (wakeLock == null) {
                powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyBestFlashlight");
            }
            if (countdownRunning) {
                wakeLock.acquire(((countdownSeconds * 1000) + 20000));
            } else {
                wakeLock.acquire(600000);
            }
        } else {
            try {
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
            } catch (Exception e) {
            }
        }
        if (flashOff) {
            if (isMarshmallowOrLater()) {
                try {
                    if (torchOn) {
                        cameraManager.setTorchMode(cameraId, false);
                        torchOn = false;
                    }
                    // The callback is unregistered only when the light is off. When the light
                    // stays on, it stays registered, and onResume replaces it.
                    cameraManager.unregisterTorchCallback(torchCallback);
                    cameraManager = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!isLollipopOrLater()) {
                try {
                    if (cameraParameters != null) {
                        if (supportedFlashModes != null && supportedFlashModes
                                .contains(Camera.Parameters.FLASH_MODE_OFF)) {
                            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        } else {
                            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        }
                    }
                } catch (Exception e) {
                    trackEvent("SET OFF MODE FAIL" + supportedFlashModes, "Important!!!", "Error");
                }
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            } else {
                try {
                    closeCamera2Session();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    private boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Closes the session, releases the dummy texture and closes the device, in that order, then
     * clears the device and session fields but not the builder. A null among them throws, so every
     * caller wraps it in a catch of Throwable.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void closeCameraDevice() {
        captureSession.close();
        surfaceTexture.release();
        cameraDevice.close();
        cameraDevice = null;
        captureSession = null;
        Log.d("MainActivityDebug", "Flash turned off finished A6");
    }

    /**
     * Blocking network call, so it must run off the UI thread, as fetchLocationForConsent does.
     * getBoolean throws JSONException when the response lacks the key or it is not a boolean.
     */
    public static Boolean fetchEeaFlag(Context context) throws IOException, JSONException {
        JSONObject adConfig = fetchAdConfig(context);
        if (adConfig != null) {
            return adConfig.getBoolean("is_request_in_eea_or_unknown");
        } else {
            return null;
        }
    }

    /**
     * Runs on the Timer thread once a second and moves to the UI thread before touching shared
     * state. It only counts down and redraws the label. The actual shutoff is the Handler runnable
     * posted in startCountdown. At zero, or once the light is off, it cancels the timer and clears
     * countdownRunning.
     */
    private class FlashTimerTask extends TimerTask {
        public void run() {
            System.out.println("Timer: " + countdownSeconds);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (countdownSeconds != 0 && !flashOff) {
                        countdownSeconds--;
                        showCountdownText(countdownSeconds);
                    } else {
                        timer.cancel();
                        countdownRunning = false;
                    }
                }
            });
        }
    }

    /**
     * Changes only this window's brightness through its layout attributes. Setting
     * BRIGHTNESS_OVERRIDE_NONE returns control to the system setting.
     */
    private void setScreenBrightness(float brightness) {
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.screenBrightness = brightness;
        getWindow().setAttributes(layout);
    }

    /**
     * For the chosen source the green icon is shown and its red one hidden. The other two sources
     * show their red, clickable icons.
     */
    private void updateLightSourceIcons(LightSource lightSource) {
        switch (lightSource) {
            case SCREEN:
                ledGreenIcon.setVisibility(View.INVISIBLE);
                ledRedIcon.setVisibility(View.VISIBLE);
                screenGreenIcon.setVisibility(View.VISIBLE);
                screenRedIcon.setVisibility(View.INVISIBLE);
                duoRedIcon.setVisibility(View.VISIBLE);
                duoGreenIcon.setVisibility(View.INVISIBLE);
                break;
            case LED:
                ledGreenIcon.setVisibility(View.VISIBLE);
                ledRedIcon.setVisibility(View.INVISIBLE);
                screenGreenIcon.setVisibility(View.INVISIBLE);
                screenRedIcon.setVisibility(View.VISIBLE);
                duoRedIcon.setVisibility(View.VISIBLE);
                duoGreenIcon.setVisibility(View.INVISIBLE);
                break;
            case SCREEN_AND_LED:
                ledGreenIcon.setVisibility(View.INVISIBLE);
                ledRedIcon.setVisibility(View.VISIBLE);
                screenGreenIcon.setVisibility(View.INVISIBLE);
                screenRedIcon.setVisibility(View.VISIBLE);
                duoRedIcon.setVisibility(View.INVISIBLE);
                duoGreenIcon.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Builds one event describing the failure: the legacy flash mode list (or a marker on Lollipop
     * and later), the exception and the three flags. It is labelled with the device maker and
     * model. Any error while building or sending is ignored.
     */
    private void logFailure(Exception ex, String label, boolean isLollipop, boolean cameraNull, boolean paramsNull) {
        try {
            String model = android.os.Build.MODEL;
            String manufacturer = android.os.Build.MANUFACTURER;
            String s = "null";
            if (isLollipopOrLater()) {
                s = "Android6";
            } else {
                if (supportedFlashModes != null) {
                    s = "";
                    for (String mode : supportedFlashModes) {
                        s += " " + mode;
                    }
                }
            }
            s = s + " " + ex.toString() + " " + isLollipop + " " + cameraNull + " " + paramsNull;
            trackEvent(s, label, manufacturer + " " + model);
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends the exception to the app tracker with a parsed description naming the current thread,
     * marked fatal or not as given.
     */
    private void trackException(Exception ex, boolean fatal) {
        Tracker tracker = ((Analytics) getApplication()).getTracker(Analytics.TrackerName.APP_TRACKER);
        tracker.send(new HitBuilders.ExceptionBuilder()
                .setDescription(
                        new StandardExceptionParser(this, null)
                                .getDescription(Thread.currentThread().getName(), ex))
                .setFatal(fatal)
                .build());
    }

    /**
     * Sends the flash mode summary like logFailure, but without exception details.
     */
    private void logEvent(String label) {
        try {
            String model = android.os.Build.MODEL;
            String manufacturer = android.os.Build.MANUFACTURER;
            String s = "null";
            if (isLollipopOrLater()) {
                s = "Android6";
            } else {
                if (supportedFlashModes != null) {
                    s = "";
                    for (String mode : supportedFlashModes) {
                        s += " " + mode;
                    }
                }
            }
            s = s + " ";
            trackEvent(s, label, manufacturer + " " + model);
        } catch (Exception ignored) {

        }
    }

    /**
     * Note the order: action first, then category, then label.
     */
    private void trackEvent(String action, String category, String label) {
        ((Analytics) getApplication()).getTracker(Analytics.TrackerName.APP_TRACKER).send((
                new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label)).build());
    }

    /**
     * Records which of the Camera2 device, builder and session were null at the labelled moment,
     * tagged with maker and model.
     */
    private void logCameraState(String label, boolean cameraDeviceNull, boolean builderNull, boolean sessionNull) {
        try {
            String model = android.os.Build.MODEL;
            String manufacturer = android.os.Build.MANUFACTURER;
            trackEvent("Android_6 " + " " + cameraDeviceNull + " " + builderNull + " " + sessionNull, label,
                    manufacturer + " " + model);
        } catch (Exception e) {
        }
    }

    private void setStopwatchIndicator(boolean active) {
        if (active) {
            stopwatchActiveIcon.setVisibility(View.VISIBLE);
            stopwatchInactiveIcon.setVisibility(View.INVISIBLE);
        } else {
            stopwatchActiveIcon.setVisibility(View.INVISIBLE);
            stopwatchInactiveIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps the colour index to its menu icon. Indexes 3 and 4 both use menu3, and indexes outside
     * 0..9 fall back to the power-on drawable.
     */
    private Drawable getMenuIconDrawable(int colorIndex) {
        Drawable drawable = null;
        switch (colorIndex) {
            case 0:
                drawable = ContextCompat.getDrawable(this, R.drawable.menu_green);
                break;
            case 1:
                drawable = ContextCompat.getDrawable(this, R.drawable.menu1);
                break;
            case 2:
                drawable = ContextCompat.getDrawable(this, R.drawable.menu2);
                break;
            case 3:
                drawable = ContextCompat.getDrawable(this, R.drawable.menu3);
                break;
            case 4:
                drawable = ContextCompat.getDrawable(this, R.drawable.menu3);
                break;
            case 5:
                drawable = ContextCompat.getDrawable(this, R.drawable.menu5);
                break;
            case 6:
                drawable = ContextCompat.getDrawable(this, R.drawable.menu6);
                break;
            case 7:
                drawable = ContextCompat.getDrawable(this, R.drawable.menu7);
                break;
            case 8:
                drawable = ContextCompat.getDrawable(this, R.drawable.menu8);
                break;
            case 9:
                drawable = ContextCompat.getDrawable(this, R.drawable.menu9);
                break;
            default:
                drawable = ContextCompat.getDrawable(this, R.drawable.poweron_new);
        }
        return drawable;
    }

    /**
     * Looks up the SurfaceTexture output sizes of the given camera and returns the smallest. The
     * loop replaces the current choice only with a size no larger in both width and height. For
     * 1920x1080, 640x480, 1280x720, the choice moves to 640x480 and stays there, and a size
     * smaller in only one dimension, such as 800x400 against 640x480, does not replace it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Size chooseOutputSize(String cameraId) throws CameraAccessException {
        CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] outputSize = map.getOutputSizes(SurfaceTexture.class);
        // If we don't have any outputSize, suggest the cameraId is not available.
        if (outputSize == null || outputSize.length == 0)
            throw new IllegalStateException("Camera " + cameraId + "doesn't support any outputSize.");

        Size chosen = outputSize[0];
        // Pick the smallest surface
        for (Size s : outputSize) {
            if (chosen.getWidth() >= s.getWidth() && chosen.getHeight() >= s.getHeight())
                chosen = s;
        }
        return chosen;
    }

    /**
     * Issues a GET with a 15 s connect and 10 s read timeout. It reads the body line by line,
     * appending a newline after each, and parses the whole text as one JSON object. Network
     * failures surface as IOException and a malformed body as JSONException.
     */
    public static JSONObject fetchAdConfig(Context context) throws IOException, JSONException {
        // Fetch an ad config from online source
        URL url = new URL("http://adservice.google.com/getconfig/pubvendors");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        connection.setReadTimeout(10000);
        connection.setConnectTimeout(15000);
        connection.setDoOutput(true);
        connection.connect();
        BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
        String inputLine;
        StringBuilder response = new StringBuilder();
        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine + "\n");
        }
        in.close();
        return new JSONObject(response.toString());
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void initCameraId() {
        // Detect a non-front camera with a flash and record its camera id
        // for use in turning the LED on and off.
        cameraManager = (CameraManager)getSystemService(Context.CAMERA_SERVICE);
        try {
            // A camera qualifies only when FLASH_INFO_AVAILABLE is true and LENS_FACING is present
            // and not FRONT, so back and external cameras both count. If none qualifies, cameraId
            // keeps any value from an earlier lookup, and the missing LED is tracked when it is
            // null or empty.
            for (final String id : cameraManager.getCameraIdList()) {
                cameraCharacteristics = cameraManager.getCameraCharacteristics(id);
                if (cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) != null &&
                        cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
                    if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) != null) {
                        if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) !=
                                CameraCharacteristics.LENS_FACING_FRONT) {
                            trackEvent("FACING=" + cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) +
                                    "FV=1", "CAM_INIT", "CAM_INIT");
                            cameraId = id;
                            break; // Use the first one found
                        }
                    }
                }
            }
            if ((cameraId == null) || cameraId.equals("")) {
                trackEvent("No LED " + getDeviceName(), "Camera2", "Camera2");
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            trackEvent("Fatal Exception "+getDeviceName(), "Camera2", "Camera2");
        }
    }

    /**
     * Avoids repeating the maker: if the model already starts with the manufacturer string
     * (case-sensitive), only the model is returned. Otherwise the maker comes first. For example,
     * maker "maker" with model "m1 plus" gives "Maker m1 plus".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else {
            return capitalizeWords(manufacturer) + " " + model;
        }
    }

    /**
     * Below a minute the label shows seconds. From 60 on it shows whole minutes, rounded down: 90
     * gives "1m" and 179 gives "2m". Zero gives "00s".
     */
    private void showCountdownText(int countdownSeconds) {
        if (countdownSeconds == 0) {
            stopwatchText.setText("00s");
        } else if (countdownSeconds < 60) {
            stopwatchText.setText(countdownSeconds + "s");
        } else {
            stopwatchText.setText((countdownSeconds / 60) + "m");
        }
    }

    /**
     * On Lollipop and later, hasFlash becomes whether a flash camera could be asked to open. Below
     * Lollipop, it creates a partial wake lock (not acquired here), hooks the SurfaceView
     * callback, opens the default camera, binds and starts the preview, and reads the parameters
     * and flash modes. Each step is caught on its own, so a failed step does not stop the next
     * one.
     */
    private void openCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            hasFlash = openCamera2();
        } else {
            powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "g15ab");
            try {
                surfaceHolder = ((SurfaceView) this.findViewById(R.id.surfaceView)).getHolder();
                surfaceHolder.addCallback(this);
            } catch (Exception ex) {
                ex.printStackTrace();
                trackException(ex, false);
            }
            try {
                camera = Camera.open();
                if (camera != null) {
                    try {
                        // previewBound is not set here, so surfaceCreated binds the holder once
                        // more when the surface appears.
                        if (surfaceHolder != null)
                            camera.setPreviewDisplay(surfaceHolder);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        trackException(ex, false);
                    }
                    try {
                        camera.startPreview();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        trackException(ex, false);
                    }
                    try {
                        if (camera != null) {
                            cameraParameters = camera.getParameters();
                            screenOn = powerManager.isScreenOn();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        trackException(ex, true);
                    }
                    try {
                        // If getParameters failed above, cameraParameters is null and this throws
                        // into the catch, leaving hasFlash as it was.
                        supportedFlashModes = cameraParameters.getSupportedFlashModes();
                        hasFlash = hasTorchMode();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                trackException(ex, true);
                ex.printStackTrace();
            }
        }
    }

    /**
     * A flash counts as usable when the legacy modes include ON or TORCH. A null mode list, which
     * getSupportedFlashModes may return, counts as no flash.
     */
    private boolean hasTorchMode() {
        return (supportedFlashModes != null &&
                (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON) ||
                        supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)));
    }

    /**
     * @return True if a camera with a flash was found and opening it was requested; false otherwise.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean openCamera2() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        // The local cameraId shadows the field, so the id found here is not stored. Opening is
        // asynchronous: a null handler delivers DeviceStateCallback on the calling thread's
        // looper, and true only means the request was accepted.
        cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        String cameraId = findFlashCameraId();
        if ((cameraId != null) && !cameraId.isEmpty()) {
            Log.d("MainActivityDebug", "Found one camera with flash! Id = " + cameraId);
            try {
                cameraManager.openCamera(cameraId, new DeviceStateCallback(), null);
            } catch (Throwable e) {
                Log.d("MainActivityDebug", "CameraAccessException: Failed to open the camera");
                return false;
            }
            return true;
        } else {
            Log.d("MainActivityDebug", "No camera found!");
            return false;
        }
    }

    /**
     * Returns the first non-front camera that reports a flash. Any failure during the scan,
     * including a missing FLASH_INFO_AVAILABLE value failing to unbox, ends it through the catch,
     * and the empty string then means none found.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private String findFlashCameraId() {
        try {
            for (final String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                if (characteristics.get(CameraCharacteristics.LENS_FACING) != CameraCharacteristics.LENS_FACING_FRONT
                        && characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
                    return id;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return "";
    }

    /**
     * Does nothing unless both the device and the session exist. It first sends a FLASH_MODE_OFF
     * capture so the LED goes dark, then closes the device on an AsyncTask worker. If the task
     * cannot be started, it closes inline instead.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void closeCamera2Session() {
        if (cameraDevice != null) {
            if (captureSession != null) {
                try {
                    captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                    captureSession.capture(captureRequestBuilder.build(), null, null);
                    Log.d("MainActivityDebug", "close(): turning flash off");
                } catch (Throwable e) {
                    Log.d("MainActivityDebug", "close(): Failed to turn flash off");
                }
                try {
                    AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            try {
                                closeCameraDevice();
                            } catch (Throwable ex) {
                                Log.d("MainActivityDebug", "Catch 111");
                                ex.printStackTrace();
                            }
                            return null;
                        }
                    };
                    asyncTask.execute();
                } catch (Exception ex) {
                    Log.d("MainActivityDebug", "Catch at closeCameraAndroid6()");
                    try {
                        closeCameraDevice();
                    } catch (Throwable throwable) {
                        Log.d("MainActivityDebug", "Catcked Throwable stopCamera()");
                        throwable.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Receives the result of CameraManager.openCamera. Disconnect and error only clear
     * cameraOpened and leave cameraDevice as it was.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    class DeviceStateCallback extends CameraDevice.StateCallback {
        @Override
        public void onDisconnected(final CameraDevice camera) {
            Log.d("MainActivityDebug", "onDisconnected");
            cameraOpened = false;
        }

        @Override
        public void onError(final CameraDevice camera, final int error) {
            Log.d("MainActivityDebug", "onError");
            cameraOpened = false;
            trackEvent("A6 Camera Device Error code=" + error, "Error", "Error");
        }

        @Override
        public void onOpened(final CameraDevice camera) {
            /**
             * Now open a capture session so we can turn on the flash.
             */
            cameraDevice = camera;
            // Builds a still-capture request with auto-exposure on and targets a SurfaceTexture
            // sized to the camera's smallest output. It then asks for a session on that surface,
            // and SessionStateCallback receives the result asynchronously. Any failure is only
            // printed, leaving no session.
            cameraOpened = true;
            try {
                captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);

                // Set a dummy surface texture as the capture target
                surfaceTexture = new SurfaceTexture(1);
                Size chosen = chooseOutputSize(cameraDevice.getId());
                surfaceTexture.setDefaultBufferSize(chosen.getWidth(), chosen.getHeight());
                Surface surface = new Surface(surfaceTexture);
                List<Surface> surfaceList = new ArrayList<>();
                surfaceList.add(surface);
                captureRequestBuilder.addTarget(surface);
                cameraDevice.createCaptureSession(surfaceList, // Pass the surface to the session
                        new SessionStateCallback(), null);
            } catch (final Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the capture session created in onOpened. A configuration failure is only logged,
     * and the builder and session fields stay without a session.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    class SessionStateCallback extends CameraCaptureSession.StateCallback {
        @Override
        public void onConfigureFailed(final CameraCaptureSession session) {
            Log.d("MainActivityDebug", "onConfigureFailed");
            logEvent("A6 onConfiguredFailed");
        }

        @Override
        public void onConfigured(final CameraCaptureSession session) {
            // Publishes the session, gives the strobe controller the live builder and session, and
            // applies a pending switch-on. turnFlashOn and the first-launch task skip sending
            // while the session is missing, so this is where the torch actually comes on when
            // flashOff is false.
            captureSession = session;
            if (strobeController != null) {
                strobeController.setCaptureRequestBuilder(captureRequestBuilder);
                strobeController.setCaptureSession(captureSession);
            }
            if (!flashOff) {
                captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                try {
                    captureSession.capture(captureRequestBuilder.build(), null, null);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends an event carrying only custom dimension 1, set to the stored start date.
     */
    private void trackDate(String sDate) {
        ((Analytics) getApplication()).getTracker(Analytics.TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder()
                .setCustomDimension(1, sDate).build());
    }

    /**
     * Capitalises the first letter of each whitespace-separated word. The flag stays set across
     * non-letters, so "1x" becomes "1X" and "ab cd" becomes "Ab Cd". A null or empty input is
     * returned unchanged.
     */
    private static String capitalizeWords(String str) {
        if (!TextUtils.isEmpty(str)) {
            char[] arr = str.toCharArray();
            boolean capitalizeNext = true;
            StringBuilder phrase = new StringBuilder();
            for (char c : arr) {
                if (capitalizeNext && Character.isLetter(c)) {
                    phrase.append(Character.toUpperCase(c));
                    capitalizeNext = false;
                    continue;
                } else if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                phrase.append(c);
            }
            str = phrase.toString();
        }
        return str;
    }

    /**
     * Binds the legacy preview to the surface at most once per activity. Errors are only printed.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        try {
            if (camera != null) {
                if (!previewBound) {
                    camera.setPreviewDisplay(surfaceHolder);
                    previewBound = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Stops the legacy preview and drops the holder only while the light is off. While it is on,
     * the preview is left running.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (flashOff) {
            if (camera != null) {
                try {
                    camera.stopPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            surfaceHolder = null;
        }
    }

    /**
     * Repeats the locale check of checkGdprConsent without the dialog or the online lookup.
     * Outside the EEA list it overwrites the stored status with NOT_EEA. The double-check flag is
     * stored either way, so initAds calls this only until it has run once.
     */
    private void checkEeaLocally() {
        String currentCountry;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentCountry = getResources().getConfiguration().getLocales().get(0).getCountry();
        } else {
            currentCountry = getResources().getConfiguration().locale.getCountry();
        }
        boolean eeaLocation = false;
        for (int i = 0; i < EeaCountries.countryCodes.length; i++) {
            if (EeaCountries.countryCodes[i].equals(currentCountry)) {
                eeaLocation = true;
                break;
            }
        }
        if (!eeaLocation) {
            consentStatus = ConsentStatus.NOT_EEA;
            Prefs.put(this, "FLASHLIGHT_ADS", "KEY_CONSENT_FOR_PERSONALIZED_ADS", ConsentStatus.NOT_EEA.toString());
        }
        Prefs.put(this, "FLASHLIGHT_ADS", "KEY_CONSENT_LOCATION_DOUBLE_CHECK", true);
    }

    /**
     * A cancelled Timer cannot be scheduled again, so a fresh one is created on each start. The
     * first tick comes one second after the start, then one every second.
     */
    public void startCountdownTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timerTask = new FlashTimerTask();
        timer.schedule(timerTask, 1000, 1000);
        countdownRunning = true;
    }

    /**
     * Shows the strobe as stopped and tells the controller to stop, passing whether the light
     * should stay on and the current torch state.
     */
    private void stopStrobe(boolean screenTurnedOff) {
        trackEvent("Stop Strobe", "Strobe", "Strobe");
        setStrobeIndicator(false);
        if (strobeController != null) {
            strobeController.stop(screenTurnedOff, torchOn);
        }
    }

    private void setStrobeIndicator(boolean isStrobeOn) {
        if (isStrobeOn) {
            strobeDisabledIcon.setVisibility(View.INVISIBLE);
            strobeActiveIcon.setVisibility(View.VISIBLE);
        } else {
            strobeDisabledIcon.setVisibility(View.VISIBLE);
            strobeActiveIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the screen name on the shared app tracker and sends a screen view hit.
     */
    private void trackScreen(String screenName) {
        Tracker tracker = ((Analytics) getApplication()).getTracker(Analytics.TrackerName.APP_TRACKER);
        tracker.c(true);
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Loads a banner only for non-premium users who pass one gate: new-user ads, launch count 6 to
     * 999, count 1002 or more, or no KEY_NEW_USER mark. For example, a third launch with
     * showNewUserAds false and the mark set gets no ad. A limited-consent user whose location was
     * never re-checked gets the local EEA check first, which can switch the status to NOT_EEA
     * before loading.
     */
    private void initAds() {
        Log.d("MainActivityDebug", "init Ads");
        if (!isPremium) {
            boolean isNewUserLongEnough = Prefs.get(getApplicationContext(), "FLASHLIGHT_ADS", "KEY_NEW_USER", false);
            if (showNewUserAds || ((launchCount > 5) && (launchCount < 1000)) || (launchCount >= 1002) || !isNewUserLongEnough) {
                if (checkGdprConsent()) {
                    boolean isConsentLocationDoubleChecked = Prefs.get(this, "FLASHLIGHT_ADS", "KEY_CONSENT_LOCATION_DOUBLE_CHECK", false);
                    if (consentStatus == ConsentStatus.NON_PERSONAL_CONSENT_ONLY && (!isConsentLocationDoubleChecked)) {
                        checkEeaLocally();
                    }
                    loadBannerAd();
                }
            }
        }
    }
}
