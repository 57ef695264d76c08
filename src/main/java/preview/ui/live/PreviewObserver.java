/*
 * Reacts to connection and Wi-Fi events for the live preview screen. Kind 0 takes a connection
 * flag: when the link drops during connecting, streaming or reconnecting, it stops the preview and
 * marks it failed. Any other kind takes a Wi-Fi state event. Only events of the live type are
 * acted on: a ready state stores the stream URL and starts the stream 600 ms later through
 * LiveStreamConsumer, and an error state shows the error.
 */
package preview.ui.live;

import io.reactivex.rxjava3.core.Observable;

import androidx.lifecycle.Observer;

import app.log.AppLog;
import app.model.types.SourceType;

import com.dravelio.glasses.preview.ui.LiveStreamConsumer;
import com.dravelio.glasses.preview.ui.PreviewActivity;

import java.util.concurrent.TimeUnit;

import text.StringUtils;

import enums.ActionKind;

import wifi.StateEvent;

public final class PreviewObserver implements Observer {
    public final int kind;
    public final PreviewActivity activity;

    public PreviewObserver(PreviewActivity previewActivity, int kind) {
        this.kind = kind;
        this.activity = previewActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        PreviewActivity previewActivity = this.activity;
        // kind selects which observed value this observer handles
        switch (this.kind) {
            case 0:
                Boolean connected = (Boolean) obj;
                int defaultState = PreviewActivity.DEFAULT_STATE;
                previewActivity.getClass();
                // Unboxing means a null flag throws here; true leaves the state unchanged.
                if (!connected) {
                    int ordinal = ((PreviewState) previewActivity.viewModel.previewState.mValue).ordinal();
                    // Ordinals 1 to 3 are CONNECTING, STREAMING and RECONNECTING; NULL and the
                    // failed states are left alone.
                    if (ordinal == 1 || ordinal == 2 || ordinal == 3) {
                        previewActivity.stopLivePreview();
                        // The state is read again after stopLivePreview. A drop while connecting
                        // becomes CONNECT_FAILED, and a drop in any other active state becomes
                        // STREAM_FAILED.
                        if (previewActivity.viewModel.previewState.mValue == PreviewState.CONNECTING) {
                            previewActivity.setPreviewState(PreviewState.CONNECT_FAILED);
                        } else {
                            previewActivity.setPreviewState(PreviewState.STREAM_FAILED);
                        }
                    }
                }
                return;
            default:
                StateEvent stateEvent = (StateEvent) obj;
                int defaultState2 = PreviewActivity.DEFAULT_STATE;
                previewActivity.getClass();
                if (stateEvent.wifiType != SourceType.LIVE) {
                    AppLog.logMessage("wifiConnectState.getType() != CRPWifiType.LIVE");
                } else {
                    // Kind 3 starts the stream and kind 4 reports an error; every other kind is
                    // ignored.
                    int stateKind = ActionKind.kindOf(stateEvent.state);
                    if (stateKind == 3) {
                        StringBuilder builder = new StringBuilder("startPreview liveUrl = ");
                        String liveUrl = stateEvent.liveUrl;
                        StringUtils.appendTo(builder, liveUrl);
                        previewActivity.viewModel.deviceId.set(liveUrl);
                        // The stream URL is stored in deviceId before the timer fires, so the
                        // consumer can read it after the 600 ms delay.
                        Observable.timer(600L, TimeUnit.MILLISECONDS).subscribe(new LiveStreamConsumer(previewActivity));
                    } else if (stateKind == 4) {
                        previewActivity.showError(stateEvent.extra);
                    }
                }
                return;
        }
    }
}
