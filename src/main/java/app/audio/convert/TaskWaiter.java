package app.audio.convert;

import com.google.protobuf.P4_2;
import com.dravelio.glasses.ai.transcription.bean.TranscriptionTaskInfo;

import transcription.TranscriptionCallback;
import tasks.TaskWaitTarget;

/**
 * Adapts polling callbacks to a TaskWaitTarget; the isDone check before every outcome lets only
 * the first result, error or timeout reach the target.
 */
public final class TaskWaiter implements TranscriptionCallback {

    public final TaskWaitTarget waiter;

    public TaskWaiter(TaskWaitTarget waiter) {
        this.waiter = waiter;
    }

    @Override
    public final void onTaskInfo(TranscriptionTaskInfo taskInfo) {
        TranscriptionTaskInfo.DataBean data = taskInfo.getData();
        TaskWaitTarget waiter = this.waiter;
        // Missing data or missing summary info is reported as an error, never as an empty summary.
        if (data == null) {
            if (waiter.isDone()) return;
            waiter.onError(new Throwable("waitForTask failed: taskInfoData is null"));
            return;
        }
        TranscriptionTaskInfo.DataBean.SummaryInfoBean summaryInfo = data.getSummaryInfo();
        if (summaryInfo == null) {
            if (waiter.isDone()) return;
            waiter.onError(new Throwable("waitForTask failed: summaryInfo is null"));
            return;
        }
        if (waiter.isDone()) return;
        // The result is set before complete() so it is already in place when the target finishes.
        waiter.setResult(summaryInfo.getSummary());
        waiter.complete();
    }

    @Override
    public final void onTimeout() {
        TaskWaitTarget waiter = this.waiter;
        if (waiter.isDone()) return;
        waiter.onError(new Throwable("waitForTask timeout"));
    }

    @Override
    public final void onFailure(int statusCode) {
        TaskWaitTarget waiter = this.waiter;
        if (waiter.isDone()) return;
        waiter.onError(new Throwable(P4_2.k(statusCode, "waitForTask failed, status code is ")));
    }
}
