/*
 * Turns a CommandId and an optional parameter into a Command for the glasses link. createCommand
 * switches on the id and serializes any settings message the case needs. It wraps that message
 * with PacketBuilder.build under a group byte and a command byte, then passes those same two bytes
 * with the framed packet to Command.createModelFeature. Cases that change a setting mostly go
 * through buildCommand, which fixes NORMAL priority and converts the result with asCommandResult,
 * while most queries call createModelFeature directly with no body. getCommandId maps a received
 * Packet back to its id.
 */
package app.glasses.log;

import app.util4.ImageBackupUtils;

import app.avi.util.CommonHelpers;

import app.ble.queue.CommandPriority;

import app.command.Command;
import app.command.CommandId;
import app.command.CommandMapper;
import app.command.Packet;

import app.protocol.BindingPacket;
import packet.PacketBuilder;

import app.util4.ImageCropUtil;

import android.text.format.DateFormat;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;
import com.dravelio.glasses.conn.protos.AiButtonMode;
import com.dravelio.glasses.conn.protos.AutomaticShutdownTime;
import com.dravelio.glasses.conn.protos.BindingCtrl;
import com.dravelio.glasses.conn.protos.BrightScreenInfo;
import com.dravelio.glasses.conn.protos.ConfigValue;
import com.dravelio.glasses.conn.protos.MsgNotifyConfig;
import com.dravelio.glasses.conn.protos.SetLanguageInfo;
import com.dravelio.glasses.conn.protos.SetTimeInfo;
import com.dravelio.glasses.conn.protos.SetToneVolume;
import com.dravelio.glasses.conn.protos.VersionInfo;
import com.dravelio.glasses.conn.protos.VideoDirection;
import com.dravelio.glasses.conn.protos.VoiceWakeUp;
import com.dravelio.glasses.conn.protos.WearCheck;

import java.util.TimeZone;

/**
 * Holds no fields, so each result depends only on the arguments and on the clock, time zone,
 * 12/24-hour setting and app context read inside createCommand.
 */
public final class CommandFactory implements CommandMapper {


    /**
     * Shared tail of most setting writes: the priority is always NORMAL, and the feature command
     * is converted with asCommandResult before it is returned. data is the packet already framed
     * by PacketBuilder.build, not the bare message bytes, and every caller here passes the same
     * group and cmd it gave PacketBuilder.build.
     */
    public static Command buildCommand(CommandId commandId, byte group, byte cmd, byte[] data,
                                CRPCommandCallback callback) {

        return Command.createModelFeature(commandId, group, cmd, data,
                CommandPriority.NORMAL, callback).asCommandResult();
    }

    /**
     * Returns null for a null id. The type of param depends on the case: an int for volume,
     * language, shutdown minutes and AI button mode; a boolean for the on/off and orientation
     * switches; an enum, Integer or message for the version, binding and config cases; it is
     * ignored elsewhere. A wrong type throws ClassCastException, and a null that has to be unboxed
     * to a primitive throws NullPointerException.
     */
    @Override
    public final Command createCommand(CommandId commandId, Object param,
                                       CRPCommandCallback callback) {

        if (commandId == null) {
            return null;
        }

        switch (commandId) {
            case SYNC_TIME: {
                // Seconds since the epoch, truncated to int for the SetTimeInfo timestamp.
                int currentTime = (int) (System.currentTimeMillis() / 1000);
                TimeZone timeZone = TimeZone.getDefault();
                // getOffset(long) gives the zone's offset at this instant in milliseconds, with
                // daylight saving included, and dividing by 60000 sends it in minutes. For
                // example, UTC+8 gives 28,800,000 ms and a timezone value of 480, and UTC-3:30
                // gives -210.
                int timeMilli = timeZone.getOffset(System.currentTimeMillis());
                int tmp = timeMilli / 60000;

                // Reads the phone's 12/24-hour setting through the shared app context, and the
                // matching TimeMode is sent to the device.
                boolean is24H = DateFormat.is24HourFormat(ImageBackupUtils.appContext);
                SetTimeInfo.TimeMode timeMode = is24H
                        ? SetTimeInfo.TimeMode.Mode24H : SetTimeInfo.TimeMode.Mode12H;

                String msg = "sendCurrentTimeCmd, is24H = " + is24H;
                CommonHelpers.logInfo(msg);

                SetTimeInfo setTimeInfo = SetTimeInfo.newBuilder()
                        .setTimestamp(currentTime)
                        .setTimezone(tmp)
                        .setMode(timeMode)
                        .build();
                byte[] dst = PacketBuilder.build(2, 3, setTimeInfo.toByteArray());

                return buildCommand(commandId, (byte) 2, (byte) 3, dst, callback);
            }

            case QUERY_DEVICE_VERSION: {
                // param must be a VersionInfo.VersionType; tpVersion is always sent as 0 in this
                // query.
                VersionInfo.VersionType versionType = (VersionInfo.VersionType) param;
                VersionInfo build = VersionInfo.newBuilder()
                        .setType(versionType)
                        .setTpVersion(0)
                        .build();
                byte[] data = build.toByteArray();

                byte[] command = PacketBuilder.build(1, 0, data);

                // Unlike buildCommand, the query cases return the feature command without applying
                // asCommandResult.
                return Command.createModelFeature(commandId, (byte) 1, (byte) 0, command,
                        CommandPriority.NORMAL, callback);
            }

            case QUERY_BATTERY: {
                // Queries carry no body: PacketBuilder.build gets null, so only the group/command
                // pair identifies the request.
                byte[] command = PacketBuilder.build(1, 1, null);

                return Command.createModelFeature(commandId, (byte) 1, (byte) 1, command,
                        CommandPriority.NORMAL, callback);
            }

            case QUERY_NEW_MEDIA_FILE: {
                byte[] command = PacketBuilder.build(1, 4, null);

                return Command.createModelFeature(commandId, (byte) 1, (byte) 4, command,
                        CommandPriority.NORMAL, callback);
            }

            case QUERY_DEVICE_VOLUME: {
                byte[] command = PacketBuilder.build(2, 21, null);

                // The volume and camera orientation queries are the only commands here created at
                // HIGH priority; every other case uses NORMAL.
                return Command.createModelFeature(commandId, (byte) 2, (byte) 21, command,
                        CommandPriority.HIGH, callback);
            }

            // A query and an update of the same setting share one group/command pair, here 2/21,
            // and the update differs by carrying a serialized SetToneVolume body. The value is
            // sent unchanged, with no range check in this method.
            case SEND_DEVICE_VOLUME: {
                int value = (int) param;
                SetToneVolume toneVolume = SetToneVolume.newBuilder()
                        .setVolume(value)
                        .build();
                byte[] data = toneVolume.toByteArray();

                byte[] command = PacketBuilder.build(2, 21, data);

                return buildCommand(commandId, (byte) 2, (byte) 21, command, callback);
            }

            case QUERY_CAMERA_ORIENTATION: {
                byte[] command = PacketBuilder.build(2, 22, null);

                return Command.createModelFeature(commandId, (byte) 2, (byte) 22, command,
                        CommandPriority.HIGH, callback);
            }

            case QUERY_DEVICE_ID: {
                byte[] command = PacketBuilder.build(1, 7, null);

                return Command.createModelFeature(commandId, (byte) 1, (byte) 7, command,
                        CommandPriority.NORMAL, callback);
            }

            case QUERY_LANGUAGE: {
                byte[] command = PacketBuilder.build(2, 4, null);

                return Command.createModelFeature(commandId, (byte) 2, (byte) 4, command,
                        CommandPriority.NORMAL, callback);
            }

            case SEND_LANGUAGE: {
                // The language code is passed through unchecked, on the same 2/4 pair as
                // QUERY_LANGUAGE but now with a body.
                int language = (int) param;
                SetLanguageInfo languageInfo = SetLanguageInfo.newBuilder()
                        .setLanguage(language)
                        .build();
                byte[] data = languageInfo.toByteArray();
                byte[] command = PacketBuilder.build(2, 4, data);

                return buildCommand(commandId, (byte) 2, (byte) 4, command, callback);
            }

            case QUERY_VOICE_WAKE_UP: {
                byte[] command = PacketBuilder.build(2, 17, null);

                return Command.createModelFeature(commandId, (byte) 2, (byte) 17, command,
                        CommandPriority.NORMAL, callback);
            }

            case SEND_VOICE_WAKE_UP: {
                // true maps to TypeOn and false to TypeOff; the WearCheck case below follows the
                // same pattern.
                boolean isOpen = (boolean) param;
                VoiceWakeUp voiceWakeUp = VoiceWakeUp.newBuilder()
                        .setType(isOpen ? VoiceWakeUp.CtrlType.TypeOn : VoiceWakeUp.CtrlType.TypeOff)
                        .build();
                byte[] data = voiceWakeUp.toByteArray();
                byte[] command = PacketBuilder.build(2, 17, data);

                return buildCommand(commandId, (byte) 2, (byte) 17, command, callback);
            }

            case QUERY_WEAR_CHECK: {
                byte[] command = PacketBuilder.build(2, 19, null);

                return Command.createModelFeature(commandId, (byte) 2, (byte) 19, command,
                        CommandPriority.NORMAL, callback);
            }

            case SEND_WEAR_CHECK: {
                boolean open = (boolean) param;
                WearCheck wearCheck = WearCheck.newBuilder()
                        .setType(open ? WearCheck.CheckType.TypeOn : WearCheck.CheckType.TypeOff)
                        .build();
                byte[] data = wearCheck.toByteArray();
                byte[] command = PacketBuilder.build(2, 19, data);

                return buildCommand(commandId, (byte) 2, (byte) 19, command, callback);
            }

            case QUERY_AUTOMATIC_SHUTDOWN_TIME: {
                byte[] command = PacketBuilder.build(2, 34, null);

                return Command.createModelFeature(commandId, (byte) 2, (byte) 34, command,
                        CommandPriority.NORMAL, callback);
            }

            case SEND_AUTOMATIC_SHUTDOWN_TIME: {
                // Out-of-range minutes such as -1 or 255 throw before any packet is built, while a
                // value such as 30 is sent as 30.
                int value = (int) param;

                if ((value < 0) || (value > 254)) {
                    String errorMessage = "minutes must be in range 0..254";
                    throw new IllegalArgumentException(errorMessage);
                }

                // 0 minutes is sent as 255
                int key = (value == 0) ? 255 : value;

                AutomaticShutdownTime shutdownTime = AutomaticShutdownTime.newBuilder()
                        .setMinutes(key)
                        .build();
                byte[] data = shutdownTime.toByteArray();
                byte[] command = PacketBuilder.build(2, 34, data);

                return buildCommand(commandId, (byte) 2, (byte) 34, command, callback);
            }

            case QUERY_AI_BUTTON_MODE: {
                byte[] command = PacketBuilder.build(2, 38, null);

                return Command.createModelFeature(commandId, (byte) 2, (byte) 38, command,
                        CommandPriority.NORMAL, callback);
            }

            case SEND_AI_BUTTON_MODE: {
                // Only 0 and 1 pass; any other value throws IllegalArgumentException before
                // anything is serialized.
                int value = (int) param;

                if ((value < 0) || (value > 1)) {
                    throw new IllegalArgumentException("mode must be 0 or 1");
                }

                AiButtonMode aiButtonMode = AiButtonMode.newBuilder()
                        .setMode(value)
                        .build();
                byte[] data = aiButtonMode.toByteArray();
                byte[] command = PacketBuilder.build(2, 38, data);

                return buildCommand(commandId, (byte) 2, (byte) 38, command, callback);
            }

            case QUERY_DEVICE_STORAGE: {
                byte[] command = PacketBuilder.build(2, 27, null);

                return Command.createModelFeature(commandId, (byte) 2, (byte) 27, command,
                        CommandPriority.NORMAL, callback);
            }

            case SEND_CAMERA_ORIENTATION: {
                // true selects Vertical and false Horizontal. This uses the same 2/22 pair as
                // QUERY_CAMERA_ORIENTATION, but at NORMAL priority through buildCommand.
                boolean vertical = (boolean) param;
                VideoDirection videoDirection = VideoDirection.newBuilder()
                        .setType(vertical ? VideoDirection.VideoType.Vertical : VideoDirection.VideoType.Horizontal)
                        .build();
                byte[] data = videoDirection.toByteArray();

                byte[] command = PacketBuilder.build(2, 22, data);

                return buildCommand(commandId, (byte) 2, (byte) 22, command, callback).asCommandResult();
            }

            case QUERY_SCREEN_CONFIG: {
                // Screen and notification settings use group 6, with the same pairing as group 2:
                // the query has no body and the update carries one.
                byte[] command = PacketBuilder.build(6, 19, null);

                return Command.createModelFeature(commandId, (byte) 6, (byte) 19, command,
                        CommandPriority.NORMAL, callback);
            }

            case SEND_SCREEN_CONFIG: {
                // The caller supplies a complete BrightScreenInfo, which is serialized as is with
                // no field checks.
                BrightScreenInfo info = (BrightScreenInfo) param;

                byte[] data = info.toByteArray();

                byte[] command = PacketBuilder.build(6, 19, data);

                return buildCommand(commandId, (byte) 6, (byte) 19, command, callback);
            }

            case QUERY_NOTIFICATION_CONFIG: {
                byte[] command = PacketBuilder.build(6, 11, null);

                return Command.createModelFeature(commandId, (byte) 6, (byte) 11, command,
                        CommandPriority.NORMAL, callback);
            }

            case SEND_NOTIFICATION_CONFIG: {
                // As with the screen config, the caller's MsgNotifyConfig is sent exactly as
                // built.
                MsgNotifyConfig notifyConfig = (MsgNotifyConfig) param;
                byte[] data = notifyConfig.toByteArray();

                byte[] command = PacketBuilder.build(6, 11, data);

                return buildCommand(commandId, (byte) 6, (byte) 11, command, callback);
            }

            case QUERY_BINDING_SUPPORT: {
                // Same pair as PREPARE_BT_PAIRING; only this one carries a body, a ConfigValue
                // of 0.
                byte[] data = ConfigValue.newBuilder().setValue(0).build().toByteArray();
                byte[] command = PacketBuilder.build(2, 44, data);

                return Command.createModelFeature(commandId, (byte) 2, (byte) 44, command,
                        CommandPriority.NORMAL, callback);
            }

            case PREPARE_BT_PAIRING: {
                byte[] command = PacketBuilder.build(2, 44, null);

                return Command.createModelFeature(commandId, (byte) 2, (byte) 44, command,
                        CommandPriority.NORMAL, callback);
            }

            case QUERY_BINDING_STATE: {
                // The body is a ConfigValue of 0, on pair 2/43, which the binding negotiation,
                // pairing-code and exit cases below also use.
                byte[] data = ConfigValue.newBuilder().setValue(0).build().toByteArray();
                byte[] command = PacketBuilder.build(2, 43, data);

                return Command.createModelFeature(commandId, (byte) 2, (byte) 43, command,
                        CommandPriority.NORMAL, callback);
            }

            case SEND_BINDING_CTRL: {
                // The caller chooses the control type. This uses the same 2/42 pair as
                // CONFIRM_BINDING_V2, which fixes the type to Confirm and skips asCommandResult.
                BindingCtrl.CtrlType ctrlType = (BindingCtrl.CtrlType) param;
                BindingCtrl bindingCtrl = BindingCtrl.newBuilder()
                        .setType(ctrlType)
                        .build();
                byte[] data = bindingCtrl.toByteArray();

                byte[] command = PacketBuilder.build(2, 42, data);

                return buildCommand(commandId, (byte) 2, (byte) 42, command, callback);
            }

            case CONFIRM_BINDING_V2: {
                BindingCtrl.CtrlType ctrlType = BindingCtrl.CtrlType.Confirm;
                BindingCtrl bindingCtrl = BindingCtrl.newBuilder()
                        .setType(ctrlType)
                        .build();
                byte[] data = bindingCtrl.toByteArray();

                byte[] command = PacketBuilder.build(2, 42, data);

                // Although it carries a body, this case returns the createModelFeature result
                // directly, like the queries do.
                return Command.createModelFeature(commandId, (byte) 2, (byte) 42, command,
                        CommandPriority.NORMAL, callback);
            }

            case NEGOTIATE_BINDING_V2: {
                // Sends a Request control with binding version 2, on the pair held in these two
                // variables.
                byte group = (byte) 2;
                byte cmd = (byte) 43;
                BindingCtrl ctrl = BindingCtrl.newBuilder()
                        .setType(BindingCtrl.CtrlType.Request)
                        .setBindingVersion(2)
                        .build();
                byte[] command = PacketBuilder.build(group, cmd, ctrl.toByteArray());

                return Command.createModelFeature(commandId, group, cmd, command,
                        CommandPriority.NORMAL, callback);
            }

            // The packet comes whole from BindingPacket.build, with the control type and param as
            // the Integer pairing code; the 2/43 pair is given here only to createModelFeature.
            case SET_BINDING_PAIRING_CODE:
                return Command.createModelFeature(commandId, (byte) 2, (byte) 43,
                        BindingPacket.build(BindingCtrl.CtrlType.SetPairingCode, (Integer) param),
                        CommandPriority.NORMAL, callback);

            case CHECK_BINDING_PAIRING_CODE:
                return Command.createModelFeature(commandId, (byte) 2, (byte) 43,
                        BindingPacket.build(BindingCtrl.CtrlType.CheckPairingCode, (Integer) param),
                        CommandPriority.NORMAL, callback);

            // Same path as the pairing-code cases, but with no code.
            case EXIT_BINDING_V2:
                return Command.createModelFeature(commandId, (byte) 2, (byte) 43,
                        BindingPacket.build(BindingCtrl.CtrlType.ExitBinding, null),
                        CommandPriority.NORMAL, callback);
        }

        // Any id without a case above falls through the switch to here.
        return null;
    }

    @Override
    public CommandId getCommandId(Packet packet) {
        // A missing packet maps to UNKNOWN rather than null; otherwise the id the packet already
        // carries is returned.
        if (packet == null) {
            return CommandId.UNKNOWN;
        }
        return packet.getCommandId();
    }
}
