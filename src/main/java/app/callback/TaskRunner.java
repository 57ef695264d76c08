/*
 * Runs one of several unrelated actions on target, chosen by kind when the runnable executes.
 * Target must be the type that case casts it to, and a kind with no case does nothing. Most cases
 * forward a single call. The longer ones cancel AI listening, pump microphone audio to a callback
 * until recording stops, connect Bluetooth state when a session is up, play a battery bar's intro
 * animation, and attach a recording indicator to its view's lifecycle.
 */
package app.callback;


import ai.assistant.AiDialogueSession;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.PathInterpolator;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewTreeLifecycleOwner;

import app.log.AppLog;
import app.audio.MicrophoneCallback;
import app.audio.MicrophoneManager;
import app.ai.history.AuthDialogController;
import app.bluetooth.state.BtConnectionStateStore;
import java.io.File;
import com.dravelio.glasses.conn.callback.CRPBindingCtrlCallback;
import com.dravelio.glasses.conn.protos.BindingCtrl;
import com.dravelio.glasses.home.ai.data.bean.AiHistoryEvent;
import com.dravelio.glasses.home.media.home.HomeBatteryProgressBar;
import com.dravelio.glasses.home.media.home.HomeDeviceFloatingImageView;
import com.dravelio.glasses.home.media.home.HomeRecordingIndicatorView;
import app.binding.BleSessionHolder;
import app.home.HomeEntranceAnimator;
import app.log.AppLog;
import preflight.ReleaseState;
import app.translation.TranslationCallback;
import app.enhance.ImageEnhanceRouter;
import app.enhance.PendingSource;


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
                ((AuthDialogController) target).showDefaultDialog();
                break;
            case 8:
                AiDialogueSession session = (AiDialogueSession) target;
                AppLog.logMessage("AI listening cancel");
                session.listeningState.setValue(false);
                // The active event is read before it is cleared, so its position can still be
                // looked up afterwards; a negative index requests no scroll.
                AiHistoryEvent item = session.activeEvent;
                session.clearActiveEvent(item);
                int pos = session.indexOfEvent(item);
                if (pos >= 0) {
                    session.scrollIndex.setValue(Integer.valueOf(pos));
                    break;
                }
                break;
            case 12:
                // A translation connection closed for good: its callback is told.
                ((TranslationCallback) target).onConnectionClosed();
                break;
            case 17:
                ((ReleaseState) target).continueFlow();
                break;
            case 18:
                MicrophoneManager microphoneManager = (MicrophoneManager) target;

                // One buffer is reused for every read, so each chunk is copied into its own array
                // before it is handed on: a read of 640 bytes yields a 640-byte array.
                byte[] buffer = new byte[2048];
                AppLog.logInfo("MicrophoneManager", "Starting recording thread with buffer size: 2048");

                // The loop ends when recording is switched off, when the thread is interrupted, or
                // when a read fails.
                while (microphoneManager.recording && !Thread.currentThread().isInterrupted()) {
                    int read = microphoneManager.audioRecord.read(buffer, 0, buffer.length);
                    AppLog.logDebug("MicrophoneManager", "AudioRecord read len: " + read);
                    // A negative count from AudioRecord.read is an error code, so it is reported
                    // and the loop stops; a read of zero sends nothing and reads again.
                    if (read < 0) {
                        MicrophoneCallback callback = microphoneManager.callback;
                        if (callback != null) {
                            callback.onError2("Audio read error: " + read);
                        }
                        break;
                    }

                    // Recording is checked again so that data read just after recording stopped is
                    // not delivered.
                    if (read > 0 && microphoneManager.callback != null && microphoneManager.recording) {
                        byte[] audioData = new byte[read];
                        System.arraycopy(buffer, 0, audioData, 0, read);

                        microphoneManager.callback.onAudioData(audioData);
                    }
                }
                break;
            case 20:
                BtConnectionStateStore mediaViewModel = (BtConnectionStateStore) target;
                // Connects only when there is no active connection yet and the Bluetooth session
                // manager reports itself connected, so repeated runs do not open a second
                // connection.
                if (mediaViewModel.activeConnection == null && BleSessionHolder.manager.isConnected()) {
                    mediaViewModel.connect();
                    break;
                }
                break;
            case 22:
                // A source whose route batch could not be queued is free to be routed again.
                ImageEnhanceRouter.releaseProcessing(new File(((PendingSource) target).path).getAbsolutePath());
                break;
            case 24:
                ((CRPBindingCtrlCallback) target).onBindingCtrl(BindingCtrl.CtrlType.Confirm);
                break;
            case 25:
                HomeBatteryProgressBar homeBatteryProgressBar = (HomeBatteryProgressBar) target;
                // The animating flag is cleared first, whether or not the intro then plays.
                homeBatteryProgressBar.animating = false;
                // Without saved progress nothing else happens. With it, the bar jumps straight to
                // the saved level if the system has animations turned off; otherwise it animates
                // from 0 to that level over one second with an ease-in-out curve.
                if (homeBatteryProgressBar.hasSavedProgress) {
                    if (!ValueAnimator.areAnimatorsEnabled()) {
                        homeBatteryProgressBar.resumePending = true;
                        homeBatteryProgressBar.setProgress(homeBatteryProgressBar.savedProgress, false);
                        break;
                    } else {
                        // ObjectAnimator drives the bar through its progress property, calling
                        // setProgress with each interpolated value.
                        homeBatteryProgressBar.animator = ObjectAnimator.ofInt(homeBatteryProgressBar, "progress", 0, homeBatteryProgressBar.savedProgress);
                        homeBatteryProgressBar.animator.setDuration(1000L);
                        homeBatteryProgressBar.animator.setInterpolator(new PathInterpolator(0.42f, 0.0f, 0.58f, 1.0f));
                        final HomeBatteryProgressBar introBar = homeBatteryProgressBar;
                        homeBatteryProgressBar.animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The intro is over: the bar's later levels are set directly.
                                introBar.animator = null;
                                introBar.resumePending = true;
                            }
                        });
                        homeBatteryProgressBar.animator.start();
                        break;
                    }
                }
                break;
            case 26:
                ((HomeDeviceFloatingImageView) target).startFloating();
                break;
            case 27:
                ((HomeEntranceAnimator) target).revealVisibleSections();
                break;
            case 28:
                HomeRecordingIndicatorView homeRecordingIndicatorView = (HomeRecordingIndicatorView) target;
                // The owner is looked up from the view tree at run time; when none is found,
                // nothing changes.
                LifecycleOwner view = ViewTreeLifecycleOwner.get(homeRecordingIndicatorView);
                if (view != null) {
                    LifecycleOwner lifecycle = homeRecordingIndicatorView.lifecycleOwner;
                    // A changed owner moves the view's observer registration from the old owner to
                    // the new one and then starts the pulse; when the owner is unchanged, the
                    // pulse is not restarted here.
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
