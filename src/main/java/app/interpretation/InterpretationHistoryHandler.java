/*
 * Serves the interpretation history screen as one callback object, and the kind given to the
 * constructor decides how accept reads its argument. With kind 2, accept takes a newly queried
 * list of sessions and rebuilds the adapter's rows, keeping earlier selections. With any other
 * kind, accept takes a query error, logs it and disables the delete button. The same object also
 * handles the delete confirmation and row taps, and every path reads and writes the activity's
 * adapter, binding and editMode flag.
 */
package app.interpretation;

import app.adapter.InterpretationHistoryAdapter;
import io.reactivex.rxjava3.core.Completable;
import app.device.ToastUtils;
import app.db.dao.SimultaneousChunkDaoImpl;
import app.db.dao.BondFlowManager;
import app.db.dao.DbCallable;
import app.func.Callback;
import app.log.AppLog;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import app.rx.CallbackObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.content.Intent;
import android.view.View;

import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.bean.SimultaneousSession;
import com.dravelio.glasses.audio.translation.simultaneous.activity.InterpretationHistoryActivity;
import com.dravelio.glasses.audio.translation.simultaneous.activity.SimultaneousDetailActivity;
import com.dravelio.glasses.audio.translation.simultaneous.data.bean.SimultaneousHistorySession;

import db.migrations.MigrationConstants;
import lut.SyncLogTask;
import prompter.KeyParserDispatcher;
import ui.dialog.ClickHandler;
import view.BaseListAdapter;
import view.ViewCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class InterpretationHistoryHandler implements ViewCallback, ClickHandler, Callback {
    /**
     * Selects the branch of accept: only 2 is singled out, and every other value takes the error
     * branch. onClick and onViewEvent ignore it.
     */
    public final int kind;
    public final InterpretationHistoryActivity activity;

    @Override // app.func.Callback
    public final void accept(Object result) {
        switch (this.kind) {
            case 2: {
                List sessions = (List) result;
                int mode = InterpretationHistoryActivity.DEFAULT_MODE;
                InterpretationHistoryActivity activity = this.activity;
                activity.getClass();
                // An empty result empties the list (after a deletion of every session the deleted
                // rows go too) and disables the delete button, which shows the empty view.
                if (sessions.isEmpty()) {
                    activity.adapter.submitList(null, null);
                    activity.disableDeleteButton();
                    return;
                }
                BaseListAdapter baseListAdapter = activity.adapter;
                baseListAdapter.setUseEmpty(false);
                // keep the selection of sessions that are still listed
                HashSet<Integer> hashSet = new HashSet<>();
                for (SimultaneousHistorySession session : (List<SimultaneousHistorySession>) baseListAdapter.getItems()) {
                    if (session.isSelected()) {
                        hashSet.add(Integer.valueOf(session.getSession().id));
                    }
                }
                // New wrapper objects are built for every session, so the selected flag is the
                // only state carried over from the old rows.
                ArrayList<SimultaneousHistorySession> arrayList = new ArrayList<>(sessions.size());
                Iterator it = sessions.iterator();
                while (it.hasNext()) {
                    SimultaneousSession simultaneousSession = (SimultaneousSession) it.next();
                    SimultaneousHistorySession simultaneousHistorySession = new SimultaneousHistorySession(simultaneousSession);
                    // Selection is matched by session id, not by row position. If rows with ids 3
                    // and 5 were selected and the new result holds ids 5, 7 and 9, only the row
                    // for 5 comes back selected.
                    if (hashSet.contains(Integer.valueOf(simultaneousSession.id))) {
                        simultaneousHistorySession.setSelected(true);
                    }
                    arrayList.add(simultaneousHistorySession);
                }
                baseListAdapter.submitList(arrayList, null);
                return;
            }
            default: {
                // Any kind other than 2 lands here, so the result must be a Throwable. A null
                // message is logged as the text null by string concatenation.
                Throwable throwable = (Throwable) result;
                int mode = InterpretationHistoryActivity.DEFAULT_MODE;
                this.activity.getClass();
                AppLog.logTrace("query history throwable = " + throwable.getMessage());
                this.activity.disableDeleteButton();
                return;
            }
        }
    }

    public InterpretationHistoryHandler(InterpretationHistoryActivity interpretationHistoryActivity, int kind) {
        this.kind = kind;
        this.activity = interpretationHistoryActivity;
    }

    @Override // ui.dialog.ClickHandler
    public void onClick() {
        int mode = InterpretationHistoryActivity.DEFAULT_MODE;
        InterpretationHistoryActivity activity = this.activity;
        // Holds the ids of the selected rows in adapter order, and the same list is handed to both
        // deletions below.
        ArrayList arrayList = new ArrayList();
        InterpretationHistoryAdapter baseListAdapter = activity.adapter;
        for (SimultaneousHistorySession session : (List<SimultaneousHistorySession>) baseListAdapter.getItems()) {
            if (session.isSelected()) {
                arrayList.add(Integer.valueOf(session.getSession().id));
            }
        }
        // With nothing selected, no database work starts, but edit mode is still left below.
        if (!arrayList.isEmpty()) {
            AppDatabase database = (AppDatabase) MigrationConstants.DEFAULT_SPEC.target;
            BondFlowManager bondFlowManager = database.simultaneousSessionDao();
            SimultaneousChunkDaoImpl actionTask = database.simultaneousDao();
            bondFlowManager.getClass();
            // The first deletion goes through the session DAO with the selected ids, as a
            // Completable that runs on the io scheduler and reports back on the main thread.
            DbCallable dbCallable = new DbCallable(13, bondFlowManager, arrayList);
            Completable task = Completable.fromCallable(dbCallable).subscribeOn(Schedulers.io());
            KeyParserDispatcher keyParserDispatcher = new KeyParserDispatcher(22);
            CallbackObserver callbackObserver = new CallbackObserver(keyParserDispatcher, new SyncLogTask(5), 0);
            // Subscribing lets a NullPointerException pass through unchanged. Any other throwable
            // goes to ToastUtils.throwIfFatal and RxJavaPlugins.onError, and is then rethrown as
            // the cause of a new NullPointerException, because only an unchecked exception can
            // leave here.
            try {
                task.observeOn(AndroidSchedulers.mainThread()).subscribe(callbackObserver);
            } catch (NullPointerException e) {
                throw e;
            } catch (Throwable th) {
                ToastUtils.throwIfFatal(th);
                RxJavaPlugins.onError(th);
                NullPointerException nullPointerException = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
                nullPointerException.initCause(th);
                throw nullPointerException;
            }
            // The observer is handed to the activity after subscribing, so the activity keeps hold
            // of the running deletion.
            activity.addDisposable2(callbackObserver);
            actionTask.getClass();
            // The second deletion uses the chunk DAO with the same id list. It is subscribed right
            // after the first without waiting for it, so the two completion orders are not fixed.
            DbCallable dbCallable2 = new DbCallable(12, actionTask, arrayList);
            Completable task2 = Completable.fromCallable(dbCallable2).subscribeOn(Schedulers.io());
            KeyParserDispatcher keyParserDispatcher2 = new KeyParserDispatcher(23);
            CallbackObserver callbackObserver2 = new CallbackObserver(keyParserDispatcher2, new SyncLogTask(5), 0);
            try {
                task2.observeOn(AndroidSchedulers.mainThread()).subscribe(callbackObserver2);
            } catch (NullPointerException e) {
                throw e;
            } catch (Throwable th) {
                ToastUtils.throwIfFatal(th);
                RxJavaPlugins.onError(th);
                NullPointerException nullPointerException = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
                nullPointerException.initCause(th);
                throw nullPointerException;
            }
            activity.addDisposable2(callbackObserver2);
        }
        // This runs before either deletion finishes, and no rows are removed here; only the
        // empty-view flag, leaving edit mode everywhere (as Cancel does) and redraw happen now.
        baseListAdapter.useEmpty = false;
        // The chained assignment clears edit mode on both the adapter and the activity, so a later
        // row tap opens the detail screen again.
        baseListAdapter.editMode = activity.editMode = false;
        baseListAdapter.notifyDataSetChanged();
        // The sessions' own selected flags are not cleared here; updateSelectionState runs after
        // the binding's flag is reset.
        activity.binding.setSelected(false);
        activity.updateSelectionState();
    }

    @Override // view.ViewCallback
    public void onViewEvent(BaseListAdapter baseListAdapter, View view, int position) {
        InterpretationHistoryActivity activity = this.activity;
        // In edit mode a tap opens nothing. Otherwise the row is read from activity.adapter at
        // position, not from the adapter argument, and only its session id is sent under the
        // SESSION_ID extra.
        if (!activity.editMode) {
            int id = ((SimultaneousHistorySession) activity.adapter.getItem(position)).getSession().id;
            int mode = SimultaneousDetailActivity.DEFAULT_MODE;
            Intent intent = new Intent(activity, SimultaneousDetailActivity.class);
            intent.putExtra("SESSION_ID", id);
            activity.startActivity(intent);
        }
    }
}
