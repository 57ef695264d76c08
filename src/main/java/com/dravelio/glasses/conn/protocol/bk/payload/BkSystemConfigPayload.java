/*
 * Builds single-setting system configuration messages and parses a language report. Each of the
 * six factories passes a value for exactly one of the Gson-annotated fields and leaves the rest
 * null, so with Gson's default settings the JSON carries only that key. Numeric levels are clamped
 * into range rather than rejected. Language ids and codes are translated through the two maps in
 * LanguageCodes. parseLanguage goes the other way, turning a JSON reply into a SetLanguageInfo
 * protobuf.
 */
package com.dravelio.glasses.conn.protocol.bk.payload;

import com.google.protobuf.ByteString;
import com.dravelio.glasses.conn.protos.SetLanguageInfo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BkSystemConfigPayload {
    /**
     * Inclusive bounds that ofPromptVolume clamps to, so 20 becomes 15 and -3 becomes 0.
     */
    public static final int PROMPT_VOLUME_MIN = 0;
    public static final int PROMPT_VOLUME_MAX = 15;
    public static final int CAMERA_LED_LEVEL_MIN = 0;
    public static final int CAMERA_LED_LEVEL_MAX = 3;

    @SerializedName("language")
    private final String language;
    @SerializedName("model_name")
    private final String modelName;
    @SerializedName("kws")
    private final Integer kws;
    @SerializedName("prompt_vol_level")
    private final Integer promptVolumeLevel;
    @SerializedName("wear_detect")
    private final Integer wearDetect;
    @SerializedName("camera_led_level")
    private final Integer cameraLedLevel;

    private BkSystemConfigPayload(String language, String modelName, Integer kws, Integer promptVolumeLevel, Integer wearDetect, Integer cameraLedLevel) {
        this.language = language;
        this.modelName = modelName;
        this.kws = kws;
        this.promptVolumeLevel = promptVolumeLevel;
        this.wearDetect = wearDetect;
        this.cameraLedLevel = cameraLedLevel;
    }

    /**
     * Out-of-range levels are clamped, not rejected, so 5 becomes 3.
     */
    public static BkSystemConfigPayload ofCameraLedLevel(int level) {
        if (level < CAMERA_LED_LEVEL_MIN) {
            level = CAMERA_LED_LEVEL_MIN;
        } else if (level > CAMERA_LED_LEVEL_MAX) {
            level = CAMERA_LED_LEVEL_MAX;
        }
        return new BkSystemConfigPayload(null, null, null, null, null, level);
    }

    /**
     * An id with no entry in LanguageCodes falls back to the code "en".
     */
    public static BkSystemConfigPayload ofLanguageId(int languageId) {
        String code = LanguageCodes.codesById.get(languageId);
        if (code == null) {
            code = "en";
        }
        return new BkSystemConfigPayload(code, null, null, null, null, null);
    }

    public static BkSystemConfigPayload ofModelName(String modelName) {
        return new BkSystemConfigPayload(null, modelName, null, null, null, null);
    }

    public static SetLanguageInfo parseLanguage(byte[] payload) throws JSONException {
        if (payload == null || payload.length == 0) {
            throw new JSONException("language payload empty");
        }
        JSONObject json = new JSONObject(new String(payload, StandardCharsets.UTF_8));
        String languageCode = json.optString("language", "");
        if (languageCode.length() == 0) {
            throw new JSONException("language missing");
        }
        SetLanguageInfo.Builder builder = SetLanguageInfo.newBuilder();
        // Lowercasing with Locale.US keeps the case mapping independent of the device locale, so
        // "EN" finds "en". An unknown code yields language 0 rather than an error.
        Integer languageId = LanguageCodes.idsByCode.get(languageCode.toLowerCase(java.util.Locale.US));
        builder.setLanguage(languageId == null ? 0 : languageId);
        JSONArray list = json.optJSONArray("language_list");
        byte[] supportLangData = new byte[0];
        if (list != null && list.length() != 0) {
            ByteArrayOutputStream supportLang = new ByteArrayOutputStream(list.length());
            for (int i = 0; i < list.length(); i++) {
                // Entries that are missing, or whose code has no known id, are skipped, so the
                // output can be shorter than the list.
                String code = list.optString(i, null);
                Integer id = code == null ? null : LanguageCodes.idsByCode.get(code.toLowerCase(java.util.Locale.US));
                if (id != null) {
                    // ByteArrayOutputStream.write keeps only the low eight bits of the id, giving
                    // one byte per supported language.
                    supportLang.write(id);
                }
            }
            supportLangData = supportLang.toByteArray();
        }
        // supportLang stays unset when no entry matched, which includes an absent or empty
        // language_list.
        if (supportLangData.length > 0) {
            builder.setSupportLang(ByteString.copyFrom(supportLangData, 0, supportLangData.length));
        }
        return builder.build();
    }


    public static BkSystemConfigPayload ofPromptVolume(int level) {
        if (level < PROMPT_VOLUME_MIN) {
            level = PROMPT_VOLUME_MIN;
        } else if (level > PROMPT_VOLUME_MAX) {
            level = PROMPT_VOLUME_MAX;
        }
        return new BkSystemConfigPayload(null, null, null, level, null, null);
    }

    /**
     * The boolean is sent as 1 or 0 rather than as JSON true or false.
     */
    public static BkSystemConfigPayload ofKws(boolean enabled) {
        return new BkSystemConfigPayload(null, null, enabled ? 1 : 0, null, null, null);
    }

    public static BkSystemConfigPayload ofWearDetect(boolean enabled) {
        return new BkSystemConfigPayload(null, null, null, null, enabled ? 1 : 0, null);
    }
}
