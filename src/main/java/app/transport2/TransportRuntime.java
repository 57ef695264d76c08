/*
 * Holds the transport clocks, event store and scheduler, and is reached as a lazily created
 * process-wide singleton. initialize(Context) builds a BindingCallback once under double-checked
 * locking, and getInstance then asks that callback's runtimeProvider for the runtime. newFactory
 * turns backend data into an EncoderFactory whose supported encodings and destination extras come
 * from that backend.
 */
package app.transport2;

import app.callback.TaskRunner;
import app.transport.data.TransportData;
import app.transport.EventStore;
import app.transport.Encoding;
import app.transport.Scheduler;
import app.transport.SchedulerConfig;
import app.transport.Clock;

import android.content.Context;

import com.dravelio.glasses.home.media.stabilize.StabilizeGalleryMappingStore;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Set;

public final class TransportRuntime {
    public final Scheduler scheduler;
    public final Clock wallClock;
    public final Clock monotonicClock;
    public final EventStore eventStore;
    /**
     * Volatile so that the unlocked null test in initialize sees a fully published value before
     * the lock is skipped.
     */
    public static volatile BindingCallback instance = null;

    public TransportRuntime(Clock wallClock, Clock monotonicClock, EventStore eventStore, Scheduler scheduler, SchedulerConfig config) {
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
        this.eventStore = eventStore;
        this.scheduler = scheduler;
        config.getClass();
        // Construction immediately queues a TaskRunner of kind 13 on the config's executor;
        // config.getClass() just above throws NullPointerException on a null config before
        // anything is stored.
        TaskRunner taskRunner = new TaskRunner(config, 13);
        config.executor.execute(taskRunner);
    }

    public static TransportRuntime getInstance() {
        BindingCallback callback = instance;
        if (callback != null) {
            return (TransportRuntime) callback.runtimeProvider.get();
        }
        // getInstance throws until initialize has completed at least once.
        throw new IllegalStateException("Not initialized!");
    }

    public static void initialize(Context context) {
        if (instance == null) {
            synchronized (TransportRuntime.class) {
                if (instance == null) {
                    ActivityTransition builder = new ActivityTransition();
                    context.getClass();
                    builder.context = context;
                    instance = builder.build();
                }
            }
        }
    }

    public final EncoderFactory newFactory(TransportData backend) {
        // With a backend, every encoding in TransportData.SUPPORTED_ENCODINGS is allowed through a
        // read-only view; with a null backend the set would be proto only.
        Set encodings = backend != null ? Collections.unmodifiableSet(TransportData.SUPPORTED_ENCODINGS) : Collections.singleton(new Encoding("proto"));
        StabilizeGalleryMappingStore builder = CallStateDispatcher.builder();
        backend.getClass();
        builder.lock = "cct";
        String endPoint = backend.endPoint;
        String apiKey = backend.apiKey;
        // Extras are "1$" + end point + "\" + key, or none when both are missing
        builder.prefs = apiKey == null && endPoint == null ? null
                : ("1$" + endPoint + "\\" + (apiKey == null ? "" : apiKey)).getBytes(Charset.forName("UTF-8"));
        // The dispatcher is built with the name "cct" and the extras bytes from above, and it
        // becomes the destination shared by every encoder from this factory.
        CallStateDispatcher transportContext = builder.build();
        return new EncoderFactory(encodings, transportContext, this);
    }
}
