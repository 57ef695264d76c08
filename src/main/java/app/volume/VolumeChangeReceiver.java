/*
 * Turns system volume-change broadcasts into EventBus events carrying the stream type and its
 * volume as a whole percentage of that stream's maximum, for the music, Bluetooth SCO and system
 * streams only.
 */
package app.volume;

import org.greenrobot.eventbus.EventBus;

import app.log.AppLog;

import app.model2.IntPair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public final class VolumeChangeReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
            // -1 when the extra is missing, which the stream filter below rejects.
            int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
            AppLog.logDebug("VolumeChangeReceiver", "streamType:" + streamType);
            // Only music (3), Bluetooth SCO (6) and system (1) streams are reported
            if (streamType != 3 && streamType != 6 && streamType != 1) {
                return;
            }
            AudioManager audioManager = (AudioManager) context.getSystemService("audio");
            float streamVolume = audioManager.getStreamVolume(streamType);
            float streamMaxVolume = audioManager.getStreamMaxVolume(streamType);
            AppLog.logDebug("VolumeChangeReceiver", "currentVolume:" + streamVolume + "maxVolume:" + streamMaxVolume);
            EventBus eventBusInstance = EventBus.getDefault();
            IntPair intPair = new IntPair();
            intPair.secondary = streamType;
            // The percentage is truncated: volume 7 of a maximum 15 gives 700 / 15 = 46.67, stored
            // as 46.
            intPair.primary = (int) ((streamVolume * 100.0f) / streamMaxVolume);
            eventBusInstance.post(intPair);
        }
    }
}
