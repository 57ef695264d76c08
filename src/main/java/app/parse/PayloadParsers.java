package app.parse;

import com.dravelio.glasses.conn.protocol.bk.payload.BkBindingPayload;
import com.dravelio.glasses.conn.protocol.bk.payload.BkBindingV2Payload;
import com.dravelio.glasses.conn.protocol.bk.payload.BkMediaParamPayload;
import com.dravelio.glasses.conn.protocol.bk.payload.BkStorageInfoPayload;
import com.dravelio.glasses.conn.protocol.bk.payload.BkSystemConfigPayload;
import com.dravelio.glasses.conn.protocol.bk.payload.BkTranslationStatePayload;
import java.nio.charset.StandardCharsets;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The BK glasses' JSON replies that the command table parses with a method of its own; each turns
 * a bad reply into a PayloadException.
 */
public final class PayloadParsers {
    private PayloadParsers() {
    }

    public static Object parseLanguage(byte[] payload) throws PayloadException {
        try {
            return BkSystemConfigPayload.parseLanguage(payload);
        } catch (JSONException e) {
            throw new PayloadException("language json invalid", e);
        }
    }

    /** The system info, which carries the versions. */
    public static Object parseDeviceVersion(byte[] payload) throws PayloadException {
        return Commands.parseSystemInfo(payload);
    }

    public static Object parseTranslationState(byte[] payload) throws PayloadException {
        try {
            return BkTranslationStatePayload.fromJson(payload);
        } catch (JSONException e) {
            throw new PayloadException("translation state json invalid", e);
        }
    }

    public static Object parseVideoConfig(byte[] payload) throws PayloadException {
        try {
            return BkMediaParamPayload.parseVideo(payload);
        } catch (JSONException e) {
            throw new PayloadException("video config json invalid", e);
        }
    }

    /** The prompt volume level, as the config's "prompt_vol_level". */
    public static Object parseDeviceVolume(byte[] payload) throws PayloadException {
        if (payload == null || payload.length == 0) {
            throw new PayloadException("device volume payload empty");
        }
        try {
            JSONObject json = new JSONObject(new String(payload, StandardCharsets.UTF_8));
            return Integer.valueOf(json.getInt("prompt_vol_level"));
        } catch (JSONException e) {
            throw new PayloadException("device volume json invalid", e);
        }
    }

    /** The storage info the glasses answer the new-media query with. */
    public static Object parseNewMediaFile(byte[] payload) throws PayloadException {
        if (payload == null || payload.length == 0) {
            throw new PayloadException("storage info payload empty");
        }
        try {
            return BkStorageInfoPayload.fromJson(payload);
        } catch (JSONException e) {
            throw new PayloadException("storage info json invalid", e);
        }
    }

    /** The binding control reply, which tells the binding version and mode the glasses support. */
    public static Object parseBindingSupport(byte[] payload) throws PayloadException {
        return BkBindingV2Payload.parse(payload);
    }

    /** The one-byte binding result: REQUEST (not bound) or CONFIRM (bound). */
    public static Object parseBindingState(byte[] payload) throws PayloadException {
        return Integer.valueOf(BkBindingPayload.parseResult(payload));
    }
}
