/*
 * Keeps a single OTA recovery marker as a JSON string under one preference key. saveRecord writes
 * format version 1 and stores the stage by name. loadRecord reads the marker back and deletes the
 * stored entry whenever the version, the stage name, the JSON, or the required address and process
 * instance id fail to check out, so a bad marker is dropped rather than read again. stageName and
 * parseStage map stages 1 to 5 to their saved names and back.
 */
package app.ota2;

import android.text.TextUtils;

import app.log.AppLog;
import app.prefs2.PrefsHolder;
import storage.KeyValueStore;
import text.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class OtaRecoveryStore {

    public static final OtaRecoveryStore instance = new OtaRecoveryStore();

    /**
     * Logs only when a marker exists, but removes the key either way.
     */
    public final synchronized void clearRecord(String reason) {
        KeyValueStore prefs = PrefsHolder.prefs;
        if (prefs.preferences.contains("bk_ota_recovery_record_v1")) {
            AppLog.logMessage("BK_OTA_RECOVERY event=marker_cleared,reason=" + reason);
        }
        prefs.remove("bk_ota_recovery_record_v1");
    }

    public final synchronized OtaRecoveryRecord loadRecord() {
        // A missing key reads as empty and gives null without touching storage.
        String raw = PrefsHolder.prefs.preferences.getString("bk_ota_recovery_record_v1", "");
        if (TextUtils.isEmpty(raw)) return null;
        try {
            JSONObject json = new JSONObject(raw);
            // A missing version reads as -1 and is treated like any other mismatch.
            if (json.optInt("version", -1) != 1) {
                clearRecord("version_mismatch");
                return null;
            }
            // A missing or unknown stage name throws IllegalArgumentException, which is caught
            // below as parse_failed.
            int stage = parseStage(json.optString("stage", ""));
            OtaRecoveryRecord record = new OtaRecoveryRecord(
                    stage,
                    json.optLong("startedAtMs", 0L),
                    json.optString("deviceAddress", ""),
                    json.optString("targetVersion", ""),
                    json.optString("previousVersion", ""),
                    json.optString("processInstanceId", ""));
            // Address and process instance id must both be non-empty; the timestamp and the
            // versions fall back to 0 and empty without failing.
            if (!record.address.isEmpty() && !record.processInstanceId.isEmpty()) return record;
            clearRecord("invalid_record");
            return null;
        } catch (JSONException | IllegalArgumentException error) {
            clearRecord("parse_failed");
            return null;
        }
    }

    public static void saveRecord(OtaRecoveryRecord rec) {
        int id = rec.stage;
        JSONObject obj;
        try {
            obj = new JSONObject();
            obj.put("version", 1);
            obj.put("deviceAddress", rec.address);
            obj.put("targetVersion", rec.targetVersion);
            obj.put("previousVersion", rec.previousVersion);
            obj.put("processInstanceId", rec.processInstanceId);
            String stageName = stageName(id);
            if (stageName == null) {
                throw null;
            }
            // The stage goes out by name, using the same names parseStage accepts when the marker
            // is loaded.
            obj.put("stage", stageName);
            obj.put("startedAtMs", rec.startedAtMs);
            PrefsHolder.prefs.putString("bk_ota_recovery_record_v1", obj.toString());
            AppLog.logMessage("BK_OTA_RECOVERY event=marker_saved,stage=" + stageName(id) + ",address=" + rec.address);
        } catch (JSONException error) {
            AppLog.logTrace("BK_OTA_RECOVERY event=marker_save_failed,error=" + error.getMessage());
        }
    }

    /** The saved name of recovery stage 1–5, null for any other value. */
    public static String stageName(int stage) {
        switch (stage) {
            case 1:
                return "STARTING";
            case 2:
                return "TRANSFERRING";
            case 3:
                return "POST_OTA_RECOVERY";
            case 4:
                return "COMPLETED_WAITING_RECONNECT";
            case 5:
                return "FAILED_WAITING_BT_RECOVERY";
            default:
                return null;
        }
    }

    /** The stage of a saved name; an unknown name throws IllegalArgumentException (a bad record). */
    public static int parseStage(String name) {
        // stageName is non-null for each stage in 1..5, so equals never sees a null receiver;
        // "TRANSFERRING" returns 2, and "" falls through to the throw.
        for (int stage = 1; stage <= 5; stage++) {
            if (stageName(stage).equals(name)) {
                return stage;
            }
        }
        throw new IllegalArgumentException("unknown OTA recovery stage: " + name);
    }
}
