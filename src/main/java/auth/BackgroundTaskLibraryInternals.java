/*
 * Runs one of four background jobs chosen by kind, each taking its arguments from the four untyped
 * fields. Kind 2 writes a crash-reporting session's metadata: the user-data file, the key data and
 * the rollouts-state file, in that order. Kind 4 calls removeService for an executor and fires a
 * shared shutdown listener at most once. Kind 5 looks up a transport backend by the event's name,
 * encodes the payload and submits a delivery task, reporting the outcome to a failure listener.
 * Kind 13 forwards a command result to RcspDataHandler's static e method. No state is shared
 * between runs.
 */
package auth;

import io.reactivex.rxjava3.core.Scheduler;

import actions.ActionSource;

import adapter.BackendAdapter;

import gallalin.AppExecutors;
import gallalin.MemoryUtils;

import app.util3.AppUtils;

import backend.TransportBackend;

import app.binding.AuthClock;
import app.binding.DeviceCache;
import app.binding.PairingCommandCallback;

import app.translation.config.BindingStatus;
import app.translation.config.SharedPools;

import app.bridge.MultiTaskHandler;

import app.transport.FailureListener;

import com.jieli.jl_bt_ota.interfaces.CommandCallback;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.jieli.jl_bt_ota.model.data.SendDataInfo;
import com.jieli.jl_bt_ota.tool.data_handler.RcspDataHandler;
import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.AppDatabase_Impl;
import com.dravelio.base.db.bean.DeviceBanner;
import com.dravelio.base.db.bean.DeviceConfig;
import com.dravelio.base.utils.MediaGalleryPublisher;
import com.dravelio.glasses.R;
import com.dravelio.glasses.home.ai.memory.bean.MemoryRecord;
import com.dravelio.glasses.home.ai.memory.data.MemoryRepository;
import com.dravelio.glasses.home.media.CacheStamp;
import com.dravelio.glasses.home.media.ImageStampCache;
import com.dravelio.glasses.home.media.MediaPathCache;
import com.dravelio.glasses.home.media.MediaTaskCallback;
import com.dravelio.glasses.home.media.MediaViewModel;
import com.dravelio.glasses.home.media.stabilize.StabilizeJob;
import com.dravelio.glasses.home.media.utils.ImageInterpolationGalleryCommitter;
import com.dravelio.glasses.users.guide.data.bean.DeviceBannerBean;
import com.dravelio.glasses.users.guide.data.bean.DeviceConfigBean;

import common.DispatchTask;
import common.Translator;

import crash.CrashUserState;

import dao.BannerDao;
import app.db.dao.BatchCallback;
import app.db.dao.BondFlowManager;
import app.db.dao.DbCallable;
import app.db.dao.MemoryReminderHandler;
import app.db.dao.RecordInsertAdapter;
import app.db.dao.RecordStatementAdapter;
import app.db.dao.TranscriptionApi;
import app.db.dao.DeviceConfigDaoImpl;

import database.DatabaseHolder;

import dbrx.RxQueries;

import delayed.CheckConnectedTask;

import device.config.DeviceConfigViewModel;
import device.config.DeviceResultConsumer;

import dispatch.TransportDispatcher;

import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import disposables.DisposableBag;

import ftp.download.DownloadSession;
import ftp.download.MediaFileDownloader;

import app.enhance.EnhanceConfigManager;
import app.enhance.ImageEnhanceRouter;
import app.enhance.PhotoParameterCache;

import executor.ExecutorAdapter;

import gyroconfig.ConfigSyncHelper;

import helpers.BatchWaiter;
import helpers.CloseUtils;

import holder.ValueHolder;

import app.home.HomeViewModel;
import app.home.InterpolateListener;

import hooks.BagConsumer;

import json.JsonUtils;

import lifecycle.ShutdownListener;

import app.log.AppLog;

import logging.FileLog;

import lut.AuthExecutor;
import lut.SyncLogTask;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import metadata.SessionMetadataWriter;
import metadata.UserJson;

import app.rx.CallbackObserver;

import app.bridge2.BtPairControllerRegistry;
import pairing.PairingFlags;

import persistence.BoundQuery;
import androidx.room.SharedSQLiteStatement;

import prefix.AiMemoryPrefixProvider;

import app.prefs2.PrefsHolder;

import reactive.AsyncAction;
import reactive.AsyncResult;

import reminder.BatchCompletion;
import app.reminder.ReminderSpeechCallback;
import app.reminder.StateNames;
import app.reminder.TtsBatchCompleteTask;

import rxscheduler.WorkScheduler;


import io.reactivex.rxjava3.schedulers.Schedulers;

import single.HookedResult;
import single.ObservedResult;

import sql.SqlStatement;

import status.StatusUpdate;



import app.media.tasks.SessionTask;

import app.transport.TransportEvent;
import transport.TransportPayload;

import app.util4.ImageBackupUtils;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicMarkableReference;

import org.json.JSONObject;

/**
 * Library code that R8 merged into {@link BackgroundTask}: Firebase Crashlytics' user and rollout
 * metadata writes, an executor-service removal with its shutdown listener, Firebase datatransport's
 * scheduled event upload and JieLi's RCSP data handler callback (served by those libraries; JieLi is a
 * stand-in); nothing in the app creates these kinds, so this file stays out of the build
 * (build/excluded.txt).
 */
public final class BackgroundTaskLibraryInternals implements Runnable {
    /**
     * Only 2, 4, 5 and 13 do any work; for any other value run returns at once.
     */
    public final int kind;
    /**
     * owner, payload, label and extra have no common type. Each case casts them to what it
     * expects, so passing arguments that do not match the kind fails with ClassCastException when
     * run is called.
     */
    public final Object owner;
    public final Object payload;
    public final Object extra;
    public final Object label;

    /**
     * Arguments arrive in the order owner, payload, label, extra, kind, which differs from the
     * field order, so callers must pass label third and extra fourth.
     */
    public BackgroundTaskLibraryInternals(Object owner, Object payload, Object label, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.label = label;
        this.extra = extra;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 2: {
                // For kind 2, owner is the crash user state, label the session id, payload the map
                // of custom keys and extra the rollouts list. Each of the three writes runs
                // whether or not the one before it succeeded.
                CrashUserState userState = (CrashUserState) this.owner;
                String currentUserId = (String) ((AtomicMarkableReference) userState.userId).getReference();
                String sessionId = (String) this.label;
                SessionMetadataWriter store = (SessionMetadataWriter) userState.metadataStore;
                // The user-data file is written only when a user id is set. With no id, the
                // existing file is left untouched.
                if (currentUserId != null) {
                    // The user id is read from the atomic reference a second time instead of
                    // reusing currentUserId. The reference's mark is ignored in both reads.
                    String userId = (String) ((AtomicMarkableReference) userState.userId).getReference();
                    File file = store.fileStore.getSessionFile(sessionId, "user-data");
                    BufferedWriter writer = null;
                    try {
                        // The JSON holds only the userId key, for example {"userId":"abc"}. The
                        // string is built before the file is opened, so a failure while building
                        // it leaves the existing file untouched.
                        JSONObject object = new UserJson();
                        object.put("userId", userId);
                        String json = object.toString();
                        // The writer is closed in the finally block even when serialization fails.
                        // A failure is logged, not rethrown, so the steps after this one still
                        // run.
                        writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),
                                SessionMetadataWriter.CHARSET));
                        writer.write(json);
                        writer.flush();
                    } catch (Exception e) {
                        Log.w("FirebaseCrashlytics", "Error serializing user metadata.", e);
                    } finally {
                        CloseUtils.closeQuietly(writer, "Failed to close user metadata file.");
                    }
                }
                // payload must not be null: isEmpty would throw NullPointerException and end run
                // before the rollouts step.
                Map attrs = (Map) this.payload;
                // Key data is written only for a non-empty map. An empty map leaves any earlier
                // file in place.
                if (!attrs.isEmpty()) {
                    store.writeKeyData(false, sessionId, attrs);
                }
                // extra must not be null either. An empty list writes and deletes nothing, so any
                // earlier rollouts file stays in place.
                List rollouts = (List) this.extra;
                if (!rollouts.isEmpty()) {
                    File file = store.fileStore.getSessionFile(sessionId, "rollouts-state");
                    if (rollouts.isEmpty()) {
                        SessionMetadataWriter.deleteWithReason(file, "Rollout state is empty for session: " + sessionId);
                    } else {
                        BufferedWriter writer = null;
                        try {
                            // The rollouts file is written whole. If serializing or writing fails,
                            // the file is deleted so that no partial state is left for the
                            // session.
                            String json = SessionMetadataWriter.serializeRollouts(rollouts);
                            // FileOutputStream truncates an existing file, so the session's
                            // earlier rollouts state is replaced, not appended to.
                            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),
                                    SessionMetadataWriter.CHARSET));
                            writer.write(json);
                            writer.flush();
                        } catch (Exception e) {
                            Log.w("FirebaseCrashlytics", "Error serializing rollouts state.", e);
                            SessionMetadataWriter.deleteFile(file);
                        } finally {
                            CloseUtils.closeQuietly(writer, "Failed to close rollouts state file.");
                        }
                    }
                }
                return;
            }
            case 4: {
                // For kind 4, owner is the object whose removeService is called, payload the
                // executor, label the shared flag and extra the listener. The removal runs before
                // the flag check, so every task removes its own service even after another task
                // has already fired the listener.
                TranscriptionApi deleter = (TranscriptionApi) this.owner;
                ScheduledExecutorService service = (ScheduledExecutorService) this.payload;
                AtomicBoolean shutdownAttempted = (AtomicBoolean) this.label;
                ShutdownListener listener = (ShutdownListener) this.extra;
                deleter.removeService(service);
                // The flag may be shared by several removal tasks. Only the first to flip it calls
                // onShutdown, so the listener fires at most once.
                if (shutdownAttempted.compareAndSet(false, true)) {
                    listener.onShutdown();
                }
                return;
            }
            case 5: {
                // For kind 5, owner is the dispatcher, payload the event carrying the backend
                // name, label the failure listener and extra the unencoded payload.
                TransportDispatcher dispatcher = (TransportDispatcher) this.owner;
                TransportEvent event = (TransportEvent) this.payload;
                String backendName = event.backendName;
                FailureListener listener = (FailureListener) this.label;
                TransportPayload payload = (TransportPayload) this.extra;
                try {
                    // Any exception thrown by the lookup, the encoding or the submission lands in
                    // the catch below and reaches the listener, so the listener is called exactly
                    // once on every path.
                    TransportBackend backend = dispatcher.backends.find(backendName);
                    // An unknown backend name is reported to the listener as an
                    // IllegalArgumentException instead of being thrown.
                    if (backend == null) {
                        String message = "Transport backend '" + backendName + "' is not registered";
                        TransportDispatcher.logger.warning(message);
                        listener.onFailure2(new IllegalArgumentException(message));
                    } else {
                        // The payload is encoded on this thread before submission, so the
                        // submitted task receives only the encoded form.
                        TransportPayload encoded = ((BackendAdapter) backend).encode(payload);
                        Scheduler scheduler = dispatcher.scheduler;
                        // The task carries the dispatcher, the event and the encoded payload. The
                        // scheduler is cast to ExecutorAdapter, so the dispatcher's scheduler must
                        // be one.
                        MultiTaskHandler task = new MultiTaskHandler(dispatcher, event, encoded, 3);
                        ((ExecutorAdapter) scheduler).submit(task);
                        // A null failure means the event was scheduled, not that it was delivered.
                        // Delivery runs later in the submitted task.
                        listener.onFailure2(null);
                    }
                } catch (Exception e) {
                    TransportDispatcher.logger.warning("Error scheduling event " + e.getMessage());
                    listener.onFailure2(e);
                }
                return;
            }
            case 13: {
                // For kind 13, the handler, callback, error and send info are passed unchanged to
                // RcspDataHandler's static e method, which does all the work. This case adds no
                // handling of its own.
                RcspDataHandler handler = (RcspDataHandler) this.owner;
                CommandCallback callback = (CommandCallback) this.payload;
                BaseError error = (BaseError) this.label;
                SendDataInfo info = (SendDataInfo) this.extra;
                RcspDataHandler.e(handler, callback, error, info);
                return;
            }
        }
    }
}
