package app.task;

import androidx.media3.ui.AspectRatioFrameLayout;

import java.util.Objects;

import analytics.AppLogger;
import analytics.MeasurementFrontend;
import analytics.MeasurementService;

/**
 * Library code that R8 merged into {@link DispatchTask2}: play-services-measurement's default
 * data collection step (kind 3) and media3's AspectRatioFrameLayout update dispatcher (kind 4).
 * Those libraries hold them; nothing in the app creates these kinds, so this file stays out of the
 * build (build/excluded.txt).
 */
final class DispatchTask2LibraryInternals implements Runnable {
    public final int type;
    public final Object target;
    public boolean flag;

    public DispatchTask2LibraryInternals(MeasurementFrontend target, boolean state) {
        this.type = 3;
        this.flag = state;
        this.target = Objects.requireNonNull(target);
    }

    /**
     * flag keeps its default of false here; run() sets it to false again.
     */
    public DispatchTask2LibraryInternals(AspectRatioFrameLayout target) {
        this.type = 4;
        this.target = target;
    }

    @Override
    public void run() {
        switch (type) {
            case 3: {
                MeasurementFrontend owner = (MeasurementFrontend) target;
                MeasurementService svc = (MeasurementService) owner.service;
                boolean previous = svc.isCollectionEnabled();
                // A null stored default counts as false.
                boolean stored = svc.defaultCollectionEnabled != null && svc.defaultCollectionEnabled;
                svc.defaultCollectionEnabled = flag;
                // Only logs when the new default equals the old one; the new value is stored
                // either way.
                if (stored == flag) {
                    AppLogger logger = svc.logger;
                    MeasurementService.checkInitialized(logger);
                    logger.verbose.logValue(flag, "Default data collection state already set to");
                }
                // Warns when the actual status did not change, or when it disagrees with the
                // default just stored.
                if (svc.isCollectionEnabled() == previous
                        || svc.isCollectionEnabled() != (svc.defaultCollectionEnabled != null && svc.defaultCollectionEnabled)) {
                    AppLogger logger = svc.logger;
                    MeasurementService.checkInitialized(logger);
                    logger.warning.logValues(flag, "Default data collection is different than actual status", previous);
                }
                owner.refreshDataCollection();
                return;
            }
            default:
                // type == 4: clears the flag; the cast fails fast on a null layout.
                flag = false;
                AspectRatioFrameLayout layout = (AspectRatioFrameLayout) target;
                // getClass() throws NullPointerException when target is null.
                layout.getClass();
                return;
        }
    }
}
