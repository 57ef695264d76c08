package app.callback;


import ai.assistant.AiDialogueSession;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.view.animation.PathInterpolator;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewTreeLifecycleOwner;

import app.log.AppLog;
import app.audio.MicrophoneCallback;
import app.audio.MicrophoneManager;
import app.ai.history.AuthDialogController;
import app.bluetooth.state.BtConnectionStateStore;
import com.dravelio.glasses.conn.callback.CRPBindingCtrlCallback;
import com.dravelio.glasses.conn.protos.BindingCtrl;
import com.dravelio.glasses.home.ai.data.bean.AiHistoryEvent;
import com.dravelio.glasses.home.media.home.HomeBatteryProgressBar;
import com.dravelio.glasses.home.media.home.HomeDeviceFloatingImageView;
import com.dravelio.glasses.home.media.home.HomeRecordingIndicatorView;
import connection.ConnectionState;
import app.home.HomeEntranceAnimator;
import app.log.AppLog;
import panel.PanelController;
import session.SessionController;
import task.Task;
import widget.UpdateTask;
import widget.ViewUpdater;

import java.lang.reflect.Method;

/**
 * kind picks the action run performs. target must have the type that case casts to, or run throws
 * ClassCastException.
 */
public final class TaskRunner implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunner(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        int i = 1;
        switch (this.kind) {
            case 2:
                ((AuthDialogController) target).update();
                break;
            case 6:
                final Activity activity = (Activity) target;
                if (!activity.isFinishing()) {
                    int i2 = Build.VERSION.SDK_INT;
                    // From API 28 a plain recreate is used. Below that, API 26 and 27 need the
                    // reflective method, and the rest recreate with the lifecycle hook in place.
                    if (i2 >= 28) {
                        activity.recreate();
                        break;
                    } else {
                        boolean needsInvoke = i2 == 26 || i2 == 27;
                        Method method = D.h.f;
                        // When needsInvoke is true, method is non-null here, so the invoke below
                        // cannot hit a null method.
                        if ((!needsInvoke || method != null) && (D.h.e != null || D.h.d != null)) {
                            try {
                                Object token = D.h.c.get(activity);
                                if (token != null) {
                                    Object activityThread = D.h.b.get(activity);
                                    if (activityThread != null) {
                                        final Application application = activity.getApplication();
                                        final D.g hook = new D.g(activity);
                                        // The hook is registered before recreating and removed
                                        // through the posted task 5 on both success and failure.
                                        application.registerActivityLifecycleCallbacks(hook);

                                        D.h.g.post(new Task(4, hook, token, false));
                                        try {
                                            if (i2 == 26 || i2 == 27) {
                                                method.invoke(activityThread, token, null, null, 0, false, null, null, false, false);
                                            } else {
                                                activity.recreate();
                                            }
                                        } catch (Throwable th) {
                                            D.h.g.post(new Task(5, application, hook, false));
                                            // The rethrow reaches the outer catch, which still
                                            // falls back to a plain recreate.
                                            throw th;
                                        }
                                        D.h.g.post(new Task(5, application, hook, false));
                                        // Returning skips the plain recreate after the reflective
                                        // path.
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
            case 8:
                AiDialogueSession session = (AiDialogueSession) target;
                AppLog.logMessage("AI listening cancel");
                session.listening = false;
                session.listeningState.setValue(false);
                AiHistoryEvent item = session.currentEvent;
                session.updateEvent(item);
                int pos = session.indexOf(item);
                // The list scrolls only when the event is still present.
                if (pos >= 0) {
                    session.scrollPosition.k(Integer.valueOf(pos));
                    break;
                }
                break;
            case 11:
                ((PanelController) ((InstanceProvider) target).source).refresh();
                break;
            case 12:
                ((SessionController) target).runPending();
                break;
            case 13:
                final L3.i_2 owner = (L3.i_2) target;
                owner.getClass();
                L3.g task = new L3.g(owner, i);
                M3.g executor = (M3.g) owner.d;
                executor.i(task);
                break;
            case 17:
                ((F0.d_2) target).g();
                break;
            case 18:
                MicrophoneManager microphoneManager = (MicrophoneManager) target;

                // The 2048-byte buffer is reused for every read. That is why each chunk is copied
                // into an array of exactly read bytes before delivery.
                byte[] buffer = new byte[2048];
                AppLog.logInfo("MicrophoneManager", "Starting recording thread with buffer size: 2048");

                while (microphoneManager.recording && !Thread.currentThread().isInterrupted()) {
                    int read = microphoneManager.audioRecord.read(buffer, 0, buffer.length);
                    AppLog.logDebug("MicrophoneManager", "AudioRecord read len: " + read);
                    // A negative read reports the error once and ends the thread.
                    if (read < 0) {
                        MicrophoneCallback callback = microphoneManager.callback;
                        if (callback != null) {
                            callback.onError2("Audio read error: " + read);
                        }
                        break;
                    }

                    // recording is checked again, so a chunk read just as recording stops is
                    // dropped.
                    if (read > 0 && microphoneManager.callback != null && microphoneManager.recording) {
                        byte[] audioData = new byte[read];
                        System.arraycopy(buffer, 0, audioData, 0, read);

                        microphoneManager.callback.onAudioData(audioData);
                    }
                }
                break;
            case 20:
                BtConnectionStateStore mediaViewModel = (BtConnectionStateStore) target;
                // This connects only when no connection is active and ConnectionState reports
                // connected.
                if (mediaViewModel.activeConnection == null && ConnectionState.INSTANCE.isConnected()) {
                    mediaViewModel.connect();
                    break;
                }
                break;
            case 22:
                ViewUpdater.update(((UpdateTask) target).subject);
                break;
            case 24:
                ((CRPBindingCtrlCallback) target).onBindingCtrl(BindingCtrl.CtrlType.Confirm);
                break;
            case 25:
                HomeBatteryProgressBar homeBatteryProgressBar = (HomeBatteryProgressBar) target;
                homeBatteryProgressBar.animating = false;
                if (homeBatteryProgressBar.hasSavedProgress) {
                    // With animators disabled system-wide, progress jumps straight to the target
                    // and the skip is recorded.
                    if (!ValueAnimator.areAnimatorsEnabled()) {
                        homeBatteryProgressBar.resumePending = true;
                        homeBatteryProgressBar.setProgress(homeBatteryProgressBar.savedProgress, false);
                        break;
                    } else {
                        // This animates 0 → targetProgress over 1000 ms with an ease-in-out curve.
                        // It relies on a setProgress(int) setter for "progress".
                        homeBatteryProgressBar.animator = ObjectAnimator.ofInt(homeBatteryProgressBar, "progress", 0, homeBatteryProgressBar.savedProgress);
                        homeBatteryProgressBar.animator.setDuration(1000L);
                        homeBatteryProgressBar.animator.setInterpolator(new PathInterpolator(0.42f, 0.0f, 0.58f, 1.0f));
                        homeBatteryProgressBar.animator.addListener(new B4.b_2(homeBatteryProgressBar, 4));
                        homeBatteryProgressBar.animator.start();
                        break;
                    }
                }
                break;
            case 26:
                ((HomeDeviceFloatingImageView) target).startFloating();
                break;
            case 27:
                ((HomeEntranceAnimator) target).play();
                break;
            case 28:
                HomeRecordingIndicatorView homeRecordingIndicatorView = (HomeRecordingIndicatorView) target;
                LifecycleOwner view = ViewTreeLifecycleOwner.get(homeRecordingIndicatorView);
                if (view != null) {
                    LifecycleOwner lifecycle = homeRecordingIndicatorView.lifecycleOwner;
                    // The observer is moved only when the owner changed. The old registration is
                    // removed first, so the view never observes two lifecycles.
                    if (view != lifecycle) {
                        if (lifecycle != null) {
                            lifecycle.getLifecycle().removeObserver(homeRecordingIndicatorView);
                            homeRecordingIndicatorView.lifecycleOwner = null;
                        }
                        homeRecordingIndicatorView.lifecycleOwner = view;
                        view.getLifecycle().addObserver(homeRecordingIndicatorView);
                        homeRecordingIndicatorView.startPulse();
                        break;
                    }
                }
                break;
        }
    }
}
