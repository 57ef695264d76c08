package app.transport2;

import android.os.Looper;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * Runs each command by posting it to the handler in target: the main looper's (kind 4) or a given
 * looper's (kind 2). The play-services executors R8 merged into it (kinds 0 and 3) stay in
 * TaskExecutorLibraryInternals.java, out of the build.
 */
public final class TaskExecutor implements Executor {
    public final int kind;
    public final Object target;

    public TaskExecutor(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 4 goes to the default branch, so commands are posted to a handler on the main looper.
     */
    public TaskExecutor() {
        this.kind = 4;
        Handler handler = new Handler(Looper.getMainLooper());
        Looper.getMainLooper();
        this.target = handler;
    }

    public TaskExecutor(Looper looper) {
        this.kind = 2;
        this.target = new Handler(looper);
    }

    @Override
    public final void execute(Runnable command) {
        switch (this.kind) {
            case 1:
            case 2:
                ((Handler) this.target).post(command);
                break;
            default:
                ((Handler) this.target).post(command);
                break;
        }
    }
}
