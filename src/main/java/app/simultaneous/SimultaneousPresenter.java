package app.simultaneous;

import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.bean.SimultaneousChunk;
import com.dravelio.base.db.bean.SimultaneousSession;

import app.base.BaseViewModel;
import app.callback.DispatchTask;
import app.db.dao.DbCallable;
import app.func.Callback;
import app.audio.DefaultConfig;
import app.audio.DefaultSettings;
import app.translation2.GlassesTranslationManager;
import app.live.VersionedLiveData;
import app.log.AppLog;
import app.rx.CallbackObserver;
import app.task.ActionRunnable;
import app.task.CallbackAdapter;
import app.translation.TranslationManager;
import db.migrations.MigrationConstants;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.processors.BehaviorProcessor;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The simultaneous interpretation screen's model: the translation session's state, the heard and
 * translated text as it grows, the finished sentences stored as chunks of one session record, and
 * what the screen is told (errors, a busy device, the end of the session and the saved id). Its
 * steps run one at a time on its own worker (execute).
 */
public class SimultaneousPresenter extends BaseViewModel {
    /** The heard text so far and the translated text so far, as the screen shows them. */
    public final BehaviorProcessor<String> textUpdates = BehaviorProcessor.create();
    public final BehaviorProcessor<String> stateUpdates = BehaviorProcessor.create();
    /** A failure code for the screen (-3 a translation error, -1 a failed save). */
    public final VersionedLiveData<Integer> errorCode = new VersionedLiveData<>();
    /** True when the translation service reports it is busy with another task. */
    public final VersionedLiveData<Boolean> connectionState = new VersionedLiveData<>();
    /** True when the session ends without a record to show. */
    public final VersionedLiveData<Boolean> sourceResult = new VersionedLiveData<>();
    /** The id of the stored session, which the screen opens. */
    public final VersionedLiveData<Long> targetResult = new VersionedLiveData<>();

    public final TranslationManager translation = new TranslationManager(appContext);
    public final ConcurrentLinkedQueue<PendingChunk> pendingChunks = new ConcurrentLinkedQueue<>();
    public final StringBuilder transcriptionBuffer = new StringBuilder();
    public final StringBuilder translationBuffer = new StringBuilder();
    public final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * The glasses' audio while the translation runs: their stream's PCM (BK glasses) and their
     * decoded Opus frames queue here and go to the translation's socket.
     */
    public final GlassesTranslationManager glassesAudio = new GlassesTranslationManager();

    public SimultaneousSession session;
    public CallbackAdapter translationCallback;
    public Object activeTask;
    public String lastTranscription = "";
    public String lastTranslation = "";
    public int chunkIndex;
    public int durationSeconds;
    public boolean busy;
    public boolean active;
    public boolean started;
    public boolean stopped;
    public boolean cancelled;
    public boolean creatingSession;
    public boolean stopRequested;
    public boolean saving;
    public boolean pendingSave;
    public boolean pendingSummary;

    public final void execute(Runnable task) {
        worker.execute(task);
    }

    /** The session record could not be made: the translation stops and the screen is told. */
    public final void handleError(String message) {
        AppLog.logError(tag, "simultaneous session failed: " + message);
        active = false;
        translation.stopTranslation();
        errorCode.postValue(-1);
    }

    /** The translation started: the glasses' audio is sent to it from now on. */
    public final void hearGlasses() {
        glassesAudio.frameSink = translation.sessions;
        DefaultSettings.DEFAULT_SETTINGS.decodeListeners.addIfAbsent(glassesAudio.decodeListener);
        ((CopyOnWriteArrayList) DefaultConfig.DEFAULT_CONFIG.target).addIfAbsent(glassesAudio.decodeCallback);
        glassesAudio.start();
    }

    public final void onSessionReady() {
        AppLog.logDebug(tag, "simultaneous session ready, id=" + session.id);
    }

    /** A translated sentence is finished: it is stored with the sentence heard last. */
    public final void onSentenceTranslated() {
        send(new PendingChunk(chunkIndex++, System.currentTimeMillis(), lastTranscription, lastTranslation));
    }

    /** Stores a chunk under the session's id, or queues it until the session record has one. */
    public final void send(PendingChunk piece) {
        if (session == null || session.id <= 0) {
            piece.deferred = true;
            pendingChunks.add(piece);
            return;
        }
        SimultaneousChunk chunk = new SimultaneousChunk(piece.index, session.id, piece.time, piece.sourceText, piece.targetText);
        AppDatabase database = (AppDatabase) MigrationConstants.DEFAULT_SPEC.database;
        CallbackObserver observer = new CallbackObserver(
                id -> execute(new DispatchTask(this, chunk, id, 23)),
                (Callback) error -> execute(new DispatchTask(this, error, chunk, 20)), 1);
        Single.fromCallable(new DbCallable(10, database.getSimultaneousSessionDao(), chunk))
                .subscribeOn(Schedulers.io()).subscribe(observer);
        addDisposable(observer);
    }

    /** A chunk's insert ended: with its row id, or with null when it failed. */
    public final void saveChunk(SimultaneousChunk chunk, Long id) {
        if (id != null) {
            chunk.id = id.intValue();
            session.setHasContent(true);
        }
    }

    /**
     * Ends the session once. While its record is being made the stop waits for it. A discarded
     * session, or one without a record, only ends the screen; otherwise the record is stored with
     * its end and length and the screen gets its id.
     */
    public final void stop(boolean discard) {
        if (stopped) {
            return;
        }
        if (creatingSession) {
            stopRequested = true;
            return;
        }
        stopped = true;
        active = false;
        activeTask = null;
        translation.stopTranslation();
        glassesAudio.release();
        glassesAudio.stop();
        if (discard || session == null || session.id <= 0) {
            sourceResult.postValue(true);
            return;
        }
        session.setEndTime(System.currentTimeMillis());
        session.setDuration(durationSeconds);
        session.setHasContent(chunkIndex > 0);
        saving = true;
        AppDatabase database = (AppDatabase) MigrationConstants.DEFAULT_SPEC.database;
        CallbackObserver observer = new CallbackObserver(
                id -> execute(new ActionRunnable(5, this, id, true)),
                (Callback) error -> execute(new ActionRunnable(4, this, error, true)), 1);
        Single.fromCallable(new DbCallable(14, database.getBondFlowManager(), session))
                .subscribeOn(Schedulers.io()).subscribe(observer);
        addDisposable(observer);
    }

    @Override
    protected void onCleared() {
        glassesAudio.release();
        glassesAudio.stop();
        worker.shutdown();
    }
}
