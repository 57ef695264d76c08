/*
 * Delivers one deferred load event to the LoadEventListener held by the owner's host, choosing a
 * start or a completion report by kind. The pair carries an Integer first and a StampedId second,
 * and the stored load info and media data are passed on unchanged.
 */
package app.callback;

import android.util.Pair;

import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.LoadEventInfo;
import app.imaging2.StampedId;
import events.LoadEventListener;

public final class ResultRunnable implements Runnable {
    /**
     * 0 reports a load start; every other value reports a completion.
     */
    public final int kind;
    public final MediaSourceEventRelay owner;
    public final Pair args;
    public final LoadEventInfo request;
    public final MediaLoadData response;

    public ResultRunnable(MediaSourceEventRelay owner, Pair args, LoadEventInfo request, MediaLoadData response, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.args = args;
        this.request = request;
        this.response = response;
    }

    @Override
    public final void run() {
        // The listener is read when run executes, not when the runnable is created, so it reaches
        // whatever listener the host holds at that moment.
        switch (kind) {
            case 0:
                LoadEventListener host = (LoadEventListener) owner.host.listener;
                Pair args = this.args;
                StampedId streamId = (StampedId) args.second;
                LoadEventInfo request = this.request;
                MediaLoadData response = this.response;
                host.onLoadStarted(((Integer) args.first).intValue(), streamId, request, response);
                break;
            default:
                LoadEventListener host2 = (LoadEventListener) owner.host.listener;
                Pair args2 = this.args;
                StampedId streamId2 = (StampedId) args2.second;
                LoadEventInfo request2 = this.request;
                MediaLoadData response2 = this.response;
                host2.onLoadCompleted(((Integer) args2.first).intValue(), streamId2, request2, response2);
                break;
        }
    }
}
