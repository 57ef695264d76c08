/*
 * Parses device payloads by opcode with the message types' parseFrom and hands each result to a
 * callback. The callback is either the one attached to the pending command or the one held in the
 * shared registry. dispatchResponse covers command responses and dispatchNotification covers
 * notifications, while dispatchConfigValue is the fallback for opcodes 43 and 44 when no known
 * command claims them. Each callback runs through CallbackRunner.runSafely, so a failing callback
 * is logged rather than thrown, but a parse failure is rethrown unchecked through @SneakyThrows.
 * Opcodes with no branch are ignored without a log.
 */
package app.binding2;

import androidx.annotation.Nullable;

import lombok.SneakyThrows;

import app.avi.util.CommonHelpers;
import app.command.Command;
import app.command.CommandId;
import app.callback.TaskRunner;
import app.task.CallbackRunnable;
import app.tasks.TaskRunnable;
import app.util4.ImageCropUtil;

import com.dravelio.glasses.conn.bean.CRPMediaFileInfo;
import com.dravelio.glasses.conn.callback.CRPAiButtonModeCallback;
import com.dravelio.glasses.conn.callback.CRPAutomaticShutdownTimeCallback;
import com.dravelio.glasses.conn.callback.CRPBindingCheckCallback;
import com.dravelio.glasses.conn.callback.CRPBindingCtrlCallback;
import com.dravelio.glasses.conn.callback.CRPBindingModeCallback;
import com.dravelio.glasses.conn.callback.CRPBindingPairingCodeCallback;
import com.dravelio.glasses.conn.callback.CRPCameraOrientationCallback;
import com.dravelio.glasses.conn.callback.CRPConfigValueCallback;
import com.dravelio.glasses.conn.callback.CRPDeviceIdCallback;
import com.dravelio.glasses.conn.callback.CRPDeviceStorageInfoCallback;
import com.dravelio.glasses.conn.callback.CRPDeviceVersionCallback;
import com.dravelio.glasses.conn.callback.CRPDeviceVolumeCallback;
import com.dravelio.glasses.conn.callback.CRPVoiceWakeUpCallback;
import com.dravelio.glasses.conn.callback.CRPWearCheckCallback;
import com.dravelio.glasses.conn.listener.CRPBatteryListener;
import com.dravelio.glasses.conn.listener.CRPLanguageInfoCallback;
import com.dravelio.glasses.conn.listener.CRPMediaFileChangeListener;
import com.dravelio.glasses.conn.protos.AiButtonMode;
import com.dravelio.glasses.conn.protos.AutomaticShutdownTime;
import com.dravelio.glasses.conn.protos.BatteryInfo;
import com.dravelio.glasses.conn.protos.BindingCtrl;
import com.dravelio.glasses.conn.protos.ConfigValue;
import com.dravelio.glasses.conn.protos.DeviceUuid;
import com.dravelio.glasses.conn.protos.FileCount;
import com.dravelio.glasses.conn.protos.SetLanguageInfo;
import com.dravelio.glasses.conn.protos.SetToneVolume;
import com.dravelio.glasses.conn.protos.StorageInfo;
import com.dravelio.glasses.conn.protos.VersionInfo;
import com.dravelio.glasses.conn.protos.VideoDirection;
import com.dravelio.glasses.conn.protos.VoiceWakeUp;
import com.dravelio.glasses.conn.protos.WearCheck;

/**
 * Parses response and notification payloads by opcode and dispatches them to the
 * matching callbacks.
 */
public final class ResponseDispatcher {

    /**
     * Source of listener-style callbacks, used when a payload has no command-specific callback to
     * go to.
     */
    public final DeviceCallbackRegistry callbackRegistry;

    public ResponseDispatcher(DeviceCallbackRegistry registry, CallbackRunner coordinator) {
        callbackRegistry = registry;
    }

    /**
     * Parses the payload as a ConfigValue before looking for a callback, so a malformed payload
     * throws even when nothing would be delivered. The callback comes only from the command, never
     * from the registry; a null command, or a command with no ConfigValue callback, means nothing
     * is delivered.
     */
    @SneakyThrows
    public void dispatchConfigValue(@Nullable Command command, byte[] value) {
        ConfigValue configValue = ConfigValue.parseFrom(value);
        CRPConfigValueCallback callback;
        if (command == null) {
            callback = null;
        } else {
            callback = command.getResultCallback(CRPConfigValueCallback.class);
        }

        if (callback != null) {
            CallbackRunner.runSafely(new CallbackDispatchTask(19, callback, configValue), "configValue");
        }

    }

    @SneakyThrows
    public void dispatchResponse(int opcode, Command command, byte[] payload) {
        DeviceCallbackRegistry registry = this.callbackRegistry;
        // Opcode 4 is a language setting. Opcode 17 is handled in the final else at the bottom,
        // because the chain below tests opcode != 17.
        if (opcode == 4) {
            SetLanguageInfo languageInfo = SetLanguageInfo.parseFrom(payload);
            CRPLanguageInfoCallback languageCallback = registry.getLanguageInfoCallback();
            // Mode 1 makes LanguageTask skip the call when no language callback is registered.
            CallbackRunner.runSafely(new LanguageTask(languageCallback, languageInfo, 1), "language");
        } else if (opcode != 17) {
            if (opcode == 19) {
                WearCheck wearCheck = WearCheck.parseFrom(payload);
                CRPWearCheckCallback wearCheckCallback = registry.getWearCheckCallback();
                CallbackRunner.runSafely(new WearCheckTask(wearCheckCallback, wearCheck), "wearCheck");
            } else if (opcode == 27) {
                StorageInfo storageInfo = StorageInfo.parseFrom(payload);
                CRPDeviceStorageInfoCallback storageCallback = registry.getDeviceStorageInfoCallback();
                CallbackRunner.runSafely(new DeviceStorageInfoTask(storageCallback, storageInfo, 1), "deviceStorage");
            } else if (opcode == 34) {
                int minutes = AutomaticShutdownTime.parseFrom(payload).getMinutes();
                // A raw value of 255 reaches the callback as 0; other values pass through, so 30
                // stays 30.
                if (minutes == 255) {
                    minutes = 0;
                }

                CRPAutomaticShutdownTimeCallback shutdownCallback = registry.getAutomaticShutdownTimeCallback();
                CallbackRunner.runSafely(new CallbackRunnable(minutes, 7, shutdownCallback), "automaticShutdownTime");
            } else if (opcode == 38) {
                AiButtonMode buttonMode = AiButtonMode.parseFrom(payload);
                CRPAiButtonModeCallback aiButtonModeCallback = registry.getAiButtonModeCallback();
                CallbackRunner.runSafely(new CallbackDispatchTask(18, aiButtonModeCallback, buttonMode), "aiButtonMode");
            } else if (opcode == 21) {
                int volume = SetToneVolume.parseFrom(payload).getVolume();
                // Clamps the volume to 1..16 and logs only when that changed it: raw 0 becomes 1,
                // raw 20 becomes 16, and raw 9 passes unchanged without a log.
                int normalized = Math.max(1, Math.min(volume, 16));
                if (normalized != volume) {
                    CommonHelpers.logDebug("my device volume out of range: raw=" + volume + ", normalized=" + normalized);
                }

                CRPDeviceVolumeCallback volumeCallback = registry.getDeviceVolumeCallback();
                CallbackRunner.runSafely(new DeviceVolumeTask(volumeCallback, normalized, 1), "deviceVolume");
            } else if (opcode == 22) {
                VideoDirection direction = VideoDirection.parseFrom(payload);
                CRPCameraOrientationCallback orientationCallback;
                if (command == null) {
                    orientationCallback = null;
                } else {
                    orientationCallback = command.getResultCallback(CRPCameraOrientationCallback.class);
                }
                // A command-specific callback wins over the registered listener.
                if (orientationCallback == null) {
                    orientationCallback = registry.getCameraOrientationCallback();
                }
                // The callback may still be null here, in which case CameraOrientationTask does
                // nothing.
                CallbackRunner.runSafely(new CameraOrientationTask(orientationCallback, direction), "cameraOrientation");
            } else {
                switch(opcode) {
                    case 42:
                        BindingCtrl bindingCtrl = BindingCtrl.parseFrom(payload);
                        // Opcode 42 goes to the registered listener, except as the answer to a
                        // CONFIRM_BINDING_V2 command, where nothing is dispatched.
                        if (command == null || command.getCommandId() != CommandId.CONFIRM_BINDING_V2) {
                            CRPBindingCtrlCallback bindingCtrlCallback = registry.getBindingCtrlCallback();
                            CallbackRunner.runSafely(new BindingCtrlTask(bindingCtrlCallback, bindingCtrl), "bindingCtrl");
                        }
                        break;
                    case 43:
                        // For opcode 43 the command id picks what the payload means. A
                        // binding-mode, pairing-code-check or pairing-code-set result goes only to
                        // the command's own callback and is dropped if there is none.
                        if (command != null && command.getCommandId() == CommandId.NEGOTIATE_BINDING_V2) {
                            CRPBindingModeCallback modeCallback = command.getResultCallback(CRPBindingModeCallback.class);
                            if (modeCallback != null) {
                                CallbackRunner.runSafely(new BindingModeTask(payload, modeCallback), "bindingMode");
                            }
                        } else if (command != null && command.getCommandId() == CommandId.CHECK_BINDING_PAIRING_CODE) {
                            CRPBindingCheckCallback checkCallback = command.getResultCallback(CRPBindingCheckCallback.class);
                            if (checkCallback != null) {
                                CallbackRunner.runSafely(new TaskRunnable(16, payload, checkCallback), "bindingCheck");
                            }
                        } else if (command != null && command.getCommandId() == CommandId.SET_BINDING_PAIRING_CODE) {
                            CRPBindingPairingCodeCallback setCodeCallback = command.getResultCallback(CRPBindingPairingCodeCallback.class);
                            if (setCodeCallback != null) {
                                CallbackRunner.runSafely(new TaskRunnable(15, setCodeCallback, payload), "bindingSet");
                            }
                        } else if (command == null || command.getCommandId() != CommandId.EXIT_BINDING_V2) {
                            // With no command, a payload parsed as BindingCtrl with binding
                            // version 2 is sent as a binding touch. Only a Confirm type with a
                            // registered listener triggers a callback, and either way the method
                            // returns, so the config-value fallback is skipped.
                            if (command == null) {
                                BindingCtrl touchCtrl = BindingCtrl.parseFrom(payload);
                                if (touchCtrl.hasBindingVersion() && touchCtrl.getBindingVersion() == 2) {
                                    CRPBindingCtrlCallback touchCallback = registry.getBindingCtrlCallback();
                                    if (touchCallback != null && touchCtrl.getType() == BindingCtrl.CtrlType.Confirm) {
                                        CallbackRunner.runSafely(new TaskRunner(touchCallback, 24), "bindingTouch");
                                    }
                                    return;
                                }
                            }

                            // Otherwise the payload is reparsed as a ConfigValue. With a null
                            // command nothing is delivered, though a malformed payload still
                            // throws.
                            this.dispatchConfigValue(command, payload);
                        }
                        break;
                    case 44:
                        // Opcode 44 goes to the command's pairing-code callback for pairing-code
                        // query or set commands, and to the config-value path for anything else.
                        if (command != null && (command.getCommandId() == CommandId.QUERY_BINDING_PAIRING_CODE || command.getCommandId() == CommandId.SET_BINDING_PAIRING_CODE)) {
                            CRPBindingPairingCodeCallback pairingCodeCallback = command.getResultCallback(CRPBindingPairingCodeCallback.class);
                            if (pairingCodeCallback != null) {
                                Integer requestParameter = command.getRequestParameter(Integer.class);
                                CallbackRunner.runSafely(new TaskRunnable(15, pairingCodeCallback, payload), "bindingPairingCode");
                            }
                        } else {
                            this.dispatchConfigValue(command, payload);
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            // Opcode 17 sends the voice wake-up state to the registered listener.
            VoiceWakeUp wakeUp = VoiceWakeUp.parseFrom(payload);
            CRPVoiceWakeUpCallback voiceWakeUpCallback = registry.getVoiceWakeUpCallback();
            CallbackRunner.runSafely(new VoiceWakeUpTask(voiceWakeUpCallback, wakeUp), "voiceWakeUp");
        }

    }

    /**
     * Notifications carry no command, so every callback comes from the registry. Only opcodes 0,
     * 1, 4 and 7 are handled; the rest are ignored.
     */
    @SneakyThrows
    public void dispatchNotification(int opcode, byte[] payload) {
        if (opcode != 0) {
            if (opcode != 1) {
                if (opcode != 4) {
                    if (opcode == 7) {
                        DeviceUuid uuid = DeviceUuid.parseFrom(payload);
                        CRPDeviceIdCallback deviceIdCallback = callbackRegistry.getDeviceIdCallback();
                        CallbackRunner.runSafely(new CallbackDispatchTask(22, deviceIdCallback, uuid), "deviceId");
                    }
                } else {
                    // Opcode 4 wraps the file count in a CRPMediaFileInfo before dispatch.
                    CRPMediaFileInfo mediaFileInfo = new CRPMediaFileInfo(FileCount.parseFrom(payload));
                    CRPMediaFileChangeListener mediaFileListener = callbackRegistry.getMediaFileChangeListener();
                    CallbackRunner.runSafely(new CallbackDispatchTask(23, mediaFileListener, mediaFileInfo), "mediaFile");
                }
            } else {
                // Opcode 1 is a battery reading; BatteryTask mode 1 skips the call when no battery
                // listener is registered.
                BatteryInfo batteryInfo = BatteryInfo.parseFrom(payload);
                CRPBatteryListener batteryListener = callbackRegistry.getBatteryListener();
                CallbackRunner.runSafely(new BatteryTask(batteryListener, batteryInfo, 1), "battery");
            }
        } else {
            // For opcode 0, firmware and git-hash versions are also stored in static fields of
            // ImageCropUtil before dispatch, so they are recorded even with no version callback.
            // Other version types are only dispatched.
            VersionInfo versionInfo = VersionInfo.parseFrom(payload);
            if (versionInfo.getType() == VersionInfo.VersionType.VerFirmware) {
                ImageCropUtil.firmwareVersion = versionInfo.getVer();
            } else if (versionInfo.getType() == VersionInfo.VersionType.VerGithash) {
                ImageCropUtil.gitHash = versionInfo.getVer();
            }

            CRPDeviceVersionCallback versionCallback = callbackRegistry.getDeviceVersionCallback();
            // Mode 2 makes DeviceVersionTask skip a null callback.
            CallbackRunner.runSafely(new DeviceVersionTask(versionCallback, versionInfo, 2), "deviceVersion");
        }

    }
}
