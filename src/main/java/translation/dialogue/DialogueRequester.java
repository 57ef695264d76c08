/*
 * Holds one two-device dialogue translation session and moves it through IDLE, STARTING, RUNNING,
 * STOPPING and back to IDLE. Start tasks set targetDevice and STARTING. Device callbacks then
 * promote the session to RUNNING with activeDevice, or finish it. requestStop enters STOPPING and
 * arms a three-second timeout that finishes the session if no callback does. When the active
 * device changes, the old one stays as drainingDevice for up to ten seconds, and every state
 * change is mirrored into stateLiveData.
 */
package translation.dialogue;

import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver;

import io.reactivex.rxjava3.schedulers.Schedulers;

import android.os.Handler;
import android.os.Looper;

import app.delegate.ResultDispatcher;
import app.event.EventTask;
import app.live.VersionedLiveData;
import app.log.AppLog;
import app.tasks.RequesterTask;
import app.translation2.DialogueGate;
import app.translation2.DialogueTask;
import app.translation2.TranslationController;
import app.util4.ImageBackupUtils;
import app.viewmodel2.SessionViewModel;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;
import com.dravelio.glasses.home.media.MediaActionHandler;
import session.SessionState;

import java.util.LinkedHashMap;

public class DialogueRequester extends SessionViewModel {
    // The dialogue messages built from the glasses' translation chunks, for the dialogue screen.
    public final Subject<Object> sessionSource = PublishSubject.create().toSerialized();
    // True asks the dialogue screen for its request-sent toast.
    public final VersionedLiveData<Boolean> dialogueEvent = new VersionedLiveData<>();
    /**
     * Owns the phone playback manager and the gate through which device starts and stops pass. It
     * is built from the application context at construction.
     */
    public final TranslationController translationHelper = new TranslationController(ImageBackupUtils.appContext.getApplicationContext());

    /**
     * Observable copy of state, updated by setState.
     */
    public final VersionedLiveData<SessionState> stateLiveData;
    public final VersionedLiveData<EventTask> resultLiveData;
    public final VersionedLiveData<Long> deviceLiveData;

    /**
     * The device being started, the device that reported started and runs the session, and the
     * previous device whose late results are still accepted. For each of these, 0 means none.
     */
    public volatile int targetDevice;
    public volatile int activeDevice;
    public volatile int drainingDevice;
    /**
     * The running session and sentence ids, where null and -1 mean none. The draining copies hold
     * the values the previous device had when it was replaced.
     */
    public String currentSessionId;
    public String drainingSessionId;
    public int currentSentenceId;
    public int drainingSentenceId;
    /**
     * Drain flags, reset to false whenever a drain starts or ends.
     */
    public boolean resultsPending;
    public boolean stopRequested;
    public int retryCount;
    public boolean paused;
    /**
     * Guards sessionTimestamp, which saveSession reads under it.
     */
    public final Object lock;
    public boolean flagged;
    /**
     * Row id of the saved session. At -1, the next save inserts a new row instead of updating one.
     */
    public long sessionTimestamp;
    /**
     * Main-looper handler, so both timeouts and cross-thread work run on the main thread.
     */
    public final Handler handler;
    /**
     * Kind 1 ends a drain after ten seconds, and kind 2 finishes a stalled stop after three. Each
     * is a single instance, so removeCallbacks can cancel a pending post before it is posted
     * again.
     */
    public final DelayedDialogueTask drainTimeoutTask;
    public final DelayedDialogueTask stopTimeoutTask;
    /**
     * Volatile because other threads read it. Change it through setState so observers see the
     * change.
     */
    public volatile SessionState state;
    public EventTask pendingResult;
    // The glasses' (pendingDevices) and the phone's (completedDevices) sentences by
    // "session:sentence", as the translation chunks build them.
    public final LinkedHashMap<String, SessionConfig> pendingDevices;
    public final LinkedHashMap<String, SessionConfig> completedDevices;
    /**
     * Bumped by each reset of the dialogue screen; its device callbacks carry the number they were
     * made with, so an older one is stale.
     */
    public int generation;
    // The messages waiting and sent in the current dialogue; a reset zeroes them.
    public int pendingCount;
    public int sentCount;

    public DialogueRequester() {
        state = SessionState.IDLE;
        currentSentenceId = -1;
        drainingSentenceId = -1;
        lock = new Object();
        sessionTimestamp = -1L;
        handler = new Handler(Looper.getMainLooper());
        drainTimeoutTask = new DelayedDialogueTask(this, 1);
        stopTimeoutTask = new DelayedDialogueTask(this, 2);
        pendingDevices = new LinkedHashMap<>();
        completedDevices = new LinkedHashMap<>();
        SessionState currentState = SessionState.IDLE;
        stateLiveData = new VersionedLiveData<>(currentState);
        resultLiveData = new VersionedLiveData<>();
        deviceLiveData = new VersionedLiveData<>(-1L);
    }

    /**
     * Wraps the runnable in a RequesterTask for the given device. The task runs on the main
     * thread, directly if the caller is already there.
     */
    public static void runForDevice(DialogueRequester requester, int device, Runnable runnable) {
        requester.runOnMainThread(new RequesterTask(requester, device, runnable, 8));
    }

    public synchronized void clearCaches() {
        pendingDevices.clear();
        completedDevices.clear();
    }

    /** Ends the phone side's playback of spoken translations. */
    public void stopAudio() {
        translationHelper.phoneManager.stopPlaybackSession("dialogue reset");
    }

    public void setState(SessionState newState) {
        state = newState;
        stateLiveData.setValue(newState);
    }

    /**
     * On the main thread the runnable finishes before this returns. From any other thread it is
     * posted and runs later.
     */
    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * Cancels the drain timer and clears every drain field. It is called when a drain times out,
     * when the draining device starts again, and on stop or finish.
     */
    public void resetDrainState() {
        handler.removeCallbacks(drainTimeoutTask);
        drainingDevice = 0;
        drainingSessionId = null;
        drainingSentenceId = -1;
        resultsPending = false;
        stopRequested = false;
    }

    /**
     * Returns at once when IDLE or CLOSED, so a repeated finish changes nothing. Otherwise it
     * cancels the stop timeout, clears devices, ids and drain state, then publishes IDLE. Example:
     * a voice_stopped callback during STOPPING lands here and removes the pending three-second
     * timeout.
     */
    public void finishTranslation(String reason) {
        if (state == SessionState.IDLE || state == SessionState.CLOSED) {
            return;
        }
        AppLog.logDebug("DialogueRequester", "finishTranslation: reason=" + reason + ", state=" + state);
        handler.removeCallbacks(stopTimeoutTask);
        activeDevice = 0;
        targetDevice = 0;
        currentSessionId = null;
        currentSentenceId = -1;
        resetDrainState();
        setState(SessionState.IDLE);
    }

    /**
     * Copies sessionTimestamp under the lock, then runs SaveSessionTask on the RxJava io
     * scheduler. Success goes to a MediaActionHandler and failure to a ResultDispatcher.
     */
    public void saveSession(EventTask eventTask) {
        long sessionTimestamp;
        synchronized (lock) {
            sessionTimestamp = this.sessionTimestamp;
        }
        io.reactivex.rxjava3.core.Single.fromCallable(new SaveSessionTask(this, eventTask, sessionTimestamp)).subscribeOn(Schedulers.io()).subscribe(new ConsumerSingleObserver(new MediaActionHandler(9, this, eventTask), new ResultDispatcher(this, 3)));
    }

    /**
     * Does nothing when IDLE, CLOSED or already STOPPING, so the stop timer is armed once per
     * stop.
     */
    public void requestStop(String reason) {
        if (state == SessionState.IDLE || state == SessionState.CLOSED) {
            return;
        }
        if (state == SessionState.STOPPING) {
            return;
        }
        AppLog.logDebug("DialogueRequester", "requestStop: reason=" + reason + ", state=" + state);
        resetDrainState();
        // STOPPING is set before the timer is armed, so a timeout that fires sees STOPPING and
        // finishes the session.
        setState(SessionState.STOPPING);
        handler.removeCallbacks(stopTimeoutTask);
        // If no device callback finishes the session within 3000 ms, stopTimeoutTask calls
        // finishTranslation with stop_timeout.
        handler.postDelayed(stopTimeoutTask, 3000L);
        TranslationController translationHelper = this.translationHelper;
        translationHelper.phoneManager.stopPlaybackSession("dialogue stopped");
        DialogueGate dialogueGate = translationHelper.dialogueGate;
        DialogueTask switchTask;
        // If the gate has stopped, nothing more happens. Otherwise pendingState becomes 0, meaning
        // no device is wanted. If a device is current and no switch is pending, a switch from it
        // to device 0 is claimed with a fresh token. That switch runs only after the lock is
        // released.
        synchronized (dialogueGate.lock) {
            if (dialogueGate.stopped) {
                return;
            }
            dialogueGate.pendingState = 0;
            switchTask = null;
            if (!dialogueGate.pending && dialogueGate.generation != 0) {
                dialogueGate.pending = true;
                switchTask = new DialogueTask(dialogueGate, dialogueGate.generation, 0, ++dialogueGate.token);
            }
        }
        if (switchTask != null) {
            switchTask.stopForSwitch();
        }
    }
}
