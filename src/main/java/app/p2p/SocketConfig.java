package app.p2p;

import javax.net.SocketFactory;

/**
 * A socket factory bound to the Wi-Fi Direct network, with the network and interface it was
 * found on and the local address and address-session generation it was matched against.
 */
public final class SocketConfig {
    public final SocketFactory socketFactory;
    public final String networkName;
    public final String interfaceName;
    public final String localAddress;
    public final int generation;

    public SocketConfig(SocketFactory socketFactory, String networkName, String interfaceName, String localAddress, int generation) {
        this.socketFactory = socketFactory;
        this.networkName = networkName;
        this.interfaceName = interfaceName;
        this.localAddress = localAddress;
        this.generation = generation;
    }
}
