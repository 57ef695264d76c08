/*
 * Handles a debug control broadcast for the glasses. It checks the action, the shared token and
 * the device connection in that order, then maps the command string to an audio, video or photo
 * call on the connection registry. Every outcome goes back to the sender through the broadcast's
 * result code and result data via replyError or replySuccess. A success reply means only that the
 * call was made on the registry, not that the device has acted on it.
 */
package com.dravelio.glasses.device.debug;

import app.binding.BleSessionHolder;
import app.binding.AuthClock;

import app.bluetooth.BtConnectionRegistry;
import app.bluetooth.AiModule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.binding2.AdbCommandCallback;

import com.dravelio.glasses.conn.protos.TakePhoto;

import app.log.AppLog;

public class AdbDeviceControlReceiver extends BroadcastReceiver {
    private static final String EXTRA_TOKEN = "token";
    private static final String EXTRA_COMMAND = "command";
    private static final String EXTRA_DURATION = "duration";
    private static final String COMMAND_START_AUDIO = "start_audio";
    private static final String COMMAND_STOP_AUDIO = "stop_audio";
    private static final String COMMAND_START_VIDEO = "start_video";
    private static final String COMMAND_STOP_VIDEO = "stop_video";
    private static final String COMMAND_TAKE_PHOTO = "take_photo";
    /** The token a control broadcast must carry, a debug setting the person sets; while none is set every broadcast is refused. */
    public static volatile String controlToken;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A missing intent or any other action is refused before the token is read, so nothing
        // else is checked for foreign broadcasts.
        if (intent == null || !"com.dravelio.glasses.action.DEVICE_CONTROL".equals(intent.getAction())) {
            replyError("unsupported action");
            return;
        }
        String token = intent.getStringExtra(EXTRA_TOKEN);
        // The emptiness test must come first: TextUtils.equals treats two nulls as equal, so with
        // no token set and none sent the second test alone would pass.
        if (TextUtils.isEmpty(controlToken) || !TextUtils.equals(controlToken, token)) {
            replyError("invalid token");
            return;
        }
        // The connection is checked before the command is read, so a disconnected device answers
        // "device not connected" even when the command is missing or unknown.
        AuthClock connection = BleSessionHolder.manager;
        if (!connection.isConnected()) {
            replyError("device not connected");
            return;
        }
        String command = intent.getStringExtra(EXTRA_COMMAND);
        if (TextUtils.isEmpty(command)) {
            replyError("missing command");
            return;
        }
        switch (command) {
            case COMMAND_START_AUDIO: {
                // An absent duration extra reads as 0, which is accepted; only negative values
                // such as -5 are refused.
                int duration = intent.getIntExtra(EXTRA_DURATION, 0);
                if (duration < 0) {
                    replyError("invalid duration");
                    return;
                }
                BtConnectionRegistry.manager.startAudio(duration, new AdbCommandCallback(1));
                // The success reply is written right after the call returns, before the callback
                // can report anything from the device.
                replySuccess("start_audio dispatched, duration=" + duration);
                break;
            }
            case COMMAND_STOP_AUDIO:
                BtConnectionRegistry.manager.stopAudio();
                replySuccess("stop_audio dispatched");
                break;
            case COMMAND_START_VIDEO: {
                AiModule manager = BtConnectionRegistry.manager;
                // The callback is created before the readiness check, so it exists even when the
                // command is refused.
                AdbCommandCallback callback = new AdbCommandCallback(2);
                AppLog.logMessage("DeviceCmdManager : startVideo");
                // the video command is only sent while the device is ready for commands
                if (connection.isReady()) {
                    manager.controller.startVideo(callback);
                } else {
                    replyError("device not ready");
                    // Breaking here skips the success reply, so the result stays the error code 0.
                    break;
                }
                replySuccess("start_video dispatched");
                break;
            }
            case COMMAND_STOP_VIDEO:
                BtConnectionRegistry.manager.stopVideo();
                replySuccess("stop_video dispatched");
                break;
            case COMMAND_TAKE_PHOTO:
                // The photo is taken in normal mode with no callback, so the reply cannot carry
                // the photo result.
                BtConnectionRegistry.manager.takePhoto(TakePhoto.PhotoMode.ModeNormal, null);
                replySuccess("take_photo dispatched");
                break;
            default:
                // The unrecognised command text is echoed back in the result data.
                replyError("unknown command: " + command);
                break;
        }
    }

    // result code 0 marks a rejected request
    public final void replyError(String message) {
        AppLog.logError("AdbDeviceControl", message);
        setResultCode(0);
        // The same text is both logged and returned, so the sender sees exactly the logged reason.
        setResultData(message);
    }

    // result code 1 marks a dispatched command
    public final void replySuccess(String message) {
        AppLog.logDebug("AdbDeviceControl", message);
        setResultCode(1);
        setResultData(message);
    }
}
