/*
 * Runs transcription and summary requests on the IO scheduler and reports progress as integer
 * state codes handed to the main thread. startTranscription and startSummary post a start code (1
 * or 11) before subscribing. Their observers fill the shared transcription record, save it through
 * persistTranscription and post the final code. The same record is saved again on pause, and the
 * subscription holder is shut down on destroy.
 */
package app.audio.convert;

import app.callback.DelayedCallback;
import app.db.dao.RecordInsertAdapter;
import app.db.dao.TranscriptionApi;
import app.db.dao.ZipAudioHolder;
import app.live.VersionedLiveData;
import app.log.AppLog;
import app.media.tasks.SessionTask;
import app.viewmodel2.SessionViewModel;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.core.Observable;
import db.migrations.MigrationConstants;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.AppDatabase_Impl;
import com.dravelio.base.db.bean.RecordingTranscription;

public class TranscriptionRequester extends SessionViewModel implements DefaultLifecycleObserver {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final VersionedLiveData transcriptionStatus = new VersionedLiveData();
    public final VersionedLiveData entityResult = new VersionedLiveData();
    public final VersionedLiveData sceneResult = new VersionedLiveData();
    public final VersionedLiveData summaryResult = new VersionedLiveData();
    public final TranscriptionApi subscriptions = new TranscriptionApi(7);
    /**
     * Shared by the transcription, summary and pause paths, so a summary saved later is stored
     * together with any transcription already set on this object.
     */
    public RecordingTranscription transcription = new RecordingTranscription();
    public String taskId;
    public String summaryText;

    /**
     * Inserts the record inside a database transaction and reports the result as a boolean instead
     * of throwing. A null or empty file MD5 is refused before any database access.
     */
    public static boolean persistTranscription(TranscriptionRequester requester, RecordingTranscription transcription, String source) {
        String fileMd5 = transcription.getFileMd5();
        if (TextUtils.isEmpty(fileMd5)) {
            AppLog.logError("TranscriptionRequester", "persistTranscriptionEntity failed, fileMd5 is empty, source = ".concat(source));
            return false;
        }
        try {
            ZipAudioHolder dao = ((AppDatabase) MigrationConstants.DEFAULT_SPEC.database).getRecordingTranscriptionDao();
            AppDatabase_Impl database = (AppDatabase_Impl) dao.context;
            database.assertNotSuspendingTransaction();
            database.beginTransaction();
            long id;
            try {
                id = ((RecordInsertAdapter) dao.primary).insertAndReturnId(transcription);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            // A newly inserted row gets its generated id, if it fits into an int
            if (transcription.id == 0 && id > 0 && id <= 2147483647L) {
                // For example, a fresh record (id 0) inserted as row 42 takes 42 as its id, while
                // a record with a non-zero id keeps its own.
                transcription.id = (int) id;
            }
            AppLog.logDebug("TranscriptionRequester", "persistTranscriptionEntity success, source = " + source + "; fileMd5 = " + fileMd5 + "; rowId = " + id);
            return true;
        } catch (Exception exception) {
            AppLog.logErrorWithThrowable("TranscriptionRequester", "persistTranscriptionEntity failed, source = " + source + "; fileMd5 = " + fileMd5, exception);
            return false;
        }
    }

    @Override
    public final void onPause(LifecycleOwner owner) {
        // Saves the current record on the IO thread when the owner pauses; SceneObserver in mode 1
        // only logs a failure.
        Observable.just(transcription).subscribeOn(Schedulers.io()).subscribe(new SceneObserver(this, 1));
    }

    public final void postState(int value) {
        // Observers call this from the IO scheduler, so the state is handed to the main thread
        // through mainHandler rather than applied in place.
        mainHandler.post(new DelayedCallback(value, 8, this));
    }

    public final void startSummary(String str) {
        postState(11);
        Observable.create(new TranscriptionTask(this, str, 1)).subscribeOn(Schedulers.io()).subscribe(new SummaryObserver(this));
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
        subscriptions.shutdownServices();
    }

    public final void startTranscription(String str, String str1, String str2) {
        postState(1);
        Observable.create(new SessionTask(this, str, str1, str2)).subscribeOn(Schedulers.io()).subscribe(new TranscriptionObserver(this));
    }
}
