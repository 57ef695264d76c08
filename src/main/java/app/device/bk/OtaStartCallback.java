/*
 * Chains the two device commands that bring up the Wi-Fi link. A kind 0 instance answers the SSID
 * command and, on success, sends ENABLE_WIFI with a kind 1 instance built from the same
 * controller, mode and request id. In OTA mode each step first checks that the imaging OTA setup
 * for requestId is still active, and answers for a setup no longer active are dropped. The outcome
 * is published through notifyWifiStateChange: 0 after Wi-Fi starts, and 2 on either failure.
 */
package app.device.bk;

import app.command.CommandId;
import app.binding2.BkCommandSender;
import app.elvevo.ImagingOtaSession;
import app.model.types.SourceType;
import app.p2p.NetworkBinder;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;

/**
 * BK 传输启动回调
 * kind 0：设置 SSID 的回调，成功后继续发送 ENABLE_WIFI
 * kind 1：启动 P2P（ENABLE_WIFI）的回调
 */
public final class OtaStartCallback implements CRPCommandCallback {
    public final int kind;
    /**
     * 持有当前的控制器实例、连接模式、以及本次请求的 ID
     */
    public final BkDeviceController controller;
    public final SourceType mode;
    public final long requestId;

    public OtaStartCallback(BkDeviceController controller, SourceType mode, long requestId, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.mode = mode;
        this.requestId = requestId;
    }

    @Override
    public final void onSuccess() {
        switch (kind) {
            // Outside OTA mode there is no session to check, so ENABLE_WIFI is always sent. A
            // setup that is no longer active sends nothing and notifies nobody.
            case 0:
                // SSID 已设置，会话仍有效时继续打开 Wi-Fi
                if (mode != SourceType.OTA || controller.imagingOtaController.isSetupActive(requestId)) {
                    OtaStartCallback next = new OtaStartCallback(controller, mode, requestId, 1);
                    BkCommandSender sender = controller.commandDispatcher;
                    sender.sendCommand(CommandId.ENABLE_WIFI, null, next, null);
                }
                return;
            default:
                if (mode == SourceType.OTA) {
                    // 如果是 OTA 模式，但是当前会话已经失效，直接退出
                    if (!controller.imagingOtaController.isSetupActive(requestId)) {
                        return;
                    }
                    ImagingOtaSession session = controller.imagingOtaController;
                    // 仅当仍是本次请求且处于状态 2 时推进到状态 3
                    synchronized (session.lock) {
                        // Generation and state are checked again under the lock, since
                        // isSetupActive ran outside it. For example, a reply for request 7 leaves
                        // a session now on generation 8 unchanged.
                        if (session.generation == requestId && session.state == 2) {
                            session.state = 3;
                        }
                    }
                }
                NetworkBinder.liveUrlHolder.notifyWifiStateChange(0);
                return;
        }
    }

    @Override
    public final void onFailure(int code) {
        switch (kind) {
            case 0:
                if (mode == SourceType.OTA) {
                    if (!controller.imagingOtaController.isSetupActive(requestId)) {
                        return;
                    }
                    // 标记本次 OTA 配置失败并释放会话
                    controller.imagingOtaController.finishSetup(requestId, "set SSID failed: " + code);
                    controller.releaseSession(requestId);
                }
                // Non-OTA modes skip session cleanup and only publish state 2.
                NetworkBinder.liveUrlHolder.notifyWifiStateChange(2);
                return;
            default:
                if (mode == SourceType.OTA) {
                    if (!controller.imagingOtaController.isSetupActive(requestId)) {
                        return;
                    }
                    // 标记本次 OTA 配置失败并释放会话
                    controller.imagingOtaController.finishSetup(requestId, "start P2P failed: " + code);
                    controller.releaseSession(requestId);
                }
                NetworkBinder.liveUrlHolder.notifyWifiStateChange(2);
                return;
        }
    }
}
