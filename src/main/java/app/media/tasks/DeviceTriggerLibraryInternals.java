package app.media.tasks;

// Library code that R8 merged into app.media.tasks.DeviceTriggerCallback and nothing in the app creates: media3
// DefaultTrackSelector's audio track-info factory (one track info per track of a group) and Firebase Crashlytics'
// report-queue send callback (ReportSender's completion, waiting up to 2 s for a first report's flush). The
// libraries hold them; this file is left out of the build (build/excluded.txt).
import app.report.ReportSender;
import app.tasks.TaskRunnable;
import background.BackgroundExecutors;
import background.ProcessResult;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import listener.CompletionListener;
import lists.ItemList;
import lists.ListBuilder;
import lists.Lists;
import androidx.media3.common.TrackGroup;

final class DeviceTriggerLibraryInternals implements ConfirmCallback, CompletionListener {
    @Override
    public ItemList createTasks(int index, TrackGroup trackGroupArray, int[] indices) {
        BkEventDispatcher bkEventDispatcher = (BkEventDispatcher) this.source;
        CallStateDispatcher callStateDispatcher = (CallStateDispatcher) this.extra;
        // All callbacks created below share this one bridge.
        EventBridge eventBridge = new EventBridge(bkEventDispatcher, callStateDispatcher);
        // decisionReason must be an int array with an entry at index.
        int mapped = ((int[]) this.decisionReason)[index];
        ListBuilder builder = Lists.newBuilder();
        // indices needs at least trackGroupArray.length entries.
        for (int j = 0; j < trackGroupArray.length; j++) {
            builder.add(new CodeCallback(index, trackGroupArray, j, callStateDispatcher, indices[j], this.target, eventBridge, mapped));
        }
        return builder.build();
    }

    @Override
    public void onComplete(Exception exc) {
        ReportSender reportSender = (ReportSender) this.source;
        TaskCompletionSource resultSink = (TaskCompletionSource) this.extra;
        // On error the sink fails at once and the wait is skipped.
        if (exc != null) {
            resultSink.setException(exc);
            return;
        }
        // With target set, a report task runs on its own thread. The result waits up to two
        // seconds for it and is set even after a timeout.
        if (this.target) {
            CountDownLatch countDownLatch = new CountDownLatch(1);
            new Thread(new TaskRunnable(9, reportSender, countDownLatch)).start();
            TimeUnit timeUnit = TimeUnit.SECONDS;
            ExecutorService executorService = BackgroundExecutors.executor;
            boolean interrupted = false;
            try {
                long remainingNanos = timeUnit.toNanos(2L);
                long deadline = System.nanoTime() + remainingNanos;
                // Wait up to two seconds, carrying on through interrupts
                while (true) {
                    try {
                        // A timeout ends the loop like a countdown, since await's return value is
                        // not checked.
                        countDownLatch.await(remainingNanos, TimeUnit.NANOSECONDS);
                        break;
                    } catch (InterruptedException e) {
                        interrupted = true;
                        // After an interrupt, the wait resumes for only the time left. Once the
                        // deadline has passed, await returns at once.
                        remainingNanos = deadline - System.nanoTime();
                    }
                }
            } finally {
                if (interrupted) {
                    // Restores the interrupt status so that callers still see it.
                    Thread.currentThread().interrupt();
                }
            }
        }
        resultSink.setResult((ProcessResult) this.decisionReason);
    }
}
