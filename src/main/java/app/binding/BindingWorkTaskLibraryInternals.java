/*
 * Runs the delivery step for one transport request when kind is 5. It queues a connection check,
 * reads the device's active network, then either delivers the request at its current attempt
 * number or queues a retry. The completion callback runs at the end. The creator fills the fields
 * before run: owner holds the TransportTask, extra the request, index the attempt number and
 * payload the completion Runnable.
 */
package app.binding;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import com.google.protobuf.ProtocolStringList;
import com.dravelio.glasses.ai.translation.TranslationErrorResponse;
import com.dravelio.glasses.home.ai.memory.bean.MemoryRecord;
import app.background.MediaBatchProcessor;
import app.bridge2.BtPairControllerRegistry;
import app.callback.CallbackTask;
import app.callback.ConnectionCheckTask;
import app.log.AppLog;
import prompter.PrompterVm;
import app.reminder.BackgroundWorkTask;
import app.reminder.ReminderAudioController;
import app.reminder.ReminderBatch;
import app.reminder.ReminderSpeechCallback;
import app.reminder.SpeechResult;
import app.speech.SpeechClient;
import app.tasks.TaskListener;
import app.tasks.TransportTask;
import app.tasks.store.ConnectionChecker;
import app.tasks.store.TaskQueue;
import app.tasks.sync.TaskException;
import app.tasks.sync.TaskExecutor;
import app.translation.TranslationCallback;
import app.translation.TranslationManager;
import app.translation.config.BindingStatus;
import app.transport2.TransportRequest;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Library code that R8 merged into {@link BindingWorkTask}'s run(), served by the library and used
 * by nothing in the app (kept out of the build, build/excluded.txt): Google DataTransport's
 * uploader step (connection check, delivery or reschedule of a transport request).
 */
public final class BindingWorkTaskLibraryInternals implements Runnable {
    public int index;
    public int kind;
    public Object owner;
    public Object extra;
    public Object payload;

    @Override
    public final void run() {
        // Only kind 5 has a case, so any other value returns without touching the fields.
        switch (kind) {
            case 5:
                {
                    TransportRequest request = (TransportRequest) extra;
                    // The attempt number goes unchanged to deliver and to the retry task. It rises
                    // by one only on the TaskException path.
                    int attempt = index;
                    Runnable onComplete = (Runnable) payload;
                    TransportTask task = (TransportTask) owner;
                    TaskExecutor executor = task.executor;
                    try {
                        ConnectionChecker checker = task.checker;
                        CallbackTask checkTask = new CallbackTask(checker, 29);
                        ((TaskQueue) executor).runGuarded(checkTask);
                        // "connectivity" is the platform's service name for ConnectivityManager.
                        // getActiveNetworkInfo returns null when there is no default network.
                        NetworkInfo activeNetworkInfo = ((ConnectivityManager) task.context.getSystemService("connectivity"))
                                .getActiveNetworkInfo();
                        // A null network and a network that is present but not connected both take
                        // the retry branch.
                        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                            task.deliver(request, attempt);
                        } else {
                            // No network: schedule the request again inside the guarded section
                            ConnectionCheckTask retryTask = new ConnectionCheckTask(task, request, attempt);
                            ((TaskQueue) executor).runGuarded(retryTask);
                        }
                    } catch (TaskException e) {
                        TaskListener listener = task.listener;
                        // For example, a request at attempt 2 whose guarded step throws
                        // TaskException is handed back to the listener at attempt 3, with false as
                        // the last argument.
                        attempt++;
                        listener.schedule(request, attempt, false);
                    } finally {
                        // Runs after a delivery, a queued retry or a handled TaskException. Other
                        // exceptions still pass through here before they propagate.
                        onComplete.run();
                    }
                    return;
                }
        }
    }
}
