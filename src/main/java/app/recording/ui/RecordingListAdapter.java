/*
 * Binds recording rows. For each ready record whose file exists, it starts a load on the io
 * scheduler and observes the result on the main thread. Each load is stored per view holder in
 * pendingLoads, so rebinding that holder cancels the previous load before starting another. All
 * loads are also held in a CompositeDisposable, which is cleared when the adapter is detached from
 * its RecyclerView.
 */
package app.recording.ui;

import com.dravelio.glasses.R;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import app.databinding.RecordItemBinding;
import app.db.dao.ZipAudioHolder;
import app.dialog.DialogAction;
import app.dispatch.TaskDispatcher;
import app.tasks.ActionEvent;
import holder.ItemViewHolder;

import com.dravelio.base.db.AppDatabase;
import com.dravelio.glasses.audio.recording.bean.Record;

import db.migrations.MigrationConstants;

import view.BaseListAdapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.HashMap;

public final class RecordingListAdapter extends BaseListAdapter {
    public static final int DEFAULT_VALUE = 0;
    public boolean editing;
    public final CompositeDisposable disposables;
    public final ZipAudioHolder recordDao;
    /**
     * Maps a view holder to its running load, with at most one entry per holder.
     */
    public final HashMap pendingLoads;

    public RecordingListAdapter() {
        this.recordDao = ((AppDatabase) MigrationConstants.DEFAULT_SPEC.database).getRecordDao();
        this.disposables = new CompositeDisposable();
        this.pendingLoads = new HashMap();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, Object item) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
        Record record = (Record) item;
        ((RecordItemBinding) itemViewHolder.binding).setRecord(record);
        ((RecordItemBinding) itemViewHolder.binding).setStarredFlag(this.editing);
        ((RecordItemBinding) itemViewHolder.binding).setSelectedFlag(false);
        // Cancel any load still running for a previous item bound to this holder
        Disposable previousLoad = (Disposable) this.pendingLoads.remove(viewHolder);
        // delete takes the load out of the composite without disposing it, so it is disposed
        // explicitly here.
        if (previousLoad != null) {
            this.disposables.delete(previousLoad);
            if (!previousLoad.isDisposed()) {
                previousLoad.dispose();
            }
        }
        // A record that is null or not ready gets only its bindings, with no load.
        if (record == null || !record.isReady()) {
            ((RecordItemBinding) itemViewHolder.binding).executePendingBindings();
            return;
        }
        File file = new File(record.getFilePath());
        // A missing path or a path that is a directory also skips the load.
        if (!file.exists() || !file.isFile()) {
            ((RecordItemBinding) itemViewHolder.binding).executePendingBindings();
            return;
        }
        // The completion and subscription callbacks are empty; values go to the ActionEvent for
        // this holder and errors go to the DialogAction.
        LambdaObserver observer = new LambdaObserver(new ActionEvent(itemViewHolder, 3), new DialogAction(3), Functions.EMPTY_ACTION, Functions.emptyConsumer());
        Observable.create(new TaskDispatcher(17, this, record)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        // Keyed by the holder, so the next bind of this holder finds and cancels this
        // load.
        this.pendingLoads.put(viewHolder, observer);
        this.disposables.add(observer);
        ((RecordItemBinding) itemViewHolder.binding).executePendingBindings();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(Context context, int viewType, ViewGroup viewGroup) {
        return new ItemViewHolder(viewGroup, R.layout.record_item);
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // clear disposes every load still held; the map is emptied because its entries are now
        // disposed.
        this.disposables.clear();
        this.pendingLoads.clear();
    }
}
