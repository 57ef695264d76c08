/*
 * Handles the click on a MultiTypeAdapter row, and `action` picks one of two behaviours. A
 * non-zero action treats `data` as a Waypoint and the adapter's `host` as a NavSearchCallback, and
 * drives a NavigationSearchActivity in one of three ways. If the origin field is not focused, the
 * waypoint becomes the destination and the route at the row's position is selected. If the origin
 * field is focused, the waypoint becomes the origin, and routes are requested only when the
 * primary input shows the my-location string. Action 0 treats `data` as a MediaItem and `host` as
 * a SelectImageResultCallback, and takes that image out of the picker's selection.
 */
package app.media.inspiration2;

import android.view.View;

import app.delegate.NavCoordinator;
import app.home.MediaPredicate;
import app.log.AppLog;
import app.media.inspiration.SelectImageResultCallback;
import app.media.inspiration.SelectedIndexMatcher;
import app.navigation.callback.NavSearchCallback;
import app.navigation.callback.SearchQueryRunnable;
import app.navigation2.MapProvider;
import app.navigation2.Waypoint;
import app.state3.WaitingState;

import com.dravelio.glasses.R;
import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.device.navigation.ui.NavigationSearchActivity;
import com.dravelio.glasses.home.media.inspiration.ui.InspirationSelectImageActivity;

import view.BaseListAdapter;

import java.util.List;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * 0 selects the image-removal branch; any other value selects the waypoint branch.
     */
    public final int action;
    public final Object data;
    public final BaseListAdapter owner;
    public final int position;

    /**
     * Nothing is checked here; onClick later casts owner to MultiTypeAdapter and data to Waypoint
     * or MediaItem according to action, so a mismatch fails with ClassCastException on click.
     */
    public ActionClickListener(final BaseListAdapter baseListAdapter, final Object data, int position, final int action) {
        this.action = action;
        this.owner = baseListAdapter;
        this.data = data;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(final View view) {
        final int action = this.action;
        if (action != 0) {
            final MultiTypeAdapter multiTypeAdapter = (MultiTypeAdapter) this.owner;
            final Waypoint waypoint = (Waypoint) this.data;
            final int position = this.position;
            final NavSearchCallback navSearchCallback = (NavSearchCallback) multiTypeAdapter.host;
            // A null host means no callback is attached, and the click does nothing.
            if (navSearchCallback != null) {
                final NavigationSearchActivity navigationSearchActivity = navSearchCallback.activity;
                // With the origin field unfocused, the clicked waypoint is the destination:
                // progress is shown, the waypoint goes into history and the coordinator picks the
                // route at this row's position.
                if (!navigationSearchActivity.originFocused) {
                    navigationSearchActivity.showingRoutes = true;
                    navigationSearchActivity.viewModel.progressVisible.set(Boolean.TRUE);
                    navigationSearchActivity.saveHistory(waypoint);
                    navigationSearchActivity.coordinator.selectRoute(position);
                    return;
                }
                // The primary input's raw value is compared with the
                // R.string.navigation_my_location text to decide whether the origin was typed or
                // is the current location.
                String string = navigationSearchActivity.getString(R.string.navigation_my_location);
                if (!string.equals(navigationSearchActivity.viewModel.primaryInput.mValue)) {
                    navigationSearchActivity.coordinator.setOrigin(waypoint.latitude, waypoint.longitude);
                    navigationSearchActivity.runWithoutSearch(new SearchQueryRunnable(navigationSearchActivity, waypoint, 1));
                    navigationSearchActivity.viewModel.emptyVisible.set(Boolean.FALSE);
                    navigationSearchActivity.viewModel.progressVisible.set(Boolean.FALSE);
                    // The list is switched back to searchAdapter only when another adapter is
                    // showing, so an already attached adapter is not reset.
                    if (navigationSearchActivity.binding.list.getAdapter() != navigationSearchActivity.searchAdapter) {
                        navigationSearchActivity.binding.list.setAdapter(navigationSearchActivity.searchAdapter);
                    }
                    // Clearing the flag sends the next click through the destination branch above.
                    navigationSearchActivity.originFocused = false;
                    return;
                }
                navigationSearchActivity.runWithoutSearch(new SearchQueryRunnable(navigationSearchActivity, waypoint, 0));
                navigationSearchActivity.originFocused = false;
                navigationSearchActivity.showingRoutes = true;
                navigationSearchActivity.viewModel.progressVisible.set(Boolean.TRUE);
                navigationSearchActivity.saveHistory(waypoint);
                final NavCoordinator coordinator = navigationSearchActivity.coordinator;
                // The old origin coordinates must be read before setOrigin on the next lines
                // overwrites them with the clicked waypoint's; swapping the order would build the
                // synthetic waypoint from the wrong point.
                final double originLat = coordinator.originLat;
                final double originLng = coordinator.originLng;
                // The synthetic origin gets an id of "synth-gps-" plus the current epoch
                // milliseconds, the my-location text as its name, and count 0, and is also stored
                // as the coordinator's selectedWaypoint.
                final Waypoint originWaypoint = coordinator.selectedWaypoint = new Waypoint("synth-gps-" + System.currentTimeMillis(), string, null, originLat, originLng, 0, MapProvider.GOOGLE);
                coordinator.setOrigin(waypoint.latitude, waypoint.longitude);
                // The coordinator enters WaitingState before the route request is issued.
                coordinator.dispatch(new WaitingState());
                coordinator.requestRoutes(originWaypoint);
            }
        } else {
            final SelectImageResultCallback selectImageResultCallback = (SelectImageResultCallback) ((MultiTypeAdapter) this.owner).host;
            if (selectImageResultCallback != null) {
                final InspirationSelectImageActivity host = selectImageResultCallback.activity;
                final int defaultIndex = InspirationSelectImageActivity.DEFAULT_INDEX;
                host.getClass();
                final int deletePosition = this.position;
                AppLog.logInfoDefault("deletePosition = " + deletePosition);
                // allImages holds, per selection slot, an index into imageAdapter's items;
                // deletePosition picks the slot. For example, with allImages [5, 2] and
                // deletePosition 1, item 2 is deselected and row 2 refreshed.
                List<MediaItem> items = host.imageAdapter.getItems();
                final List<Integer> allImages = host.allImages;
                AppLog.logInfoDefault("selectPosition = " + allImages.get(deletePosition));
                items.get((int) allImages.get(deletePosition)).setSelected(false);
                host.imageAdapter.notifyItemChanged(allImages.get(deletePosition));
                // The entry is removed only after it was read on the lines above, because reading
                // it after the removal would hit a different slot.
                allImages.removeIf(new SelectedIndexMatcher(host, deletePosition));
                host.imageAdapter.setSelectedPositions(allImages);
                final List<MediaItem> selectedImages = host.selectedImages;
                // The clicked MediaItem is removed from selectedImages by a MediaPredicate in mode
                // 2. The bottom list is then resubmitted and the confirm button state recomputed.
                selectedImages.removeIf(new MediaPredicate((MediaItem) data, 2));
                host.selectedAdapter.submitList(selectedImages, null);
                host.updateConfirmState();
            }
        }
    }
}
