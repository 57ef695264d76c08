package app.background;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.BaseBundle;
import android.os.Handler;
import android.util.Log;
import app.base.BaseViewModel;
import app.binding.BindingWorkTask;
import app.binding.DeviceCache;
import app.binding2.CallbackDispatchTask;
import app.bridge.MultiTaskHandler;
import app.callback.ConditionalMapper;
import app.callback.InstanceProvider;
import app.db.dao.ZipAudioHolder;
import app.home.HomeViewModel;
import app.home.MediaCleanupTask;
import app.home.MediaRefreshConsumer;
import app.imaging2.FactoryWrapper;
import androidx.media3.exoplayer.source.MediaSource;
import app.log.AppLog;
import app.media.tasks.DeviceTriggerCallback;
import app.media.tasks.SessionTask;
import app.recording.playback.PlayRecordCallbacks;
import app.reminder.BackgroundWorkTask;
import app.reminder.RecordCallback;
import app.reminder.ReminderAudioController;
import app.reminder.SpeechResult;
import app.reminder.StateListener;
import app.reminder.StateNames;
import app.reminder.SyncHolder;
import app.task.TaskRunnable;
import app.util2.FileListResolver;
import auth.BackgroundTask;
import collection.CollectionState;
import com.bumptech.glide.c_2;
import com.google.protobuf.MiscHelpers;
import com.dravelio.base.ble.cmd.media.PendingMediaFile;
import com.dravelio.glasses.home.ai.memory.bean.MemoryRecord;
import com.dravelio.glasses.home.ai.memory.data.MemoryRepository;
import com.dravelio.glasses.home.ai.memory.data.MemoryRepositoryHolder;
import com.dravelio.glasses.home.media.MediaImportTask;
import com.dravelio.glasses.home.media.MediaViewModel;
import com.dravelio.glasses.home.media.ScanResultConsumer;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;
import com.dravelio.glasses.home.media.stabilize.StabilizeGalleryMappingStore;
import com.google.gson.Gson;
import dispatch.RepositoryTask;
import eventbus.EventBusHost;
import eventbus.EventBusKey;
import eventbus.EventBusSubscriber;
import events.EventPoster;
import eventsource.EventBusSource;
import glasses.callbacks.CallbackHandler;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import media.download.DownloadHolder;
import media.download.MediaDownloadSession;
import mediafactory.MediaFactoryContext;
import messages.BusMessage;
import operators.SubscribeTask;
import platform.AppInstance;
import io.reactivex.rxjava3.core.Observable;
import reactive.Disposable;
import reactive.Observer;
import reactive.Scheduler;
import records.RecordRequest;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;
import state.StateHolder;
import tasks.LazyValue;
import values.SavedValue;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Library code that R8 merged into {@link MediaBatchProcessor}: Crashlytics' DataCollectionArbiter,
 * media3's DefaultMediaSourceFactory delegate loader, an event-bus forwarder and EventBus's
 * subscriber-method FindState (kind 3). Those libraries hold them; nothing in the app calls them,
 * so this file stays out of the build (build/excluded.txt).
 */
final class MediaBatchProcessorLibraryInternals implements EventPoster {
    int kind;
    Object owner;
    Object pending;
    Object results;
    Object buffer;
    Object target;
    boolean flag;

    MediaBatchProcessorLibraryInternals(int i) {
        this.kind = i;
        switch (i) {
            case 3:
                this.owner = new ArrayList();
                this.pending = new HashMap();
                this.results = new HashMap();
                this.buffer = new StringBuilder(128);
                return;
        }
    }

    /**
     * Resolves Crashlytics automatic collection once. A stored preference wins, then manifest
     * meta-data. Otherwise target stays null, so isCollectionEnabled defers to the app-wide
     * setting on every call. flag only records whether the value came from the manifest, for the
     * log message.
     */
    MediaBatchProcessorLibraryInternals(AppInstance firebaseApp) {
        this.kind = 0;
        this.pending = new Object();
        this.results = new LazyValue();
        this.flag = false;
        this.buffer = new LazyValue();
        firebaseApp.ensureInitialized();
        Context applicationContext = firebaseApp.context;
        this.owner = firebaseApp;
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("com.google.firebase.crashlytics", 0);
        Boolean enabled;
        // A value stored in preferences counts as an API choice, so the manifest marker is
        // cleared.
        if (sharedPreferences.contains("firebase_crashlytics_collection_enabled")) {
            this.flag = false;
            enabled = Boolean.valueOf(sharedPreferences.getBoolean("firebase_crashlytics_collection_enabled", true));
        } else {
            enabled = null;
        }
        if (enabled == null) {
            Boolean bool = null;
            try {
                PackageManager packageManager = applicationContext.getPackageManager();
                if (packageManager != null) {
                    // 128 is PackageManager.GET_META_DATA; without it metaData is null.
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(applicationContext.getPackageName(), 128);
                    if (applicationInfo != null) {
                        BaseBundle bundle = applicationInfo.metaData;
                        if (bundle != null && bundle.containsKey("firebase_crashlytics_collection_enabled")) {
                            bool = Boolean.valueOf(applicationInfo.metaData.getBoolean("firebase_crashlytics_collection_enabled"));
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If the package cannot be found, the error is logged and treated as having no
                // manifest setting.
                Log.e("FirebaseCrashlytics", "Could not read data collection permission from manifest", e);
                bool = null;
            }
            if (bool != null) {
                this.flag = true;
                enabled = Boolean.valueOf(Boolean.TRUE.equals(bool));
            } else {
                this.flag = false;
                enabled = null;
            }
        }
        this.target = enabled;
        // Completes the lazy value under the lock only when collection is on, so anything waiting
        // on it stays blocked while it is off.
        synchronized (this.pending) {
            if (isCollectionEnabled()) {
                ((LazyValue) this.results).set(null);
            }
        }
    }

    /**
     * Media source factory cache: pending maps content type to factory.
     */
    MediaBatchProcessorLibraryInternals(StateHolder stateHolder, c_2 typedProvider) {
        this.kind = 1;
        this.owner = stateHolder;
        this.target = typedProvider;
        this.pending = new HashMap();
        this.results = new HashMap();
        this.flag = true;
    }

    /**
     * Event bus forwarder for one event key.
     */
    MediaBatchProcessorLibraryInternals(EventBusHost bus, EventBusSource source, EventBusKey eventClass) {
        this.kind = 5;
        this.target = bus;
        this.results = null;
        this.buffer = null;
        this.flag = false;
        this.owner = source;
        this.pending = eventClass;
    }

    /**
     * Keeps, per "methodName>baseClassName" key, the most derived declaring class seen. Example:
     * with B extending A, registering A's method then B's returns true and keeps B. Registering
     * B's then A's returns false and restores B.
     */
    public boolean registerMethodOverride(Method key, Class<?> baseClass) {
        ((StringBuilder) this.buffer).setLength(0);
        String key2 = ((StringBuilder) this.buffer).append(key.getName()).append('>').append(baseClass.getName()).toString();
        Class class_ = key.getDeclaringClass();
        Class class_2 = (Class) ((HashMap) this.results).put(key2, class_);
        if (class_2 == null || class_2.isAssignableFrom(class_)) {
            return true;
        }
        ((HashMap) this.results).put(key2, class_2);
        return false;
    }

    @Override
    public void postEvent(BusMessage event) {
        ((EventBusHost) this.target).handler.post(new CallbackDispatchTask(26, this, event, false));
    }

    /**
     * An explicit preference or manifest value always wins. Without one, the app-wide state is
     * read on each call, and an IllegalStateException from the app counts as disabled.
     */
    public synchronized boolean isCollectionEnabled() {
        boolean z;
        Boolean explicitSetting = (Boolean) this.target;
        if (explicitSetting != null) {
            z = explicitSetting;
        } else {
            try {
                AppInstance firebaseApp = (AppInstance) this.owner;
                firebaseApp.ensureInitialized();
                CollectionState collectionState = (CollectionState) firebaseApp.state.get();
                synchronized (collectionState) {
                    z = collectionState.enabled;
                }
            } catch (IllegalStateException e) {
                z = false;
            }
        }
        logCollectionState(z);
        return z;
    }

    /**
     * Factories are cached per content type after the first successful lookup. Failed lookups are
     * not cached, so a later call tries again.
     */
    public SavedValue getMediaSourceFactory(int contentType) {
        try {
            SavedValue savedValue = (SavedValue) ((HashMap) this.pending).get(Integer.valueOf(contentType));
            if (savedValue != null) {
                return savedValue;
            }
            MediaFactoryContext mediaFactoryContext = (MediaFactoryContext) this.buffer;
            SavedValue obj;
            switch (contentType) {
                case 0:
                    // Loaded by name, so a missing module surfaces as ClassNotFoundException,
                    // which the catch below rethrows unchanged.
                    obj = new FactoryWrapper(Class.forName("androidx.media3.exoplayer.dash.DashMediaSource$Factory").asSubclass(MediaSource.Factory.class), mediaFactoryContext, 0);
                    break;
                case 1:
                    obj = new FactoryWrapper(Class.forName("androidx.media3.exoplayer.smoothstreaming.SsMediaSource$Factory").asSubclass(MediaSource.Factory.class), mediaFactoryContext, 1);
                    break;
                case 2:
                    obj = new FactoryWrapper(Class.forName("androidx.media3.exoplayer.hls.HlsMediaSource$Factory").asSubclass(MediaSource.Factory.class), mediaFactoryContext, 2);
                    break;
                case 3:
                    Class factoryClass = Class.forName("androidx.media3.exoplayer.rtsp.RtspMediaSource$Factory").asSubclass(MediaSource.Factory.class);
                    // Unlike the other types, this factory does not receive the shared factory
                    // context.
                    obj = new InstanceProvider(factoryClass, 2);
                    break;
                case 4:
                    obj = new FactoryWrapper(this, mediaFactoryContext, 3);
                    break;
                default:
                    // An unknown content type throws and leaves the cache untouched.
                    throw new IllegalArgumentException(MiscHelpers.appendInt(contentType, "Unrecognized contentType: "));
            }
            ((HashMap) this.pending).put(Integer.valueOf(contentType), obj);
            return obj;
        } catch (Throwable th) {
            // The original exception type is kept, including checked ones such as
            // ClassNotFoundException.
            throw rethrow(th);
        }
    }

    public void logCollectionState(boolean z) {
        String booleanStr;
        StringBuilder sb = new StringBuilder("Crashlytics automatic data collection ");
        if (z) {
            booleanStr = "ENABLED";
        } else {
            booleanStr = "DISABLED";
        }
        sb.append(booleanStr);
        sb.append(" by ");
        // A null target means the global setting decided. Otherwise flag tells the manifest apart
        // from an API or preference choice.
        if (((Boolean) this.target) == null) {
            sb.append("global Firebase setting");
        } else if (this.flag) {
            sb.append("firebase_crashlytics_collection_enabled manifest flag");
        } else {
            sb.append("API");
        }
        sb.append(".");
        // 3 is Log.DEBUG; the message is built even when it is not logged.
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", sb.toString(), null);
        }
    }

    public void dispatchEvent(BusMessage event) {
        // The subscriber is looked up on every dispatch; with none registered the event is
        // dropped.
        EventBusSubscriber subscription = (EventBusSubscriber) ((EventBusHost) this.target).subscribers.get((EventBusKey) this.pending);
        if (subscription != null) {
            subscription.dispatch(event);
        }
    }

    // lets checked exceptions escape without being declared
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased and never checked, so any Throwable, checked or not, is thrown
        // unchanged.
        throw (T) thrown;
    }
}
