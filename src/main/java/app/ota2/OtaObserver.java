/*
 * LiveData observer for the recovery controller, with two roles chosen by kind. Kind 0 forwards a
 * connection flag, where null or any value other than Boolean.TRUE counts as disconnected. Any
 * other kind reads a profile snapshot and, when the recorded device is the cached one and still
 * needs recovery, sets the profile flag once the phone is paired and both HFP and A2DP report
 * state 2, then asks the controller to finish.
 */
package app.ota2;

import app.binding.DeviceCache;
import app.binding.BleSessionHolder;

import app.bluetooth.state.ProfileSnapshot;

import androidx.lifecycle.Observer;

import app.log.AppLog;

public final class OtaObserver implements Observer {
    public final int kind;
    public final OtaRecoveryController owner;

    public OtaObserver(OtaRecoveryController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onChanged(Object value) {
        switch (kind) {
            case 0 -> {
                boolean connected = Boolean.TRUE.equals(value);
                owner.onBleConnectionChanged(connected);
            }
            default -> {
                ProfileSnapshot state = (ProfileSnapshot) value;
                OtaRecoveryRecord record = owner.currentRecord;
                // Snapshots are ignored while no recovery record exists, when the value is null,
                // or when the record belongs to a different device than the cached address.
                if (record == null || state == null || !record.matchesAddress(DeviceCache.getPref("device_address"))) {
                    return;
                }
                if (owner.shouldRecoverRecord(record) && state.currentPhonePaired
                        && state.hfpState == 2 && state.a2dpState == 2) {
                    owner.profileRecoveryNeeded = true;
                    AppLog.logMessage("BK_OTA_RECOVERY event=profile_repair_completed,bleSessionId="
                            + BleSessionHolder.manager.getSessionId());
                    owner.finishIfResolved();
                }
            }
        }
    }
}
