package app.parse;

import app.avi.util.CommonHelpers;
import app.binding2.BatteryTask;
import app.binding2.BkDeviceStateManager;
import app.binding2.CallbackDispatchTask;
import app.binding2.CallbackRunner;
import app.command.Command;
import com.dravelio.glasses.conn.bean.CRPAudioStateInfo;
import com.dravelio.glasses.conn.bean.CRPCameraOrientationInfo;
import com.dravelio.glasses.conn.callback.CRPAudioStateCallback;
import com.dravelio.glasses.conn.callback.CRPBindingCheckCallback;
import com.dravelio.glasses.conn.callback.CRPBindingModeCallback;
import com.dravelio.glasses.conn.callback.CRPCameraOrientationInfoCallback;
import com.dravelio.glasses.conn.callback.CRPDeviceBTStateCallback;
import com.dravelio.glasses.conn.callback.CRPDeviceVersionCallback;
import com.dravelio.glasses.conn.callback.CRPWearCheckCallback;
import com.dravelio.glasses.conn.listener.CRPBatteryListener;
import com.dravelio.glasses.conn.protocol.bk.payload.BkBindingPayload;
import com.dravelio.glasses.conn.protocol.bk.payload.BkDeviceStatePayload;
import com.dravelio.glasses.conn.protocol.bk.payload.BkMediaParamPayload;
import com.dravelio.glasses.conn.protocol.bk.payload.BkStorageInfoPayload;
import com.dravelio.glasses.conn.protocol.bk.payload.BkSystemInfoPayload;
import com.dravelio.glasses.conn.protos.BatteryInfo;
import com.dravelio.glasses.conn.protos.BindingCtrl;
import com.dravelio.glasses.conn.protos.VersionInfo;
import org.json.JSONException;

/**
 * The command table's own handlers of parsed BK replies: each hands the value to the callback the
 * query was sent with, or for the battery to the registered battery listener, on the callback
 * runner.
 */
public final class CommandResponseHandlers {
    private CommandResponseHandlers() {
    }

    /** As a pushed battery event: the value counts as reported even with no listener. */
    public static void handleQueryBattery(BkDeviceStateManager manager, Command command, Object response) {
        BatteryInfo info = (BatteryInfo) response;
        if (info == null) {
            return;
        }
        manager.batteryReported = true;
        CRPBatteryListener listener = manager.connection.getBatteryListener();
        if (listener != null) {
            CallbackRunner.runSafely(new BatteryTask(listener, info, 0), "bkBattery");
        }
    }

    /** The version of the type the query asked for, read from the system info. */
    public static void handleQueryDeviceVersion(BkDeviceStateManager manager, Command command, Object response) {
        BkSystemInfoPayload payload = (BkSystemInfoPayload) response;
        CRPDeviceVersionCallback callback = (CRPDeviceVersionCallback) BkDeviceStateManager.findCallback(command,
                CRPDeviceVersionCallback.class, "device version");
        if (payload == null || callback == null) {
            return;
        }
        try {
            VersionInfo info = payload.buildVersionInfo((VersionInfo.VersionType) command.getRequestParameter());
            CallbackRunner.runSafely(() -> callback.onDeviceVersion(info), "bkDeviceVersion");
        } catch (JSONException e) {
            CommonHelpers.logError("bk device version invalid: " + e.getMessage());
        }
    }

    public static void handleQueryWearCheck(BkDeviceStateManager manager, Command command, Object response) {
        Boolean open = (Boolean) response;
        CRPWearCheckCallback callback = (CRPWearCheckCallback) BkDeviceStateManager.findCallback(command,
                CRPWearCheckCallback.class, "wear check");
        if (open == null || callback == null) {
            return;
        }
        CallbackRunner.runSafely(() -> callback.onWearCheckState(open), "bkWearCheck");
    }

    /** The device state as a pushed one, then the recording state and its seconds to the query's callback. */
    public static void handleQueryAudioState(BkDeviceStateManager manager, Command command, Object response) {
        BkDeviceStatePayload payload = (BkDeviceStatePayload) response;
        manager.onDeviceState(payload);
        CRPAudioStateCallback callback = (CRPAudioStateCallback) BkDeviceStateManager.findCallback(command,
                CRPAudioStateCallback.class, "audio state");
        if (payload == null || callback == null) {
            return;
        }
        CRPAudioStateInfo info = payload.toAudioState();
        CallbackRunner.runSafely(() -> callback.onAudioState(info), "bkAudioState");
    }

    /** The device state as a pushed one, then its classic Bluetooth link (pairing, HFP, A2DP) to the query's callback. */
    public static void handleQueryBtConnectionState(BkDeviceStateManager manager, Command command, Object response) {
        BkDeviceStatePayload payload = (BkDeviceStatePayload) response;
        manager.onDeviceState(payload);
        CRPDeviceBTStateCallback callback = (CRPDeviceBTStateCallback) BkDeviceStateManager.findCallback(command,
                CRPDeviceBTStateCallback.class, "bt state");
        if (payload == null || callback == null) {
            return;
        }
        CallbackRunner.runSafely(new CallbackDispatchTask(4, callback, payload.toBtState()), "bkBtState");
    }

    /** Each of photo and video supports an orientation when the glasses report one for it. */
    public static void handleQueryCameraOrientationParams(BkDeviceStateManager manager, Command command, Object response) {
        BkMediaParamPayload payload = (BkMediaParamPayload) response;
        CRPCameraOrientationInfoCallback callback = (CRPCameraOrientationInfoCallback) BkDeviceStateManager.findCallback(command,
                CRPCameraOrientationInfoCallback.class, "camera orientation");
        if (payload == null || callback == null) {
            return;
        }
        Boolean photoPortrait = payload.getPhotoPortrait();
        Boolean videoPortrait = payload.getVideoPortrait();
        CRPCameraOrientationInfo info = new CRPCameraOrientationInfo(photoPortrait != null, videoPortrait != null,
                Boolean.TRUE.equals(photoPortrait), Boolean.TRUE.equals(videoPortrait));
        CallbackRunner.runSafely(() -> callback.onCameraOrientationInfo(info), "bkCameraOrientation");
    }

    /** The storage info goes to the event dispatcher, as a pushed one does. */
    public static void handleQueryNewMediaFile(BkDeviceStateManager manager, Command command, Object response) {
        if (response != null) {
            manager.onStorageInfo((BkStorageInfoPayload) response);
        }
    }

    /**
     * A reply with binding version 2 is the negotiated binding with its mode; without a version,
     * Confirm means the first binding version and anything else the legacy binding.
     */
    public static void handleQueryBindingSupport(BkDeviceStateManager manager, Command command, Object response) {
        BindingCtrl ctrl = (BindingCtrl) response;
        CRPBindingModeCallback callback = (CRPBindingModeCallback) BkDeviceStateManager.findCallback(command,
                CRPBindingModeCallback.class, "binding support");
        if (ctrl == null || callback == null) {
            return;
        }
        if (ctrl.hasBindingVersion() && ctrl.getBindingVersion() == 2 && ctrl.hasBindingMode()) {
            CallbackRunner.runSafely(() -> callback.onV2(ctrl.getBindingMode()), "bkBindingSupport");
        } else if (ctrl.getType() == BindingCtrl.CtrlType.Confirm) {
            CallbackRunner.runSafely(callback::onV1, "bkBindingSupport");
        } else {
            CallbackRunner.runSafely(callback::onLegacy, "bkBindingSupport");
        }
    }

    /** The glasses are bound when they answer CONFIRM. */
    public static void handleQueryBindingState(BkDeviceStateManager manager, Command command, Object response) {
        Integer result = (Integer) response;
        CRPBindingCheckCallback callback = (CRPBindingCheckCallback) BkDeviceStateManager.findCallback(command,
                CRPBindingCheckCallback.class, "binding state");
        if (result == null || callback == null) {
            return;
        }
        boolean bound = result.intValue() == BkBindingPayload.CONFIRM;
        CallbackRunner.runSafely(() -> callback.onChecked(bound), "bkBindingState");
    }
}
