package app.audio.convert;

import com.google.protobuf.MiscHelpers;
import com.dravelio.glasses.ai.transcription.bean.TranscriptionTaskInfo;

import transcription.TranscriptionCallback;

import io.reactivex.rxjava3.core.ObservableEmitter;

/**
 * Adapts polling callbacks to an RxJava ObservableEmitter; the isDisposed check before every
 * outcome lets only the first result, error or timeout reach the target.
 */
public final class TaskWaiter implements TranscriptionCallback {

    public final ObservableEmitter waiter;

    public TaskWaiter(ObservableEmitter waiter) {
        this.waiter = waiter;
    }

    @Override
    public final void onTaskInfo(TranscriptionTaskInfo taskInfo) {
        TranscriptionTaskInfo.DataBean data = taskInfo.getData();
        ObservableEmitter waiter = this.waiter;
        // Missing data or missing summary info is reported as an error, never as an empty summary.
        if (data == null) {
            if (waiter.isDisposed()) return;
            waiter.onError(new Throwable("waitForTask failed: taskInfoData is null"));
            return;
        }
        TranscriptionTaskInfo.DataBean.SummaryInfoBean summaryInfo = data.getSummaryInfo();
        if (summaryInfo == null) {
            if (waiter.isDisposed()) return;
            waiter.onError(new Throwable("waitForTask failed: summaryInfo is null"));
            return;
        }
        if (waiter.isDisposed()) return;
        // The result is emitted before onComplete so it is already in place when the target finishes.
        waiter.onNext(summaryInfo.getSummary());
        waiter.onComplete();
    }

    @Override
    public final void onTimeout() {
        ObservableEmitter waiter = this.waiter;
        if (waiter.isDisposed()) return;
        waiter.onError(new Throwable("waitForTask timeout"));
    }

    @Override
    public final void onFailure(int statusCode) {
        ObservableEmitter waiter = this.waiter;
        if (waiter.isDisposed()) return;
        waiter.onError(new Throwable(MiscHelpers.appendInt(statusCode, "waitForTask failed, status code is ")));
    }
}
