/*
 * Handles events from the LiveWifiActivity screen. For a list event, kind 0 marks the tapped Wi-Fi
 * entry as connecting, and other kinds open the password dialog with no item. As a click handler,
 * it opens the system Wi-Fi settings whatever the kind.
 */
package app.livestream;

import android.content.Intent;
import android.view.View;

import com.dravelio.glasses.R;
import com.dravelio.glasses.device.live.data.bean.WifiItem;
import com.dravelio.glasses.device.live.ui.LiveWifiActivity;

import ui.dialog.ClickHandler;
import view.BaseListAdapter;
import view.ViewCallback;

public final class LiveWifiListener implements ViewCallback, ClickHandler {
    public final int kind;
    public final LiveWifiActivity owner;

    public LiveWifiListener(final LiveWifiActivity owner, final int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onViewEvent(final BaseListAdapter baseListAdapter, final View view, final int position) {
        final LiveWifiActivity owner = this.owner;
        switch (this.kind) {
            default: {
                // The dialog is opened with a null argument instead of a list item.
                owner.showPasswordDialog(null);
                return;
            }
            case 0: {
                // the list has a header row, so item positions are shifted by one
                final WifiItem wifiItem = (WifiItem)owner.wifiListAdapter.getItem(position - 1);
                // The status text is updated only when the adapter returns an item. For example,
                // position 3 updates the item at index 2.
                if (null != wifiItem) {
                    wifiItem.statusText.set(owner.getString(R.string.live_wifi_connecting));
                }
                return;
            }
        }
    }

    @Override
    public void onClick() {
        final LiveWifiActivity owner = this.owner;
        owner.getClass();
        // Uses the standard Android action for the Wi-Fi settings screen.
        owner.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
    }
}
