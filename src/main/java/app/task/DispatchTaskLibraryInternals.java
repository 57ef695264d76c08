package app.task;

import app.assistant.CityNameResolver;
import app.assistant.GpsLocationListener;
import app.assistant.VoiceCommand;
import app.avi.util.CommonHelpers;
import app.binding2.BkDeviceStateManager;
import app.binding2.BleConnection;
import app.elvevo.ElveVoManager;
import app.elvevo.ImagingOtaSession;
import app.elvevo.PassiveResumeController;
import app.elvevo.ProgressNotifier;
import app.elvevo.BkEventListener;
import app.elvevo.TaskRunner;
import app.command.Packet;
import app.db.dao.TranscriptionApi;
import app.firmware.ota.TranslationCallbacks;
import app.firmware.ota.VisionOtaListener;
import app.ota2.PassiveOtaListener;
import vision.capture.PhotoCapture;
import coroutine.ExceptionHandling;
import coroutine.Resumable;
import device.firmware.DeviceVersionCallback;
import events.CustomLink;
import events.PendingPost;
import executors.SequentialExecutor;
import font.TypefaceReceiver;
import app.func.Callback;
import pipeline.Message;
import pipeline.MessageRelay;
import recreate.LifecycleTracker;
import recreate.RecreateHelper;
import app.common.ResumeTicket;
import scheduling.ResumeDispatcher;
import serial.SerialDispatcher;
import threads.Task;
import threads.TaskExecutor;
import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;
import android.location.Location;
import android.util.Log;
import android.view.Window;
import com.dravelio.glasses.conn.bean.CRPMediaFileInfo;
import com.dravelio.glasses.conn.callback.CRPAudioVersionCallback;
import com.dravelio.glasses.conn.callback.CRPCameraLedLevelCallback;
import com.dravelio.glasses.conn.callback.CRPCameraOrientationCallback;
import com.dravelio.glasses.conn.callback.CRPDeviceIdCallback;
import com.dravelio.glasses.conn.callback.CRPVideoConfigCallback;
import com.dravelio.glasses.conn.callback.CRPVoiceWakeUpCallback;
import com.dravelio.glasses.conn.callback.CRPWearCheckCallback;
import com.dravelio.glasses.conn.listener.CRPOtaListener;
import com.dravelio.glasses.conn.protocol.bk.payload.ElveVoProgressPayload;
import com.dravelio.glasses.conn.protos.VersionInfo;
import com.dravelio.glasses.conn.protos.VideoConfig;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.logging.Level;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import org.json.JSONException;

/**
 * Library runnables that R8 merged into {@link DispatchTask}: kotlinx.coroutines' resume and
 * limited-dispatcher worker, Guava's SequentialExecutor worker (with its constructor, drain loop and
 * toString), appcompat's ActivityRecreator steps, a ThreadUtils task's result, a keyboard mode
 * setter, a typeface callback, a message relay and EventBus's async poster (with its constructor).
 * Those libraries hold them; nothing in the app creates these kinds, so this file stays out of the
 * build (build/excluded.txt).
 */
final class DispatchTaskLibraryInternals {
    int kind;
    Object target;
    Object payload;

    /**
     * kind 21: delivers one pending post taken from the queue created here.
     */
    DispatchTaskLibraryInternals(CustomLink link) {
        this.kind = 21;
        this.target = link;
        this.payload = new TranscriptionApi(16, false);
    }

    /**
     * kind 3: worker that drains the executor's queue. payload holds the task being run and is
     * null between tasks.
     */
    DispatchTaskLibraryInternals(SequentialExecutor executor) {
        this.kind = 3;
        this.target = executor;
    }

    /**
     * Continue executing tasks queued on the sequential executor.
     */
    public void drainQueue() {
        SequentialExecutor executor = (SequentialExecutor) this.target;
        boolean working = false;
        boolean restoreInterrupt = false;
        try {
            while (true) {
                // spin until there is no more work to do
                while (true) {
                    ArrayDeque queuedTasks = executor.queue;
                    synchronized (queuedTasks) {
                        // On the first pass, if the executor is already in state 4 (RUNNING), this
                        // worker returns without running anything. Otherwise it claims the
                        // executor and counts the run.
                        if (!working) {
                            if (executor.state == 4) {
                                break;
                            }
                            executor.runCount += 1L;
                            working = true;
                            executor.state = 4;
                        }

                        // Polling and setting state 1 (IDLE) happen under the queue lock, so the
                        // empty check and the state change are atomic for producers.
                        this.payload = (Runnable) executor.queue.poll();
                        if (this.payload == null) {
                            executor.state = 1;
                            break;
                        }
                    }

                    // Clears the interrupt flag before each task so one task's interrupt does not
                    // reach the next. The flag is remembered and restored when the loop exits.
                    restoreInterrupt |= Thread.interrupted();

                    try {
                        ((Runnable) this.payload).run();
                    }
                    catch (RuntimeException e) {
                        // A RuntimeException is logged and draining continues. Errors escape, and
                        // run() then resets the state.
                        SequentialExecutor.logger.log(Level.SEVERE, "Exception while executing runnable " + ((Runnable) this.payload), e);
                    }
                    finally {
                        // Cleared so toString reports the executor state rather than a finished
                        // task.
                        this.payload = null;
                    }
                }

                if (restoreInterrupt) {
                    Thread.currentThread().interrupt();
                }

                return;
            }
        }
        catch (Throwable t) {
            // The interrupt is restored even when a Throwable escapes.
            if (restoreInterrupt) {
                Thread.currentThread().interrupt();
            }

            throw t;
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 3:
                // A running task is shown in place of the state.
                if (this.payload != null) {
                    return "SequentialExecutorWorker{running=" + this.payload + "}";
                }
                StringBuilder sb = new StringBuilder("SequentialExecutorWorker{state=");
                SequentialExecutor executor = (SequentialExecutor) this.target;
                int state = executor.state;
                String stateString = "null";
                // State codes: 1 IDLE, 2 QUEUED, 3 QUEUING, 4 RUNNING. Any other value prints
                // "null".
                if (state == 1) {
                    stateString = "IDLE";
                } else if (state != 2) {
                    if (state == 3) {
                        stateString = "QUEUING";
                    } else if (state == 4) {
                        stateString = "RUNNING";
                    }
                } else {
                    stateString = "QUEUED";
                }
                sb.append(stateString).append("}");
                return sb.toString();
            default:
                return super.toString();
        }
    }

    void run() {
        switch (this.kind) {
            case 2:
                ((Resumable) this.payload).resumeOn((ResumeDispatcher) this.target, Unit.INSTANCE);
                break;
            case 3:
                try {
                    drainQueue();
                }
                catch (Error e) {
                    // An Error escaping drainQueue would leave state at 4 (RUNNING). It is reset
                    // to 1 (IDLE) so the executor is not left marked as running.
                    SequentialExecutor executor = (SequentialExecutor) this.target;
                    synchronized (executor.queue) {
                        executor.state = 1;
                    }

                    throw e;
                }
                break;
            case 4:
                ((LifecycleTracker) this.payload).current = this.target;
                break;
            case 5:
                ((Application) this.payload).unregisterActivityLifecycleCallbacks((LifecycleTracker) this.target);
                break;
            case 6:
                try {
                    // Prefers the method that takes a reason string and falls back to the one
                    // without it.
                    Method m = RecreateHelper.performStopActivityWithReason;
                    if (m != null) {
                        m.invoke(this.payload, this.target, false, "AppCompat recreation");
                    } else {
                        RecreateHelper.performStopActivity.invoke(this.payload, this.target, false);
                    }
                } catch (RuntimeException e) {
                    // Only a plain RuntimeException whose message starts with "Unable to stop" is
                    // rethrown. Its subclasses are swallowed, and other Throwables are logged.
                    if ((e.getClass() == RuntimeException.class ? 1 : 0) != 0 && e.getMessage() != null && e.getMessage().startsWith("Unable to stop")) {
                        throw e;
                    }
                } catch (Throwable t) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", t);
                }
                break;
            case 8: {
                Task task = (Task) this.target;
                // On success the callback runs and then the task is removed. On failure the error
                // is only logged before removal.
                task.onSuccess(this.payload);
                TaskExecutor.activeTasks.remove(task);
                break;
            }
            case 9: {
                Task task = (Task) this.target;
                Log.e("ThreadUtils", "onFail: ", (Throwable) this.payload);
                TaskExecutor.activeTasks.remove(task);
                break;
            }
            case 10:
                try {
                    // getWindow() may return null, and any exception from setting the mode is
                    // ignored.
                    Window window = ((Activity) this.payload).getWindow();
                    if (window != null) {
                        window.setSoftInputMode((Integer) this.target);
                    }
                } catch (Exception ignored) {
                }
                break;
            case 11:
                // Runs the task in payload, then keeps pulling the dispatcher's next task until
                // none remain. Failures go to the coroutine exception handler so the loop keeps
                // going.
                int count = 0;
                SerialDispatcher self = (SerialDispatcher) this.target;
                do {
                    try {
                        ((Runnable) this.payload).run();
                    } catch (Throwable e) {
                        ExceptionHandling.handle(e, EmptyCoroutineContext.INSTANCE);
                    }
                    self = (SerialDispatcher) this.target;
                    Runnable next = self.nextTask();
                    if (next == null) return;
                    this.payload = next;
                    count++;
                    // after 16 tasks in a row, give the dispatcher a chance to run other work
                    if (count >= 16 && self.dispatcher.needsDispatch(self)) {
                        self.dispatcher.dispatch(self, this);
                        return;
                    }
                } while (true);
            case 13:
                TypefaceReceiver receiver = (TypefaceReceiver) ((TranslationCallbacks) this.payload).target;
                // No receiver means the typeface is dropped.
                if (receiver != null) {
                    receiver.onTypeface((Typeface) this.target);
                }
                break;
            case 20:
                ((MessageRelay) this.target).receiver.onMessage((Message) this.payload);
                break;
            case 21:
                TranscriptionApi queue = (TranscriptionApi) this.payload;
                PendingPost pending = queue.poll();
                if (pending != null) {
                    ((CustomLink) this.target).deliver(pending);
                } else {
                    // An empty queue is treated as an error, not a no-op.
                    throw new IllegalStateException("No pending post available");
                }
                break;
        }
    }
}
