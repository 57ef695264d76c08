/*
 * Drives the local handling of a completed inspiration result through two consumer types. Type 0
 * receives whether the task is already stored. If it is, type 0 queries the stored record on an io
 * thread and passes it to a type 1 instance. If it is not, type 0 builds an InspirationRecord,
 * inserts it in the background with InspirationResultCallback handling the outcome, and starts
 * downloading the image at once. Any other type receives the stored record. It downloads the image
 * again when the stored URL starts with http. Otherwise it clears the persisted task id, notifies
 * the listener and cancels the timeout.
 */
package app.inspiration;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import app.db.PooledQuery;


import db.migrations.MigrationConstants;
import app.db.dao.InspirationDaoImpl;
import app.db.dao.DbCallable;
import app.db.dao.InspirationQueryTask;
import app.keepalive.AppUtils;
import app.log.AppLog;
import app.prefs2.PrefsHolder;
import app.viewmodel.InspirationListener;

import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.bean.InspirationRecord;
import com.dravelio.glasses.home.media.inspiration.bean.InspirationResultInfo;

public final class InspirationSaveCallback implements app.func.Callback {
    public final int type;
    public final InspirationClient client;
    public final long requestId;
    public final InspirationResultInfo.DataBean resultData;

    public InspirationSaveCallback(InspirationClient client, long requestId, InspirationResultInfo.DataBean resultDataBean, int type) {
        this.type = type;
        this.client = client;
        this.requestId = requestId;
        this.resultData = resultDataBean;
    }

    @Override
    public final void accept(Object value) {
        switch (this.type) {
            case 0:
                Boolean bool = (Boolean) value;
                long requestId2 = this.requestId;
                InspirationClient client2 = this.client;
                // The check here uses the generation this callback was created with, while each
                // branch captures a fresh generation for its own follow-up callbacks.
                if (client2.isCurrentGeneration(requestId2)) {
                    boolean bool2 = bool;
                    InspirationResultInfo.DataBean resultData2 = this.resultData;
                    CompositeDisposable disposables = client2.disposables;
                    if (bool2) {
                        // The task is already stored: look up its image URL
                        AppLog.logMessage("handle2Local taskId exist");
                        long generation = client2.getGeneration();
                        AppLog.logMessage("InspirationClient queryInspirationImageUrl 查询数据库imageUrl");
                        InspirationDaoImpl dao = ((AppDatabase) MigrationConstants.DEFAULT_SPEC.database).inspirationDao();
                        String taskId = resultData2.taskId;
                        dao.getClass();
                        // A pooled query with one argument. A null task id is bound as SQL NULL,
                        // and since taskId = NULL is never true in SQL, the lookup then matches no
                        // row.
                        PooledQuery query = PooledQuery.obtain(1, "SELECT * FROM InspirationRecord WHERE taskId = ?");
                        if (taskId == null) {
                            query.bindNull(1);
                        } else {
                            query.bindString(1, taskId);
                        }
                        // The query runs on the io scheduler and its result is delivered on the
                        // main thread, where the type 1 branch uses the listener and the handler.
                        Single subscribeOnDbQueryObservable = io.reactivex.rxjava3.core.Single.fromCallable(new InspirationQueryTask(dao, query, 2)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                        InspirationSaveCallback saveCallback = new InspirationSaveCallback(client2, generation, resultData2, 1);
                        // Lookup errors go to Functions.ON_ERROR_MISSING, not to any client callback.
                        io.reactivex.rxjava3.functions.Consumer<Throwable> onError = Functions.ON_ERROR_MISSING;
                        ConsumerSingleObserver observer = new ConsumerSingleObserver(saveCallback, onError);
                        subscribeOnDbQueryObservable.subscribe(observer);
                        // Registering the observer lets the client dispose the pending query along
                        // with its other work.
                        disposables.add(observer);
                    } else {
                        // New task: store the record, then download the image
                        long generation2 = client2.getGeneration();
                        AppLog.logMessage("InspirationClient save2Database start...");
                        client2.handler.sendEmptyMessage(80);
                        InspirationRecord record = new InspirationRecord();
                        record.setTaskId(resultData2.taskId);
                        record.setStatus(resultData2.status);
                        record.setTitle(resultData2.title);
                        record.setContent(resultData2.content);
                        record.setImageUrl(resultData2.resultImageUrl);
                        // All three timestamps go through AppUtils.parseTimestamp before they are
                        // stored.
                        record.setCreateTime(AppUtils.parseTimestamp(resultData2.createdAt));
                        record.setUpdateTime(AppUtils.parseTimestamp(resultData2.updatedAt));
                        record.setCompleteTime(AppUtils.parseTimestamp(resultData2.completedAt));
                        InspirationDaoImpl dao2 = ((AppDatabase) MigrationConstants.DEFAULT_SPEC.database).inspirationDao();
                        dao2.getClass();
                        DbCallable dbCallable2 = new DbCallable(5, dao2, record);
                        Single executeWithTx = io.reactivex.rxjava3.core.Single.fromCallable(dbCallable2).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                        InspirationResultCallback resultCallback = new InspirationResultCallback(client2, generation2, 1);
                        InspirationResultCallback resultCallback2 = new InspirationResultCallback(client2, generation2, 2);
                        // Insert success goes to type 1, which logs only a positive row id.
                        // Failure goes to type 2, which stops polling.
                        ConsumerSingleObserver observer = new ConsumerSingleObserver(resultCallback, resultCallback2);
                        executeWithTx.subscribe(observer);
                        disposables.add(observer);
                        // The download starts right after the insert is subscribed, without
                        // waiting for it, so the two run at the same time and either may finish
                        // first.
                        client2.downloadImageToLocal(resultData2);
                    }
                }
                return;
            default:
                InspirationRecord record2 = (InspirationRecord) value;
                long requestId3 = this.requestId;
                InspirationClient client3 = this.client;
                if (client3.isCurrentGeneration(requestId3)) {
                    // Example: a stored URL that begins with http is downloaded again. Any other
                    // value, such as an absolute file path, counts as already local and finishes
                    // the request.
                    if (record2.getImageUrl().startsWith("http")) {
                        client3.downloadImageToLocal(this.resultData);
                    } else {
                        PrefsHolder.prefs.remove("inspiration_task_id");
                        InspirationListener listener = client3.listener;
                        if (listener != null) {
                            listener.onRecordsChanged();
                        }
                        // Removing timeoutTask from the handler cancels its pending run, since
                        // this request needs no further work.
                        client3.handler.removeCallbacks(client3.timeoutTask);
                    }
                }
                return;
        }
    }
}
