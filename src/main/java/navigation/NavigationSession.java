/*
 * Holds shared state and output streams for one navigation run. NavigationConsumer reads route and
 * steps, updates the off-route, reroute and arrival fields, and emits on the four
 * PublishProcessors. The route and flag fields are volatile, so a write made on one thread is seen
 * on others. A single-thread executor is wrapped as an Rx Scheduler, and dispose cancels the
 * stored subscription.
 */
package navigation;

import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import io.reactivex.rxjava3.processors.PublishProcessor;
import io.reactivex.rxjava3.schedulers.Schedulers;

import auth.NamedThreadFactory;
import app.location.LocationSource;
import app.navigation2.Route;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class NavigationSession {
    /**
     * Emitted on voiceSubject as a marker value when arrival is detected.
     */
    public static final Object LOCK = new Object();
    public LambdaSubscriber disposable;
    public final ExecutorService executor;
    public final LocationSource host;
    public final PublishProcessor<Object> infoSubject = PublishProcessor.create();
    public final PublishProcessor<Object> locationSubject = PublishProcessor.create();
    public final PublishProcessor<Object> routeEventSubject = PublishProcessor.create();
    public final PublishProcessor<Object> voiceSubject = PublishProcessor.create();
    public final Scheduler scheduler;
    public volatile ArrayList steps;
    public volatile Route route;
    public volatile int offRouteCount = 0;
    public volatile boolean rerouteRequested = false;
    public volatile boolean warned = false;
    public volatile boolean active = true;
    /** The navigation screen's sound switch, kept in step with its view model and coordinator. */
    public volatile boolean optionEnabled;

    public NavigationSession(LocationSource locationsource) {
        this.host = locationsource;
        this.executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(13));
        Scheduler ioScheduler = Schedulers.single();
        // Work on this scheduler runs on the executor's single thread, so scheduled tasks execute
        // one at a time in order.
        this.scheduler = Schedulers.from(this.executor);
    }

    public final void dispose() {
        LambdaSubscriber disposable = this.disposable;
        // Cancels only a subscription that is still live, then clears the field in every case, so
        // a second dispose does nothing.
        if (disposable != null && !disposable.isDisposed()) {
            disposable = this.disposable;
            SubscriptionHelper.cancel(disposable);
        }
        this.disposable = null;
    }
}
