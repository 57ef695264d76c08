package app.background;

import android.os.Process;

/* Runs a task at background thread priority, for the continuation threads of NamedThreadFactory. */
public final class CreateBondFallback implements Runnable {
    public final Runnable task;

    public CreateBondFallback(Runnable task) {
        this.task = task;
    }

    @Override
    public final void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        task.run();
    }
}
