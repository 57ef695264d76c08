package app.viewmodel;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.db.PooledQuery;
import app.db.dao.InspirationDaoImpl;
import app.db.dao.InspirationQueryTask;
import app.log.AppLog;

import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.bean.InspirationRecord;
import com.dravelio.glasses.home.media.inspiration.bean.InspirationItemInfo;

import db.migrations.MigrationConstants;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The inspiration (comic) screen's generation task and its finished images. The live data carry
 * what InspirationListActivity's observers read: taskStatus the task's status text (a "failed" or
 * "timeout" ends the task on the screen), taskList the error code of a failed request (429: too
 * many requests), progress the generation progress, taskResult whether the task query came back,
 * and records (observed as errorState) the finished images, newest first.
 */
public class InspirationViewModel extends ViewModel implements DefaultLifecycleObserver {
    public final MutableLiveData taskStatus = new MutableLiveData();
    public final MutableLiveData taskList = new MutableLiveData();
    public final MutableLiveData progress = new MutableLiveData(0);
    public final MutableLiveData taskResult = new MutableLiveData();
    public final MutableLiveData records = new MutableLiveData();
    public final MutableLiveData errorState = records;
    public final CompositeDisposable disposables = new CompositeDisposable();

    /** Reads the saved images from the database, off the main thread, into records. */
    public final void loadTaskList() {
        InspirationDaoImpl dao = ((AppDatabase) MigrationConstants.DEFAULT_SPEC.database).inspirationDao();
        PooledQuery query = PooledQuery.obtain(0, "SELECT * FROM InspirationRecord ORDER BY completeTime DESC");
        Disposable load = Single.fromCallable(new InspirationQueryTask(dao, query, 0))
                .subscribeOn(Schedulers.io())
                .subscribe(rows -> records.postValue(toItems((List) rows)),
                        error -> AppLog.logMessage("loadTaskList failed: " + ((Throwable) error).getMessage()));
        disposables.add(load);
    }

    public static ArrayList<InspirationItemInfo> toItems(List rows) {
        ArrayList<InspirationItemInfo> items = new ArrayList<>(rows.size());
        for (Object row : rows) {
            InspirationRecord record = (InspirationRecord) row;
            InspirationItemInfo item = new InspirationItemInfo();
            item.taskId = record.getTaskId();
            item.title = record.getTitle();
            item.content = record.getContent();
            // The completion time as a decimal string, as a new result's item holds it.
            item.time = String.valueOf(record.getCompleteTime());
            item.imageUrl = record.getImageUrl();
            items.add(item);
        }
        return items;
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
        disposables.clear();
    }
}
