/*
 * Builds objects from five stored references, each held as Object and cast to a concrete type
 * where it is used. The constructor copies five fields of a CalroNexManager. get asks each stored
 * reference for its value and packs the five results into a new ServiceBundle. enqueueUpload reads
 * the same five fields with different types: a destination, a name, a transformer, an encoding and
 * a runtime. From these and the event it builds a request and hands a BackgroundTask to the
 * executor's worker.
 */
package app.audio.convert;

// Library code that R8 merged into app.audio.convert.RecordAudioConvertCoordinator and nothing in the
// app calls: a dependency-injection factory's constructor and provider (the five services of a
// ServiceBundle), and datatransport's TransportImpl send (an event encoded and handed to the
// transport runtime's executor). The served libraries hold them; this file is left out of the
// build (build/excluded.txt).
import app.cache.AudioEngine;
import app.session.CalroNexManager;
import app.text2.PermissionRationale;
import app.transport.FailureListener;
import app.transport.TransportEvent;
import app.transport.TransportMeta;
import app.transport2.ContentSelection;
import app.transport2.TransportDestination;
import app.transport2.TransportRequest;
import analytics.AnalyticsTracker;
import auth.BackgroundTask;
import a6.AppSettings;
import K3.TransportExecutor;
import com.dravelio.glasses.home.media.utils.MediaFileHelper;
import h6.ApiClient;
import h6.ServiceBundle;
import kotlin.coroutines.CoroutineContext;
import model.ModelConfig;
import service.callback.ServiceCallback;
import service.callback.ServiceListener;
import v5.StorageConfig;
import xb.ConfigStore;

import java.util.HashMap;

final class RecordAudioConvertCoordinatorLibraryInternals implements C3.f_2, ServiceListener {
    public final Object lock;
    public final Object tasksByPath;
    public final Object listenersByPath;
    public final Object activeTargets;
    public final Object tombstonePrefs;

    /**
     * Each manager field is cast before it is stored, so a field of the wrong type fails here with
     * ClassCastException, not later in get.
     */
    public RecordAudioConvertCoordinatorLibraryInternals(CalroNexManager manager) {
        this.lock = (ConfigStore) manager.configStore;
        this.tasksByPath = (AnalyticsTracker) manager.analyticsTracker;
        this.listenersByPath = (AudioEngine) manager.audioEngine;
        this.activeTargets = (MediaFileHelper) manager.mediaFileHelper;
        this.tombstonePrefs = (PermissionRationale) manager.permissionRationale;
    }

    @Override
    public Object get() {
        // The five get calls run in field order, and every call of this method builds a new
        // ServiceBundle from fresh values.
        StorageConfig storageConfig = (StorageConfig) ((ServiceCallback) this.lock).get();
        AppSettings appSettings = (AppSettings) ((ServiceCallback) this.tasksByPath).get();
        ModelConfig modelConfig = (ModelConfig) ((ServiceCallback) this.listenersByPath).get();
        ApiClient apiClient = (ApiClient) ((ServiceCallback) this.activeTargets).get();
        CoroutineContext context = (CoroutineContext) ((ServiceCallback) this.tombstonePrefs).get();
        return new ServiceBundle(storageConfig, appSettings, modelConfig, apiClient, context);
    }

    public void enqueueUpload(TransportEvent event, FailureListener listener) {
        TransportDestination transportDestination = (TransportDestination) this.lock;
        String name = (String) this.tasksByPath;
        C3.e_2 transformer = (C3.e_2) this.activeTargets;
        // The null check comes before anything is built, so a missing transformer throws "Null
        // transformer" and nothing is queued.
        if (transformer == null) {
            throw new NullPointerException("Null transformer");
        }
        C3.c_2 encoding = (C3.c_2) this.listenersByPath;
        F3.r_2 runtime = (F3.r_2) this.tombstonePrefs;

        // The event's priority is applied to the destination before the request is built.
        TransportDestination prioritized = transportDestination.withPriority(event.priority);

        ContentSelection builder = new ContentSelection();
        builder.extras = new HashMap<>();
        builder.eventTimeMillis = runtime.a.getTime();
        builder.uptimeMillis = runtime.b.getTime();
        builder.name = name;
        // Whatever the transformer returns is cast to byte[], so any other result throws
        // ClassCastException before the task is created.
        builder.payload = new F3.m_2(encoding, (byte[]) transformer.apply(event.payload));
        builder.reason = null;

        TransportMeta productData = event.productData;
        // code is copied only when both productData and its code are non-null; otherwise the
        // builder keeps its own default.
        if (productData != null) {
            Integer code = productData.code;
            if (code != null) {
                builder.code = code;
            }
        }

        TransportRequest request = builder.build();
        TransportExecutor executor = (TransportExecutor) runtime.c;

        BackgroundTask task = new BackgroundTask(
                executor, prioritized, listener, request, 5);
        // The task runs on the worker, and this method returns without waiting for it.
        executor.worker.execute(task);
    }
}
