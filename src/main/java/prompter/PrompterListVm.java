/*
 * Holds the prompter content list: it loads rows from the database, tracks the selection and runs
 * a queued sync of contents to the glasses. loadContents runs a query on the io scheduler and
 * hands the list or error to PromptLoadCallback on the main thread. A sync pass starts at
 * reconcileAndSync, which checks the device connection and the shared ExclusiveOwner lock.
 * syncUpload then takes one queued item per call and either renames it in place through
 * TeleFileSyncExecutor or deletes and re-uploads it, and commitPendingContent stores the new
 * stamps. Each pass ends in finishReconcile or resetSync, both of which release the lock, while
 * the pending fields carry the item in flight between these steps.
 */
package prompter;

import app.db.PooledQuery;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import app.binding3.ObservableBoolean;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import app.binding.DeviceCache;
import app.binding.BleSessionHolder;
import app.db.dao.PrompterContentQueryTask;
import app.db.dao.PrompterContentStore;
import app.db.dao.PrompterContentWriteTask;
import app.live.VersionedLiveData;
import app.log.AppLog;
import app.prefs2.PrefsHolder;
import app.prompter.dispatch.DispatcherHolder;
import app.prompter.dispatch.ZalvalixDispatcher;
import app.galroza.ExclusiveOwner;
import app.galroza.FileImportError;
import app.galroza.PrompterFiles;
import app.galroza.PrompterSessionState;
import app.galroza.TeleDeleteCoordinator;
import app.galroza.TeleFileSyncExecutor;
import app.transport2.ContentSelection;
import tasks.SearchCallable;
import app.callback.DispatchTask;
import app.callback.MultiCallback;
import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.bean.PrompterContent;
import com.dravelio.base.utils.FileMover;
import com.dravelio.glasses.home.media.MediaTaskCallback;
import db.migrations.MigrationConstants;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * 稿件主列表 ViewModel
 * 管理稿件数据加载、选中状态、删除操作
 */
public class PrompterListVm extends ViewModel {
    private static final String TAG = "PrompterListVm";
    /**
     * A new item (stamp 0 or below) is refused with DEVICE_FULL once glassNames holds 8 or more
     * names; items that already have a stamp can still be renamed.
     */
    private static final int MAX_GLASS_FILES = 8;
    public final ContentSelection contentState = new ContentSelection(2);
    public final MutableLiveData loadingState = new MutableLiveData();
    public final MutableLiveData loadedEvent = new MutableLiveData();
    public final MutableLiveData deleteEvent = new MutableLiveData();
    /** Why an import or an upload failed (EMPTY, TOO_LARGE, DEVICE_FULL, ...). */
    public final MutableLiveData importError = new MutableLiveData();
    /** An imported or shared text, ready to open in the editor. */
    public final VersionedLiveData importDraft = new VersionedLiveData();
    public final VersionedLiveData playState = new VersionedLiveData();
    public final MutableLiveData teleInfo = new MutableLiveData();
    /**
     * File names on the glasses; while null, the DEVICE_FULL check and the name bookkeeping in
     * commitPendingContent are skipped.
     */
    public ArrayList<String> glassNames;
    // The glasses' file creation stamps, in step with glassNames.
    public ArrayList<Integer> localNames;
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * syncUpload polls items from the head one at a time, and every abort path clears it.
     */
    public final LinkedList<PrompterContent> uploadQueue = new LinkedList<>();
    public boolean uploading = false;
    public int timeoutSeconds = 60;
    /**
     * pendingStamp through pendingContent describe the item in flight; commitPendingContent reads
     * them and clearPendingContent resets all five together.
     */
    public int pendingStamp;
    public int pendingUpdateStamp;
    public String pendingTitle;
    public PrompterContent pendingContent;
    public boolean stampKnown = false;
    public boolean syncActive = false;
    public boolean reconnectPending = false;
    /**
     * Set true by a successful load and false by a failed one in PromptLoadCallback.
     */
    public boolean contentsLoaded = false;
    /**
     * Makes finishReconcile run the glass-name clearing task; SyncMarkClearTask clears it on
     * success, PromptLoadCallback case 1 on failure, and resetSync on abort.
     */
    public boolean deletePending = false;
    public boolean clearMarksPending = false;
    /**
     * Identifies this view model to ExclusiveOwner; the same object passed to tryAcquire is passed
     * to release.
     */
    public final Object transferLock = new Object();
    /**
     * Carries the posted upload steps on the main looper; cancelSync removes every callback and
     * message on it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final SyncResetTask resetTask = new SyncResetTask(this, 1);
    public final TeleObserver teleInfoObserver = new TeleObserver(this, 0);
    public final TeleObserver playStateObserver = new TeleObserver(this, 1);
    public final MultiCallback reconnectTimeoutTask = new MultiCallback(this, 20);

    /**
     * Both observers are attached with observeForever and stay attached until onCleared removes
     * them.
     */
    public PrompterListVm() {
        ZalvalixDispatcher dispatcher = DispatcherHolder.INSTANCE;
        dispatcher.configHandler.observeForever(teleInfoObserver);
        dispatcher.stateHandler.observeForever(playStateObserver);
    }

    /**
     * Abort path: drops the item in flight and releases the lock without persisting anything;
     * callers clear uploadQueue themselves where they need to.
     */
    public final void resetSync() {
        uploading = false;
        deletePending = false;
        clearMarksPending = false;
        clearPendingContent();
        ExclusiveOwner.INSTANCE.release(transferLock);
    }

    /**
     * An empty queue goes straight to finishReconcile, so pending delete or mark work still runs
     * when there is nothing to upload.
     */
    public final void reconcileAndSync() {
        if (uploadQueue.isEmpty()) {
            finishReconcile();
            AppLog.logDebug(TAG, "reconcileAndSync: no upload needed after delete");
        } else if (!BleSessionHolder.manager.isConnected()) {
            uploadQueue.clear();
            resetSync();
            AppLog.logWarn(TAG, "reconcileAndSync: device disconnected before upload");
        } else if (!ExclusiveOwner.INSTANCE.tryAcquire(transferLock, TAG)) {
            // The owner tag is read under the owner's monitor only for the log line.
            ExclusiveOwner owner = ExclusiveOwner.INSTANCE;
            String currentOwner;
            synchronized (owner) {
                currentOwner = owner.ownerTag;
            }
            AppLog.logWarn(TAG, "reconcileAndSync: transfer busy, owner=" + currentOwner);
            // A busy transfer drops the whole queue rather than retrying it later.
            uploadQueue.clear();
            resetSync();
        } else {
            syncUpload();
        }
    }

    /**
     * Ends every sync pass and releases the lock first. With a delete pending, a database task
     * runs on Schedulers.io(); success clears glass names and both flags, and failure still clears both
     * flags.
     */
    public final void finishReconcile() {
        uploading = false;
        ExclusiveOwner.INSTANCE.release(transferLock);
        if (deletePending) {
            PrompterContentStore dao = ((AppDatabase) MigrationConstants.DEFAULT_SPEC.database).prompterContentDao();
            io.reactivex.rxjava3.core.Completable single = io.reactivex.rxjava3.core.Completable.fromCallable(new SearchCallable(dao, 2)).subscribeOn(Schedulers.io());
            Scheduler scheduler = AndroidSchedulers.mainThread();
            // Success goes to SyncMarkClearTask case 0 and failure to PromptLoadCallback case 1,
            // both on the main thread; adding the subscription to disposables lets onCleared stop
            // it.
            disposables.add(single.observeOn(scheduler).subscribe(new SyncMarkClearTask(this, 0), new PromptLoadCallback(this, 1)));
        } else {
            if (clearMarksPending) {
                // Without a delete pending, a mark clear only records the current device address
                // as the last synced one, and the flag is cleared whether or not an address
                // exists.
                String addr = DeviceCache.getPref("device_address");
                if (!TextUtils.isEmpty(addr) && !TextUtils.isEmpty(addr)) {
                    PrefsHolder.prefs.putString("prompter_last_synced_device_address", addr);
                }
                clearMarksPending = false;
            }
        }
        AppLog.logDebug(TAG, "finishReconcileSuccess");
    }

    public final void loadContents() {
        ((ObservableBoolean) contentState.loading).set(true);
        PrompterContentStore dao = ((AppDatabase) MigrationConstants.DEFAULT_SPEC.database).prompterContentDao();
        // Rows are ordered with the most recently used first, and the query binds no arguments.
        PooledQuery query = PooledQuery.obtain(0, "SELECT * FROM PrompterContent ORDER BY lastUsedTime DESC");
        Single single = io.reactivex.rxjava3.core.Single.fromCallable(new PrompterContentQueryTask(dao, query, 1)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        // Code 0 receives the list and code 2 receives the error; the observer is added to
        // disposables so onCleared can dispose it.
        ConsumerSingleObserver observer = new ConsumerSingleObserver(new PromptLoadCallback(this, 0), new PromptLoadCallback(this, 2));
        single.subscribe(observer);
        disposables.add(observer);
    }

    /**
     * Takes one queue item per call and recurses until the queue is empty; each path ends in
     * finishReconcile, resetSync or a posted DispatchTask.
     */
    public final void syncUpload() {
        if (uploadQueue.isEmpty()) {
            finishReconcile();
            AppLog.logDebug(TAG, "syncUpload: all done");
        } else if (!BleSessionHolder.manager.isConnected()) {
            uploadQueue.clear();
            resetSync();
            AppLog.logWarn(TAG, "syncUpload: device disconnected, abort");
        } else {
            PrompterContent content = uploadQueue.poll();
            // For example, with 8 names known and an item whose stamp is 0, the item is rejected
            // and the rest of the queue is dropped, but finishReconcile still runs.
            if (glassNames != null && glassNames.size() >= MAX_GLASS_FILES && content != null && content.getFileStampId() <= 0) {
                importError.setValue(FileImportError.DEVICE_FULL);
                clearPendingContent();
                uploadQueue.clear();
                finishReconcile();
            } else {
                pendingContent = content;
                String safeTitle = PrompterFiles.toSafeFileName(content.getTitle());
                pendingTitle = safeTitle;
                // True only for items that already carry a file stamp from the glasses.
                stampKnown = content.getFileStampId() > 0;
                int syncStamp = content.getFileStampId();
                if (syncStamp > 0) {
                    // A stored update stamp above 0 is kept as it is; otherwise nowStamp is used
                    // when positive and raised to at least syncStamp + 1, so with syncStamp 500
                    // and nowStamp 0 the value goes from 1 to 501.
                    int updateStamp = content.getUpdateStampId() > 0 ? content.getUpdateStampId() : 1;
                    if (content.getUpdateStampId() <= 0) {
                        int allocated = FileMover.nowStamp();
                        if (allocated > 0) {
                            updateStamp = allocated;
                        }
                        if (syncStamp > 0) {
                            updateStamp = Math.max(updateStamp, syncStamp + 1);
                        }
                    }
                    // In-place rename: on success commit with the new file name (synthetic
                    // true) and continue with the next item.
                    if (TeleFileSyncExecutor.sendModifyTitle(syncStamp, updateStamp, safeTitle)) {
                        pendingStamp = syncStamp;
                        pendingUpdateStamp = updateStamp;
                        pendingTitle = safeTitle;
                        AppLog.logDebug(TAG, "syncUpload: title rename via modifyTitle, stamp=" + syncStamp + ", updateStamp=" + updateStamp + ", " + content.getGlassFileName() + " -> " + safeTitle);
                        commitPendingContent(true);
                        // The rename completes within the call, so the next item starts at once.
                        syncUpload();
                        return;
                    }
                    AppLog.logWarn(TAG, "syncUpload: modifyZalvalixTitle failed, stamp=" + syncStamp);
                }
                // Rename failed: delete the old file, then upload under the new title after 100 ms
                // while the pending fields stay set. Items without a stamp are uploaded at once.
                if (syncStamp > 0) {
                    AppLog.logDebug(TAG, "syncUpload: title rename fallback delete+upload, stamp=" + syncStamp + ", -> " + safeTitle);
                    // The delete is tracked under the old stamp; commitPendingContent later clears
                    // that tracking through clearOverwriteTracking with the item's old stamp.
                    TeleDeleteCoordinator.INSTANCE.executeOverwriteDelete(syncStamp);
                    mainHandler.postDelayed(new DispatchTask(this, content, safeTitle, 17), 100);
                } else {
                    mainHandler.post(new DispatchTask(this, content, safeTitle, 17));
                }
            }
        }
    }

    public final void clearPendingContent() {
        pendingContent = null;
        pendingTitle = null;
        pendingStamp = 0;
        pendingUpdateStamp = 0;
        stampKnown = false;
    }

    /**
     * All pending fields are copied and cleared before anything else, so the next step starts with
     * empty pending state. With synthetic true the pending title becomes the new glass file name;
     * with false the stored name is kept.
     */
    public final void commitPendingContent(boolean synthetic) {
        PrompterContent content = pendingContent;
        int stamp = pendingStamp;
        int updateStamp = pendingUpdateStamp;
        String newFileName = synthetic ? pendingTitle : null;
        String oldFileName = content != null ? content.getGlassFileName() : null;
        int oldStampId = content != null ? content.getFileStampId() : 0;
        clearPendingContent();
        if (oldStampId > 0) {
            TeleDeleteCoordinator.INSTANCE.clearOverwriteTracking(oldStampId);
        }
        // Nothing is written unless the row is saved (id above 0) and the stamp is positive; with
        // pendingStamp 0 the item stays unchanged.
        if (content != null && content.id > 0 && stamp > 0) {
            content.setFileStampId(stamp);
            if (updateStamp > 0) {
                content.setUpdateStampId(updateStamp);
            }
            if (!TextUtils.isEmpty(newFileName)) {
                content.setGlassFileName(newFileName);
                // Keeps glassNames in step for the MAX_GLASS_FILES check: the old name is removed
                // and the new one is added only if absent, so a renamed file counts once.
                if (glassNames != null) {
                    if (!TextUtils.isEmpty(oldFileName)) {
                        glassNames.remove(oldFileName);
                    }
                    if (!glassNames.contains(newFileName)) {
                        glassNames.add(newFileName);
                    }
                }
            }
            PrompterContentStore dao = ((AppDatabase) MigrationConstants.DEFAULT_SPEC.database).prompterContentDao();
            // The row is written on the io scheduler with no observeOn, so its callbacks run off
            // the main thread.
            disposables.add(io.reactivex.rxjava3.core.Completable.fromCallable(new PrompterContentWriteTask(dao, content, 1)).subscribeOn(Schedulers.io()).subscribe(new PersistStampTask(content, stamp, updateStamp, newFileName, synthetic), new MediaTaskCallback(23)));
        }
    }

    /**
     * The content whose id equals PrompterSessionState's current stamp id can never be selected;
     * every other id flips its membership on each call.
     */
    public final void toggleContentId(int id) {
        if (id == PrompterSessionState.INSTANCE.getStampId()) {
            return;
        }
        HashSet<Integer> selectedContentIds = (HashSet<Integer>) contentState.selectedIds;
        if (selectedContentIds.contains(id)) {
            selectedContentIds.remove(id);
        } else {
            selectedContentIds.add(id);
        }
        contentState.refresh();
    }

    @Override
    public final void onCleared() {
        super.onCleared();
        cancelSync();
        reconnectPending = false;
        mainHandler.removeCallbacks(resetTask);
        ZalvalixDispatcher dispatcher = DispatcherHolder.INSTANCE;
        dispatcher.configHandler.removeObserver(teleInfoObserver);
        dispatcher.stateHandler.removeObserver(playStateObserver);
        // Disposes the load, clear and write subscriptions so their callbacks are no longer
        // delivered to this view model.
        disposables.clear();
    }

    public final void cancelSync() {
        syncActive = false;
        // Passing null removes every posted upload step here, and the same is done for the delete
        // coordinator, so no queued upload or delete runs after a cancel.
        mainHandler.removeCallbacksAndMessages(null);
        TeleDeleteCoordinator coordinator = TeleDeleteCoordinator.INSTANCE;
        coordinator.mainHandler.removeCallbacksAndMessages(null);
        coordinator.deleteQueue.clear();
        coordinator.pendingCallback = null;
        uploadQueue.clear();
        resetSync();
        AppLog.logDebug(TAG, "syncUpload: cancelled");
    }
}
