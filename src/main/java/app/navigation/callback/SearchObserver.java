package app.navigation.callback;

import android.app.Activity;

import androidx.lifecycle.Observer;

import com.dravelio.glasses.R;
import com.dravelio.glasses.device.navigation.ui.NavigationSearchActivity;

import app.navigation2.RouteError;
import app.device.ToastUtils;

import java.util.List;

/**
 * Observes the search state for the activity:
 *
 * <ul>
 *   <li>mode 0 – search results: shows them, or the empty state when there are none.</li>
 *   <li>mode 1 – selection results: stores the start text and finishes the activity
 *       with {@link Activity#RESULT_OK}.</li>
 *   <li>other modes – search errors: shows the empty state or a toast depending on
 *       {@code autoSelect} (the search in flight was an automatic one).</li>
 * </ul>
 */
public final class SearchObserver implements Observer {

    public final NavigationSearchActivity activity;
    public final int mode;

    public SearchObserver(NavigationSearchActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * The value type depends on the mode: a List for modes 0 and 1, a RouteError otherwise. A
     * mismatch throws ClassCastException.
     */
    @Override
    public void onChanged(Object value) {
        NavigationSearchActivity activity = this.activity;
        switch (mode) {
            case 0: {
                List pois = (List) value;
                NavigationSearchActivity viewModel = activity;
                // Emissions are ignored unless a search is pending. The flag is cleared first so a
                // later emission does not redraw results.
                if (viewModel.searchInFlight) {
                    viewModel.searchInFlight = false;
                    viewModel.viewModel.progressVisible.set(Boolean.FALSE);
                    if (pois != null && !pois.isEmpty()) {
                        viewModel.viewModel.searchResults.set(pois);
                        viewModel.showResults(pois);
                    } else {
                        viewModel.clearResults();
                    }
                }
                break;
            }
            case 1: {
                List pois = (List) value;
                NavigationSearchActivity viewModel = activity;
                // Null or empty lists leave showingRoutes set, so a later non-empty emission
                // still completes the selection.
                if (viewModel.showingRoutes && pois != null && !pois.isEmpty()) {
                    viewModel.showingRoutes = false;
                    // The start address is saved before the result is set and the activity
                    // finishes.
                    viewModel.navViewModel.startAddress = (String) viewModel.viewModel.primaryInput.mValue;
                    viewModel.setResult(Activity.RESULT_OK);
                    viewModel.finish();
                }
                break;
            }
            default: {
                RouteError error = (RouteError) value;
                NavigationSearchActivity viewModel = activity;
                if (viewModel.searchInFlight) {
                    // Other errors leave awaitingSearch set and the searching state unchanged.
                    if (error == RouteError.NO_POI_FOUND || error == RouteError.NETWORK_UNAVAILABLE || error == RouteError.PROVIDER_UNAVAILABLE) {
                        viewModel.searchInFlight = false;
                        viewModel.viewModel.progressVisible.set(Boolean.FALSE);
                        if (viewModel.autoSelect) {
                            viewModel.clearResults();
                        } else {
                            // NO_POI_FOUND gets its own message; network and provider failures
                            // share one.
                            ToastUtils.showToastRes(viewModel, error == RouteError.NO_POI_FOUND ? R.string.navigation_no_place_found : R.string.navigation_search_failed);
                        }
                        break;
                    }
                }
                break;
            }
        }
    }
}
