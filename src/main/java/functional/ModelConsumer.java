package functional;

import app.log.AppLog;

import com.dravelio.glasses.conn.protos.StaLiveState;

import io.reactivex.rxjava3.functions.Consumer;

import livemodel.LiveModel;

/**
 * A live screen model's failed request; kind selects it. Kind 12: the live start request to the
 * server failed, so the start state becomes start_fail, as for a refused start.
 */
public final class ModelConsumer implements Consumer<Throwable> {
    public final LiveModel model;
    public final int kind;

    public ModelConsumer(LiveModel model, int kind) {
        this.model = model;
        this.kind = kind;
    }

    @Override
    public void accept(Throwable error) {
        if (kind == 12) {
            AppLog.logDebug("LiveConnectRequester", "startLive error: " + error.getMessage());
            model.startState.setValue(StaLiveState.LiveState.start_fail);
        }
    }
}
