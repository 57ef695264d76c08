/*
 * Keeps a single final reference to a LiveConnectActivity, set once at construction.
 */
package app.livestream;

import com.dravelio.glasses.device.live.ui.LiveConnectActivity;

public final class LiveConnectHolder {
    public final LiveConnectActivity activity;

    public LiveConnectHolder(final LiveConnectActivity activity) {
        this.activity = activity;
    }
}
