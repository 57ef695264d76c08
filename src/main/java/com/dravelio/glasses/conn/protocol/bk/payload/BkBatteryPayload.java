/*
 * Converts the glasses' UTF-8 JSON battery report into a BatteryInfo protobuf, returning null when
 * the device marks the reading invalid.
 */
package com.dravelio.glasses.conn.protocol.bk.payload;

import com.dravelio.glasses.conn.protos.BatteryInfo;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class BkBatteryPayload {
    private BkBatteryPayload() {
    }

    public static BatteryInfo parse(byte[] payload) throws JSONException {
        if (payload == null || payload.length == 0) {
            throw new JSONException("battery payload empty");
        }
        JSONObject root = new JSONObject(new String(payload, StandardCharsets.UTF_8));
        // A missing battery_valid counts as valid, and only an explicit 0 makes parse return null,
        // so callers must handle a null result.
        boolean valid = root.optInt("battery_valid", 1) != 0;
        if (!valid) {
            return null;
        }
        int level = root.getInt("lvl");
        // Levels outside 0..100 are rejected rather than clamped.
        if (level < 0 || level > 100) {
            throw new JSONException("battery level invalid");
        }
        // charging and charge_full are true only when their value is exactly 1. volt, low_lvl and
        // power_off_lvl are required, and getInt throws if any is missing.
        return BatteryInfo.newBuilder()
                .setCharging(root.getInt("charging") == 1)
                .setChargeFull(root.optInt("charge_full", 0) == 1)
                .setLvl(level)
                .setVolt(root.getInt("volt"))
                .setLowLvl(root.getInt("low_lvl"))
                .setPowerOffLvl(root.getInt("power_off_lvl"))
                .build();
    }
}
