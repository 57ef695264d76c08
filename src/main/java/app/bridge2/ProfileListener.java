package app.bridge2;

/**
 * A listener of the phone's A2DP and headset connection broadcasts: the events go to the target of
 * its holder (the bond manager's callback adapter).
 */
public final class ProfileListener {
    public final BridgeAdapter holder;

    public ProfileListener(BridgeAdapter holder) {
        this.holder = holder;
    }
}
