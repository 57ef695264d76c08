/*
 * Runs one of many unrelated deferred steps, chosen by kind, against the object stored in target.
 * The steps publish an audio session id, record analytics events, count down a latch-like counter,
 * flush a marked key map to a store, repost a vsync callback, release a video sink's surface,
 * settle a side sheet, fall back to device type 0, recreate an activity and hand a task to an
 * executor. Each branch casts target to its own type, so kind and target must be set as a matching
 * pair. The one constructor shown always yields kind 1.
 */
package app.callback;

import A0.I_2;
import A0.O_2;
import A0.x_2;
import ai.assistant.AiDialogueSession;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.Surface;
import android.view.animation.PathInterpolator;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewTreeLifecycleOwner;
import app.log.AppLog;
import app.audio.MicrophoneCallback;
import app.audio.MicrophoneManager;
import app.ai.history.AuthDialogController;
import app.bluetooth.state.BtConnectionStateStore;
import com.google.android.gms.internal.measurement.J1;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.dravelio.glasses.conn.callback.CRPBindingCtrlCallback;
import com.dravelio.glasses.conn.protos.BindingCtrl;
import com.dravelio.glasses.home.ai.data.bean.AiHistoryEvent;
import com.dravelio.glasses.home.media.home.HomeBatteryProgressBar;
import com.dravelio.glasses.home.media.home.HomeDeviceFloatingImageView;
import com.dravelio.glasses.home.media.home.HomeRecordingIndicatorView;
import connection.ConnectionState;
import devicelanguage.DeviceLanguageManager;
import app.home.HomeEntranceAnimator;
import app.language.LanguageIndex;
import app.log.AppLog;
import panel.PanelController;
import prefs.PrefsStore;
import session.SessionController;
import task.Task;
import widget.UpdateTask;
import widget.ViewUpdater;
import panel.PanelController;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Library runnables that R8 merged into {@link TaskRunner}: media3's player, analytics, renderer,
 * video-sink and vsync steps, androidx core's ActivityRecreator (kind 6), datatransport's runtime
 * executor step (kind 13), a library panel's refresh through its instance provider (kind 11),
 * material's CarouselLayoutManager refresh and bottom-sheet settle,
 * and other library counters and key holders. Those libraries hold them; nothing in the app creates
 * these kinds, so this file stays out of the build (build/excluded.txt).
 */
final class TaskRunnerLibraryInternals {
    /**
     * A kind with no case of its own, such as 2 or 8, falls to default, which casts target to
     * V4.d_2.
     */
    int kind;
    Object target;
    /**
     * No branch of run reads payload.
     */
    Object payload;

    /**
     * The int argument is ignored and payload stays null.
     */
    TaskRunnerLibraryInternals(MediaViewModel target, int i) {
        this.kind = 1;
        this.target = target;
    }

    void run() {
        // Stays 1 and is read only as the second argument of the L3.g built in case 13.
        int i = 1;
        switch (this.kind) {
            case 11:
                ((PanelController) ((InstanceProvider) target).source).refresh();
                break;
            case 0:
                O_2 playerImpl = (O_2) target;
                playerImpl.getClass();
                int generateAudioSessionId = u0.d_2.m(playerImpl.f).generateAudioSessionId();
                // A result of -1 is replaced by 0, so this path never stores -1 in listeners.f;
                // any other id is kept, for example 42 stays 42.
                Integer num = generateAudioSessionId == -1 ? 0 : generateAudioSessionId;
                J0.t_2 listeners = playerImpl.D;
                listeners.f = num;
                w0.b_2 sessionEvent = new w0.b_2(listeners, num, 0);
                w0.A_2 handler = (w0.A_2) listeners.c;
                // The event reaches handler only while its looper's thread is alive; otherwise it
                // is dropped, although listeners.f has already been updated.
                if (handler.a.getLooper().getThread().isAlive()) {
                    handler.c(sessionEvent);
                    break;
                }
                break;
            case 1:
                B0.f_2 collector = ((MediaViewModel) target).analyticsCollector;
                collector.M(collector.H(), 1034, new x_2(17));
                break;
            case 3:
                B0.f_2 collector2 = (B0.f_2) target;
                collector2.M(collector2.H(), 1028, new x_2(25));
                // After recording the event, case 3 also calls d on collector2.f, in that order.
                collector2.f.d();
                break;
            case 4:
                ((w0.l_2) target).e(-1, new B0.d_2(26));
                break;
            case 5:
                C0.M_2 internal = (C0.M_2) target;
                // Once a0 reaches 300000 the flag R1 is set and a0 restarts from 0; for example
                // 299999 leaves both unchanged, while 300000 sets R1 and resets a0.
                if (internal.a0 >= 300000) {
                    ((C0.O_2) internal.n.b).R1 = true;
                    internal.a0 = 0L;
                    break;
                }
                break;
            case 7:
                ((CarouselLayoutManager) target).p0();
                break;
            case 9:
                F0.g counter = (F0.g) target;
                synchronized (counter.a) {
                    // Nothing is counted once m is set. Otherwise l drops by one: from 3 to 2
                    // nothing more happens, from 1 to 0 a() is called, and from 0 to -1 an
                    // IllegalStateException is stored in n.
                    if (!counter.m) {
                        long remaining = counter.l - 1;
                        counter.l = remaining;
                        if (remaining <= 0) {
                            if (remaining < 0) {
                                IllegalStateException illegalStateException = new IllegalStateException();
                                // Taking counter.a again here is allowed because Java monitors are
                                // reentrant.
                                synchronized (counter.a) {
                                    counter.n = illegalStateException;
                                }
                            } else {
                                counter.a();
                            }
                        }
                    }
                }
                break;
            case 10:
                F2.c_2 keys = (F2.c_2) target;
                ((AtomicReference) keys.d).set(null);
                Map map = null;
                synchronized (keys) {
                    // Only when the mark is set is the reference's map copied, under that
                    // reference's own lock, and the mark cleared while the same reference is kept;
                    // a second run with no new mark therefore writes nothing.
                    if (((AtomicMarkableReference) keys.c).isMarked()) {
                        I5.d_2 reference = (I5.d_2) ((AtomicMarkableReference) keys.c).getReference();
                        synchronized (reference) {
                            map = Collections.unmodifiableMap(new HashMap<>(reference.a));
                        }
                        AtomicMarkableReference marked = (AtomicMarkableReference) keys.c;
                        marked.set((I5.d_2) marked.getReference(), false);
                    }
                }
                // The write happens outside the keys lock and uses the unmodifiable copy, so later
                // changes to reference.a do not affect it.
                if (map != null) {
                    M5.c_2 writer = (M5.c_2) keys.e;
                    I5.g store = (I5.g) writer.c;
                    String sessionId = (String) writer.b;
                    store.h(keys.b, sessionId, map);
                    break;
                }
                break;
            case 14:
                ((M0.c_2) target).h.d();
                break;
            case 15:
                M0.s_2 state = (M0.s_2) target;
                state.m--;
                break;
            case 16:
                M0.C_2 vsync = (M0.C_2) target;
                // vsync is passed as its own callback, so each run asks for the next one.
                vsync.a.postVsyncCallback(vsync);
                break;
            case 19:
                N0.l_2 sink = (N0.l_2) target;
                Surface surface = sink.h;
                // Listeners get r0(null) before anything is released, and only when a surface
                // exists.
                if (surface != null) {
                    for (I_2 listener : (CopyOnWriteArrayList<I_2>) sink.a) {
                        listener.a.r0(null);
                    }
                }
                SurfaceTexture surfaceTexture = sink.g;
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                }
                if (surface != null) {
                    surface.release();
                }
                // Both fields are cleared, so a repeated run finds nothing left to release.
                sink.g = null;
                sink.h = null;
                break;
            case 21:
                B4.h settler = (B4.h) target;
                settler.c = false;
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) settler.e;
                Y.e_2 dragHelper = sideSheetBehavior.i;
                // While the drag helper's f() returns true, the settle step is started again for
                // b; otherwise, if h equals 2, x(b) is called, and in any other case only c is
                // cleared.
                if (dragHelper != null && dragHelper.f()) {
                    settler.b(settler.b);
                } else if (sideSheetBehavior.h == 2) {
                    sideSheetBehavior.x(settler.b);
                }
                break;
            case 23:
                J1 fallback = (J1) target;
                // Runs its body only while b is true and clears b first, so a second run does
                // nothing; it stores device type 0 under "glasses_device_type" and reports 0 to
                // the language manager.
                if (fallback.b) {
                    AppLog.logInfoDefault("OpticalFunctionInfoCallback, timeout fallback normal device");
                    fallback.b = false;
                    PrefsStore.INSTANCE.putInt(0, "glasses_device_type");
                    DeviceLanguageManager languageManager = LanguageIndex.manager;
                    AppLog.logInfoDefault("DeviceLanguageManager, onDeviceTypeResolved deviceType = 0");
                    languageManager.onDeviceTypeResolved(0);
                    break;
                }
                break;
            case 6:
                final Activity activity = (Activity) target;
                // A finishing activity is left alone; from API 28 on, a plain recreate is used.
                if (!activity.isFinishing()) {
                    int i2 = Build.VERSION.SDK_INT;
                    if (i2 >= 28) {
                        activity.recreate();
                        break;
                    } else {
                        boolean needsInvoke = i2 == 26 || i2 == 27;
                        Method method = D.h.f;
                        // On API 26 and 27 the reflected method D.h.f must exist, and in every
                        // case D.h.e or D.h.d must be non-null; otherwise the plain recreate at
                        // the end runs.
                        if ((!needsInvoke || method != null) && (D.h.e != null || D.h.d != null)) {
                            try {
                                // If the reflected token or activity thread is null, the code
                                // skips to the plain recreate.
                                Object token = D.h.c.get(activity);
                                if (token != null) {
                                    Object activityThread = D.h.b.get(activity);
                                    if (activityThread != null) {
                                        final Application application = activity.getApplication();
                                        final D.g hook = new D.g(activity);
                                        // hook is registered before the relaunch, so it is already
                                        // in place when the activity is recreated.
                                        application.registerActivityLifecycleCallbacks(hook);

                                        D.h.g.post(new Task(4, hook, token, false));
                                        try {
                                            if (i2 == 26 || i2 == 27) {
                                                method.invoke(activityThread, token, null, null, 0, false, null, null, false, false);
                                            } else {
                                                activity.recreate();
                                            }
                                        } catch (Throwable th) {
                                            // Task 5 with application and hook is posted on both
                                            // the failing and the succeeding path.
                                            D.h.g.post(new Task(5, application, hook, false));
                                            throw th;
                                        }
                                        D.h.g.post(new Task(5, application, hook, false));
                                        return;
                                    }
                                }
                            } catch (Throwable th3) {
                                // fall back to a plain recreate below
                            }
                        }
                        activity.recreate();
                        break;
                    }
                }
                break;
            case 13:
                final L3.i_2 owner = (L3.i_2) target;
                owner.getClass();
                // The task is built from owner and i (1) and handed to the executor stored in
                // owner.d.
                L3.g task = new L3.g(owner, i);
                M3.g executor = (M3.g) owner.d;
                executor.i(task);
                break;
            default:
                ((V4.d_2) target).t(true);
                break;
        }
    }
}
