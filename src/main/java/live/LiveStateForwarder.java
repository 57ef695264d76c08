package live;

import com.dravelio.glasses.conn.listener.CRPSTALiveChangeListener;
import com.dravelio.glasses.conn.protos.StaLiveState;

import app.live.VersionedLiveData;
import app.log.AppLog;

/**
 * Logs each state change, then forwards only the state field to the view model, and whether the
 * glasses now push their stream to the link manager's liveData.
 */
public final class LiveStateForwarder implements CRPSTALiveChangeListener {
    public final VersionedLiveData viewModel = new VersionedLiveData();

    @Override
    public final void onLiveStateChanged(StaLiveState value) {
        AppLog.logMessage("onLiveStateChanged: " + value.getState());
        viewModel.postValue(value.getState());
        // The live stream screen reads whether the glasses push from the link manager.
        app.binding.BleSessionHolder.manager.liveData.postValue(value.getState() == StaLiveState.LiveState.webrtc_start_success);
    }
}
