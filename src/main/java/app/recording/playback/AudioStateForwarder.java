package app.recording.playback;

import app.ai.history.DelayedTask;
import app.calronex.CalroNexManager;

import com.dravelio.glasses.audio.recording.ui.activity.RecordListActivity;
import com.dravelio.glasses.conn.bean.CRPAudioStateInfo;
import com.dravelio.glasses.conn.callback.CRPAudioStateCallback;

/**
 * Routes an audio-state reply by type. Types 0 and 1 post an AudioStateResultTask of the same type
 * to the UI thread. Any other type posts a DelayedTask to the CalroNexManager handler.
 */
public final class AudioStateForwarder implements CRPAudioStateCallback {

    public final int type; public final Object target; public final long confirmation;

    public AudioStateForwarder(Object target, long confirmation, int type) {
        this.type = type; this.target = target; this.confirmation = confirmation;
    }

    @Override public final void onAudioState(CRPAudioStateInfo info) {
        switch (type) {
            case 0: { RecordListActivity a = (RecordListActivity) target; long c = confirmation;
                if (!a.destroyed) a.runOnUiThread(new AudioStateResultTask(a, c, info, 0)); }
                return;
            // Type 1 is posted without a destroyed check, and the result task decides whether the
            // reply is stale.
            case 1: { RecordListActivity a = (RecordListActivity) target;
                a.runOnUiThread(new AudioStateResultTask(a, confirmation, info, 1)); }
                return;
            default: { CalroNexManager manager = (CalroNexManager) target;
                manager.handler.post(new DelayedTask(manager, confirmation, info, 5)); }
                return;
        }
    }
}
