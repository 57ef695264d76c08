/*
 * Routes the result of one device command to whichever object asked for it. The constructor stores
 * a kind code and an untyped payload, and onSuccess and onFailure each switch on kind, cast the
 * payload to the type that kind expects, and act on it. The caller must pair kind with the right
 * payload type, because a mismatch only shows up as a ClassCastException when the device answers.
 * Kind 3 in both directions, and kind 8 on failure, do not act inline. They pass this same object
 * to a task posted through MainThreadRunner or to the manager's handler, so the follow-up runs
 * later.
 */
package app.device.bk;

import app.bt.DelayedEnableTask;
import app.bt.MainThreadRunner;
import app.callback.DelayedCallback;
import app.callback.DeviceCallbacks;
import app.callback.ItemClickListener;
import app.bluetooth.BtReconnectTask;
import app.db.dao.TranscriptionApi;
import app.glasses.command.GlassesCommandDispatcher;
import app.log.AppLog;
import app.avi.util.CommonHelpers;
import app.calronex.CalroNexManager;
import app.transfer.FileTransfer;
import app.translation.TranslationClient;
import app.translation.TranslationConfig;
import translation2.TranslationRequester;
import vision.capture.PhotoCapture;
import ftp.download.FtpDownloadCoordinator;
import translation.TranslationManager;
import translation.TranslationResultListener;

import app.format.LogFormatter;
import app.ble.BleGatt;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;
import com.dravelio.glasses.home.setting.firmware.ui.FirmwareResetFragment;

// BK指令处理的统一回调，根据不同业务类型处理不同的结果
public final class CommandResultCallback implements CRPCommandCallback {
    /**
     * Values 0 to 9 have their own cases. Every other value, negatives included, is treated as a
     * firmware reset request whose payload is a FirmwareResetFragment.
     */
    public final int kind;
    /**
     * Its real type is fixed by kind, for example a BkDeviceController for 0, the command name
     * String for 1, and a TranslationManager for 4.
     */
    public final Object payload;

    public CommandResultCallback(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void onSuccess() {
        // 根据构造传入的 kind 分发
        switch (kind) {
            case 0:
                // Kind 0 answers a stop-audio command, so the audio runtime is stopped only once
                // the device has acknowledged it.
                BkDeviceController controller = (BkDeviceController)payload;
                // 设备已停止音频，通知事件分发器
                controller.session.getBkEventDispatcher().stopAudioRuntime("STOP_AUDIO");
                break;
            case 1:
                CommonHelpers.logVerbose(
                        "AI device command success: " + (String)payload + ", protocol=BK");
                break;
            // Kinds 2 and 6 have nothing to do on success; their handling exists only in
            // onFailure.
            case 2:
                break;
            case 3:
                MainThreadRunner.runOnMain(
                        new DelayedEnableTask(this, 0));
                break;
            case 4:
                TranslationManager manager = (TranslationManager)payload;
                DeviceCallbacks activeSession = manager.activeSession;
                TranslationConfig config = manager.responseListener;

                // 已经连上服务则只记录日志
                if (manager.processFrame()) {
                    CommonHelpers.logVerboseTagged("TranslationManager", "\u7ffb\u8bd1\u5ba2\u6237\u7aef\u5df2\u8fde\u63a5");
                    break;
                }
                // 否则创建客户端并连接服务
                if (manager.frameSink == null) {
                    manager.frameSink = new TranslationClient();
                }
                manager.frameSink.connect(
                        config,
                        new TranslationResultListener(manager, activeSession),
                        new TranscriptionApi(12, manager, activeSession, false));
                break;
            case 5:
                BtReconnectTask reconnectTask = (BtReconnectTask)payload;
                AppLog.logMessage("BT_RECONNECT onSuccess, reason=" + reconnectTask.reason);
                // Success ends the reconnect task at once, while failure goes through
                // retryOrFinish instead.
                reconnectTask.finish("request_success");
                break;
            case 6:
                break;
            case 7:
                // 记录文件指令执行成功
                CommonHelpers.logVerbose("file cmd onSuccess");
                break;
            case 8:
                CalroNexManager manager2 = (CalroNexManager)payload;
                AppLog.logMessage("CalroNex event=shutdown_ack_success,"
                        + manager2.describeSession());
                break;
            case 9:
                FtpDownloadCoordinator ftpCoordinator =
                        (FtpDownloadCoordinator)payload;
                // 仍未拿到 FTP 主机时继续等待 opcode 67
                boolean fired = ftpCoordinator.tryStart("OP_GET_WIFI_FTP_CONFIG response", false);
                // A start that could not fire is not treated as an error; the coordinator is left
                // waiting and only a log line is written.
                if (!fired) {
                    CommonHelpers.logVerbose("BK FTP host still unavailable after opcode 41 response; wait opcode 67");
                }
                break;
            // Status 2 is reported on success and status 3 on failure for the same reset request.
            default:
                ((FirmwareResetFragment)payload).updateResetStatus(2);
                break;
        }
    }

    @Override
    public final void onFailure(int failureCode) {
        // 处理错误码，打印日志或进行错误反馈
        switch (kind) {
            case 0:
                LogFormatter.logFailure(failureCode, "BK stop audio failed: ");
                break;
            case 1:
                CommonHelpers.logWarn(
                        "AI device command failed: "
                                + (String)payload
                                + ", protocol=BK, code="
                                + failureCode);
                break;
            case 2:
                BleGatt bleGatt = (BleGatt)payload;
                // Whatever the request state was, the pending Bluetooth-enable callback is dropped
                // and the state returns to 0.
                GlassesCommandDispatcher commandDispatcher = bleGatt.dispatcher;
                // 重置待执行状态
                if (commandDispatcher.btEnabledRequestState == 2) {
                    commandDispatcher.btEnabledStateCallback = null;
                    commandDispatcher.btEnabledRequestState = 0;
                } else {
                    commandDispatcher.btEnabledStateCallback = null;
                    commandDispatcher.btEnabledRequestState = 0;
                }
                break;
            case 3:
                MainThreadRunner.runOnMain(
                        new DelayedCallback(failureCode, 6, this));
                break;
            case 4:
                TranslationManager manager = (TranslationManager)payload;
                DeviceCallbacks activeSession = manager.activeSession;
                // Without an active session there is no one to notify, so the failure is only
                // logged. With a session, code 9 takes the busy path below and every other code
                // becomes an error on the session, with the code appended to its message.
                if (activeSession == null) {
                    CommonHelpers.logInfo("callback is null");
                    break;
                }
                // 错误码 9：设备忙，仅通知当前请求
                if (9 == failureCode) {
                    // Busy is reported only while the session's generation still equals the
                    // requester's current request id. A reply for an older request, for example
                    // generation 4 when the id is 5, is dropped.
                    if (activeSession.generation != ((TranslationRequester) activeSession.source).currentRequestId) {
                        break;
                    }
                    // Publishing 9 lets observers of historyLive see the busy state; the optional
                    // audioConfig listener then receives the generation number.
                    AppLog.logMessage("TranslationRequester, dialogue onTaskBusy");
                    ((TranslationRequester) activeSession.source).historyLive.setValue(9);
                    ItemClickListener busyListener = ((TranslationRequester) activeSession.source).audioConfig;
                    if (busyListener != null) {
                        busyListener.accept(activeSession.generation);
                    }
                } else {
                    activeSession.onError("指令写入错误: " + failureCode);
                }
                break;
            case 5:
                BtReconnectTask reconnectTask = (BtReconnectTask)payload;
                AppLog.logTrace("BT_RECONNECT onFailure, reason="
                        + reconnectTask.reason
                        + ", code="
                        + failureCode);
                // retryOrFinish chooses between another attempt and ending the task, and the
                // reason carries the code, for example command_failure_3.
                reconnectTask.retryOrFinish("command_failure_" + failureCode);
                break;
            case 6:
                // Locking the capture object makes the streaming check and failNextRequest one
                // step for any other code synchronized on the same object.
                synchronized ((PhotoCapture)payload) {
                    // 仅在请求进行中时处理失败
                    if (((PhotoCapture)payload).streaming) {
                        CommonHelpers.logWarn("AI photo request failed: " + failureCode);
                        ((PhotoCapture)payload).failNextRequest();
                    }
                    break;
                }
            case 7:
                // Any file command failure aborts the whole transfer after the code is logged.
                CommonHelpers.logVerbose("file cmd onFailure: " + failureCode);
                ((FileTransfer)payload).abort(4);
                break;
            case 8:
                CalroNexManager manager2 = (CalroNexManager)payload;
                // 在冲突管理器的 handler 上处理失败
                manager2.handler.post(new DelayedCallback(failureCode, 9, this));
                break;
            case 9:
                FtpDownloadCoordinator ftpCoordinator =
                        (FtpDownloadCoordinator)payload;
                // As on success, a failed config query only logs, and the coordinator keeps
                // waiting for opcode 67.
                CommonHelpers.logWarn(
                        "BK FTP config query failed: session="
                                + ftpCoordinator.sessionId
                                + ", code="
                                + failureCode
                                + ", continue waiting for opcode 67");
                break;
            default:
                ((FirmwareResetFragment)payload).updateResetStatus(3);
                break;
        }
    }

    // 这两类命令成功时无需处理
    private void onBtEnableSucceeded() {}

    private void onPhotoRequestSucceeded() {}

}
