/*
 * Runs batch work over media and memory records, with the role of each instance chosen by `kind`
 * and by which constructor built it, so the same fields hold different types in different roles.
 * Built by the single-int constructor, it sends memory-record updates through
 * `MemoryRepository.executor` one record at a time, handing each callback the list and index so
 * the chain can continue. `releasePlayer` and `seekPlayer` treat `owner` as a `MediaPlayer`,
 * `pending` as a `Handler`, `results` as a `TaskRunnable` and `buffer` as a `PlayRecordCallbacks`.
 * Built by the seven-argument constructor, it observes a single media batch and routes it to a
 * `HomeViewModel` (kind 4) or a `MediaViewModel` (any other kind).
 */
package app.background;

import android.media.MediaPlayer;
import android.os.Handler;


import app.base.BaseViewModel;
import app.binding.BindingWorkTask;
import app.binding.DeviceCache;
import app.bridge.MultiTaskHandler;
import app.callback.ConditionalMapper;
import app.db.dao.ZipAudioHolder;
import app.home.HomeViewModel;
import app.home.MediaCleanupTask;
import app.home.MediaRefreshConsumer;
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
import avi.normalize.MediaIndexer;
import com.dravelio.base.ble.cmd.media.PendingMediaFile;
import com.dravelio.glasses.home.ai.memory.bean.MemoryRecord;
import com.dravelio.glasses.home.ai.memory.data.MemoryRepository;
import com.dravelio.glasses.home.ai.memory.data.MemoryRepositoryHolder;
import com.dravelio.glasses.home.media.MediaImportTask;
import com.dravelio.glasses.home.media.MediaViewModel;
import com.dravelio.glasses.home.media.ScanResultConsumer;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;
import com.google.gson.Gson;
import glasses.callbacks.CallbackHandler;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import media.download.DownloadHolder;
import media.download.MediaDownloadSession;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.SingleObserver;
import records.RecordRequest;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class MediaBatchProcessor implements SingleObserver {
    /**
     * Selects the branch in `onSubscribe`, `onError` and `onSuccess`: 4 means a `HomeViewModel`
     * target, any other value a `MediaViewModel`.
     */
    public final int kind;
    public Object owner;
    public Object pending;
    public Object results;
    public Object buffer;
    public Object target;
    /**
     * In the media-batch role, true means the files go through the portrait-crop pipeline; in the
     * player role, true means the last seek reached the end of the track.
     */
    public boolean flag;

    public MediaBatchProcessor(int i) {
        this.kind = i;
        switch (i) {
            // Kind 6 leaves every reference field null, so the repository-backed methods cannot be
            // used on such an instance until something assigns `owner`.
            case 6:
                return;
            default:
                // read so that the repository class is initialised before its holder
                ExecutorService executor = MemoryRepository.executor;
                // `owner` must be the memory repository here, because `queryMemoryIds`,
                // `processRecordAt` and `processRecordsFrom` cast it back and hand it to their
                // tasks.
                this.owner = MemoryRepositoryHolder.instance;
                this.pending = SyncHolder.manager;
                this.results = new CallbackHandler(7);
                this.buffer = new ReminderAudioController();
                this.target = new HashSet();
                return;
        }
    }

    /**
     * Media-batch role: `target` is the view model, `owner` holds the path resolver, `pending` the
     * paths still waiting, `results` receives the accepted files, and `buffer` holds the pending
     * file used to pick the crop mode.
     */
    public MediaBatchProcessor(BaseViewModel baseViewModel, AtomicReference atomicReference, ArrayList arrayList, AtomicReference atomicReference2, boolean z, PendingMediaFile pendingMediaFile, int i) {
        this.kind = i;
        this.target = baseViewModel;
        this.owner = atomicReference;
        this.pending = arrayList;
        this.results = atomicReference2;
        this.flag = z;
        this.buffer = pendingMediaFile;
    }

    /**
     * The SessionTask carries, in order, the processor to run the batch, a shared once-only guard,
     * the listener and the record list; the first parameter is not read.
     */
    public static void runDeviceFallback(MediaBatchProcessor mediaBatchProcessor, SessionTask retryRequest, String str, Runnable runnable) {
        String str2;
        MediaBatchProcessor mediaBatchProcessor2 = (MediaBatchProcessor) retryRequest.first;
        AtomicBoolean atomicBoolean = (AtomicBoolean) retryRequest.second;
        // Once the guard is set, every later caller only gets its runnable run, so the fallback
        // batch is started at most once per guard.
        if (atomicBoolean.get()) {
            runnable.run();
            return;
        }
        // A null reason is logged as "tts_service_error".
        if (str == null) {
            str2 = "tts_service_error";
        } else {
            str2 = str;
        }
        StateListener stateListener = (StateListener) retryRequest.third;
        // compareAndSet closes the race between two callers that both saw false: only the winner
        // reports FALLBACK_DEVICE (4) and starts the batch, and the loser just runs its runnable.
        if (atomicBoolean.compareAndSet(false, true)) {
            reportTriggerResult(4, stateListener);
            mediaBatchProcessor2.runFallbackBatch((List) retryRequest.fourth, str2, runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Maps codes 1 to 7 to readable names for the log only; any other code logs "null". The
     * listener, when present, always gets the raw code, not the name.
     */
    public static void reportTriggerResult(int result, StateListener stateListener) {
        String str;
        switch (result) {
            case 1:
                str = "HANDLED_NOW";
                break;
            case 2:
                str = "ALREADY_HANDLED";
                break;
            case 3:
                str = "DUPLICATE_IN_PROGRESS";
                break;
            case 4:
                str = "FALLBACK_DEVICE";
                break;
            case 5:
                str = "NOT_FOUND";
                break;
            case 6:
                str = "EXPIRED";
                break;
            case 7:
                str = "CANNOT_HANDLE";
                break;
            default:
                str = "null";
                break;
        }
        MediaStabilizeUtils.log("device trigger result=".concat(str));
        if (stateListener != null) {
            stateListener.onStateChanged(result);
        }
    }

    /**
     * Registers the subscription with the target view model so it is disposed together with that
     * model's other work.
     */
    @Override
    public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable disposable) {
        switch (this.kind) {
            case 4:
                ((HomeViewModel) this.target).addDisposable(disposable);
                return;
            default:
                ((MediaViewModel) this.target).addDisposable(disposable);
                return;
        }
    }

    /**
     * An empty list completes at once without logging; otherwise every record is updated with
     * action code 3, one shared timestamp and a null payload.
     */
    public void runFallbackBatch(List records, String reason, Runnable onComplete) {
        if (records.isEmpty()) {
            onComplete.run();
            return;
        }
        MediaStabilizeUtils.log(new StringBuilder("device fallback complete batch, reason=").append(reason).append(", batchSize=").append(records.size()).toString());
        processRecords(records, 3, System.currentTimeMillis(), null, onComplete);
    }

    /**
     * Builds a set of positive ids before touching the repository. With useUnsignedId, an id of -1
     * becomes 4294967295 and is kept; without it, -1 stays negative and is dropped. Zero and null
     * ids are always dropped, and duplicates collapse in the HashSet.
     */
    public void queryMemoryIds(List deviceMemoryIds, boolean useUnsignedId, StateListener stateListener) {
        long uint;
        HashSet localMemoryIds = new HashSet();
        if (deviceMemoryIds != null) {
            Iterator it = deviceMemoryIds.iterator();
            while (it.hasNext()) {
                Integer id = (Integer) it.next();
                if (id != null) {
                    if (useUnsignedId) {
                        uint = Integer.toUnsignedLong(id);
                    } else {
                        uint = id.longValue();
                    }
                    if (uint > 0) {
                        localMemoryIds.add(uint);
                    }
                }
            }
        }
        // If no usable id remains (a null list included), the listener gets CANNOT_HANDLE (7) and
        // no repository work is queued.
        if (localMemoryIds.isEmpty()) {
            reportTriggerResult(7, stateListener);
            return;
        }
        DeviceTriggerCallback callback = new DeviceTriggerCallback(this, localMemoryIds, useUnsignedId, stateListener);
        MemoryRepository repository = (MemoryRepository) this.owner;
        // The lookup runs on the repository executor, and the outcome is delivered to
        // DeviceTriggerCallback, which also gets the id set, the signedness mode and the listener.
        app.tasks.TaskRunnable task = new app.tasks.TaskRunnable(27, repository, callback);
        MemoryRepository.executor.execute(task);
    }

    /**
     * Idempotent: `owner` is nulled after release, so a second call skips the player and only
     * clears the flag and the handler queue again.
     */
    public void releasePlayer() {
        if (((MediaPlayer) this.owner) != null) {
            // stop() is called only while the player is playing; release() is called in every case
            // once a player exists.
            if (((MediaPlayer) this.owner).isPlaying()) {
                ((MediaPlayer) this.owner).stop();
            }
            ((MediaPlayer) this.owner).release();
            this.owner = null;
        }
        // Removing the runnable in `results` from the handler keeps it from running against a
        // player that has just been released.
        this.flag = false;
        ((Handler) this.pending).removeCallbacks((TaskRunnable) this.results);
    }

    /**
     * Clamps the target into range before seeking. With duration 3000, a position of 5000 seeks to
     * 3000 and sets the flag; -500 seeks to 0. A duration of 0 or less means no upper bound and
     * the flag stays false.
     */
    public void seekPlayer(long position) {
        if (((MediaPlayer) this.owner) != null) {
            int duration = ((MediaPlayer) this.owner).getDuration();
            long max = Math.max(0L, position);
            if (duration > 0) {
                max = Math.min(max, duration);
            }
            this.flag = duration > 0 && max >= ((long) duration);
            ((MediaPlayer) this.owner).seekTo((int) max);
            PlayRecordCallbacks callback = (PlayRecordCallbacks) this.buffer;
            if (callback != null) {
                // The listener gets the clamped position, not the requested one, together with the
                // raw duration.
                callback.onPlaybackProgress(max, duration);
            }
        }
    }

    /**
     * A null or empty list runs onAllDone at once; otherwise the chain starts at index 0.
     */
    public void processRecords(List recordIds, int actionCode, long timestampMs, String payload, Runnable onAllDone) {
        if (recordIds == null || recordIds.isEmpty()) {
            onAllDone.run();
        } else {
            processRecordAt(recordIds, 0, actionCode, timestampMs, payload, onAllDone);
        }
    }

    /**
     * Handles one record per call. A null record or one without an id is skipped by recursing on
     * index + 1, so [null, r1] submits only r1. onAllDone runs when the index reaches the list
     * size.
     */
    public void processRecordAt(List records, int index, int actionCode, long timestampMs, String payload, Runnable onAllDone) {
        if (index >= records.size()) {
            onAllDone.run();
            return;
        }
        MemoryRecord record = (MemoryRecord) records.get(index);
        if (record == null || record.getId() == null) {
            processRecordAt(records, index + 1, actionCode, timestampMs, payload, onAllDone);
            return;
        }
        String recordId = record.getId();
        // RecordCallback receives the list, index and arguments, so the next record is started
        // from the callback after the repository finishes, and records run strictly one after
        // another.
        RecordCallback recordCallback = new RecordCallback(this, records, index, actionCode, timestampMs, payload, onAllDone);
        MemoryRepository repository = (MemoryRepository) this.owner;
        RecordRequest request = new RecordRequest(actionCode, timestampMs, payload);
        BackgroundTask task = new BackgroundTask(repository, recordId, request, recordCallback, 14);
        MemoryRepository.executor.execute(task);
    }

    /**
     * Same one-at-a-time chain for speech results: each usable entry is updated with fixed action
     * code 4, a timestamp taken per record and the entry's reason as payload. A null list finishes
     * at once.
     */
    public void processRecordsFrom(List records, int index, final BackgroundWorkTask onDone) {
        if (records == null || index >= records.size()) {
            onDone.run();
            return;
        }
        SpeechResult entry = (SpeechResult) records.get(index);
        MemoryRecord record = entry == null ? null : entry.record;
        if (record == null || record.getId() == null) {
            processRecordsFrom(records, index + 1, onDone);
            return;
        }
        String recordId = record.getId();
        long currentTimeMillis = System.currentTimeMillis();
        String reason = entry.reason;
        // BindingWorkTask carries the list, index and onDone, so the next entry starts from the
        // callback.
        BindingWorkTask bindingWorkTask = new BindingWorkTask(this, records, index, onDone, 3);
        MemoryRepository repository = (MemoryRepository) this.owner;
        RecordRequest request = new RecordRequest(4, currentTimeMillis, reason);
        BackgroundTask task = new BackgroundTask(repository, recordId, request, bindingWorkTask, 14);
        MemoryRepository.executor.execute(task);
    }

    /**
     * Logs the failure with the view model's tag, then drops from that model's pending state the
     * files last stored in `results`, so they are not left marked as pending.
     */
    @Override
    public void onError(Throwable error) {
        switch (this.kind) {
            case 4:
                AtomicInteger atomicInteger = HomeViewModel.instanceCounter;
                HomeViewModel homeViewModel = (HomeViewModel) this.target;
                String str = homeViewModel.tag;
                StringBuilder sb = new StringBuilder("Batch processing failed:");
                StateNames.logThrowableWithBuilder(error, sb, str);
                homeViewModel.removePendingPaths((List) ((AtomicReference) this.results).get());
                return;
            default:
                AtomicInteger atomicInteger2 = MediaViewModel.COUNTER;
                MediaViewModel mediaViewModel = (MediaViewModel) this.target;
                String str2 = mediaViewModel.tag;
                StringBuilder sb2 = new StringBuilder("\u5904\u7406\u5bfc\u5165\u5a92\u4f53\u6587\u4ef6\u5931\u8d25:");
                StateNames.logThrowableWithBuilder(error, sb2, str2);
                mediaViewModel.removeItems((List) ((AtomicReference) this.results).get());
                return;
        }
    }

    @Override
    public void onSuccess(Object item) {
        switch (this.kind) {
            case 4:
                List outPaths = (List) item;
                ArrayList files = new ArrayList(outPaths.size());
                ArrayList deferredPaths = new ArrayList();
                HomeViewModel homeViewModel = (HomeViewModel) this.target;
                for (File file : (List<File>) outPaths) {
                    AtomicInteger atomicInteger = HomeViewModel.instanceCounter;
                    // Null entries skip normalization but are still added to `files`, so the batch
                    // size counted below includes them.
                    if (file != null) {
                        DeviceCache.isBkVideoEnhancementEnabled();
                        MediaIndexer.instance.normalize(file);
                    }
                    files.add(file);
                }
                // `deferredPaths` is never filled in this method, so this block and the
                // "awaitingNormalize" count depend only on that empty list.
                if (!deferredPaths.isEmpty()) {
                    AtomicInteger atomicInteger2 = HomeViewModel.instanceCounter;
                    homeViewModel.removePendingPaths(deferredPaths);
                    StringBuilder sb = new StringBuilder();
                    sb.append("event=pending_media_keep,reason=awaiting_normalize,count=");
                    sb.append(deferredPaths.size());
                    AppLog.logDebug(homeViewModel.tag, sb.toString());
                }
                ArrayList newFiles = ((FileListResolver) ((AtomicReference) this.owner).get()).resolvePaths(files);
                ArrayList remaining = new ArrayList((ArrayList) this.pending);
                remaining.removeAll(newFiles);
                AtomicInteger atomicInteger3 = HomeViewModel.instanceCounter;
                homeViewModel.removePendingPaths(remaining);
                AtomicReference atomicReference = (AtomicReference) this.results;
                atomicReference.set(newFiles);
                // An empty array is passed to toArray, so the array is sized from the list.
                File[] fileArray = (File[]) files.toArray(new File[0]);
                StringBuilder sb2 = new StringBuilder();
                sb2.append("processBatchMediaFiles count: ");
                sb2.append(fileArray.length);
                sb2.append(", awaitingNormalize=");
                sb2.append(deferredPaths.size());
                AppLog.logDebug(homeViewModel.tag, sb2.toString());
                if (fileArray.length > 0) {
                    StringBuilder sb3 = new StringBuilder("need to be cropped to portrait ? ");
                    boolean cropToPortrait = this.flag;
                    app.format.LogFormatter.appendFlagAndLog(homeViewModel.tag, sb3, cropToPortrait);
                    // The crop path maps the files on the io scheduler, with the mode chosen by
                    // the pending file's device check, and delivers the result on the main thread
                    // to ZipAudioHolder; otherwise the files are published to the gallery and the
                    // disposable is tracked by the view model.
                    if (cropToPortrait) {
                        PendingMediaFile pendingFile = (PendingMediaFile) this.buffer;
                        boolean refreshEnabled = pendingFile.isBkDevice();
                        MultiTaskHandler multi = new MultiTaskHandler(this, pendingFile, atomicReference, 10);
                        Observable.just(files)
                                .map(new ConditionalMapper(refreshEnabled, 2))
                                .singleOrError()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new ZipAudioHolder(homeViewModel, multi, files));
                    } else {
                        Completable scan = HomeViewModel.publishToGallery(homeViewModel, fileArray);
                        Scheduler scheduler = AndroidSchedulers.mainThread();
                        homeViewModel.addDisposable(scan.observeOn(scheduler).subscribe(new MediaCleanupTask(this, files, (PendingMediaFile) this.buffer, fileArray, atomicReference, 0), new MediaRefreshConsumer(this, atomicReference, 0)));
                    }
                } else {
                    // With no files to process, the resolved files are acknowledged to the
                    // download session and removed from `pendingPaths` while holding the view
                    // model's lock.
                    List consumedFiles = (List) atomicReference.get();
                    Gson configKey = MediaDownloadSession.gson;
                    DownloadHolder.session.acknowledgePendingFiles(consumedFiles);
                    synchronized (homeViewModel) {
                        homeViewModel.pendingPaths.removeAll(consumedFiles);
                    }
                }
                return;
            // Same flow for a `MediaViewModel`, without the normalize step: resolve, release the
            // paths that were not resolved, store the resolved files, then crop, scan or
            // acknowledge.
            default:
                List allFiles = (List) item;
                ArrayList newFiles2 = ((FileListResolver) ((AtomicReference) this.owner).get()).resolvePaths(allFiles);
                ArrayList remaining2 = new ArrayList((ArrayList) this.pending);
                remaining2.removeAll(newFiles2);
                AtomicInteger atomicInteger4 = MediaViewModel.COUNTER;
                MediaViewModel mediaViewModel = (MediaViewModel) this.target;
                mediaViewModel.removeItems(remaining2);
                AtomicReference atomicReference2 = (AtomicReference) this.results;
                atomicReference2.set(newFiles2);
                File[] fileArray2 = (File[]) allFiles.toArray(new File[0]);
                StringBuilder sb4 = new StringBuilder();
                sb4.append("updateMediaFiles processed count: ");
                StateNames.logIntWithBuilder(fileArray2.length, mediaViewModel.tag, sb4);
                if (fileArray2.length > 0) {
                    StringBuilder sb5 = new StringBuilder("need to be cropped to portrait ? ");
                    boolean cropToPortrait2 = this.flag;
                    app.format.LogFormatter.appendFlagAndLog(mediaViewModel.tag, sb5, cropToPortrait2);
                    // Crop mode uses ConditionalMapper variant 4 and MultiTaskHandler variant 12;
                    // the home branch uses variants 2 and 10.
                    if (cropToPortrait2) {
                        PendingMediaFile pendingFile2 = (PendingMediaFile) this.buffer;
                        boolean countEnabled = pendingFile2.isBkDevice();
                        MultiTaskHandler taskHandler = new MultiTaskHandler(this, pendingFile2, atomicReference2, 12);
                        Observable.just(allFiles)
                                .map(new ConditionalMapper(countEnabled, 4))
                                .singleOrError()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new ZipAudioHolder(mediaViewModel, taskHandler, allFiles));
                    } else {
                        // The scan completion and scan failure are handled by MediaImportTask and
                        // ScanResultConsumer, both given `results` so they can release the stored
                        // files.
                        Completable scan2 = MediaViewModel.scanFiles(mediaViewModel, fileArray2);
                        Scheduler scheduler2 = AndroidSchedulers.mainThread();
                        mediaViewModel.addDisposable(scan2.observeOn(scheduler2).subscribe(new MediaImportTask(this, allFiles, (PendingMediaFile) this.buffer, fileArray2, atomicReference2, 0), new ScanResultConsumer(this, atomicReference2, fileArray2, 0)));
                    }
                } else {
                    // Empty batch: acknowledge the resolved files to the download session and
                    // remove them from `pendingFiles` under the view model's lock.
                    List consumedFiles2 = (List) atomicReference2.get();
                    Gson configKey2 = MediaDownloadSession.gson;
                    DownloadHolder.session.acknowledgePendingFiles(consumedFiles2);
                    synchronized (mediaViewModel) {
                        mediaViewModel.pendingFiles.removeAll(consumedFiles2);
                    }
                }
                return;
        }
    }

}
