/*
 * Runs one of many small deferred jobs, choosing the branch by the integer kind given at
 * construction and reading its inputs from the receiver, payload and extra slots, whose types
 * depend on that kind. Each branch casts those slots to the types it expects, so the creator of
 * the task must pair each kind with matching objects. The jobs cover reminder speech, translation
 * chunks and sessions, memory record storage, media path updates, cover loading, video
 * stabilization, download sessions and stall checks, prompter upload and voice guidance. Kinds
 * with no case here fall out of the switch and do nothing.
 */
package app.callback;

import app.binding3.DataBindingUtil;

import app.databinding.InspirationItemBinding2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dravelio.glasses.R;
import com.jieli.jl_bt_ota.interfaces.IActionCallback;
import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.bean.PrompterContent;
import com.dravelio.base.db.bean.SimultaneousSession;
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
import com.dravelio.glasses.home.media.stabilize.process.AllwinnerStabilizeService;
import com.dravelio.glasses.home.media.utils.AviCoverLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;


import app.reminder.ReminderSpeechCallback;
import app.reminder.ReminderBatch;
import app.reminder.ReminderAudioController;
import app.reminder.StateListener;
import app.reminder.StateNames;
import audio.AudioQueuePlayer;
import app.audio.DefaultSettings;
import app.reminder.PrefixSpeechCallback;
import gallalin.MemoryEventTask;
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
import com.dravelio.base.db.bean.SimultaneousChunk;
import app.simultaneous.StepCallback;
import app.log.AppLog;
import app.bluetooth.AiModule;
import app.bluetooth.BtConnectionRegistry;
import prompter.PrompterListVm;
import app.media.tasks.GlassFileBuilder;
import app.media.tasks.SessionTask;
import app.util4.ImageBackupUtils;
import app.format.LogFormatter;
import app.voice.VoiceGuidanceController;
import tts.TtsSession;
import app.home.InterpolateListener;
import ftp.download.MediaFileDownloader;
import ftp.download.DownloadSession;
import db.migrations.MigrationConstants;
import app.avi.util.CommonHelpers;
import gyroconfig.GyroVideoStabilizer;

public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run(); the constructor takes it as the last argument even though it is
     * declared first.
     */
    public final int kind;
    /**
     * Object the branch acts on; its type differs per kind, for example a presenter, repository,
     * view model or HTTP call.
     */
    public final Object receiver;
    /**
     * First input of the branch, such as a record, a session, a path or a text; its meaning is
     * fixed by kind.
     */
    public final Object payload;
    /**
     * Second input of the branch, often a callback, a target path or a language string, depending
     * on kind.
     */
    public final Object extra;

    public DispatchTask(Object receiver, Object payload, Object extra, int kind) {
        this.kind = kind;
        this.receiver = receiver;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void run() {
        // Shared locals initialized before the switch: bitmap is used by kind 12, index by kind 9
        // and stampId by kind 17, whose fallback stamp is therefore 1.
        Bitmap bitmap = null;
        int index = 0;
        int stampId = 1;
        switch (this.kind) {
            case 3:
                ReminderSpeechCallback callback = (ReminderSpeechCallback) this.receiver;
                ReminderBatch batch = callback.batch;
                long sessionId = batch.sessionId;
                // Drops the result when the batch's session is no longer the owner's current one,
                // so speech from a superseded batch is never played.
                if (batch.owner.isCurrent(sessionId)) {
                    MemoryRecord record = callback.record;
                    String text = (String) this.extra;
                    int index2 = callback.index;
                    BindingWorkTask work = new BindingWorkTask(index2, 4, callback, record, text);
                    // Only the first callback of a batch speaks the payload text as a prefix, and
                    // PrefixSpeechCallback then runs the work; later callbacks run the work
                    // directly because started is already set.
                    if (!batch.started) {
                        batch.started = true;
                        String text2 = (String) this.payload;
                        AudioQueuePlayer player = batch.player;
                        PrefixSpeechCallback delivery = new PrefixSpeechCallback(callback, work);
                        ReminderAudioController.speak(batch.owner, text2, false, batch.sessionId, player, delivery);
                        return;
                    }
                    work.run();
                    return;
                }
                return;
            case 4:
                TranslationClient client = (TranslationClient) this.receiver;
                // A received chunk resets the reconnect counter before the chunk is forwarded to
                // the callback.
                client.reconnectAttempts = 0;
                TranslationCallback cb = (TranslationCallback) this.payload;
                TranslationChunkResponse response = (TranslationChunkResponse) this.extra;
                cb.onTranslationChunk(response);
                return;
            case 5:
                AtomicBoolean flag = (AtomicBoolean) this.payload;
                MediaBatchProcessor processor = (MediaBatchProcessor) this.receiver;
                StateListener listener = (StateListener) this.extra;
                processor.getClass();
                // compareAndSet lets only the first task sharing this flag report the trigger
                // result, so a race between several tasks reports once.
                if (flag.compareAndSet(false, true)) {
                    MediaBatchProcessor.reportTriggerResult(1, listener);
                    return;
                }
                return;
            case 6:
                InspirationListActivity activity = (InspirationListActivity) this.receiver;
                int i = InspirationListActivity.DEFAULT_INDEX;
                activity.getClass();
                // Inflates the item layout off-screen and binds the item and the cover bitmap
                // before measuring, so the measured height already reflects the bound content.
                LayoutInflater inflater = LayoutInflater.from(activity);
                InspirationItemBinding2 bindingT = (InspirationItemBinding2) DataBindingUtil.inflate(inflater, R.layout.inspiration_item, null, false);
                InspirationItemInfo item2 = (InspirationItemInfo) this.payload;
                bindingT.bindItem(item2);
                bindingT.executePendingBindings();
                Bitmap bitmap2 = (Bitmap) this.extra;
                bindingT.coverImage.setImageBitmap(bitmap2);
                float f = activity.getResources().getDisplayMetrics().density;
                // Width is 345 density-independent pixels converted to pixels; at density 2.0 that
                // is 690 px, and the height comes from measuring at that width.
                int width = (int) (345.0f * f);
                int widthSpec = View.MeasureSpec.makeMeasureSpec(width, 1073741824);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
                View root = bindingT.getRoot();
                root.measure(widthSpec, heightSpec);
                int height = root.getMeasuredHeight();
                root.layout(0, 0, width, height);
                Dialog dialog = new Dialog(activity);
                // The dialog is kept on the activity so other code can reach and dismiss it later.
                activity.loadingDialog = dialog;
                LinearLayout container = new LinearLayout(activity);
                container.setOrientation(LinearLayout.VERTICAL);
                container.setBackgroundColor(Color.parseColor("#0D0C14"));
                container.addView(root);
                activity.loadingDialog.setContentView(container);
                Window window = activity.loadingDialog.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.width = width;
                    params.height = height;
                    params.gravity = Gravity.CENTER;
                    window.setAttributes(params);
                    // A transparent window background leaves only the container's own dark color
                    // visible around the item view.
                    window.setBackgroundDrawable(new ColorDrawable(0));
                }
                activity.loadingDialog.show();
                // Posting to the root view's queue makes TaskRunnable 22 run after show() has
                // returned and the dialog has been laid out.
                root.post(new TaskRunnable(22, activity, root));
                return;
            case 8:
                ((MemoryRepository) this.receiver).getClass();
                try {
                    MemoryRecord record2 = (MemoryRecord) this.payload;
                    MemoryEventTask task = (MemoryEventTask) this.extra;
                    List<MemoryRecord> records = ((MemoryRepository) this.receiver).load();
                    // The new record is inserted at position 0, ahead of the stored ones, and the
                    // whole list is written back.
                    records.add(0, record2);
                    MemoryRepository.save(records);
                    // The completion task is posted to the main handler only when load and save
                    // succeed; on an exception it is skipped and only an error is logged.
                    MemoryRepository.mainHandler.post(task);
                    return;
                } catch (Exception e) {
                    AppLog.logError("MemoryRepository", "Failed to save memory record");
                    return;
                }
            case 9:
                ((MemoryRepository) this.receiver).getClass();
                try {
                    MemoryRecord record3 = (MemoryRecord) this.payload;
                    MemoryEventTask task2 = (MemoryEventTask) this.extra;
                    List<MemoryRecord> records2 = ((MemoryRepository) this.receiver).load();
                    // Replaces the first stored record whose id equals the given one and saves
                    // only then; a record with a null id never matches, and with no match nothing
                    // is written.
                    for (; index < records2.size(); index++) {
                        MemoryRecord local = records2.get(index);
                        if (local != null && record3.getId() != null && record3.getId().equals(local.getId())) {
                            records2.set(index, record3);
                            MemoryRepository.save(records2);
                            break;
                        }
                    }
                    // The task is posted whether or not a match was found, so callers are notified
                    // even when nothing changed.
                    MemoryRepository.mainHandler.post(task2);
                    return;
                } catch (Exception e2) {
                    AppLog.logError("MemoryRepository", "Failed to replace memory record");
                    return;
                }
            case 10:
                ((MemoryRepository) this.receiver).getClass();
                ArrayList<MemoryRecord> records3 = (ArrayList) this.payload;
                try {
                    // Writes the given list as the full stored set; the optional callback runs on
                    // the main handler only after a successful save.
                    MemoryRepository.save(records3);
                    Runnable callback2 = (Runnable) this.extra;
                    if (callback2 == null) {
                        return;
                    }
                    MemoryRepository.mainHandler.post(callback2);
                    return;
                } catch (Exception e3) {
                    AppLog.logError("MemoryRepository", "Failed to save memory records");
                    return;
                }
            case 11:
                InterpolateListener listener2 = (InterpolateListener) this.receiver;
                MediaSelectViewModel vm = (MediaSelectViewModel) listener2.owner;
                androidx.lifecycle.MutableLiveData mutableLiveData = vm.pendingItems;
                String fromPath = (String) this.payload;
                String toPath = (String) this.extra;
                // The same rename is applied to the pending list under the image filter and to the
                // full media list under the all filter, and each result is kept separately.
                boolean imageUpdated = MediaSelectViewModel.switchItemPath(vm, mutableLiveData, fromPath, toPath, "image");
                boolean allUpdated = MediaSelectViewModel.switchItemPath(vm, vm.mediaItems, fromPath, toPath, "all");
                // The shared cache is renamed only when the full list held the old path.
                if (allUpdated) {
                    MediaItemCache.renamePath(fromPath, toPath);
                }
                // Observers are notified with the old and new path when either list changed; if
                // neither did, nothing is emitted.
                if (imageUpdated || allUpdated) {
                    vm.loadingState.setValue(new MediaPathPair(fromPath, toPath));
                    return;
                }
                return;
            case 12:
                Context context = (Context) this.receiver;
                File file2 = (File) this.payload;
                String key = (String) this.extra;
                try {
                    // Loads the cover synchronously and caches it only when it is not null.
                    bitmap = AviCoverLoader.loadCoverSync(context, key, file2);
                    if (bitmap != null) {
                        AviCoverLoader.BITMAP_CACHE.put(key, bitmap);
                    }
                } catch (Throwable th) {
                    AppLog.logWarn("AviCoverLoader", "cover_load_failed,error=" + th.getClass().getSimpleName());
                } finally {
                    // Delivery in finally runs on success, on a null result and after any
                    // throwable, so waiting requesters always get an answer, possibly null.
                    AviCoverLoader.deliverBitmap(bitmap, key);
                }
                return;
            case 15:
                AllwinnerStabilizeService service = (AllwinnerStabilizeService) this.receiver;
                Messenger replyTo = (Messenger) this.extra;
                int i2 = AllwinnerStabilizeService.FLAG_NONE;
                Bundle data = (Bundle) this.payload;
                // Missing keys default to empty strings, and use_gyro defaults to true; an empty
                // source path fails the isFile check below.
                String src = data.getString("source_path", "");
                String title = data.getString("video_name", "");
                String gyro = data.getString("gyro_path", "");
                String frame = data.getString("frame_path", "");
                boolean useGyro = data.getBoolean("use_gyro", true);
                try {
                    if (!new File(src).isFile()) {
                        AllwinnerStabilizeService.sendFailure(replyTo, "source_video_not_exist");
                        return;
                    }
                    // The stabilizer is a lazily created shared instance; init must come before
                    // decodeVideoFrames, which produces the file named by outputMp4.
                    GyroVideoStabilizer stabilizer = (GyroVideoStabilizer) GyroVideoStabilizer.lazyInstance.getValue();
                    stabilizer.init(title, gyro, frame, src, useGyro);
                    stabilizer.decodeVideoFrames(src);
                    String outputPath = stabilizer.outputMp4;
                    File output = new File(outputPath);
                    // A missing or zero-length output counts as failure, reported with the
                    // stabilizer's last reason or a fixed message when that reason is null.
                    if (!output.isFile() || output.length() <= 0) {
                        String reason = stabilizer.lastFailureReason;
                        String message = reason == null ? "target_video_not_exist" : reason;
                        AllwinnerStabilizeService.sendFailure(replyTo, message);
                        return;
                    }
                    String absolutePath = output.getAbsolutePath();
                    Bundle result = new Bundle();
                    result.putBoolean("success", true);
                    result.putString("target_path", absolutePath);
                    AllwinnerStabilizeService.sendResult(replyTo, 3, result);
                    return;
                } catch (Throwable th2) {
                    AppLog.logTrace("AllwinnerStabilizeService task failed: " + th2.getMessage());
                    AllwinnerStabilizeService.sendFailure(replyTo, th2.getClass().getSimpleName() + ":" + th2.getMessage());
                    return;
                } finally {
                    // The service stops itself on every exit path of this job, including the early
                    // return for a missing source and the error path.
                    service.stopSelf();
                }
            case 16:
                MediaFileDownloader downloader = (MediaFileDownloader) this.receiver;
                downloader.getClass();
                DownloadSession prev = (DownloadSession) this.payload;
                // The previous session is only used for the log message; the next session starts
                // once cleanup of the previous one has completed.
                String prevSessionId = MediaFileDownloader.sessionId(prev);
                DownloadSession next = (DownloadSession) this.extra;
                String nextSessionId = MediaFileDownloader.sessionId(next);
                CommonHelpers.logVerbose("MediaFileDownloader previous session cleanup completed before new session, previousSession=" + prevSessionId + ", newSession=" + nextSessionId);
                downloader.startSession(next);
                return;
            case 17:
                PrompterListVm vm2 = (PrompterListVm) this.receiver;
                PrompterContent content = (PrompterContent) this.payload;
                String title2 = (String) this.extra;
                // An empty title means nothing to send for this item, so the pending content is
                // cleared and the next queued item is processed.
                if (TextUtils.isEmpty(title2)) {
                    vm2.clearPendingContent();
                    vm2.syncUpload();
                    return;
                }
                boolean connected = BleSessionHolder.manager.isConnected();
                LinkedList<PrompterContent> queue = vm2.uploadQueue;
                // When the device is disconnected, the whole upload queue is dropped and sync
                // state is reset instead of trying the next item.
                if (!connected) {
                    queue.clear();
                    vm2.resetSync();
                    AppLog.logWarn("PrompterListVm", "syncUpload: device disconnected before send, abort");
                    return;
                }
                GlassFileBuilder builder = new GlassFileBuilder();
                Context app = ImageBackupUtils.appContext;
                Context appContext = app.getApplicationContext();
                File txtFile = builder.generateFile(appContext, content.getContent(), title2, vm2.timeoutSeconds);
                // If the text file could not be generated, this item is skipped and the upload
                // moves on to the next one.
                if (txtFile == null || !txtFile.exists()) {
                    AppLog.logError("PrompterListVm", "syncUpload: generateFile failed for " + title2);
                    vm2.clearPendingContent();
                    vm2.syncUpload();
                    return;
                }
                // Reuses the content's stamp only when the stamp is known and positive; otherwise
                // it takes the current epoch seconds cast to int, and when that cast is not
                // positive stampId keeps its initial value of 1.
                if (!vm2.stampKnown || content.getFileStampId() <= 0) {
                    long now = System.currentTimeMillis() / 1000;
                    int nowInt = (int) now;
                    if (nowInt > 0) {
                        stampId = nowInt;
                    }
                } else {
                    stampId = content.getFileStampId();
                }
                vm2.pendingStamp = stampId;
                long now2 = System.currentTimeMillis() / 1000;
                int nowInt2 = (int) now2;
                // The update stamp is always the current epoch seconds when positive; for example,
                // with a known stamp of 42 the meta carries stampId 42 and updateStamp set to now.
                int updateStamp = nowInt2 > 0 ? nowInt2 : stampId;
                vm2.pendingUpdateStamp = updateStamp;
                ArrayList arrayList = (ArrayList) builder.lines;
                int lineCount = arrayList.size();
                ArrayList arrayList2 = (ArrayList) builder.extras;
                // The extras are copied into a new list so the transfer meta keeps the values
                // present at this point.
                ArrayList extrasCopy = new ArrayList<>(arrayList2);
                ZalvalixFileTransferMeta meta = new ZalvalixFileTransferMeta(stampId, updateStamp, lineCount, extrasCopy);
                StringBuilder sb = new StringBuilder("syncUpload: uploading ").append(title2).append(", size=");
                sb.append(txtFile.length());
                sb.append(", lines=");
                sb.append(arrayList.size());
                sb.append(", stamp=");
                LogFormatter.appendStamps(sb, stampId, ", updateStamp=", updateStamp, ", preserveStamp=");
                sb.append(vm2.stampKnown);
                sb.append(", remaining=");
                sb.append(queue.size());
                AppLog.logDebug("PrompterListVm", sb.toString());
                AiModule manager = BtConnectionRegistry.manager;
                manager.getClass();
                MultiCallback cb3 = vm2.reconnectTimeoutTask;
                // The reconnect timeout task is handed to the session task as its callback for the
                // file send.
                SessionTask sessionTask = new SessionTask(manager, txtFile, meta, cb3);
                boolean posted = ImageBackupUtils.runIfAllowed(sessionTask);
                // If the send was not allowed to start, this item is dropped and the next queued
                // item is processed.
                if (!posted) {
                    AppLog.logError("PrompterListVm", "syncUpload: sendZalvalixFile returned false for " + title2);
                    vm2.clearPendingContent();
                    vm2.syncUpload();
                    return;
                }
                return;
            case 19:
                VoiceGuidanceController controller = (VoiceGuidanceController) this.receiver;
                TtsSession expected = controller.ttsSession;
                TtsSession activeSession = (TtsSession) this.payload;
                // Audio from an older TTS session is ignored by comparing references with the
                // controller's current session.
                boolean matches = expected == activeSession;
                if (matches) {
                    File file3 = (File) this.extra;
                    // Only an existing regular file with a nonzero length is queued; the player is
                    // created on first use.
                    if (file3 != null && file3.isFile() && file3.length() > 0) {
                        if (controller.player == null) {
                            controller.player = new AudioQueuePlayer();
                        }
                        AudioQueuePlayer player2 = controller.player;
                        String audioPath = file3.getPath();
                        player2.enqueue(audioPath);
                        return;
                    }
                    String message2 = "navVoice, invalid TTS audio file";
                    AppLog.logWarnDefault(message2);
                    return;
                }
                return;
            case 20:
                SimultaneousPresenter presenter3 = (SimultaneousPresenter) this.receiver;
                String TAG = presenter3.tag;
                Throwable error3 = (Throwable) this.payload;
                String errSuffix = "save simultaneous chunk failed: ";
                StateNames.logThrowableWithBuilder(error3, new StringBuilder(errSuffix), TAG);
                // After logging the failure, the chunk is saved again with a null duration.
                presenter3.saveChunk((SimultaneousChunk) this.extra, null);
                return;
            case 21:
                SimultaneousPresenter presenter4 = (SimultaneousPresenter) this.receiver;
                // A presenter that is already started or already stopped ignores a new start
                // request.
                if (presenter4.stopped || presenter4.started) {
                    AppLog.logDebug(presenter4.tag, "ignore duplicate translation start");
                    return;
                }
                presenter4.pendingSave = false;
                presenter4.pendingSummary = false;
                // A session row is created only when none exists; it is inserted on the io
                // scheduler and the two StepCallbacks handle success and error, with the observer
                // tracked as a disposable.
                if (presenter4.session == null) {
                    presenter4.session = new SimultaneousSession((String) this.payload, (String) this.extra);
                    presenter4.creatingSession = true;
                    BondFlowManager dao = ((AppDatabase) MigrationConstants.DEFAULT_SPEC.database).getBondFlowManager();
                    SimultaneousSession session = presenter4.session;
                    dao.getClass();
                    DbCallable flow = new DbCallable(14, dao, session);
                    Single completable = Single.fromCallable(flow);
                    Scheduler scheduler = Schedulers.io();
                    Single observable = completable.subscribeOn(scheduler);
                    StepCallback onNext = new StepCallback(presenter4, 0);
                    StepCallback onError = new StepCallback(presenter4, 1);
                    CallbackObserver observer = new CallbackObserver(onNext, onError, 1);
                    observable.subscribe(observer);
                    presenter4.addDisposable(observer);
                }
                presenter4.started = true;
                presenter4.cancelled = false;
                // The new callback becomes the presenter's current one; kind 22 compares against
                // it to drop attempts from an older start.
                CallbackAdapter listener3 = new CallbackAdapter(presenter4, 23);
                presenter4.translationCallback = listener3;
                TranslationManager tm = presenter4.translation;
                tm.paused = true;
                synchronized (tm) {
                    // A start is refused with a warning while an AI session or a translation is
                    // already running on this manager.
                    boolean translating = tm.aiActive;
                    if (!translating) {
                        translating = tm.translating;
                    }
                    if (translating) {
                        String msg = "\u7ffb\u8bd1\u5df2\u5728\u8fdb\u884c\u4e2d";
                        Log.w("sdk_translation", msg);
                        return;
                    }
                    boolean drained = tm.draining;
                    if (drained) {
                        // Playback still draining from an earlier translation is stopped before
                        // the new one begins.
                        tm.forceStopPlayback("NEW_TRANSLATION");
                    }
                    tm.pending = listener3;
                    boolean aiActive = true;
                    tm.aiActive = true;
                    int reqId = tm.requestId;
                    // requestId is incremented and the new value tags the holder; for example, 7
                    // becomes 8 and the holder carries 8.
                    tm.requestId = reqId + 1;
                    int reqId2 = reqId + 1;
                    TaggedHolder holder3 = new TaggedHolder(reqId2, 5, tm);
                    TranslationStateMachine active = TranslationStateMachine.getActive();
                    // With an active state machine, its registration result decides whether to
                    // continue; without one, the listener is added to the default registry only
                    // when it is not null and the start continues.
                    if (active != null) {
                        AiPreemptionListener listener4 = tm.preemptionListener;
                        aiActive = active.registerListener(listener4);
                    } else {
                        ActionTask defaultReg = DefaultSettings.DEFAULT_SETTINGS;
                        AiPreemptionListener listener5 = tm.preemptionListener;
                        if (listener5 != null) {
                            defaultReg.preemptionListeners.addIfAbsent(listener5);
                        } else {
                            defaultReg.getClass();
                        }
                    }
                    if (!aiActive) {
                        aiActive = false;
                    } else {
                        AIManager manager2 = AIManager.getInstance();
                        boolean chatting = manager2.isAIChatInProgress();
                        // An AI chat in progress takes priority: the preemption listener is
                        // removed and the start is treated as busy.
                        if (chatting) {
                            ActionTask defaultReg2 = DefaultSettings.DEFAULT_SETTINGS;
                            AiPreemptionListener listener6 = tm.preemptionListener;
                            defaultReg2.removeListener(listener6);
                            aiActive = false;
                        }
                    }
                    if (!aiActive) {
                        // A refused start ends the session as busy and rejects the callback with
                        // the current request id.
                        tm.endSession("TASK_BUSY", false);
                        tm.rejectBusy(listener3, tm.requestId);
                        return;
                    }
                    boolean drainingNow = tm.paused;
                    if (drainingNow) {
                        // Bumping the generation marks earlier playback as stale before the player
                        // is released.
                        tm.generation++;
                        tm.playing = true;
                        tm.draining = false;
                        tm.player.release();
                    }
                    PlaybackController player3 = tm.player;
                    Object o = this.extra;
                    String nextLang = (String) o;
                    // The target language is set on both the player and its TTS session so spoken
                    // output uses it.
                    player3.ttsSession.language = nextLang;
                    player3.language = nextLang;
                    // Any pending reconnect is cancelled first so it cannot race the direct
                    // connection opened below.
                    tm.sessions.cancelReconnect();
                    boolean connected2 = tm.aiActive;
                    // The direct connection is opened only while aiActive is still set, with
                    // source and target languages and the tagged holder.
                    if (connected2) {
                        Object o2 = this.payload;
                        String sourceLang = (String) o2;
                        String targetLang = (String) this.extra;
                        tm.sessions.connectDirect(sourceLang, targetLang, holder3);
                        return;
                    }
                    return;
                }
            case 22:
                SimultaneousPresenter presenter5 = (SimultaneousPresenter) this.receiver;
                // The attempt runs only while the presenter is started, not stopped, and still
                // holds the same callback instance it was created for.
                if (!presenter5.stopped && presenter5.started && presenter5.translationCallback == (CallbackAdapter) this.payload) {
                    Runnable attempt = (Runnable) this.extra;
                    attempt.run();
                }
                return;
            case 23:
                SimultaneousPresenter presenter6 = (SimultaneousPresenter) this.receiver;
                SimultaneousChunk chunk = (SimultaneousChunk) this.payload;
                Long duration = (Long) this.extra;
                // The chunk is saved together with its measured duration.
                presenter6.saveChunk(chunk, duration);
                return;
            case 24:
                okhttp3.internal.connection.RealCall call = (okhttp3.internal.connection.RealCall) this.receiver;
                AtomicLong time = (AtomicLong) this.payload;
                String path = (String) this.extra;
                long nowMillis = System.currentTimeMillis();
                long last = time.get();
                // diff is the time since the last recorded progress; for example, last progress at
                // 5,000 ms and now at 16,000 ms gives 11,000, so the call is cancelled.
                long diff = nowMillis - last;
                // Cancel a download that has made no progress for 10 seconds.
                if (call.isCanceled() || diff <= 10000) {
                    return;
                }
                CommonHelpers.logError("downloadFile stalled, cancel call: " + path);
                // A call that is already cancelled is left alone, so the stall message is not
                // logged again.
                call.cancel();
                return;
        }
    }
}
