/*
 * Runnable that performs one of fifteen actions on a single target object; the mode given to the
 * constructor picks the action and fixes the type the target is cast to. Cases range from UI
 * refreshes and focus handling to loading emoji font data, dispatching lifecycle events,
 * continuing a side sheet settle and recreating an activity. Mode 6 chains into mode 7 by posting
 * a new instance to the same view.
 */
package app.wrappers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.activity.m_2;
import androidx.emoji2.text.s_2;
import androidx.fragment.app.w_2;
import androidx.lifecycle.E_2;
import androidx.lifecycle.v_2;

import com.elbevio.yikhgreduj.MainActivity;
import com.google.android.gms.internal.ads.Ad;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;

import compat.BufferUtils;
import core.MathUtils;
import metadata.MetadataReader;
import recreation.ActivityRestarter;
import recreation.RecreateWatcher;
import sheets.SettleTask;
import support.FontResult;
import support.PostedAction;
import typeface.TypefaceProvider;

public final class DispatchRunnable implements Runnable {
    public final int mode;
    /**
     * Cast only inside run, so a target of the wrong type fails with ClassCastException when the
     * runnable runs.
     */
    public final Object target;

    public DispatchRunnable(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                MainActivity.refreshUiFromViews((MainActivity) target);
                break;
            case 1:
                ((w_2) target).invalidateMenu();
                break;
            case 2:
                androidx.activity.l_2 holder = (androidx.activity.l_2) target;
                // The stored runnable runs at most once: the field is cleared afterwards, so a
                // second dispatch on the same holder does nothing.
                Runnable runnable = holder.p;
                if (runnable != null) {
                    runnable.run();
                    holder.p = null;
                }
                break;
            case 3:
                m_2.a((m_2) target);
                break;
            case 4:
                s_2 loader = (s_2) target;
                Object lock;
                // The lock is only checked for a registered callback; with none, the load is
                // skipped entirely and b is never called.
                lock = loader.r;
                synchronized (lock) {
                    if (loader.v == null) {
                        return;
                    }
                }
                Throwable failure;
                try {
                    FontResult result = loader.d();
                    int status = result.statusCode;
                    if (status == 2) {
                        Object lock2;
                        lock2 = loader.r;
                        synchronized (lock2) {
                        }
                    }
                    // Any status other than 0 is turned into an exception, which the catch below
                    // reports through onFailed.
                    if (status != 0) throw new RuntimeException("fetchFonts result is not OK. (" + status + ")");

                    Ad mr;
                    try {
                        // Trace sections nest and must end in reverse order on this thread: the
                        // inner section closes at the first endSection, the metadata section at
                        // the second, and this outer one in the enclosing finally.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Context context = loader.o;
                        FontResult[] fonts = {result};
                        MathUtils.beginTraceSection("TypefaceCompat.createFromFontInfo");
                        Typeface typeface;
                        try {
                            typeface = TypefaceProvider.impl.createFromFontInfo(context, fonts, 0);
                        } finally {
                            Trace.endSection();
                        }

                        MappedByteBuffer buffer = BufferUtils.mapFile(loader.o, result.source);
                        // Either a missing file buffer or a missing typeface aborts with an
                        // exception, so a metadata object is built only when both exist.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            mr = new Ad(typeface, MetadataReader.read(buffer));
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    // The callback is read again under the lock, because it may have been cleared
                    // while fonts loaded without the lock held.
                    synchronized (loader.r) {
                        MathUtils v1 = loader.v;
                        if (v1 != null) {
                            v1.onLoaded(mr);
                        }
                    }
                    // b runs after both success and failure; the early return keeps the failure
                    // path below from also running.
                    loader.b();
                    return;
                } catch (Throwable error) {
                    failure = error;
                }
                // Every Throwable from the steps above ends here, including errors such as
                // OutOfMemoryError, and goes to onFailed instead of propagating.
                synchronized (loader.r) {
                    MathUtils v2 = loader.v;
                    if (v2 != null) {
                        v2.onFailed(failure);
                    }
                }
                loader.b();
                break;
            case 5:
                E_2 owner = (E_2) target;
                int activeCount = owner.p;
                v_2 registry = owner.t;
                // With activeCount 0 a pause is sent and q set; the stop check then needs o to be
                // 0 as well. For example p = 0 and o = 0 sends ON_PAUSE then ON_STOP, while p = 1
                // with q still false sends nothing.
                if (activeCount == 0) {
                    owner.q = true;
                    registry.e(androidx.lifecycle.m_2.ON_PAUSE);
                }
                if (owner.o == 0 && owner.q) {
                    registry.e(androidx.lifecycle.m_2.ON_STOP);
                    owner.r = true;
                }
                break;
            case 6:
                View editText = (EditText) target;
                editText.requestFocus();
                // Posting delays the keyboard request until after the focus change has been
                // handled, instead of asking while the view may not yet hold focus.
                editText.post(new DispatchRunnable(7, editText));
                break;
            case 7:
                View focusedView = (View) target;
                // Flag 1 is InputMethodManager.SHOW_IMPLICIT.
                focusedView.getContext().getSystemService(InputMethodManager.class).showSoftInput(focusedView, 1);
                break;
            case 8:
                ((com.google.android.material.textfield.c_2) target).t(true);
                break;
            case 9:
                com.google.android.material.textfield.i_2 dropdown = (com.google.android.material.textfield.i_2) target;
                // The popup state is read once, then both passed to t and stored in m, so both see
                // the same value.
                boolean popupShowing = dropdown.h.isPopupShowing();
                dropdown.t(popupShowing);
                dropdown.m = popupShowing;
                break;
            case 10:
                ((TextInputLayout) target).r.requestLayout();
                break;
            case 11:
                ((com.google.android.material.timepicker.e) target).m();
                break;
            case 12:
                ((CarouselLayoutManager) target).l0();
                break;
            case 13:
                SettleTask settleTask = (SettleTask) target;
                // Cleared first so that continueSettling can schedule this task again.
                settleTask.scheduled = false;
                SideSheetBehavior behavior = (SideSheetBehavior) settleTask.behavior;
                // While the helper is still settling the task continues; only when settling has
                // ended and h equals 2 is r called with the target state.
                if (behavior.i != null && behavior.i.isSettling()) {
                    settleTask.continueSettling(settleTask.targetState);
                } else if (behavior.h == 2) {
                    behavior.r(settleTask.targetState);
                }
                break;
            default:
                Activity activity = (Activity) target;
                // A finishing activity is left alone; no recreate is attempted.
                if (!activity.isFinishing()) {
                    int recreateMethod = Build.VERSION.SDK_INT;
                    if (recreateMethod >= 28) {
                        activity.recreate();
                    } else {
                        // API 26 and 27 relaunch the activity through the main thread by reflection
                        boolean relaunchNeeded = recreateMethod == 26 || recreateMethod == 27;
                        // The reflective path is tried only if the relaunch method exists whenever
                        // it is needed and at least one stop method was found; otherwise the code
                        // goes straight to the plain recreate at the end.
                        Method relaunch = ActivityRestarter.relaunchMethod;
                        restartBlock: {
                            if ((!relaunchNeeded || relaunch != null) && (ActivityRestarter.stopMethod != null || ActivityRestarter.stopMethodLegacy != null)) {
                                try {
                                    Object token = ActivityRestarter.tokenField.get(activity);
                                    // A null token or thread leaves the labelled block, which also
                                    // ends in the plain recreate.
                                    if (token == null) break restartBlock;
                                    Object thread = ActivityRestarter.threadField.get(activity);
                                    if (thread == null) break restartBlock;
                                    Application application = activity.getApplication();
                                    RecreateWatcher lifecycleCallback = new RecreateWatcher(activity);
                                    // The watcher is registered before the relaunch so it sees the
                                    // lifecycle calls caused by it.
                                    application.registerActivityLifecycleCallbacks(lifecycleCallback);
                                    Handler handler = ActivityRestarter.mainHandler;
                                    handler.post(new PostedAction(lifecycleCallback, 16, token));
                                    try {
                                        if (relaunchNeeded) {
                                            relaunch.invoke(thread, token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                        } else {
                                            activity.recreate();
                                        }
                                    } finally {
                                        // Posted in finally, so this follow-up action is queued
                                        // even if the relaunch throws.
                                        handler.post(new PostedAction(application, 17, lifecycleCallback));
                                    }
                                    // Returning here skips the final recreate; if anything above
                                    // throws, the catch is followed by recreate, even after the
                                    // watcher was registered.
                                    return;
                                } catch (Throwable ignored) {
                                    // fall back to a plain recreate
                                }
                            }
                        }
                        activity.recreate();
                    }
                }
        }
    }
}
