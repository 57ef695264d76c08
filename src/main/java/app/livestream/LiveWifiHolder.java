/*
 * Keeps a single final reference to a LiveWifiActivity, set once at construction.
 */
package app.livestream;

import com.dravelio.glasses.device.live.ui.LiveWifiActivity;

public final class LiveWifiHolder {
    public final LiveWifiActivity activity;

    public LiveWifiHolder(final LiveWifiActivity activity) {
        this.activity = activity;
    }
}
