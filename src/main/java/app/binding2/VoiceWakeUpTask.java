/*
 * Turns a voice wake-up state into a boolean and passes it to the callback when run, doing nothing
 * if the callback is null. TypeOn gives true and any other type gives false.
 */
package app.binding2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravelio.glasses.conn.callback.CRPVoiceWakeUpCallback;
import com.dravelio.glasses.conn.protos.VoiceWakeUp;

/**
 * Dispatches voice-wake enabled/disabled callbacks.
 */
public final class VoiceWakeUpTask implements Runnable {

    public final CRPVoiceWakeUpCallback callback;
    public final VoiceWakeUp wakeUp;

    public VoiceWakeUpTask(@Nullable CRPVoiceWakeUpCallback wakeUpCallback, @NonNull VoiceWakeUp voiceWakeUp) {
        callback = wakeUpCallback;
        wakeUp = voiceWakeUp;
    }

    @Override
    public void run() {
        if (callback != null) {
            callback.onVoiceWakeUpState(wakeUp.getType() == VoiceWakeUp.CtrlType.TypeOn);
        }
    }
}
