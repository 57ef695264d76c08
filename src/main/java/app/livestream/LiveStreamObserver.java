/*
 * Observes value changes for a LiveStreamActivity, with kind choosing which value is expected.
 * Kind 0 takes Boolean values and mirrors them into the view model's streaming flag. Other kinds
 * take StaLiveState.LiveState values. A temperature warning shows a dialog, and any failure
 * returns to LiveConnectActivity with the original Wi-Fi credentials and a wifi_connect_fail flag,
 * then finishes this screen.
 */
package app.livestream;

import android.content.Intent;

import androidx.lifecycle.Observer;

import app.firmware.ota.OtaDialog;
import app.tasks.ActionEvent;

import com.dravelio.glasses.conn.protos.StaLiveState;
import com.dravelio.glasses.device.live.ui.LiveConnectActivity;
import com.dravelio.glasses.device.live.ui.LiveStreamActivity;

public final class LiveStreamObserver implements Observer {
    public final int kind;
    public final LiveStreamActivity owner;

    public LiveStreamObserver(final LiveStreamActivity owner, final int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onChanged(final Object o) {
        final LiveStreamActivity owner = this.owner;
        switch (this.kind) {
            default: {
                switch ((StaLiveState.LiveState)o) {
                    default: {
                        return;
                    }
                    case high_temperature_warning: {
                        final OtaDialog otaDialog = new OtaDialog(owner, 1);
                        otaDialog.payload = new ActionEvent(owner, 15);
                        otaDialog.show();
                        return;
                    }
                    // This reverses LiveConnectObserver's success hand-off. The ssid and password
                    // extras this screen received go back to the connect screen, and
                    // wifi_connect_fail set to true tells it the stream failed.
                    case start_fail:
                    case wifi_search_fail:
                    case wifi_connect_fail:
                    case webrtc_start_fail:
                    case webrtc_connect_fail: {
                        final String stringExtra = owner.getIntent().getStringExtra("wifi_ssid");
                        final String stringExtra2 = owner.getIntent().getStringExtra("wifi_password");
                        final Intent intent = new Intent(owner, LiveConnectActivity.class);
                        intent.putExtra("wifi_ssid", stringExtra);
                        intent.putExtra("wifi_password", stringExtra2);
                        intent.putExtra("wifi_connect_fail", true);
                        owner.startActivity(intent);
                        owner.finish();
                        return;
                    }
                }
            }
            case 0: {
                // Comparing against Boolean.TRUE turns both false and null into false, so a null
                // value clears the flag instead of failing on unboxing.
                final boolean equals = Boolean.TRUE.equals((Boolean)o);
                owner.viewModel.streaming.set(equals);
            }
        }

    }
}
