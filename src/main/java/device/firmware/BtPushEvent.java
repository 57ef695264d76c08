package device.firmware;

/**
 * The glasses' Bluetooth state as pushed to the app: their classic-Bluetooth pairing, HFP and A2DP
 * states (2 is connected), their Bluetooth MAC ("" when unknown) and whether it came from a push
 * (false for the reset snapshot).
 */
public final class BtPushEvent {
    public final int pairedState;
    public final int hfpState;
    public final int a2dpState;
    public final String macAddress;
    public final boolean valid;

    public BtPushEvent(int pairedState, int hfpState, int a2dpState, String macAddress, boolean valid) {
        this.pairedState = pairedState;
        this.hfpState = hfpState;
        this.a2dpState = a2dpState;
        this.macAddress = macAddress;
        this.valid = valid;
    }
}
