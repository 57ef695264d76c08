/*
 * Holds a device system-info reply as parsed JSON and reads version fields from it on demand.
 * fromJson rejects an empty payload and parses the text once. buildVersionInfo maps a requested
 * version type to its JSON key and packs the value into a VersionInfo protobuf, while the two
 * getters read the audio version and the device id.
 */
package com.dravelio.glasses.conn.protocol.bk.payload;

import com.dravelio.glasses.conn.protos.VersionInfo;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class BkSystemInfoPayload {
    private static final String FIELD_FIRMWARE = "VerFirmware";
    private static final String FIELD_VISION = "VerVision";
    private static final String FIELD_PROTOCOL = "VerProtocol";
    private static final String FIELD_GITHASH = "VerGithash";
    private static final String FIELD_AUDIO = "VerAudio";
    private static final String FIELD_DEVICE_ID = "DevId";
    private static final String FIELD_TP_VERSION = "VerTpVersion";
    private static final String FIELD_TP_CHECKSUM = "VerTpCheckSum";

    /**
     * The parsed JSON is kept whole, so each accessor looks up its key at call time.
     */
    private final JSONObject object;

    private BkSystemInfoPayload(JSONObject object) {
        this.object = object;
    }

    public static BkSystemInfoPayload fromJson(byte[] payload) throws JSONException {
        if (payload == null || payload.length == 0) {
            throw new JSONException("system info payload empty");
        }
        return new BkSystemInfoPayload(new JSONObject(new String(payload, StandardCharsets.UTF_8)));
    }

    public final VersionInfo buildVersionInfo(VersionInfo.VersionType type) throws JSONException {
        String field;
        switch (type) {
            case VerFirmware:
                field = FIELD_FIRMWARE;
                break;
            case VerProtocol:
                field = FIELD_PROTOCOL;
                break;
            // VerFirmware1 is read from the VerVision key.
            case VerFirmware1:
                field = FIELD_VISION;
                break;
            case VerGithash:
                field = FIELD_GITHASH;
                break;
            case VerTpVersion:
                field = FIELD_TP_VERSION;
                break;
            case VerTpCheckSum:
                field = FIELD_TP_CHECKSUM;
                break;
            // Any type not listed above fails with the unsupported exception.
            default:
                field = null;
                break;
        }
        if (field == null) {
            throw new JSONException("version type unsupported");
        }
        String value = object.optString(field, "");
        // Only VerFirmware1 may be empty; every other listed type requires a non-empty value.
        if (value.length() == 0 && type != VersionInfo.VersionType.VerFirmware1) {
            throw new JSONException(field + " missing");
        }
        VersionInfo.Builder builder = VersionInfo.newBuilder().setType(type);
        if (type == VersionInfo.VersionType.VerTpCheckSum) {
            String hex = value.trim();
            if (hex.startsWith("0x") || hex.startsWith("0X")) {
                hex = hex.substring(2);
            }
            // Accepts one to eight hex digits after an optional 0x prefix, so "0x1A2B" becomes
            // 6699.
            if (!hex.matches("[0-9a-fA-F]{1,8}")) {
                throw new JSONException("VerTpCheckSum invalid: " + value);
            }
            try {
                // Parsed as a long so that every eight-digit value fits, then cast to int, so
                // "FFFFFFFF" is stored as -1.
                builder.setTpVersion((int) Long.parseLong(hex, 16));
            } catch (NumberFormatException ex) {
                throw new JSONException("VerTpCheckSum invalid: " + value);
            }
        } else {
            builder.setVer(value);
        }
        return builder.build();
    }

    /**
     * This field is optional and returns an empty string when the key is absent, unlike
     * getDeviceId.
     */
    public String getAudioVersion() {
        return object.optString(FIELD_AUDIO, "");
    }

    public String getDeviceId() throws JSONException {
        String value = object.optString(FIELD_DEVICE_ID, "");
        if (value.length() == 0) {
            throw new JSONException(FIELD_DEVICE_ID + " missing");
        }
        return value;
    }
}
