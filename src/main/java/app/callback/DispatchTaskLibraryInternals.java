package app.callback;

import app.binding3.DataBindingUtil;
import app.databinding.InspirationItemBinding2;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.AttachedSurfaceControl;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.window.SurfaceSyncGroup;
import com.jieli.jl_bt_ota.interfaces.IActionCallback;
import com.jieli.jl_bt_ota.thread.OtaDataCache;
import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.bean.PrompterContent;
import com.dravelio.base.db.bean.SimultaneousSession;
import com.dravelio.base.utils.FileMover;
import com.dravelio.glasses.ai.AIManager;
import com.dravelio.glasses.ai.translation.TranslationChunkResponse;
import com.dravelio.glasses.conn.bean.ZalvalixFileTransferMeta;
import com.dravelio.glasses.home.ai.memory.bean.MemoryRecord;
import com.dravelio.glasses.home.ai.memory.data.MemoryRepository;
import com.dravelio.glasses.home.media.MediaItemCache;
import com.dravelio.glasses.home.media.MediaPathPair;
import com.dravelio.glasses.home.media.MediaSelectViewModel;
import com.dravelio.glasses.home.media.inspiration.bean.InspirationItemInfo;
import com.dravelio.glasses.home.media.inspiration.ui.InspirationListActivity;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;
import com.dravelio.glasses.home.media.stabilize.process.AllwinnerStabilizeService;
import com.dravelio.glasses.home.media.utils.AviCoverLoader;
import com.dravelio.glasses.home.media.videobuilder.RenderEffects;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import kotlin.Lazy;
import app.list.ItemList;
import app.list.ListSource;
import app.list.ListUtils;
import app.presenter.Presenter;
import app.store.Store;
import app.config.Settings;
import app.playback.ExecutorRegistry;
import app.consumer.ReleaseAction;
import app.reminder.ReminderSpeechCallback;
import app.reminder.ReminderBatch;
import app.reminder.ReminderAudioController;
import app.reminder.StateListener;
import app.reminder.StateNames;
import audio.AudioQueuePlayer;
import app.audio.DefaultSettings;
import lut.AuthExecutor;
import gallalin.MemoryEventTask;
import gallalin.ExecutorTask;
import app.background.MediaBatchProcessor;
import app.tasks.TaskRunnable;
import app.binding.BindingWorkTask;
import app.binding.BleSessionHolder;
import app.translation.TranslationClient;
import app.translation.TranslationCallback;
import app.translation.TranslationManager;
import app.translation.PlaybackController;
import app.translation.AiPreemptionListener;
import app.binding2.TranslationStateMachine;
import app.task.CallbackAdapter;
import app.task.TaggedHolder;
import app.db.dao.ActionTask;
import app.db.dao.BondFlowManager;
import app.db.dao.DbCallable;
import app.rx.CallbackObserver;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.simultaneous.SimultaneousPresenter;
import app.simultaneous.SimChunk;
import app.simultaneous.StepCallback;
import app.http.CallRecord;
import app.log.AppLog;
import app.bluetooth.AiModule;
import app.bluetooth.BtConnectionRegistry;
import prompter.PrompterListVm;
import app.media.tasks.GlassFileBuilder;
import app.media.tasks.SessionTask;
import app.util4.ImageBackupUtils;
import app.format.LogFormatter;
import app.emojiinit.EmojiInitTask;
import app.compat.EmojiCompatImpl;
import app.compat.ControllerHolder;
import app.firmware.ota.ImageFileChecker;
import app.voice.VoiceGuidanceController;
import tts.TtsSession;
import app.imaging2.StampedId;
import androidx.media3.exoplayer.source.MediaLoadData;
import app.home.InterpolateListener;
import app.sync.SyncHolder;
import app.display.DisplayCompat;
import ftp.download.MediaFileDownloader;
import ftp.download.DownloadSession;
import dialogue.Runnable_Reload;
import db.migrations.MigrationConstants;
import app.avi.util.CommonHelpers;
import gyroconfig.GyroVideoStabilizer;

/**
 * Library runnables that R8 merged into {@link DispatchTask}: media3's playlist presenter update,
 * media-source event relay, AudioTrack release and PlayerView's surface sync group, emoji2's
 * EmojiCompat loader start, JieLi OtaDataCache's random-access file open (kind 7), and Retrofit's callback-executor response and failure delivery. Those libraries hold them; nothing in the app creates these kinds, so
 * this file stays out of the build (build/excluded.txt).
 */
final class DispatchTaskLibraryInternals {
    int kind;
    Object receiver;
    Object target;
    Object payload;
    Object extra;

    void run() {
        switch (this.kind) {
            case 7:
                OtaDataCache cache = (OtaDataCache) this.target;
                File file = (File) this.payload;
                IActionCallback cb2 = (IActionCallback) this.extra;
                OtaDataCache.b(cache, file, cb2);
                return;
            case 13:
                ActionTask action = (ActionTask) this.receiver;
                Object target = action.target;
                CallRecord record4 = (CallRecord) target;
                boolean canceled = record4.call.isCanceled();
                df.f_2 callback3 = (df.f_2) this.payload;
                // A call canceled before this task runs is reported through the failure path with
                // an IOException("Canceled"), never as a response.
                if (canceled) {
                    Object target2 = action.target;
                    IOException ioEx = new IOException("Canceled");
                    callback3.o((CallRecord) target2, ioEx);
                    return;
                }
                Object target3 = action.target;
                Object extra1 = this.extra;
                df.M_2 response2 = (df.M_2) extra1;
                callback3.s((CallRecord) target3, response2);
                return;
            case 14:
                ActionTask action2 = (ActionTask) this.receiver;
                Object target4 = action2.target;
                CallRecord record5 = (CallRecord) target4;
                df.f_2 callback4 = (df.f_2) this.payload;
                Object extra2 = this.extra;
                Throwable error = (Throwable) extra2;
                callback4.o(record5, error);
                return;
            case 0:
                // The getClass() calls only force a NullPointerException early when a reference is
                // null.
                Holder holder = (Holder) this.receiver;
                holder.getClass();
                ListSource source = (ListSource) this.payload;
                ItemList items = source.getItems();
                Presenter presenter = holder.presenter;
                Host host = presenter.host;
                host.getClass();
                Store store = presenter.store;
                store.getClass();
                // The store keeps a copy of the list, not the source's list. first and second are
                // set only when the list is non-empty, so extra is read and null-checked only in
                // that case.
                ListUtils copy = ListUtils.copyOf(items);
                store.items = copy;
                if (!items.isEmpty()) {
                    Object firstItem = items.get(0);
                    StampedId first = (StampedId) firstItem;
                    store.first = first;
                    StampedId second = (StampedId) this.extra;
                    second.getClass();
                    store.second = second;
                }
                // The cache is built once, from whatever the store holds at that point, and reused
                // on later updates.
                if ((StampedId) store.cache == null) {
                    StampedId created = Store.create(host, (ListUtils) store.items, (StampedId) store.first, (Settings) store.config);
                    store.cache = created;
                }
                store.update(host.getState());
                return;
            case 1:
                Presenter presenter2 = (Presenter) ((MediaSourceEventRelay) this.receiver).host.presenter;
                Pair pair = (Pair) this.payload;
                Object first2 = pair.first;
                Integer category = (Integer) first2;
                Object second2 = pair.second;
                StampedId item = (StampedId) second2;
                Object second3 = this.extra;
                MediaLoadData held = (MediaLoadData) second3;
                presenter2.onUpstreamDiscarded(category, item, held);
                return;
            case 2:
                AudioTrack track = (AudioTrack) this.receiver;
                Handler handler = (Handler) this.payload;
                ReleaseAction release = (ReleaseAction) this.extra;
                try {
                    track.flush();
                    track.release();
                } finally {
                    if (handler.getLooper().getThread().isAlive()) {
                        handler.post(new ActionRunnable(release, 4));
                    }
                    // The last pending release shuts down the shared release executor.
                    synchronized (ExecutorRegistry.releaseLock) {
                        if (--ExecutorRegistry.pendingReleaseCount == 0) {
                            ExecutorService releaseExecutor = ExecutorRegistry.releaseExecutor;
                            releaseExecutor.shutdown();
                            ExecutorRegistry.releaseExecutor = null;
                        }
                    }
                }
                return;
            case 18:
                EmojiInitTask task2 = (EmojiInitTask) this.receiver;
                MediaStabilizeUtils util = (MediaStabilizeUtils) this.payload;
                ThreadPoolExecutor executor = (ThreadPoolExecutor) this.extra;
                task2.getClass();
                try {
                    Context context2 = task2.context;
                    androidx.recyclerview.widget.Q_2 initConfig = FileMover.createProvider(context2);
                    // A missing font provider is thrown so it lands in the catch block. There the
                    // error is reported and the executor passed in is shut down, so it is not left
                    // running.
                    if (initConfig == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    i0.g fc = (i0.g) initConfig.b;
                    EmojiCompatImpl impl = (EmojiCompatImpl) fc;
                    Object lock = impl.lock;
                    // The executor is assigned under the implementation's own lock, which keeps
                    // this write under the same monitor as other code that locks it.
                    synchronized (lock) {
                        impl.executor = executor;
                    }
                    i0.j_2 initCallback = new i0.j_2(util, executor);
                    Object compat = initConfig.b;
                    ((i0.g) compat).a(initCallback);
                    return;
                } catch (Throwable error2) {
                    util.onError(error2);
                    executor.shutdown();
                    return;
                }
            default:
                SyncHolder holder4 = (SyncHolder) this.receiver;
                holder4.getClass();
                SurfaceView view = (SurfaceView) this.payload;
                AttachedSurfaceControl surface = view.getRootSurfaceControl();
                // A view not attached to a window has no root surface control, and then nothing is
                // synced or applied.
                if (surface == null) {
                    return;
                }
                SurfaceSyncGroup syncGroup2 = LiveDataObserver.createSyncGroup();
                holder4.syncGroup = syncGroup2;
                ExecutorTask handler2 = new ExecutorTask(7);
                // The surface is added to the new sync group before the reload runs and before
                // effects are applied with the current rotation.
                boolean added = syncGroup2.add(surface, handler2);
                ImageFileChecker.checkAdded(added);
                ((Runnable_Reload) this.extra).run();
                int rotation = DisplayCompat.getRotation();
                RenderEffects.applyTo(surface, rotation);
                return;
        }
    }
}
