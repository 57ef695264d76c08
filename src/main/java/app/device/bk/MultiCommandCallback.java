/*
 * Wraps many different device commands in one CRPCommandCallback, and the int kind picks which
 * branch handles the reply. owner and payload are stored as plain Objects and cast per kind, so a
 * caller must build each instance with the types that kind expects, or the cast throws when the
 * reply arrives. onSuccess acts only for kinds 0 to 3. onFailure handles kinds 0 to 12 and sends
 * any other kind to the video config branch. The query branches clear a callback from the
 * connection's DeviceCallbackRegistry only while that registry still holds the same instance.
 */
package app.device.bk;

import app.binding.BindingSession;
import app.binding.BindingWorkTask;

import app.bluetooth.state.BtConnectionStateStore;
import app.bluetooth.state.RecoveryAttempt;
import app.bluetooth.state.StoreHolder;
import app.binding2.BkCommandSender;
import app.binding2.CallbackRunner;
import app.binding2.DeviceCallbackRegistry;
import app.binding2.DispatchTask2;
import app.bt.PairingStateCallback;
import app.callback.TaskRunner;
import app.log.AppLog;
import app.mainhandler.MainThread;
import app.tasks.TaskRunnable;

import device.firmware.DeviceVersionCallback;
import device.firmware.DeviceVolumeCallback;
import device.firmware.StorageInfoCallback;
import device.firmware.VideoConfigCallback;
import device.firmware.VoiceWakeUpCallback;
import device.firmware.WearCheckCallback;

import com.google.protobuf.MiscHelpers;
import com.dravelio.glasses.conn.callback.CRPAudioStateCallback;
import com.dravelio.glasses.conn.callback.CRPCommandCallback;

import app.format.LogFormatter;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleEmitter;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

// BK回调转发，处理不同模块回调接口的兼容与转发
public final class MultiCommandCallback implements CRPCommandCallback {
    /**
     * Selects the switch branch in onSuccess and onFailure, and is fixed for the object's
     * lifetime.
     */
    public final int kind;
    /**
     * Its type depends on kind: for example BkDeviceController for 0, BindingSession for 1,
     * SingleEmitter for 2, CommandResultCallback for 3, and BkCommandSender for 4 and up.
     */
    public final Object owner;
    /**
     * The per-kind argument: an optional CRPCommandCallback for 0, a BindingWorkTask for 1, a
     * shared AtomicBoolean for 2, a recovery id String for 3, and the registered query callback
     * for the query kinds.
     */
    public final Object payload;

    public MultiCommandCallback(int kind, Object owner, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    /**
     * Sets the same three fields as the other constructor, with the arguments in reverse order and
     * payload typed as Serializable.
     */
    public MultiCommandCallback(Serializable payload, Object owner, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.owner = owner;
    }

    @Override
    public final void onSuccess() {
        // 分支分发，根据传入的 kind 区分相应行为
        switch (kind) {
            case 0:
                // The dispatcher is told first, and only then is the caller's callback run, if one
                // was given, so a null payload is allowed here.
                BkDeviceController target = (BkDeviceController)owner;
                // 设备开始音频，通知事件分发器
                target.session.getBkEventDispatcher().startAudio("START_AUDIO", true);

                CRPCommandCallback callback = (CRPCommandCallback)payload;
                if (callback != null) {
                    callback.onSuccess();
                }
                break;
            case 1:
                ((BindingSession)owner).handler.post((BindingWorkTask)payload);
                break;
            case 2:
                // 解除配对的结果只处理一次
                AtomicBoolean completed = (AtomicBoolean)payload;
                // The flag may be shared with other completion paths; only the first one to flip
                // it emits. For example, success then failure: success flips false to true and
                // emits true, and the later failure finds true and does nothing.
                if (completed.compareAndSet(false, true)) {
                    SingleEmitter emitter = (SingleEmitter)owner;
                    // Checking isDisposed skips emitting once the subscriber has gone away.
                    if (!emitter.isDisposed()) {
                        emitter.onSuccess(true);
                    }
                }
                break;
            case 3:
                BtConnectionStateStore storeInstance = StoreHolder.store;
                String recoveryId = (String)payload;
                RecoveryAttempt attempt = storeInstance.pendingRecovery;
                // A missing or different pending recovery is left untouched, but the owner
                // callback below is still notified.
                if (attempt != null
                        // 仅处理与本次恢复 ID 相同的恢复项
                        && TextUtils.equals(attempt.recoveryId, recoveryId)) {
                    // Marks the matching attempt connected and persists it before the main-thread
                    // task is posted, so that task sees the saved state.
                    attempt.connected = true;
                    storeInstance.persistState();
                    AppLog.logDebug(
                            "BtConnectionStateStore",
                            "factory reset pair recovery confirmed, recoveryId=" + recoveryId
                                    + ", address=" + attempt.id);
                    MainThread.handler
                            .post(new TaskRunnable(10, storeInstance, attempt));
                }

                // This runs whether or not the recovery id matched.
                CommandResultCallback forwarded = (CommandResultCallback)owner;
                forwarded.onSuccess();
                break;
        }
    }

    @Override
    public final void onFailure(int failureCode) {
        // 错误处理转发到对应的蓝牙模块操作或客户端日志
        switch (kind) {
            case 0:
                LogFormatter.logFailure(failureCode, "BK start audio failed: ");

                CRPCommandCallback failedCallback = (CRPCommandCallback)payload;
                if (failedCallback != null) {
                    failedCallback.onFailure(failureCode);
                }
                break;
            case 1:
                ((BindingSession)owner).handler.post((BindingWorkTask)payload);
                break;
            case 2:
                AtomicBoolean completed = (AtomicBoolean)payload;
                // 解除配对的结果只处理一次
                if (completed.compareAndSet(false, true)) {
                    SingleEmitter emitter = (SingleEmitter)owner;
                    if (!emitter.isDisposed()) {
                        emitter.onError(new IllegalStateException(
                                MiscHelpers.appendInt(failureCode, "removeBond failed, code=")));
                    }
                }
                break;
            case 3:
                BtConnectionStateStore storeInstance = StoreHolder.store;
                String recoveryId = (String)payload;
                // The reason string is built up front but used only in the cancel log below.
                String errorReason = MiscHelpers.appendInt(failureCode, "reset_command_failed:");
                RecoveryAttempt attempt = storeInstance.pendingRecovery;
                if (attempt != null
                        && TextUtils.equals(attempt.recoveryId, recoveryId)) {
                    // 命令失败，取消本次恢复
                    storeInstance.pendingRecovery = null;
                    storeInstance.persistState();
                    storeInstance.notifyStateChanged();
                    AppLog.logDebug(
                            "BtConnectionStateStore",
                            "factory reset pair recovery cancel, recoveryId="
                                    + recoveryId
                                    + ", address="
                                    + attempt.id
                                    + ", reason="
                                    + errorReason);
                    storeInstance.persistState();
                    MainThread.handler
                            .post(new TaskRunner(storeInstance, 20));
                }

                ((CommandResultCallback)owner).onFailure(failureCode);
                break;
            case 4:
                // 清除音量查询回调
                LogFormatter.logFailure(failureCode, "query device volume failed: ");
                DeviceCallbackRegistry deviceVolumeRegistry =
                        ((BkCommandSender)owner).connection.getCallbackRegistry();
                DeviceVolumeCallback volumeCallback = (DeviceVolumeCallback)payload;
                // The registry lock makes the compare and the clear one step, so a callback
                // registered in the meantime is not removed.
                synchronized (deviceVolumeRegistry) {
                    if (deviceVolumeRegistry.deviceVolumeCallback == volumeCallback) {
                        deviceVolumeRegistry.deviceVolumeCallback = null;
                    }
                }
                break;
            case 5:
                LogFormatter.logFailure(failureCode, "query audio version failed: ");

                CallbackRunner versionDispatcher =
                        ((BkCommandSender)owner).connection.getSafeCallbackInvoker();
                DispatchTask2 versionTask = new DispatchTask2(this, 5);
                versionDispatcher.getClass();
                // The failure is passed to a DispatchTask2 with selector 5 and run through
                // runSafely, labelled queryAudioVersion.
                CallbackRunner.runSafely(versionTask, "queryAudioVersion");
                break;
            case 6:
                LogFormatter.logFailure(failureCode, "query device version failed: ");
                ((BkCommandSender)owner).connection
                        .getCallbackRegistry()
                        .clearDeviceVersionCallback((DeviceVersionCallback)payload);
                break;
            case 7:
                LogFormatter.logFailure(failureCode, "query voice wake up failed: ");
                DeviceCallbackRegistry wakeupRegistry =
                        ((BkCommandSender)owner).connection.getCallbackRegistry();
                VoiceWakeUpCallback wakeupCallback = (VoiceWakeUpCallback)payload;
                synchronized (wakeupRegistry) {
                    if (wakeupRegistry.voiceWakeUpCallback == wakeupCallback) {
                        wakeupRegistry.voiceWakeUpCallback = null;
                    }
                }
                break;
            case 8:
                LogFormatter.logFailure(failureCode, "query camera LED level failed: ");
                // 错误码 100 时通知回调不支持该配置
                if (failureCode == 100) {
                    CallbackRunner ledDispatcher =
                            ((BkCommandSender)owner).connection.getSafeCallbackInvoker();
                    DispatchTask2 ledTask = new DispatchTask2(this, 6);
                    ledDispatcher.getClass();
                    CallbackRunner.runSafely(ledTask, "cameraLedLevelUnsupported");
                }
                break;
            case 9:
                LogFormatter.logFailure(failureCode, "query wear check failed: ");
                DeviceCallbackRegistry wearRegistry =
                        ((BkCommandSender)owner).connection.getCallbackRegistry();
                WearCheckCallback wearCallback = (WearCheckCallback)payload;
                synchronized (wearRegistry) {
                    if (wearRegistry.wearCheckCallback == wearCallback) {
                        wearRegistry.wearCheckCallback = null;
                    }
                }
                break;
            case 10:
                LogFormatter.logFailure(failureCode, "query bt state failed: ");
                DeviceCallbackRegistry btRegistry =
                        ((BkCommandSender)owner).connection.getCallbackRegistry();
                PairingStateCallback btCallback = (PairingStateCallback)payload;
                synchronized (btRegistry) {
                    if (btRegistry.deviceBTStateCallback == btCallback) {
                        btRegistry.deviceBTStateCallback = null;
                    }
                }
                break;
            case 11:
                // 清除音频状态查询回调
                LogFormatter.logFailure(failureCode, "query audio state failed: ");
                DeviceCallbackRegistry callRegistry =
                        ((BkCommandSender)owner).connection.getCallbackRegistry();
                CRPAudioStateCallback audioStateCallback = (CRPAudioStateCallback)payload;
                synchronized (callRegistry) {
                    if (callRegistry.audioStateCallback == audioStateCallback) {
                        callRegistry.audioStateCallback = null;
                    }
                }
                break;
            case 12:
                LogFormatter.logFailure(failureCode, "query device storage failed: ");
                DeviceCallbackRegistry storageRegistry =
                        ((BkCommandSender)owner).connection.getCallbackRegistry();
                StorageInfoCallback storageCallback = (StorageInfoCallback)payload;
                synchronized (storageRegistry) {
                    if (storageRegistry.deviceStorageInfoCallback == storageCallback) {
                        storageRegistry.deviceStorageInfoCallback = null;
                    }
                }
                break;
            // Any kind not listed above, such as 13 or a negative value, is treated as a video
            // config query failure, so the owner must be a BkCommandSender.
            default:
                LogFormatter.logFailure(failureCode, "query video config failed: ");
                DeviceCallbackRegistry videoRegistry =
                        ((BkCommandSender)owner).connection.getCallbackRegistry();
                VideoConfigCallback videoCallback = (VideoConfigCallback)payload;
                synchronized (videoRegistry) {
                    if (videoRegistry.videoConfigCallback == videoCallback) {
                        videoRegistry.videoConfigCallback = null;
                    }
                }
                break;
        }
    }

    // 查询类命令成功时无需处理
    private void onVolumeQueried() {}

    /**
     * Like onVolumeQueried, these have empty bodies. A successful reply for kinds 4 and up matches
     * no case in onSuccess and does nothing.
     */
    private void onAudioVersionQueried() {}

    private void onDeviceVersionQueried() {}

    private void onVoiceWakeUpQueried() {}

    private void onCameraLedQueried() {}

    private void onWearCheckQueried() {}

    private void onBtStateQueried() {}

    private void onAudioStateQueried() {}

    private void onStorageQueried() {}

    private void onVideoConfigQueried() {}
}
