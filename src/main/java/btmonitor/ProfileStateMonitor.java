package btmonitor;

import android.content.Context;
import android.content.IntentFilter;

import app.bridge2.ProfileListener;
import app.playback.DispatchReceiver;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hears the phone's A2DP, headset and input-device profile broadcasts through a DispatchReceiver
 * of kind 5, which hands each device state change to the listeners.
 */
public final class ProfileStateMonitor {
    public final CopyOnWriteArrayList<ProfileListener> listeners = new CopyOnWriteArrayList<>();

    public ProfileStateMonitor(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        filter.addAction("android.bluetooth.a2dp.profile.action.PLAYING_STATE_CHANGED");
        filter.addAction("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED");
        filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        filter.addAction("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED");
        context.getApplicationContext().registerReceiver(new DispatchReceiver(this, 5), filter);
    }
}
