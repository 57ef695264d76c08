/*
 * Observes three debug data streams for the debug settings screen, with mode picking which one: 0
 * shows wear status, 1 reacts to state events, and any other value shows battery info. For state
 * events, action 3 starts an HTTP download of the log list file and action 4 cancels the transfer.
 * The activity's pendingLogRequest flag links the two. It is set when a download starts, blocks a
 * second start while set, and is cleared only by action 4.
 */
package app.debug.actions;

import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.dravelio.glasses.conn.protos.BatteryInfo;
import com.dravelio.glasses.home.setting.SettingDebugActivity;

import enums.ActionKind;
import app.avi.util.CommonHelpers;
import app.binding.BleSessionHolder;
import app.ble.BleGatt;
import app.delegate.DelegateHolder;
import app.firmware.ota.TranslationCallbacks;
import app.log.AppLog;
import okhttp3.OkHttpClient;
import app.net.HttpClientHolder;
import app.p2p.P2pAddressSession;
import app.p2p.SessionHolder;
import app.util.StringUtils;
import library.ActionCallback;
import wifi.StateEvent;

public final class DebugObserver implements Observer {
    public final int mode;
    public final SettingDebugActivity activity;

    public DebugObserver(SettingDebugActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object value) {
        SettingDebugActivity activity = this.activity;
        switch (mode) {
            case 0:
                Boolean isWearing = (Boolean) value;
                int type = SettingDebugActivity.DEFAULT_STATE;
                activity.showWearStatus(isWearing);
                return;
            case 1:
                StateEvent je = (StateEvent) value;
                int type2 = SettingDebugActivity.DEFAULT_STATE;
                activity.getClass();
                // fromState maps the event state to an action number; only 3 and 4 are handled,
                // and every other action is ignored.
                int action = ActionKind.fromState(je.state);
                if (action == 3) {
                    // A start request that arrives while one is pending only logs a message.
                    if (activity.pendingLogRequest) {
                        AppLog.logMessage("allwinner log file downloading!");
                    } else {
                        activity.pendingLogRequest = true;// 新请求
                        BleGatt gatt = BleSessionHolder.instance.gatt;
                        // 1. 初始化回调
                        TranslationCallbacks configCallback = new TranslationCallbacks(activity, 23);
                        gatt.getClass();

                        // The holder carries the callback as its delegate; the ActionCallback
                        // below receives this holder, and the fail and start notices here go
                        // through the same delegate.
                        DelegateHolder originalRequest = new DelegateHolder(19, false);
                        originalRequest.delegate = configCallback;

                        // 2. 构造下载列表文件的 URL
                        P2pAddressSession session = SessionHolder.SESSION;
                        StringBuilder sb = new StringBuilder();
                        // joinPath builds the address from the session's liveUrl and the log list
                        // path.
                        String logUrl = StringUtils.joinPath(sb, session.liveUrl, "log/log.list");

                        // With an empty address, onFail(5) is reported and no request is made;
                        // pendingLogRequest stays set until an action 4 event.
                        if (TextUtils.isEmpty(logUrl)) {
                            // 地址为空，返回失败
                            ((TranslationCallbacks) originalRequest.delegate).onFail(5);
                        } else {
                            // 3. 通知开始下载
                            ((TranslationCallbacks) originalRequest.delegate).onStart();

                            // 4. 构造真正的 HTTP 请求
                            CommonHelpers.logVerbose("HTTP 请求地址: " + logUrl);

                            ActionCallback callback = new ActionCallback(originalRequest, 19);

                            OkHttpClient client = HttpClientHolder.client;
                            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
                            builder.url(logUrl);
                            okhttp3.Request logRequest = builder.build();

                            // 5. 执行请求
                            OkHttpClient logClient = HttpClientHolder.client;
                            logClient.getClass();
                            // enqueue runs the call asynchronously and reports to the
                            // ActionCallback, so this observer returns at once.
                            logClient.newCall(logRequest).enqueue(callback);
                        }
                    }
                } else if (action == 4) {
                    // Clearing the flag before cancelling lets the next action 3 event start a new
                    // download.
                    activity.pendingLogRequest = false;
                    activity.cancelWifiTransfer();
                }
                return;
            default:
                // Every mode other than 0 and 1 treats the value as battery info.
                BatteryInfo info = (BatteryInfo) value;
                activity.showBatteryInfo(info);
        }
    }
}
