/*
 * Delivers asynchronous results and clicks back into NavigationSearchActivity, with the mode fixed
 * at construction deciding how accept reads its argument. In mode 2 the argument is a list of
 * stored NavPoiHistory rows, which are mapped into NavigationHistoryBean items and pushed into the
 * activity's view model and history adapter. In any other mode it is a GeoPoint that may become
 * the route origin. onClick empties the visible history at once, then runs the database call on an
 * RxJava io thread without waiting for it. Both paths read and write the activity's view-model
 * fields directly.
 */
package app.navigation.callback;

import com.dravelio.glasses.R;
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver;

import io.reactivex.rxjava3.schedulers.Schedulers;

import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.bean.NavPoiHistory;
import com.dravelio.glasses.device.navigation.data.bean.NavigationHistoryBean;
import com.dravelio.glasses.device.navigation.ui.NavigationSearchActivity;

import app.db.dao.NavPoiHistoryDaoImpl;
import db.migrations.MigrationConstants;
import ui.dialog.ClickHandler;
import app.log.AppLog;
import lut.SyncLogTask;
import app.navigation2.GeoPoint;
import prompter.KeyParserDispatcher;
import tasks.SearchCallable;

import java.util.ArrayList;
import java.util.List;

/**
 * Callbacks for {@link NavigationSearchActivity}.
 *
 * <ul>
 *   <li>{@link #accept(Object)} – mode 2 shows the saved search history; any other mode
 *       fills in the current location when the start field shows the current-location label.</li>
 *   <li>{@link #onConfirm()} – clears the search history.</li>
 * </ul>
 */
public final class NavSearchCallback implements ClickHandler, app.func.Callback {

    public final NavigationSearchActivity activity;
    public final int mode;

    public NavSearchCallback(NavigationSearchActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void accept(Object result) {
        NavigationSearchActivity activity = this.activity;
        switch (mode) {
            default: {
                GeoPoint point = (GeoPoint) result;
                int requestSearch = NavigationSearchActivity.STATE_NONE;
                NavigationSearchActivity viewModel = activity;
                String string = viewModel.getString(R.string.navigation_my_location);
                // The origin is overwritten only while the start field still shows the my-location
                // label, so a start place the user typed or picked keeps its value.
                if (string.equals(viewModel.viewModel.primaryInput.mValue)) {
                    viewModel.coordinator.setOrigin(point.latitude, point.longitude);
                }
                break;
            }
            case 2: {
                List records = (List) result;
                int requestSearch = NavigationSearchActivity.STATE_NONE;
                NavigationSearchActivity viewModel = activity;
                AppLog.logInfoDefault("navSearch, records size = " + records.size());
                ArrayList<NavigationHistoryBean> list = new ArrayList<>(records.size());
                for (NavPoiHistory poiHistory : (List<NavPoiHistory>) records) {
                    // Each row becomes a bean carrying the row's id, name and coordinates; the 0
                    // and true arguments are the same for every row.
                    list.add(new NavigationHistoryBean(poiHistory.getId(), poiHistory.getName(), 0, true, poiHistory.getLat(), poiHistory.getLng()));
                }
                viewModel.viewModel.historyList.set(list);
                viewModel.viewModel.hasResults.set(!list.isEmpty());
                // When no progress is showing and both fields are blank or show only the
                // my-location label, the history panel is shown and the method returns without
                // refreshing the adapter. For example, a start of the my-location label and a
                // destination of spaces leads to showHistory. If either field has real text, or
                // progress is showing, the list goes straight to the adapter.
                if (!Boolean.TRUE.equals(viewModel.viewModel.progressVisible.mValue)) {
                    String placeholder = viewModel.getString(R.string.navigation_my_location);
                    String text = (String) viewModel.viewModel.primaryInput.mValue;
                    if (text == null || (text = text.trim()).isEmpty() || text.equals(placeholder)) {
                        text = (String) viewModel.viewModel.secondaryInput.mValue;
                        if (text == null || (text = text.trim()).isEmpty() || text.equals(placeholder)) {
                            viewModel.showHistory();
                            return;
                        }
                    }
                }
                viewModel.historyAdapter.submitList(list, null);
                break;
            }
        }
    }

    @Override
    public void onClick() {
        NavigationSearchActivity viewModel = activity;
        NavigationSearchActivity.SearchCallbacks searchCallbacks = viewModel.viewModel;
        // The in-memory list is cleared before the database call starts, so the screen empties
        // immediately however long that call takes.
        searchCallbacks.historyList.set(new ArrayList<>());
        searchCallbacks.hasResults.set(Boolean.FALSE);
        NavPoiHistoryDaoImpl navPoiHolder = ((AppDatabase) MigrationConstants.DEFAULT_SPEC.target).navPoiHistoryDao();
        // SearchCallable with argument 1 runs on Schedulers.io(). The subscription is not kept,
        // and its completion and error handling are the two callbacks given to
        // CallbackCompletableObserver.
        io.reactivex.rxjava3.core.Completable.fromCallable(new SearchCallable(navPoiHolder, 1)).subscribeOn(Schedulers.io()).subscribe(new CallbackCompletableObserver(new KeyParserDispatcher(13), new SyncLogTask(4)));
        // Submits the now-empty list so the adapter matches the cleared view model.
        viewModel.historyAdapter.submitList((List) searchCallbacks.historyList.mValue, null);
    }

}
