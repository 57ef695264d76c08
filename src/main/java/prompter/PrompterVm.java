package prompter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import app.binding.BleSessionHolder;
import app.binding.BindingWorkTask;
import app.bluetooth.BtConnectionRegistry;
import app.db.PooledQuery;
import app.db.dao.PrompterContentQueryTask;
import app.db.dao.PrompterContentStore;
import app.db.dao.PrompterContentWriteTask;
import app.galroza.FileImportError;
import app.galroza.PrompterFiles;
import app.galroza.PrompterSessionState;
import app.galroza.TeleDeleteCoordinator;
import app.galroza.TeleFileSyncExecutor;
import app.keepalive.AppUtils;
import app.live.VersionedLiveData;
import app.log.AppLog;
import app.lorromex.AlignmentResult;
import app.lorromex.ControllerState;
import app.lorromex.PlaybackSnapshot;
import app.lorromex.PlaybackStateHolder;
import app.lorromex.PrompterRequester;
import app.lorromex.PrompterSessionRuntime;
import app.media.tasks.GlassFileBuilder;
import app.prompter.dispatch.DispatcherHolder;
import app.prompter.dispatch.ZalvalixDispatcher;
import app.callback.CallbackAdapter;
import asr.AsrConnectionState;
import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.bean.PrompterContent;
import com.dravelio.glasses.audio.zalvalix.data.bean.PrompterSession;
import app.prompter.ui.PrompterSaveCallback;
import com.dravelio.glasses.conn.bean.ZalvalixFileTransferMeta;
import com.dravelio.glasses.conn.protos.TeleInfo;
import com.dravelio.glasses.conn.protos.TelePlayStateInfo;
import com.dravelio.glasses.home.media.MediaTaskCallback;
import com.google.protobuf.ProtocolStringList;
import db.migrations.MigrationConstants;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;
import markdown.block.BlockStartResult;

import java.io.File;
import java.util.ArrayList;

/**
 * The teleprompter screens' view model: the editor's script, its save and its upload to the
 * glasses, and the prompting page's session (the matcher link, the glasses' rows, cold-start and
 * firmware-restart recovery, the hand-over to the background runtime).
 */
public class PrompterVm extends ViewModel implements DefaultLifecycleObserver {
    private static final String TAG = "PrompterVm";

    public final PrompterUiState session = new PrompterUiState();
    /** An imported draft, ready to edit. */
    public final VersionedLiveData<PrompterContent> stampLive = new VersionedLiveData<>();
    /** Why an import failed. */
    public final VersionedLiveData<FileImportError> hintLive = new VersionedLiveData<>();
    /** The stored script being edited, after each load, save and upload. */
    public final VersionedLiveData<PrompterContent> contentLive = new VersionedLiveData<>();
    /** The glasses' file limits and names, answered to queryGlassConfig. */
    public final VersionedLiveData<TeleInfo> progressLive = new VersionedLiveData<>();
    public final MutableLiveData<Boolean> busyLive = new MutableLiveData<>(Boolean.FALSE);
    /** The end of an upload: true when the glasses hold the script. */
    public final VersionedLiveData<Boolean> uploadDoneLive = new VersionedLiveData<>();
    /** The upload's progress in percent. */
    public final MutableLiveData<Integer> sessionStateLive = new MutableLiveData<>(0);
    public final VersionedLiveData<java.util.List> contentListLive = new VersionedLiveData<>();
    /** Each match result that moved the reading position. */
    public final VersionedLiveData<Object> fileStampLive = new VersionedLiveData<>();
    /** True once the whole script has been read. */
    public final VersionedLiveData<Boolean> statusLive = new VersionedLiveData<>();

    public final CompositeDisposable disposables = new CompositeDisposable();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public FileImportError uploadResult;
    /** The script's file name on the glasses, as stored. */
    public String resolvedTitle;
    /** The title loaded with the script, the baseline of a rename. */
    public String pendingTitle;
    public boolean uploadInProgress;
    public boolean awaitingConfig;
    public AlignmentResult lastDeviceInfo;
    /** The file name and display length of the last upload, handed to the prompting page. */
    public String fileName;
    public int displayLength;
    public Runnable pendingOverwrite;

    // The prompting page.
    public final PrompterRequester requester = new PrompterRequester();
    /** A block the user picked to jump to (replaceActive, newIndex) and the reading row (newColumn). */
    public final BlockStartResult blockStart = new BlockStartResult(-1, -1, false);
    public final ControllerState controllerState = new ControllerState();
    public GlassFileBuilder glassFile;
    /** The selected line, -1 for none. */
    public int activeLine = -1;
    public final PrompterAction startAckTimeoutTask = new PrompterAction(this, 0);
    public final PrompterAction configTimeoutTask = new PrompterAction(this, 4);
    public boolean awaitingLocalStartAck;
    public boolean awaitingRestartConfig;
    public PlaybackSnapshot pausedSnapshot;
    public int configRetryCount;
    public boolean coldStartPending;
    public boolean endPending;
    public int deviceRow;
    public int devicePlayTime;
    public TelePlayStateInfo.TeleActiveType coldStartActive;
    public boolean joinGlassSession;
    public boolean resyncRequested;
    public boolean resyncInProgress;
    public boolean resyncFromStart;
    public boolean detached;

    public final Observer<Object> configObserver = this::onGlassConfig;

    public PrompterVm() {
        DispatcherHolder.INSTANCE.configHandler.observeForever(configObserver);
        disposables.add(requester.matchResultLiveData.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PrompterResultConsumer(this, 3), new MediaTaskCallback(26)));
    }

    public final void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    private static PrompterContentStore dao() {
        return ((AppDatabase) MigrationConstants.DEFAULT_SPEC.database).prompterContentDao();
    }

    /**
     * Remembers the stored row the editor opened (its title and glass file name) as the baseline
     * of later renames; a new script only keeps its title.
     */
    public final void loadContentTitle(int contentId, String title) {
        if (contentId <= 0) {
            pendingTitle = title;
            return;
        }
        addDisposable(dao().getById(contentId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackAdapter(contentId, 0, this), new MediaTaskCallback(24)));
    }

    public final void loadPrompterContents() {
        PooledQuery query = PooledQuery.obtain(0, "SELECT * FROM PrompterContent ORDER BY lastUsedTime DESC");
        Single single = Single.fromCallable(new PrompterContentQueryTask(dao(), query, 1))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        ConsumerSingleObserver observer = new ConsumerSingleObserver(new PrompterResultConsumer(this, 2), new KeyParserDispatcher(0));
        single.subscribe(observer);
        addDisposable(observer);
    }

    /** Tells the callback whether another stored script already has this title. */
    public final void checkTitleDuplicate(String title, int contentId, PrompterSaveCallback callback) {
        PooledQuery query = PooledQuery.obtain(2, "SELECT COUNT(*) FROM PrompterContent WHERE title = ? AND id != ?");
        query.bindString(1, title == null ? "" : title);
        query.bindLong(2, contentId);
        Single single = Single.fromCallable(new PrompterContentQueryTask(dao(), query, 2))
                .onErrorReturnItem(0).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        addDisposable(single.subscribe(count -> callback.onSaveResult(((Integer) count) > 0), error -> callback.onSaveResult(false)));
    }

    /** The glass file name of the script being edited, or the fallback when it has none. */
    public final String getSyncedFileName(String fallback) {
        PrompterContent content = contentLive.getValue();
        if (content != null && !TextUtils.isEmpty(content.getGlassFileName())) {
            return content.getGlassFileName();
        }
        return fallback;
    }

    public final int resolveCreateStamp() {
        PrompterContent content = contentLive.getValue();
        return content != null ? content.getFileStampId() : 0;
    }

    public final int resolveUpdateStamp() {
        PrompterContent content = contentLive.getValue();
        return content != null ? content.getUpdateStampId() : 0;
    }

    /** Asks the glasses for their file limits and names; progressLive gets the answer. */
    public final void queryGlassConfig() {
        awaitingConfig = true;
        boolean sent = BtConnectionRegistry.INSTANCE.queryConfig();
        AppLog.logDebug(TAG, "queryGlassConfig: sent=" + sent);
    }

    public final void onGlassConfig(Object info) {
        if (info != null && awaitingConfig) {
            awaitingConfig = false;
            progressLive.setValue((TeleInfo) info);
        }
    }

    public final void setBusy(boolean busy) {
        uploadInProgress = busy;
        busyLive.setValue(busy);
    }

    /** Ends an upload; error says why a failed one failed (DEVICE_FULL, TOO_LARGE) or is null. */
    public final void setUploadResult(boolean success, FileImportError error) {
        uploadResult = success ? null : error;
        setBusy(false);
        uploadDoneLive.setValue(success);
    }

    /** Drops an upload that waits for its old file's delete on the glasses. */
    public final void cancelPendingDeletes() {
        if (pendingOverwrite != null) {
            handler.removeCallbacks(pendingOverwrite);
            pendingOverwrite = null;
        }
        int stamp = resolveCreateStamp();
        if (stamp > 0) {
            TeleDeleteCoordinator.INSTANCE.clearOverwriteTracking(stamp);
        }
    }

    /** The glasses' file list for a saved script: it is uploaded unless an upload runs. */
    public final void handleDeviceFileList(TeleInfo info) {
        lastDeviceInfo = TeleFileSyncExecutor.toFileSyncState(info);
        if (uploadInProgress) {
            AppLog.logDebug(TAG, "handleDeviceFileList: skip, syncing");
            return;
        }
        uploadFileToGlass(info.getSupportDisplayLen(), info.getSupportFileSize(), info.getFileNameArrayList());
    }

    /**
     * Lays the script out for the glasses' display and sends it. A full glasses (no slot for a
     * script they do not hold yet) or a file above their size limit fails the upload; a script
     * they hold under an old name is deleted there first.
     */
    public final void uploadFileToGlass(int displayLen, int maxFileSize, ProtocolStringList glassNames) {
        String title = PrompterFiles.toSafeFileName((String) session.title.get());
        String text = (String) session.content.get();
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(text) || !BleSessionHolder.manager.isConnected()) {
            AppLog.logWarn(TAG, "uploadFileToGlass: nothing to send or disconnected");
            setUploadResult(false, null);
            return;
        }
        int stamp = resolveCreateStamp();
        String oldName = getSyncedFileName(resolvedTitle);
        boolean onGlass = glassNames != null && !TextUtils.isEmpty(oldName) && glassNames.contains(oldName);
        TeleInfo info = progressLive.getValue();
        int maxFiles = info != null && info.getSupportFileCount() > 0 ? info.getSupportFileCount() : 8;
        if (!onGlass && glassNames != null && glassNames.size() >= maxFiles) {
            setUploadResult(false, FileImportError.DEVICE_FULL);
            return;
        }
        GlassFileBuilder builder = new GlassFileBuilder();
        File file = builder.generateFile(AppUtils.appContext(), text, title, displayLen);
        if (file == null || !file.exists()) {
            AppLog.logError(TAG, "uploadFileToGlass: generateFile failed for " + title);
            setUploadResult(false, FileImportError.IO_ERROR);
            return;
        }
        if (maxFileSize > 0 && file.length() > maxFileSize) {
            setUploadResult(false, FileImportError.TOO_LARGE);
            return;
        }
        glassFile = builder;
        displayLength = displayLen;
        uploadResult = null;
        setBusy(true);
        sessionStateLive.setValue(0);
        if (onGlass && stamp > 0) {
            // The old file goes first; the upload follows once the delete had time to land.
            TeleDeleteCoordinator.INSTANCE.executeOverwriteDelete(stamp);
            pendingOverwrite = new BindingWorkTask(this, file.getPath(), (int) file.length(), glassNames);
            handler.postDelayed(pendingOverwrite, 100L);
            return;
        }
        beginOverwriteUpload(file.getPath(), (int) file.length(), glassNames);
    }

    /** Sends the laid-out file under a new update stamp; the script's create stamp is kept. */
    public final void beginOverwriteUpload(String filePath, int fileSize, ProtocolStringList glassNames) {
        pendingOverwrite = null;
        File file = new File(filePath);
        int now = (int) (System.currentTimeMillis() / 1000);
        int stamp = resolveCreateStamp() > 0 ? resolveCreateStamp() : Math.max(1, now);
        int updateStamp = Math.max(stamp + 1, now);
        String name = file.getName();
        ArrayList lines = glassFile == null ? new ArrayList() : (ArrayList) glassFile.lines;
        ArrayList offsets = glassFile == null ? new ArrayList() : new ArrayList((ArrayList) glassFile.extras);
        ZalvalixFileTransferMeta meta = new ZalvalixFileTransferMeta(stamp, updateStamp, lines.size(), offsets);
        AppLog.logDebug(TAG, "beginOverwriteUpload: " + name + ", size=" + fileSize + ", stamp=" + stamp + ", updateStamp=" + updateStamp);
        PrompterUploadListener listener = new PrompterUploadListener(this, stamp, updateStamp, name);
        if (!BtConnectionRegistry.manager.sendZalvalixFile(file, meta, listener)) {
            AppLog.logError(TAG, "beginOverwriteUpload: sendZalvalixFile returned false for " + name);
            setUploadResult(false, null);
        }
    }

    /** A finished upload: the stamps and file name are stored with the script. */
    public final void onUploadCompleted(int stamp, int updateStamp, String name) {
        fileName = name;
        requester.setGlassFileName(name);
        PrompterSessionState state = PrompterSessionState.INSTANCE;
        state.curRow = stamp;
        state.totalRows = updateStamp;
        int contentId = session.position.get();
        if (contentId > 0) {
            recordDeviceFile(contentId, stamp, updateStamp, name);
        }
        sessionStateLive.setValue(100);
        setUploadResult(true, null);
    }

    /** Stores the glasses' stamps and file name with the script's row, then in the shown row. */
    public final void recordDeviceFile(int contentId, int stamp, int updateStamp, String name) {
        PrompterContentStore dao = dao();
        Completable write = dao.getById(contentId).flatMapCompletable(row -> {
            PrompterContent stored = (PrompterContent) row;
            if (stamp > 0) {
                stored.setFileStampId(stamp);
            }
            if (updateStamp > 0) {
                stored.setUpdateStampId(updateStamp);
            }
            if (!TextUtils.isEmpty(name)) {
                stored.setGlassFileName(name);
            }
            return Completable.fromCallable(new PrompterContentWriteTask(dao, stored, 1));
        });
        addDisposable(write.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PersistUploadMetaTask(this, contentId, stamp, updateStamp, name), new MediaTaskCallback(25)));
    }

    // The prompting page.

    /**
     * Builds the session of the script in the fields: the matcher's session and the glasses'
     * layout of the text under the synced file name. The glasses' audio then reaches this
     * session's ASR socket (the dispatcher's controller, the requester's audio source).
     */
    public final void initializeText() {
        String text = (String) session.content.get();
        requester.session = new PrompterSession(session.position.get(), text, (String) session.languageTag.get());
        requester.asrConnectionState = new AsrConnectionState();
        requester.asrConnectionState.listener = requester.zeroPositionTask;
        DispatcherHolder.INSTANCE.controller = new PrompterResultConsumer(this, 3);
        requester.matchingEngine.load(text, (String) session.languageTag.get());
        GlassFileBuilder builder = new GlassFileBuilder();
        if (builder.generateFile(AppUtils.appContext(), text, PrompterFiles.toSafeFileName((String) session.title.get()), displayLength) != null) {
            glassFile = builder;
            requester.enableGlassSync(builder, fileName, PrompterSessionState.INSTANCE.curRow);
        }
    }

    /** A row the glasses reported becomes the reading row. */
    public final void applyRow(int row) {
        PlaybackStateHolder.INSTANCE.updateIndex(row);
        if (row >= 0 && !blockStart.replaceActive) {
            blockStart.newColumn = row;
        }
        requester.setViewportRow(row);
    }

    /** A row reported for this file name (another file's rows are ignored). */
    public final void updateRow(int row, String glassFileName) {
        if (TextUtils.equals(glassFileName, fileName)) {
            session.countdown.set(row);
            applyRow(row);
        }
    }

    /** The glasses' play time counts when it is ahead of the phone's. */
    public static void applyPlayTimeMax(int playSeconds) {
        PrompterSessionState state = PrompterSessionState.INSTANCE;
        if (playSeconds * 1000L > state.getElapsedMs()) {
            state.setElapsedSeconds(playSeconds);
        }
    }

    public final void selectLine(int index) {
        activeLine = index;
    }

    public final void startFollowing() {
        awaitingLocalStartAck = true;
        handler.removeCallbacks(startAckTimeoutTask);
        handler.postDelayed(startAckTimeoutTask, 3000L);
        new PrompterAction(this, 3).run();
    }

    /** Runs a step without echoing it to the glasses (they started it). */
    public final void runSilently(Runnable step) {
        requester.handlingGlassCommand = true;
        try {
            step.run();
        } finally {
            requester.handlingGlassCommand = false;
        }
    }

    public final void clearAwaitingLocalStartAck(String reason) {
        handler.removeCallbacks(startAckTimeoutTask);
        boolean waiting = awaitingLocalStartAck;
        awaitingLocalStartAck = false;
        if (waiting) {
            AppLog.logDebug(TAG, "clearAwaitingLocalStartAck: " + reason);
        }
    }

    public final void clearFirmwareRestartWait(String reason) {
        handler.removeCallbacks(configTimeoutTask);
        boolean waiting = awaitingRestartConfig;
        awaitingRestartConfig = false;
        configRetryCount = 0;
        pausedSnapshot = null;
        if (waiting) {
            AppLog.logDebug(TAG, "clearFirmwareRestartConfigWait: " + reason);
        }
    }

    /** The session's state goes to the shared holders the other screens read. */
    public final void publishSession() {
        PrompterSession.State state = (PrompterSession.State) session.state.get();
        int contentId = session.position.get();
        PlaybackStateHolder.INSTANCE.updateState(state);
        if (contentId > 0) {
            PrompterSessionState.INSTANCE.updateSession(contentId, state, BleSessionHolder.instance.isConnected());
        }
    }

    /** Keeps the session's snapshot (row, play time, state) for a later return to the page. */
    public final void persistSession() {
        PlaybackStateHolder.INSTANCE.updateRow(session.countdown.get());
        PlaybackStateHolder.INSTANCE.updateTime(PrompterSessionState.INSTANCE.getElapsedMs());
        publishSession();
    }

    /**
     * Leaving the page with a running or paused session: it goes on in a background runtime
     * that keeps its glasses link, file and matcher session.
     */
    public final void detachToController() {
        PrompterSessionRuntime runtime = new PrompterSessionRuntime();
        runtime.glassLink = glassFile;
        runtime.fileName = fileName;
        runtime.audioSource = requester.asrConnectionState;
        runtime.localCreate = PrompterSessionState.INSTANCE.curRow;
        runtime.localUpdate = PrompterSessionState.INSTANCE.totalRows;
        runtime.fileReady = glassFile != null;
        runtime.sessionController.session = requester.session;
        runtime.sessionController.currentOffset = requester.currentOffset;
        runtime.sessionController.matchingEngine.load((String) session.content.get(), (String) session.languageTag.get());
        if (glassFile != null) {
            runtime.sessionController.enableGlassSync(glassFile, fileName, runtime.localCreate);
        }
        PrompterSession.State state = (PrompterSession.State) session.state.get();
        PlaybackSnapshot snapshot = new PlaybackSnapshot(session.position.get(), fileName, ((String) session.content.get()).length(),
                glassFile == null ? 0 : ((ArrayList) glassFile.rows).size(), state, session.countdown.get(), runtime.localCreate,
                PrompterSessionState.INSTANCE.getElapsedMs(), 0);
        PlaybackStateHolder.INSTANCE.attach(snapshot, runtime);
        detached = true;
        AppLog.logDebug(TAG, "detachToController: state=" + state + ", row=" + snapshot.curRow);
    }

    @Override
    public final void onCleared() {
        super.onCleared();
        DispatcherHolder.INSTANCE.configHandler.removeObserver(configObserver);
        handler.removeCallbacksAndMessages(null);
        disposables.clear();
        if (!detached) {
            requester.release();
        }
    }
}
