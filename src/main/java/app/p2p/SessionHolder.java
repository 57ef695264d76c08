/*
 * Creates the shared address session at class load, presets its ttl and mode fields, and generates
 * its Wi-Fi credentials.
 */
package app.p2p;

/**
 * P2P 本地地址会话单例，维护当前设备的连接状态和访问地址。
 */
public abstract class SessionHolder {
    public static final P2pAddressSession SESSION;

    static {
        P2pAddressSession session = new P2pAddressSession();
        session.ttl = 21;
        session.mode = 1;
        session.bindingMode = 1;
        session.state = 1;
        session.refreshWifiInfo();
        SESSION = session;
    }
}
