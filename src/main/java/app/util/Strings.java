package app.util;

/* Names of the local-address sources that IpAddressUtil logs. */
public final class Strings {

    /**
     * 1 the session payload, 2 a sibling local interface, 3 the liveUrl subnet, 4 the session
     * address's subnet, 5 nothing found.
     */
    public static String addressSourceName(int source) {
        switch (source) {
            case 1:
                return "SESSION_PAYLOAD";
            case 2:
                return "SIBLING_INTERFACE";
            case 3:
                return "LIVE_URL_SUBNET";
            case 4:
                return "SESSION_SUBNET";
            case 5:
                return "NONE";
            default:
                return "null";
        }
    }

    private Strings() {
    }
}
