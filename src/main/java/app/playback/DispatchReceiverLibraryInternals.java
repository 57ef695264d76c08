/*
 * Receives broadcasts for one of several roles chosen by kind, and onReceive casts target to the
 * type that role needs. The roles cover capability changes rebuilt from the intent, connectivity
 * changes that restart unfinished requests on reconnect, and measurement actions logged and posted
 * to the service's worker. Any other kind hands the work to a ticket's executor. The constructor
 * shown builds the measurement role, so its target must be a MeasurementService.
 */
package app.playback;

// Library code that R8 merged into app.playback.DispatchReceiver and nothing in the app creates:
// media3's AudioCapabilitiesReceiver HDMI audio-plug receiver (kind 0), Glide's
// DefaultConnectivityMonitor receiver restarting its request tracker (kind 2),
// play-services-measurement's AppMeasurement receiver (kind 7, its constructor) and media3's
// NetworkTypeObserver receiver (kind 8). The served libraries hold them; this file is left out of
// the build (build/excluded.txt).
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.internal.measurement.J1;
import com.google.android.gms.internal.measurement.U3_2;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.Executor;

import analytics.AppLogger;
import analytics.MeasurementFlags;
import analytics.MeasurementService;
import analytics.MeasurementWorker;
import collections.CollectionUtils;
import connectivity.ConnectivityMonitor;
import dispatch.DispatchRunnable;
import gyroconfig.ConfigSyncHelper;
import request.LoadRequest;
import resume.ResumeTicket;

final class DispatchReceiverLibraryInternals extends android.content.BroadcastReceiver {
    public final int kind;
    public final Object target;

    /**
     * The measurement branch reads the service's logger, config and worker; each is passed through
     * ensureInitialized before use.
     */
    public DispatchReceiverLibraryInternals(MeasurementService measurementService) {
        this.kind = 7;
        this.target = measurementService;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                // The sticky intent delivered when the receiver is registered is skipped; only
                // later broadcasts rebuild the value.
                if (!isInitialStickyBroadcast()) {
                    BindingBase bindingBase = (BindingBase) obj;
                    bindingBase.onChanged(BaseBinding2.fromIntent(context, intent, bindingBase.options, bindingBase.selection));
                    return;
                }
                return;
            case 2: {
                ConnectivityMonitor monitor = (ConnectivityMonitor) obj;
                // The previous value is kept so that a broadcast leaving connectivity unchanged
                // does nothing.
                boolean wasConnected = monitor.isConnected;
                monitor.isConnected = ConnectivityMonitor.checkConnected(context);
                if (wasConnected != ((ConnectivityMonitor) obj).isConnected) {
                    // Level 3 is Log.DEBUG, so the message appears only when debug logging is
                    // enabled for this tag.
                    if (Log.isLoggable("ConnectivityMonitor", 3)) {
                        Log.d("ConnectivityMonitor", "connectivity changed, isConnected: " + ((ConnectivityMonitor) obj).isConnected);
                    }
                    ConnectivityMonitor changedMonitor = (ConnectivityMonitor) obj;
                    ConfigSyncHelper configSyncHelper = changedMonitor.listener;
                    if (changedMonitor.isConnected) {
                        com.bumptech.glide.n_2 lock = (com.bumptech.glide.n_2) configSyncHelper.secondary;
                        synchronized (lock) {
                            J1 tracker = (J1) configSyncHelper.primary;
                            // Works under the lock object from configSyncHelper.secondary, on a
                            // list built from the tracker's c set.
                            ArrayList requests = CollectionUtils.snapshot((Set) tracker.c);
                            int size = requests.size();
                            for (int i2 = 0; i2 < size; i2++) {
                                LoadRequest request = (LoadRequest) requests.get(i2);
                                // Finished and cleared requests are left alone. Each other request
                                // is cleared, then either added to the tracker's d list when its b
                                // flag is set, or begun again.
                                if (!request.isComplete() && !request.isCleared()) {
                                    request.clear();
                                    if (tracker.b) {
                                        ((ArrayList) tracker.d).add(request);
                                    } else {
                                        request.begin();
                                    }
                                }
                            }
                        }
                        return;
                    }
                    // On a disconnect nothing is restarted; getClass only throws when the listener
                    // is null.
                    configSyncHelper.getClass();
                    return;
                }
                return;
            }
            case 7: {
                MeasurementService service = (MeasurementService) obj;
                // A null intent or null action is logged as an error and ignored.
                if (intent == null) {
                    AppLogger appLogger = service.logger;
                    MeasurementService.ensureInitialized(appLogger);
                    appLogger.error.log("App receiver called with null intent");
                    return;
                }
                String measurementAction = intent.getAction();
                if (measurementAction == null) {
                    AppLogger appLogger = service.logger;
                    MeasurementService.ensureInitialized(appLogger);
                    appLogger.error.log("App receiver called with null action");
                    return;
                }
                // The hash only narrows the candidates; equals must also match before an action
                // index is set, so an unknown action keeps -1.
                int actionIndex = -1;
                int hashCode = measurementAction.hashCode();
                if (hashCode != -1928239649) {
                    if (hashCode == 1279883384 && measurementAction.equals("com.google.android.gms.measurement.BATCHES_AVAILABLE")) {
                        actionIndex = 1;
                    }
                } else if (measurementAction.equals("com.google.android.gms.measurement.TRIGGERS_AVAILABLE")) {
                    actionIndex = 0;
                }
                if (actionIndex != 0) {
                    if (actionIndex != 1) {
                        AppLogger appLogger = service.logger;
                        MeasurementService.ensureInitialized(appLogger);
                        appLogger.error.log("App receiver called with unknown action");
                        return;
                    }
                    AppLogger appLogger = service.logger;
                    MeasurementService.ensureInitialized(appLogger);
                    appLogger.verbose.log("[sgtm] App Receiver notified batches are available");
                    MeasurementWorker worker = service.worker;
                    MeasurementService.ensureInitialized(worker);
                    // The batches action posts a DispatchRunnable built from this receiver with
                    // code 23, with no flag check.
                    worker.post(new DispatchRunnable(this, 23));
                    return;
                }
                // The triggers action posts its runnable only when the triggers flag is enabled;
                // otherwise it returns without logging.
                U3_2.a();
                if (service.config.isEnabled(null, MeasurementFlags.TRIGGERS_FLAG)) {
                    AppLogger appLogger = service.logger;
                    MeasurementService.ensureInitialized(appLogger);
                    appLogger.verbose.log("App receiver notified triggers are available");
                    MeasurementWorker worker = service.worker;
                    MeasurementService.ensureInitialized(worker);
                    worker.post(new DispatchRunnable(service, 24));
                    return;
                }
                return;
            }
            default:
                ((Executor) ((ResumeTicket) obj).executor).execute(new com.dravelio.glasses.home.media.MediaDispatchRunnable(26, this, context));
                return;
        }
    }
}
