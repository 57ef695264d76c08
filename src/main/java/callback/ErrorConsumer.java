package callback;

import com.dravelio.glasses.home.media.MediaDeletionListener;

import app.log.AppLog;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * An RxJava error handler that logs the failure. Kind 4 (a media deletion) also tells its
 * listener that the deletion did not finish.
 */
public final class ErrorConsumer implements Consumer<Throwable> {
    public final int kind;
    public final long taskId;
    public final Object target;

    public ErrorConsumer(int kind) {
        this(0L, null, kind);
    }

    public ErrorConsumer(long taskId, Object target, int kind) {
        this.kind = kind;
        this.taskId = taskId;
        this.target = target;
    }

    @Override
    public void accept(Throwable error) {
        AppLog.logTrace("task " + taskId + " failed, kind = " + kind + ", error = " + error.getMessage());
        if (kind == 4) {
            ((MediaDeletionListener) target).onFinished(false);
        }
    }
}
