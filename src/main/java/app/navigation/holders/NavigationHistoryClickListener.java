/*
 * Handles taps on a navigation history entry, with behavior chosen by the action code fixed at
 * construction. Action 0 hands the entry to the search screen through a posted DispatchRunnable;
 * any other value opens a confirmation dialog. Both paths reach the screen through the
 * controller's host, cast to NavigationSearchRef, and do nothing when that host is null.
 */
package app.navigation.holders;

import android.content.Context;
import android.view.View;

import app.media.inspiration2.MultiTypeAdapter;
import app.navigation.callback.DispatchingHandler;
import app.util3.AlertDialogBuilder;

import com.dravelio.glasses.R;
import com.dravelio.glasses.device.navigation.data.bean.NavigationHistoryBean;
import com.dravelio.glasses.device.navigation.ui.NavigationSearchActivity;
import com.dravelio.glasses.device.navigation.ui.NavigationSearchRef;
import com.dravelio.glasses.home.media.DispatchRunnable;
import com.dravelio.glasses.home.media.MediaActionHandler;

public final class NavigationHistoryClickListener implements View.OnClickListener {
    public final MultiTypeAdapter controller;
    public final NavigationHistoryBean historyItem;
    public final int action;

    public NavigationHistoryClickListener(MultiTypeAdapter controller, NavigationHistoryBean bean, int action) {
        this.controller = controller;
        this.historyItem = bean;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0: {
                // The host is cast without a type check, so a host of any other type throws
                // ClassCastException on click.
                NavigationSearchRef navigationSearchRef = (NavigationSearchRef) this.controller.host;
                if (navigationSearchRef != null) {
                    DispatchRunnable dispatchRunnable = new DispatchRunnable(13, navigationSearchRef, this.historyItem);
                    int version = NavigationSearchActivity.STATE_NONE;
                    // Posting to the binding's root view runs the DispatchRunnable later on the UI
                    // thread's message queue, not inside this click callback.
                    navigationSearchRef.activity.binding.getRoot().post(dispatchRunnable);
                    break;
                }
                break;
            }
            default: {
                NavigationSearchRef navigationSearchRef = (NavigationSearchRef) this.controller.host;
                if (navigationSearchRef != null) {
                    int version = NavigationSearchActivity.STATE_NONE;
                    final Context context = navigationSearchRef.activity;
                    // Asks for confirmation before removing the history entry.
                    AlertDialogBuilder alertBuilder = new AlertDialogBuilder(context);
                    alertBuilder.title = context.getString(R.string.navi_remove_history);
                    alertBuilder.cancelable = true;
                    alertBuilder.setNegativeButton(R.string.cancel, new DispatchingHandler(5));
                    final NavigationHistoryBean historyItem = this.historyItem;
                    // Only the positive button gets the context and the entry, through
                    // MediaActionHandler with 12. The negative button's DispatchingHandler
                    // receives neither.
                    alertBuilder.setPositiveButton(R.string.determine, new MediaActionHandler(12, context, historyItem));
                    alertBuilder.show();
                    break;
                }
                break;
            }
        }
    }
}
