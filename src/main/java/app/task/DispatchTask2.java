package app.task;

import androidx.media3.ui.AspectRatioFrameLayout;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;

import java.util.Objects;

import analytics.AppLogger;
import analytics.MeasurementFrontend;
import analytics.MeasurementService;
import app.binding2.BkDeviceStateManager;

/**
 * Runnable whose action is selected by {@code type}:
 * 0 forwards an ASR connection state, 1 forwards a wear state change,
 * 2 completes a command callback, 3 applies the default data collection state,
 * 4 clears the flag for an AspectRatioFrameLayout.
 */
public final class DispatchTask2 implements Runnable {

    /**
     * Selects the action in run(): 0 to 3 as listed above; any other value takes the layout
     * branch.
     */
    public final int type;
    public final Object target;
    public boolean flag;

    public DispatchTask2(Object target, int type, boolean flag) {
        this.type = type;
        this.target = target;
        this.flag = flag;
    }

    public DispatchTask2(MeasurementFrontend target, boolean state) {
        this.type = 3;
        this.flag = state;
        this.target = Objects.requireNonNull(target);
    }

    /**
     * flag keeps its default of false here; run() sets it to false again.
     */
    public DispatchTask2(AspectRatioFrameLayout target) {
        this.type = 4;
        this.target = target;
    }

    @Override
    public void run() {
        switch (type) {
            case 0: {
                // target must be an AsrConnectionCallback. Its generation goes along with the
                // state, so the manager can tell which connection attempt reported it.
                AsrConnectionCallback callback = (AsrConnectionCallback) target;
                callback.onConnectionStateChanged(flag);
                return;
            }
            case 1: {
                BkDeviceStateManager mgr = (BkDeviceStateManager) target;
                if (mgr.connection.getWearStateChangeListener() != null) {
                    mgr.connection.getWearStateChangeListener().onWearStateChange(flag);
                }
                return;
            }
            case 2: {
                CRPCommandCallback callback = (CRPCommandCallback) target;
                if (callback != null) {
                    if (flag) {
                        callback.onSuccess();
                    } else {
                        // Failure is always reported with the fixed code 100. A null callback gets
                        // neither call.
                        callback.onFailure(100);
                    }
                }
                return;
            }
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
