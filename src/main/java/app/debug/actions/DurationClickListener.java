/*
 * Click handler for the video duration screen. Mode 0 acts as the back button, and any other mode
 * sends the chosen maximum duration to the device. The send first checks the connection and opens
 * a pending generation for the current BLE session. It then sends with a DurationCommandCallback
 * that carries the session id, key and handle, so the reply can be matched to this request.
 */
package app.debug.actions;

import android.view.View;

import app.binding.AuthClock;
import app.binding.BleSessionHolder;
import app.bluetooth.AiModule;
import app.bluetooth.BtConnectionRegistry;
import app.device.ToastUtils;
import com.dravelio.glasses.R;
import com.dravelio.glasses.conn.protos.VideoConfig;
import com.dravelio.glasses.home.setting.SettingCameraDurationActivity;
import device.firmware.VideoSettingState;
import device.firmware.VideoStateHolder;

public final class DurationClickListener implements View.OnClickListener {
    public final int mode;
    public final SettingCameraDurationActivity activity;

    public DurationClickListener(SettingCameraDurationActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                int type = SettingCameraDurationActivity.DEFAULT_STATE;
                this.activity.getOnBackPressedDispatcher().onBackPressed();
                return;
            default:
                int type2 = SettingCameraDurationActivity.DEFAULT_STATE;
                SettingCameraDurationActivity activity = this.activity;
                activity.getClass();

                AuthClock authClock = BleSessionHolder.instance;
                // The connection is checked first, so the user sees the connection toast before
                // any pending generation is opened.
                if (!authClock.isConnected()) {
                    ToastUtils.showToast(activity, R.string.connect_fail_tip_text);
                    return;
                }

                // The value in the selected item's pendingIndex is sent as the maximum duration
                // with fps 0; unboxing throws NullPointerException if that value is null.
                VideoConfig videoConfig = VideoConfig.newBuilder()
                        .setMaxDuration((Integer) activity.selectedItem.pendingIndex.mValue)
                        .setFps(0)
                        .build();
                String sessionKey = authClock.getSessionKey();
                long sessionId = authClock.getSessionId();
                VideoSettingState videoState = VideoStateHolder.videoState;
                int handle = videoState.beginGeneration(sessionId, sessionKey);
                // A handle of 0 means beginGeneration found no active session, even though the
                // link reported a connection.
                if (handle == 0) {
                    ToastUtils.showToast(activity, R.string.connect_fail_tip_text);
                    return;
                }

                AiModule aiModule = BtConnectionRegistry.manager;
                DurationCommandCallback callback = new DurationCommandCallback(
                        activity, sessionKey, sessionId, handle, videoConfig);
                // If the send is refused, the pending generation is released. If it is accepted,
                // the screen stays open until the success task saves the index and finishes the
                // activity.
                if (!aiModule.sendVideoConfig(videoConfig, callback)) {
                    videoState.clearPending(handle, sessionId, sessionKey);
                }
                return;
        }
    }
}
