package download;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application's background executor for work that must not hold up the start: one worker
 * thread, tasks in the order they come.
 */
public final class DownloadEvent implements Executor {
    private static volatile DownloadEvent instance;

    public final Context context;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(task -> new Thread(task, "app-background"));

    private DownloadEvent(Context context) {
        this.context = context;
    }

    public static DownloadEvent getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadEvent.class) {
                if (instance == null) {
                    instance = new DownloadEvent(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void execute(Runnable task) {
        worker.execute(task);
    }
}
