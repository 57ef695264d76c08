package app.bridge2;

/**
 * A listener of the phone's bond and ACL broadcasts: the events go to the target of its holder
 * (the bond manager's callback adapter).
 */
public final class BondListener {
    public final BridgeAdapter holder;

    public BondListener(BridgeAdapter holder) {
        this.holder = holder;
    }
}
