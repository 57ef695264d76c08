package app.task;

import com.dravelio.glasses.ai.AIManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import analytics.BaseTitleBarBinding;
import analytics.MeasurementService;
import analytics.MeasurementWorker;
import dispatch.DispatchRunnable;
import app.log.AppLog;
import app.avi.util.CommonHelpers;
import media.download.MediaDownloadEvent;
import media.download.MediaFileDownloader;
import media.download.ValidationState;
import storage.KeyValueStore;

/**
 * Library code that R8 merged into {@link ConnectionTimeoutTask}: play-services-measurement's
 * worker hand-off (kind 2, with its constructor). measurement holds it; nothing in the app creates
 * this kind, so this file stays out of the build (build/excluded.txt).
 */
final class ConnectionTimeoutTaskLibraryInternals implements Runnable {
    final int kind;
    final Object owner;
    final long generation;
    final long timeoutMs;

    ConnectionTimeoutTaskLibraryInternals(KeyValueStore owner, long generation, long timeoutMs) {
        this.kind = 2;
        this.owner = Objects.requireNonNull(owner);
        this.generation = generation;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public void run() {
        switch (kind) {
            default: {
                MeasurementWorker worker =
                        ((MeasurementService) ((BaseTitleBarBinding) ((KeyValueStore) owner).binding).service).worker;
                MeasurementService.checkInitialized(worker);
                worker.post(
                        new DispatchRunnable(this, 21));
            }
        }
    }
}
