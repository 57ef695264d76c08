/*
 * Forwards an audio-state reply to the record list screen on its UI thread, together with the
 * session and query numbers captured when the query was sent.
 */
package app.recording.playback;

import com.dravelio.glasses.audio.recording.ui.activity.RecordListActivity;
import com.dravelio.glasses.conn.bean.CRPAudioStateInfo;
import com.dravelio.glasses.conn.callback.CRPAudioStateCallback;

public final class AudioStateDispatchCallback implements CRPAudioStateCallback {

    public final RecordListActivity activity;
    public final long session;
    public final long query;

    public AudioStateDispatchCallback(RecordListActivity activity, long session, long query) {
        this.activity = activity; this.session = session; this.query = query;
    }

    @Override
    public final void onAudioState(CRPAudioStateInfo info) {
        RecordListActivity a = activity;
        // Replies that arrive after the activity is destroyed are dropped; otherwise
        // StateUpdateTask receives the captured ids along with the reply.
        if (a.destroyed) return;
        a.runOnUiThread(new StateUpdateTask(a, session, query, info));
    }
}
