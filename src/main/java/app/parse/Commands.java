/*
 * Builds a process-wide table from CommandId to Command descriptors when the class loads, and
 * offers small payload-decoding helpers. Each descriptor holds an opcode, a set of integers (just
 * {0} unless given), an optional PayloadParser and an optional ResponseHandler, and the factory
 * methods below fill the common shapes. get resolves an app.command.Command through its
 * getCommandId into this table. The parse helpers turn byte payloads into a JSONObject or payload
 * objects and rewrap a JSONException as a PayloadException with a short message.
 */
package app.parse;

import app.command.CommandId;

import app.util.OneShotFlag;
import app.glasses.device.BoundedCache;
import app.keepalive.KeepAliveHelper;

import com.dravelio.glasses.home.media.utils.MediaFileHelper;

import glasses.callbacks.CallbackHandler;

import com.dravelio.glasses.conn.protocol.bk.payload.BkDeviceStatePayload;
import com.dravelio.glasses.conn.protocol.bk.payload.BkSystemInfoPayload;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Commands {
    /**
     * Filled through register in the static block below. Several ids map to separate Command
     * instances with the same opcode, for example 66 for the version, id and audio version
     * queries, so an opcode alone does not identify an entry.
     */
    public static final HashMap<CommandId, Command> commands = new HashMap();
    /**
     * A plain HashMap put: registering an id a second time replaces its earlier descriptor.
     */
    public static void register(Command cmd, CommandId id) {
        commands.put(id, cmd);
    }

    static {
        // Lookup does not depend on registration order. In the command(...) form, the second and
        // third arguments must implement PayloadParser and ResponseHandler for the call to
        // compile.
        register(simpleCommand(43), CommandId.SYNC_TIME);
        register(command(1022, new KeepAliveHelper(12), CommandResponseHandlers::handleQueryBattery), CommandId.QUERY_BATTERY);
        // Written out in full, but with the same set {0} that command() would supply, so it is
        // equivalent to command(54, parser, handler).
        register(new Command(54, setOf(new Integer[]{0}), PayloadParsers::parseLanguage, new CallbackHandler(16)), CommandId.QUERY_LANGUAGE);
        register(command(66, PayloadParsers::parseDeviceVersion, CommandResponseHandlers::handleQueryDeviceVersion), CommandId.QUERY_DEVICE_VERSION);
        register(command(66, new KeepAliveHelper(15), new MediaFileHelper(15)), CommandId.QUERY_DEVICE_ID);
        register(command(66, new CallbackHandler(17), new CallbackHandler(10)), CommandId.QUERY_AUDIO_VERSION);
        register(command(52, PayloadParsers::parseNewMediaFile, CommandResponseHandlers::handleQueryNewMediaFile), CommandId.QUERY_NEW_MEDIA_FILE);
        register(command(52, new BoundedCache(11), new KeepAliveHelper(11)), CommandId.QUERY_DEVICE_STORAGE);
        register(simpleCommand(44), CommandId.ENABLE_WIFI);
        register(simpleCommand(47), CommandId.DISABLE_WIFI);
        register(command(41, new MediaFileHelper(11), new CallbackHandler(11)), CommandId.QUERY_WIFI_FTP_CONFIG);
        // These audio, translation and camera commands accept the set {0, 1} instead of the
        // default {0} and carry no parser or handler.
        register(new Command(55, setOf(new Integer[]{0, 1}), null, null), CommandId.START_AUDIO);
        register(new Command(55, setOf(new Integer[]{0, 1}), null, null), CommandId.STOP_AUDIO);
        register(command(60, new CallbackHandler(16), CommandResponseHandlers::handleQueryAudioState), CommandId.QUERY_AUDIO_STATE);
        register(new Command(1001, setOf(new Integer[]{0, 1}), null, null), CommandId.START_TRANSLATION);
        register(new Command(1001, setOf(new Integer[]{0, 1}), null, null), CommandId.STOP_TRANSLATION);
        register(command(1002, PayloadParsers::parseTranslationState, new MediaFileHelper(12)), CommandId.QUERY_TRANSLATION_STATE);
        register(simpleCommand(1021), CommandId.CONTROL_MUSIC);
        register(command(1023, new CallbackHandler(12), new BoundedCache(13)), CommandId.SEND_BINDING_CTRL);
        register(command(1024, PayloadParsers::parseBindingSupport, CommandResponseHandlers::handleQueryBindingSupport), CommandId.QUERY_BINDING_SUPPORT);
        // The four binding commands share opcode 1024 with QUERY_BINDING_SUPPORT, and only
        // NEGOTIATE_BINDING_V2 passes true to bindingCommand.
        register(bindingCommand(true), CommandId.NEGOTIATE_BINDING_V2);
        register(bindingCommand(false), CommandId.SET_BINDING_PAIRING_CODE);
        register(bindingCommand(false), CommandId.CHECK_BINDING_PAIRING_CODE);
        register(bindingCommand(false), CommandId.EXIT_BINDING_V2);
        register(command(1025, PayloadParsers::parseBindingState, CommandResponseHandlers::handleQueryBindingState), CommandId.QUERY_BINDING_STATE);
        register(simpleCommand(53), CommandId.SEND_LANGUAGE);
        register(simpleCommand(53), CommandId.SEND_DEVICE_NAME);
        register(command(54, new CallbackHandler(13), new BoundedCache(14)), CommandId.QUERY_VOICE_WAKE_UP);
        register(simpleCommand(53), CommandId.SEND_VOICE_WAKE_UP);
        register(command(54, PayloadParsers::parseDeviceVolume, new KeepAliveHelper(14)), CommandId.QUERY_DEVICE_VOLUME);
        register(simpleCommand(53), CommandId.SEND_DEVICE_VOLUME);
        register(command(54, new MediaFileHelper(14), new CallbackHandler(14)), CommandId.QUERY_CAMERA_LED_LEVEL);
        register(simpleCommand(53), CommandId.SEND_CAMERA_LED_LEVEL);
        register(command(54, new BoundedCache(15), CommandResponseHandlers::handleQueryWearCheck), CommandId.QUERY_WEAR_CHECK);
        register(simpleCommand(53), CommandId.SEND_WEAR_CHECK);
        register(new Command(55, setOf(new Integer[]{0, 1}), null, null), CommandId.TAKE_PHOTO);
        register(new Command(55, setOf(new Integer[]{0, 1}), null, null), CommandId.START_VIDEO);
        register(new Command(55, setOf(new Integer[]{0, 1}), null, null), CommandId.STOP_VIDEO);
        register(simpleCommand(51), CommandId.START_OTA);
        register(simpleCommand(64), CommandId.PUSH_AI_STATUS);
        register(simpleCommand(56), CommandId.SET_AI_REPLY_MODE);
        register(simpleCommand(62), CommandId.PREPARE_BT_PAIRING);
        register(simpleCommand(48), CommandId.REQUEST_BT_CONNECTION);
        register(simpleCommand(49), CommandId.REMOVE_BOND);
        register(Commands.command(57, PayloadParsers::parseVideoConfig, new KeepAliveHelper(15)), CommandId.QUERY_VIDEO_CONFIG);
        register(Commands.simpleCommand(56), CommandId.SEND_VIDEO_CONFIG);
        register(Commands.command(57, new MediaFileHelper(10), new CallbackHandler(15)), CommandId.QUERY_CAMERA_ORIENTATION);
        register(Commands.command(57, new BoundedCache(16), new MediaFileHelper(16)), CommandId.QUERY_CAMERA_ORIENTATION_INFO);
        register(Commands.command(57, new KeepAliveHelper(16), CommandResponseHandlers::handleQueryCameraOrientationParams), CommandId.QUERY_CAMERA_ORIENTATION_PARAMS);
        register(Commands.simpleCommand(56), CommandId.SEND_CAMERA_ORIENTATION);
        register(Commands.simpleCommand(65), CommandId.RESTART_DEVICE);
        register(Commands.simpleCommand(65), CommandId.RESET_DEVICE);
        register(Commands.simpleCommand(65), CommandId.SHUTDOWN_DEVICE);
        register(Commands.command(60, new BoundedCache(12), new BoundedCache(17)), CommandId.QUERY_FEATURE_ACTIVE_STATE);
        // This builds its own BoundedCache(12), separate from the one built for the line above, so
        // the two entries share no parser object.
        register(Commands.command(60, new BoundedCache(12), CommandResponseHandlers::handleQueryBtConnectionState), CommandId.QUERY_BT_CONNECTION_STATE);
        register(Commands.simpleCommand(1003), CommandId.SET_AI_MEMORY_REMINDERS);
        register(Commands.command(1004, new KeepAliveHelper(17), new MediaFileHelper(17)), CommandId.QUERY_AI_MEMORY_REMINDERS);
        register(Commands.simpleCommand(1006), CommandId.REPLY_AI_MEMORY_REMINDER);
    }

    /**
     * Delegates to BkDeviceStatePayload.parse. Only a JSONException is rewrapped; any other
     * exception passes through unchanged.
     */
    public static BkDeviceStatePayload parseDeviceState(byte[] payload) throws PayloadException {
        try{
            return BkDeviceStatePayload.parse(payload);
        }catch (JSONException exc){
            throw new PayloadException("device state json invalid", exc);
        }
    }
    public static JSONObject parseJsonPayload(String where, byte[] payload) throws PayloadException {
        // Null and zero-length payloads are rejected before decoding. For example, where="battery"
        // with an empty array gives the message "battery payload empty".
        if (payload == null || payload.length == 0) {
            throw new PayloadException(where.concat(" payload empty"));
        }

        try {
            // UTF-8 decoding turns malformed bytes into replacement characters rather than errors.
            // Valid text that is not a JSON object, such as "[1]", still fails in the JSONObject
            // constructor and ends in the " json invalid" message.
            String str = new String(payload, StandardCharsets.UTF_8);
            return new JSONObject(str);
        } catch (JSONException e) {
            throw new PayloadException(where.concat(" json invalid"), e);
        }
    }

    /**
     * Uses the same wrapping as parseDeviceState, applied to BkSystemInfoPayload.fromJson.
     */
    public static BkSystemInfoPayload parseSystemInfo(byte[] payload) throws PayloadException {
        try {
            return BkSystemInfoPayload.fromJson(payload);
        } catch (JSONException e) {
            throw new PayloadException("system info json invalid", e);
        }
    }
    /**
     * Each call builds fresh OneShotFlag and BoundedCache instances, so each binding id registered
     * above owns its own pair. silent is passed straight to the OneShotFlag.
     */
    public static Command bindingCommand(boolean silent) {
        return command(1024, new OneShotFlag(silent), new BoundedCache(16));
    }
    /**
     * Takes only an opcode, uses the default set {0}, and has no parser or handler.
     */
    public static Command simpleCommand(int opcode) {
        return new Command(opcode, setOf(0), null, null);
    }
    public static Command command(int opcode, PayloadParser parser, ResponseHandler handler) {
        return new Command(opcode, setOf(0), parser, handler);
    }
    /**
     * Wraps the varargs in a new raw HashSet. Duplicates collapse, so setOf(0, 0) holds one
     * element, and a call with no arguments gives an empty set.
     */
    public static HashSet setOf(Integer... key) {
        return new HashSet<Integer>(Arrays.asList(key));
    }
    /**
     * Returns null both for a null command and for an id that was never registered.
     */
    public static Command get(app.command.Command command) {
        if (command == null) {
            return null;
        }
        return commands.get(command.getCommandId());
    }
}
