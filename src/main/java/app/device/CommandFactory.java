/*
 * Maps each CommandId to a ready Command for the device link by choosing a numeric code, an
 * optional payload, an optional priority and whether to attach the caller's callback. Most cases
 * call Command.create directly. Media start and stop and the binding v2 requests go through
 * RequestFactory, and two cases fill a CommandBuilder by hand to set a channel or turn off retry.
 * Each case casts the untyped parameter to the type it expects, and most then serialize a payload
 * object with BkJsonPayloads.toJsonBytes. getCommandId reads the id back from an incoming Packet.
 */
package app.device;

import app.ble.queue.CommandPriority;
import app.command.Channel;
import app.command.Command;
import app.command.CommandBuilder;
import app.command.CommandId;
import app.command.CommandMapper;
import app.command.Packet;
import app.parse.RequestFactory;
import app.parse.TimedResult;
import app.parse.TimestampList;

import com.google.protobuf.MiscHelpers;
import com.dravelio.glasses.conn.callback.CRPCommandCallback;
import com.dravelio.glasses.conn.protocol.bk.payload.BkAiReplyModePayload;
import com.dravelio.glasses.conn.protocol.bk.payload.BkAiStatusPayload;
import com.dravelio.glasses.conn.protocol.bk.payload.BkJsonPayloads;
import com.dravelio.glasses.conn.protocol.bk.payload.BkMediaParamPayload;
import com.dravelio.glasses.conn.protocol.bk.payload.BkMusicControlPayload;
import com.dravelio.glasses.conn.protocol.bk.payload.ElveVoUpgradePayload;
import com.dravelio.glasses.conn.protocol.bk.payload.BkSystemConfigPayload;
import com.dravelio.glasses.conn.protocol.bk.payload.BkSystemControlPayload;
import com.dravelio.glasses.conn.protocol.bk.payload.BkTimePayload;
import com.dravelio.glasses.conn.protocol.bk.payload.BkTranslationControlPayload;
import com.dravelio.glasses.conn.protos.GallaLinReminderList;
import com.dravelio.glasses.conn.protos.BindingCtrl;
import com.dravelio.glasses.conn.protos.TakePhoto;
import com.dravelio.glasses.conn.protos.VideoConfig;

import java.nio.charset.StandardCharsets;

public final class CommandFactory implements CommandMapper {
    /**
     * Returns null for a null id and for any id that has no case below, so callers must handle a
     * null result. The parameter is cast without checks, so a wrong type throws
     * ClassCastException, and a null parameter where a primitive is unboxed throws
     * NullPointerException.
     */
    @Override
    public final Command createCommand(CommandId commandId, Object parameter, CRPCommandCallback callback) {
        if (commandId == null) return null;
        switch (commandId) {
            case QUERY_DEVICE_VERSION:
                // The device version, device id and audio version queries share code 66 and send
                // no payload.
                return Command.create(CommandId.QUERY_DEVICE_VERSION, 66, null, null, callback);
            case QUERY_DEVICE_ID:
                return Command.create(CommandId.QUERY_DEVICE_ID, 66, null, null, callback);
            case QUERY_BATTERY:
                // The battery, new-media-file and feature-state queries pass a null callback, so
                // the caller's callback is not attached to them.
                return Command.create(CommandId.QUERY_BATTERY, 1022, null, null, null);
            case QUERY_NEW_MEDIA_FILE:
                return Command.create(CommandId.QUERY_NEW_MEDIA_FILE, 52, null, null, null);
            case QUERY_FEATURE_ACTIVE_STATE:
                return Command.create(CommandId.QUERY_FEATURE_ACTIVE_STATE, 60, null, null, null);
            case QUERY_DEVICE_STORAGE:
                return Command.create(CommandId.QUERY_DEVICE_STORAGE, 52, null, null, callback);
            
            case START_AUDIO:
                // Audio start and stop use the same "aud_rec" media tag and differ only in the
                // boolean.
                return RequestFactory.buildMediaControl(CommandId.START_AUDIO, "aud_rec", true, callback);
            case STOP_AUDIO:
                return RequestFactory.buildMediaControl(CommandId.STOP_AUDIO, "aud_rec", false, callback);
            case QUERY_AUDIO_STATE:
                return Command.create(CommandId.QUERY_AUDIO_STATE, 60, null, null, callback);
            case QUERY_VIDEO_CONFIG:
                return Command.create(CommandId.QUERY_VIDEO_CONFIG, 57, null, null, callback);
            case SEND_VIDEO_CONFIG:
                // The VideoConfig parameter is first converted to a media-parameter payload and
                // then serialized. In this switch, code 56 is used for media-parameter sends and
                // code 57 for the matching queries.
                BkMediaParamPayload videoConfigPayload = BkMediaParamPayload.fromVideoConfig((VideoConfig) parameter);
                return Command.create(CommandId.SEND_VIDEO_CONFIG, 56, BkJsonPayloads.toJsonBytes(videoConfigPayload), null, callback);
                
            case START_VIDEO:
                return RequestFactory.buildMediaControl(CommandId.START_VIDEO, "video", true, callback);
            case STOP_VIDEO:
                // Stop-video passes null instead of the callback, unlike start-video.
                return RequestFactory.buildMediaControl(CommandId.STOP_VIDEO, "video", false, null);
                
            case ENABLE_WIFI:
                return Command.create(CommandId.ENABLE_WIFI, 44, null, null, callback);
            case DISABLE_WIFI:
                return Command.create(CommandId.DISABLE_WIFI, 47, null, null, callback);
            case SET_WIFI_SSID:
                // A null SSID leaves the payload null instead of failing. Any other SSID is sent
                // as its UTF-8 bytes.
                String ssid = (String) parameter;
                byte[] ssidPayload = ssid != null ? ssid.getBytes(StandardCharsets.UTF_8) : null;
                // Built by hand instead of through Command.create so it can use the SSID channel
                // and turn off retry. No opcode is set here, unlike in the AI photo case.
                CommandBuilder ssidBuilder = new CommandBuilder(CommandId.SET_WIFI_SSID);
                ssidBuilder.payload = ssidPayload;
                ssidBuilder.callback = callback;
                ssidBuilder.channel = Channel.SSID;
                ssidBuilder.retryAllowed = false;
                return new Command(ssidBuilder);
            case QUERY_WIFI_FTP_CONFIG:
                return Command.create(CommandId.QUERY_WIFI_FTP_CONFIG, 41, null, null, callback);
                
            case PUSH_AI_STATUS:
                BkAiStatusPayload statusPayload = (BkAiStatusPayload) parameter;
                return Command.create(CommandId.PUSH_AI_STATUS, 64, BkJsonPayloads.toJsonBytes(statusPayload), null, callback);
            case TAKE_PHOTO:
                // This compares the reference against the enum constant. Any other parameter,
                // including null, falls through to the plain "photo" media-control request.
                if (parameter == TakePhoto.PhotoMode.ModeAIRecognition) {
                    CommandBuilder photoBuilder = new CommandBuilder(CommandId.TAKE_PHOTO);
                    photoBuilder.opcode = 50;
                    // The AI recognition capture asks for a fixed 640 by 480 MJPEG frame. It has
                    // no callback and is never retried.
                    photoBuilder.payload = "{\"width\":640,\"height\":480,\"format\":\"mjpeg\"}".getBytes(StandardCharsets.UTF_8);
                    photoBuilder.retryAllowed = false;
                    return new Command(photoBuilder);
                }
                return RequestFactory.buildMediaControl(CommandId.TAKE_PHOTO, "photo", true, null);
            case SET_AI_REPLY_MODE:
                // The boolean cast unboxes the parameter, so it must be a non-null Boolean.
                BkAiReplyModePayload replyModePayload = new BkAiReplyModePayload((boolean) parameter);
                return Command.create(CommandId.SET_AI_REPLY_MODE, 56, BkJsonPayloads.toJsonBytes(replyModePayload), null, callback);
                
            case START_TRANSLATION:
                // Start and stop translation share code 1001 and differ only in the control
                // payload. The state query uses code 1002.
                return Command.create(CommandId.START_TRANSLATION, 1001, BkJsonPayloads.toJsonBytes(BkTranslationControlPayload.createStart()), null, callback);
            case STOP_TRANSLATION:
                return Command.create(CommandId.STOP_TRANSLATION, 1001, BkJsonPayloads.toJsonBytes(BkTranslationControlPayload.createStop()), null, callback);
            case QUERY_TRANSLATION_STATE:
                return Command.create(CommandId.QUERY_TRANSLATION_STATE, 1002, null, null, callback);
            case SYNC_TIME:
                // Time is sent as whole seconds in a decimal string. For example, 1700000000999 ms
                // becomes "1700000000", with the sub-second part dropped by integer division. The
                // second field is the constant string "8".
                long now = System.currentTimeMillis();
                BkTimePayload timePayload = new BkTimePayload(String.valueOf(now / 1000L), "8");
                return Command.create(CommandId.SYNC_TIME, 43, BkJsonPayloads.toJsonBytes(timePayload), null, callback);
            case QUERY_LANGUAGE:
                return Command.create(CommandId.QUERY_LANGUAGE, 54, null, null, callback);
            case SEND_LANGUAGE:
                // System-config writes share code 53 and the matching queries use code 54. Each
                // write wraps one setting in a BkSystemConfigPayload.
                BkSystemConfigPayload langPayload = BkSystemConfigPayload.ofLanguageId((Integer) parameter);
                // The language, wear-check, volume and voice-wake writes drop the callback. The
                // device-name and camera-LED writes keep it.
                return Command.create(CommandId.SEND_LANGUAGE, 53, BkJsonPayloads.toJsonBytes(langPayload), null, null);
            case QUERY_WEAR_CHECK:
                return Command.create(CommandId.QUERY_WEAR_CHECK, 54, null, null, callback);
            case SEND_WEAR_CHECK:
                BkSystemConfigPayload wearDetectPayload = BkSystemConfigPayload.ofWearDetect((Boolean) parameter);
                return Command.create(CommandId.SEND_WEAR_CHECK, 53, BkJsonPayloads.toJsonBytes(wearDetectPayload), null, null);
            case SEND_DEVICE_NAME:
                BkSystemConfigPayload namePayload = BkSystemConfigPayload.ofModelName((String) parameter);
                return Command.create(CommandId.SEND_DEVICE_NAME, 53, BkJsonPayloads.toJsonBytes(namePayload), null, callback);
            case QUERY_DEVICE_VOLUME:
                return Command.create(CommandId.QUERY_DEVICE_VOLUME, 54, null, null, callback);
            case SEND_DEVICE_VOLUME:
                BkSystemConfigPayload volumePayload = BkSystemConfigPayload.ofPromptVolume((Integer) parameter);
                return Command.create(CommandId.SEND_DEVICE_VOLUME, 53, BkJsonPayloads.toJsonBytes(volumePayload), null, null);
            case QUERY_AUDIO_VERSION:
                return Command.create(CommandId.QUERY_AUDIO_VERSION, 66, null, null, callback);
            case START_OTA:
                // The URL is passed straight into the upgrade payload, and no check is made on it
                // here.
                String url = (String) parameter;
                ElveVoUpgradePayload otaPayload = new ElveVoUpgradePayload(url);
                return Command.create(CommandId.START_OTA, 51, BkJsonPayloads.toJsonBytes(otaPayload), null, callback);
                
            case PREPARE_BT_PAIRING:
                return Command.create(CommandId.PREPARE_BT_PAIRING, 62, null, null, callback);
            case REQUEST_BT_CONNECTION:
                return Command.create(CommandId.REQUEST_BT_CONNECTION, 48, null, null, callback);
            case QUERY_BT_CONNECTION_STATE:
                return Command.create(CommandId.QUERY_BT_CONNECTION_STATE, 60, null, null, callback);
            case REMOVE_BOND:
                return Command.create(CommandId.REMOVE_BOND, 49, null, null, callback);
            case RESET_DEVICE:
                // Reset, restart and shutdown share code 65 and are told apart only by the action
                // string in the control payload.
                return Command.create(CommandId.RESET_DEVICE, 65, BkJsonPayloads.toJsonBytes(new BkSystemControlPayload("factory_reset")), null, callback);
            case RESTART_DEVICE:
                return Command.create(CommandId.RESTART_DEVICE, 65, BkJsonPayloads.toJsonBytes(new BkSystemControlPayload("reboot")), null, callback);
            case CONTROL_MUSIC:
                // The int cast unboxes the parameter, so it must be a non-null Integer.
                return Command.create(CommandId.CONTROL_MUSIC, 1021, BkJsonPayloads.toJsonBytes(new BkMusicControlPayload((int) parameter)), null, callback);
            case SHUTDOWN_DEVICE:
                return Command.create(CommandId.SHUTDOWN_DEVICE, 65, BkJsonPayloads.toJsonBytes(new BkSystemControlPayload("shutdown")), null, callback);
                
            case QUERY_AI_MEMORY_REMINDERS:
                return Command.create(CommandId.QUERY_AI_MEMORY_REMINDERS, 1004, null, null, callback);
            case SET_AI_MEMORY_REMINDERS:
                GallaLinReminderList remindersParam = (GallaLinReminderList) parameter;
                // The reminder list is wrapped in a TimestampList before JSON serialization.
                TimestampList remindersPayload = new TimestampList(remindersParam);
                return Command.create(CommandId.SET_AI_MEMORY_REMINDERS, 1003, BkJsonPayloads.toJsonBytes(remindersPayload), null, callback);
            case REPLY_AI_MEMORY_REMINDER:
                TimedResult reminderResult = (TimedResult) parameter;
                // This reply is the only case queued with HIGH priority. Every other
                // Command.create call in this method passes null for the priority.
                return Command.create(CommandId.REPLY_AI_MEMORY_REMINDER, 1006, BkJsonPayloads.toJsonBytes(reminderResult), CommandPriority.HIGH, callback);
            case QUERY_CAMERA_LED_LEVEL:
                return Command.create(CommandId.QUERY_CAMERA_LED_LEVEL, 54, null, null, callback);
            case SEND_CAMERA_LED_LEVEL:
                BkSystemConfigPayload ledLightPayload = BkSystemConfigPayload.ofCameraLedLevel((Integer) parameter);
                return Command.create(CommandId.SEND_CAMERA_LED_LEVEL, 53, BkJsonPayloads.toJsonBytes(ledLightPayload), null, callback);
            case QUERY_VOICE_WAKE_UP:
                return Command.create(CommandId.QUERY_VOICE_WAKE_UP, 54, null, null, callback);
            case SEND_VOICE_WAKE_UP:
                BkSystemConfigPayload wakeUpPayload = BkSystemConfigPayload.ofKws((Boolean) parameter);
                return Command.create(CommandId.SEND_VOICE_WAKE_UP, 53, BkJsonPayloads.toJsonBytes(wakeUpPayload), null, null);
            case QUERY_CAMERA_ORIENTATION_PARAMS:
                return Command.create(CommandId.QUERY_CAMERA_ORIENTATION_PARAMS, 57, null, null, callback);
            case SEND_CAMERA_ORIENTATION:
                // Unlike SEND_VIDEO_CONFIG, this case expects the parameter to already be a
                // BkMediaParamPayload and does no conversion.
                BkMediaParamPayload cameraOrientationPayload = (BkMediaParamPayload) parameter;
                return Command.create(CommandId.SEND_CAMERA_ORIENTATION, 56, BkJsonPayloads.toJsonBytes(cameraOrientationPayload), null, callback);
            case QUERY_CAMERA_ORIENTATION_INFO:
                return Command.create(CommandId.QUERY_CAMERA_ORIENTATION_INFO, 57, null, null, callback);
            case QUERY_CAMERA_ORIENTATION:
                return Command.create(CommandId.QUERY_CAMERA_ORIENTATION, 57, null, null, callback);
            case QUERY_BINDING_SUPPORT:
                return Command.create(CommandId.QUERY_BINDING_SUPPORT, 1024, null, null, callback);
            case QUERY_BINDING_STATE:
                return Command.create(CommandId.QUERY_BINDING_STATE, 1025, null, null, callback);
            case NEGOTIATE_BINDING_V2:
                // Binding v2 requests go through RequestFactory with a control type. Only the
                // pairing-code check and set pass the Integer parameter; the request and exit
                // cases pass null.
                return RequestFactory.buildBindingCtrl(commandId, BindingCtrl.CtrlType.Request, null, callback);
            case CHECK_BINDING_PAIRING_CODE:
                return RequestFactory.buildBindingCtrl(commandId, BindingCtrl.CtrlType.CheckPairingCode, (Integer) parameter, callback);
            case SET_BINDING_PAIRING_CODE:
                return RequestFactory.buildBindingCtrl(commandId, BindingCtrl.CtrlType.SetPairingCode, (Integer) parameter, callback);
            case EXIT_BINDING_V2:
                return RequestFactory.buildBindingCtrl(commandId, BindingCtrl.CtrlType.ExitBinding, null, callback);
            case SEND_BINDING_CTRL:
                BindingCtrl.CtrlType type = (BindingCtrl.CtrlType) parameter;
                // The raw binding-control path sends a single byte on code 1023 instead of JSON.
                return Command.create(CommandId.SEND_BINDING_CTRL, 1023, buildBindingCtrlPayload(type), null, callback);
        }
        // Reached for every id that has no case above.
        return null;
    }

    /**
     * Encodes a binding-control type as one byte that holds its protobuf number, and accepts only
     * numbers 0 to 2. For a type numbered 2 the result is {2}. A null type, or a number such as 3,
     * throws IllegalArgumentException, and in the second case the message is built from the value.
     */
    private static byte[] buildBindingCtrlPayload(BindingCtrl.CtrlType type) {
        if (type == null) {
            throw new IllegalArgumentException("binding control type is null");
        }
        int value = type.getNumber();
        if (value < 0 || value > 2) {
            throw new IllegalArgumentException(MiscHelpers.appendInt(value, "binding control type invalid: "));
        }
        return new byte[]{(byte) value};
    }

    /**
     * A null packet maps to UNKNOWN instead of failing. Otherwise the id is the one the packet
     * already carries.
     */
    @Override
    public CommandId getCommandId(Packet packet) {
        if (packet == null) return CommandId.UNKNOWN;
        return packet.getCommandId();
    }
}
