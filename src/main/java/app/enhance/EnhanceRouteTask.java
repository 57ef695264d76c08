package app.enhance;

import android.content.Context;

import app.asr.RetryTask;
import app.tasks.TaskRunnable;

import com.dravelio.glasses.home.media.ImageStampCache;

import java.util.ArrayList;

/**
 * The router's work on its executor. Kind 0 takes freshly imported sources through routeBatch,
 * which marks and stamps them and queues them again as kind 1; kind 2 does the same with the
 * sources saved for the current device (the restore at start). Kind 1 plans each source under its
 * stamp (TaskRunnable 12) and routes the plan: BK glasses go to the enhancer (TaskRunnable 13), the
 * others wait for the photo config and take the enhancer or the LUT chain (RetryTask).
 */
public final class EnhanceRouteTask implements Runnable {
    /** How long a source waits for a photo config download that is still running. */
    public static final long CONFIG_WAIT_MS = 5000L;

    public final Context context;
    public final ArrayList<PendingSource> sources;
    public final int kind;

    public EnhanceRouteTask(Context context, ArrayList<PendingSource> sources, int kind) {
        this.context = context;
        this.sources = sources;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.kind == 0) {
            ImageEnhanceRouter.routeBatch(this.context, this.sources);
            return;
        }
        if (this.kind == 2) {
            ImageEnhanceRouter.routeBatch(this.context, ImageEnhanceRouter.pendingForCurrentDevice());
            return;
        }
        for (PendingSource source : this.sources) {
            ImageStampCache.runWithStamp(source.stamp, () -> route(source));
        }
    }

    public final void route(PendingSource source) {
        ArrayList<EnhanceSource> planned = new ArrayList<>();
        new TaskRunnable(12, source, planned).run();
        for (EnhanceSource enhanceSource : planned) {
            if (enhanceSource.bkDevice) {
                new TaskRunnable(13, enhanceSource, this.context).run();
                continue;
            }
            // 3: a config is applied, 2: the server names none, 1: its download has not landed.
            EnhanceConfigManager config = EnhanceConfigManager.INSTANCE;
            int state;
            if (config.awaitConfigFile(CONFIG_WAIT_MS) != null) {
                state = 3;
            } else {
                synchronized (config.lock) {
                    state = config.pendingKey != null ? 1 : 2;
                }
            }
            new RetryTask(enhanceSource, state == 3, this.context, state).run();
        }
    }
}
