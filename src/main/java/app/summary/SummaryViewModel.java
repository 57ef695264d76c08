/*
 * Runs summary requests on the IO scheduler, delivers their results on the main thread through
 * SummaryTextObserver, and saves them through the database DAO. Only the most recent request stays
 * subscribed, because each new call disposes the previous observer first. onDestroy disposes both
 * held observers and shuts down the TranscriptionApi services.
 */
package app.summary;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.observers.DisposableObserver;



import app.callback.CallbackAdapter;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.dravelio.base.db.AppDatabase;

import java.util.List;

import app.db.dao.TranscriptionApi;
import app.db.dao.SessionUpdateTask;
import app.db.dao.BondFlowManager;
import app.viewmodel2.SessionViewModel;
import db.migrations.MigrationConstants;
import app.live.VersionedLiveData;

public class SummaryViewModel extends SessionViewModel implements DefaultLifecycleObserver {
    public volatile String sessionId;
    public volatile String accountId;
    public SummaryTextObserver summaryRequest;
    public SummaryScenesObserver errorRequest;

    public final VersionedLiveData statusData = new VersionedLiveData();
    public final VersionedLiveData scenesData = new VersionedLiveData();
    public final VersionedLiveData summaryText = new VersionedLiveData();
    public volatile String language;
    public final TranscriptionApi disposables = new TranscriptionApi(7);
    public List pendingScenes;

    /**
     * Reads sessionId and accountId at the moment of the call, not when the request started. It
     * then runs a SessionUpdateTask on the IO scheduler without waiting for its result.
     */
    public static void saveSummary(SummaryViewModel viewModel, int type, String summaryText) {
        BondFlowManager dao = ((AppDatabase) MigrationConstants.DEFAULT_SPEC.database).getBondFlowManager();
        String sessionId = viewModel.sessionId;
        String accountId = viewModel.accountId;
        io.reactivex.rxjava3.core.Completable.fromCallable(new SessionUpdateTask(dao, summaryText, sessionId, accountId, type)).subscribeOn(Schedulers.io()).subscribe();
    }

    public final void requestSummary(int type) {
        DisposableObserver previous = this.summaryRequest;
        // Disposing an unfinished earlier request stops its observer, so a slower, older reply
        // cannot overwrite the status or text posted for this one.
        if (previous != null && !previous.isDisposed()) {
            this.summaryRequest.dispose();
        }
        this.statusData.postValue(11);
        CallbackAdapter callback = new CallbackAdapter(type, 5, this);
        Observable emitter = Observable.create(callback)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        SummaryTextObserver observer = new SummaryTextObserver(this, type);
        emitter.subscribe(observer);
        // The observer is stored so that the next call or onDestroy can dispose it.
        this.summaryRequest = observer;
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
        DisposableObserver base = this.summaryRequest;
        // Either observer field may still be null if nothing was assigned before destruction.
        if (base != null) {
            base.dispose();
        }
        DisposableObserver error = this.errorRequest;
        if (error != null) {
            error.dispose();
        }
        this.disposables.shutdownServices();
    }
}
