package obdavik;

import app.bluetooth.state.ProfileSnapshot;
import app.reminder.StateNames;

import enums.ActionKind;

/**
 * An immutable value type; equals and hashCode use all four fields, so two states compare by
 * content.
 */
public final class BtConnectionPromptState {

    public final boolean visible;
    public final int mode;
    public final int primaryAction;
    public final int secondaryAction;

    /**
     * Arguments come in the order mode, visible, primaryAction, secondaryAction, which differs
     * from the field order.
     */
    public BtConnectionPromptState(int mode, boolean visible, int primaryAction, int secondaryAction) {
        this.visible = visible;
        this.mode = mode;
        this.primaryAction = primaryAction;
        this.secondaryAction = secondaryAction;
    }

    public static BtConnectionPromptState defaultState() {
        // The default is mode 1, hidden, with both actions set to 6.
        return new BtConnectionPromptState(1, false, 6, 6);
    }

    /**
     * The prompt for a profile snapshot: hidden while BLE is down, classic Bluetooth support is not
     * known to be there (capability 2), both profiles are connected (state 2) or the manual pairing
     * screen is already up. Glasses paired with another phone offer clearing their bond and the
     * unbind guide. Otherwise the settings guide comes second: glasses not paired with this phone
     * offer a bond, or recovering the link when they report HFP up (this phone's is down); a
     * paired phone with a profile down offers recovering the connection.
     */
    public static BtConnectionPromptState forSnapshot(ProfileSnapshot snapshot, boolean manualPairingUiVisible) {
        if (!snapshot.bleConnected || snapshot.capability != 2 || manualPairingUiVisible) {
            return defaultState();
        }
        if (snapshot.pairedByOtherPhone) {
            return new BtConnectionPromptState(3, true, 3, 5);
        }
        if (snapshot.hfpState == 2 && snapshot.a2dpState == 2) {
            return defaultState();
        }
        if (!snapshot.currentPhonePaired) {
            return new BtConnectionPromptState(snapshot.hfpState == 2 ? 4 : 2, true, snapshot.hfpState == 2 ? 2 : 1, 4);
        }
        return new BtConnectionPromptState(5, true, 2, 4);
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BtConnectionPromptState)) {
            return false;
        }
        BtConnectionPromptState that = (BtConnectionPromptState) other;
        return this.visible == that.visible && this.mode == that.mode
                && this.primaryAction == that.primaryAction
                && this.secondaryAction == that.secondaryAction;
    }

    public final int hashCode() {
        int result = this.visible ? 1 : 0;
        // Combines visible, mode and both actions with the factor 31, so equal states always get
        // equal hashes.
        return ((((ActionKind.hashOf(this.mode) + (result * 31)) * 31) + ActionKind.hashOf(this.primaryAction)) * 31)
                + ActionKind.hashOf(this.secondaryAction);
    }

    public final String toString() {
        return "BtConnectionPromptState{visible=" + this.visible + ", mode="
                + StateNames.visibilityName(this.mode) + ", primaryAction="
                + StateNames.btActionName(this.primaryAction) + ", secondaryAction="
                + StateNames.btActionName(this.secondaryAction) + "}";
    }
}
