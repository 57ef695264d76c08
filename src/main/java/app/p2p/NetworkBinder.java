/*
 * Chooses and caches the app's Wi-Fi connector, P2P or AP, from a forced-AP flag and a stored
 * connect type. It also finds the Android Network whose socket factory sends sockets over the P2P
 * link. The mode setters drop the cached connector and, when the mode really changes, invalidate
 * the shared address session so that state from the old mode stops matching. resolveSocketBinding
 * snapshots that session and scans every network for a p2p-named interface carrying the session's
 * address, rechecking the session at each step. The address helpers at the end serve that scan and
 * direct interface lookups.
 */
package app.p2p;

import app.util4.ImageBackupUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Looper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.net.SocketFactory;

import app.avi.util.CommonHelpers;
import app.db.dao.BindingResult;
import app.db.dao.ProviderHolder;
import app.util4.ImageCropUtil;

public abstract class NetworkBinder {
    /**
     * Caps the diagnostic list filled by logCandidate, so a device with many networks logs at most
     * 8 entries.
     */
    private static final int MAX_CANDIDATE_LOG_COUNT = 8;
    private static final int RESOLVE_BUSINESS_MAX_ATTEMPTS = 3;
    /**
     * Pause between binding attempts; with three attempts, a failing lookup waits at most 2 × 150
     * = 300 ms in total.
     */
    private static final long RESOLVE_BUSINESS_RETRY_DELAY_MS = 150L;

    /**
     * 0 asks the package manager for Wi-Fi Direct support, 1 selects P2P, and any other value
     * selects the AP connector; see supportsP2p.
     */
    public static int wifiConnectType;
    /**
     * Built lazily by getConnection; every mode setter and reset set it to null so the next call
     * rebuilds it.
     */
    public static WifiConnector connection;
    /**
     * Kept until clearRetainedConnection is called with this same instance; getRetainedConnection
     * prefers it over the live connector.
     */
    public static WifiConnector retainedConnection;
    public static boolean enabled = true;
    /**
     * Volatile because createConnection and resolveSocketBinding read it outside the class lock;
     * when true it overrides wifiConnectType.
     */
    public static volatile boolean forceApMode;
    /**
     * Read in the address session: its primary slot is cast to the live-URL change listener and
     * its secondary to the source type that gates that listener.
     */
    public static final ProviderHolder liveUrlHolder = new ProviderHolder(6);

    public static void setForceApMode(boolean forceAp) {
        boolean staleSession;
        synchronized (NetworkBinder.class) {
            boolean previous = forceApMode;
            forceApMode = forceAp;
            connection = null;
            // Invalidates on any change and also whenever AP is forced, even if it already was.
            // For example, false to false skips invalidation, but true to true does not.
            staleSession = previous != forceAp || forceAp;
        }
        // The session call runs after the class lock is released, so the two locks are not held
        // together here.
        if (staleSession) {
            SessionHolder.SESSION.invalidateSession();
        }
    }

    public static void createConnection() {
        // Not synchronized itself; getConnection calls it under the class lock. The forced flag
        // wins over the stored connect type.
        if (forceApMode) {
            CommonHelpers.logVerbose("createConnection forced AP mode");
            connection = new WifiApConnector();
            return;
        }
        boolean supportp2p = supportsP2p();
        CommonHelpers.logVerbose("createConnection supportP2P: " + supportp2p);
        if (supportp2p) {
            connection = new WifiP2pConnector();
        } else {
            connection = new WifiApConnector();
        }
    }

    public static void reset() {
        synchronized (NetworkBinder.class) {
            connection = null;
        }
        // Unlike the setters, this always invalidates, so any binding or key from before the reset
        // stops matching.
        SessionHolder.SESSION.invalidateSession();
    }

    /**
     * Builds the connector on first use or after a mode change cleared it.
     */
    public static synchronized WifiConnector getConnection() {
        if (connection == null) {
            createConnection();
        }
        return connection;
    }

    public static synchronized WifiConnector getRetainedConnection() {
        if (retainedConnection != null) {
            return retainedConnection;
        }
        if (connection instanceof WifiP2pConnector) {
            return connection;
        }
        // With no retained connector and no cached P2P connector, a new P2P connector holding the
        // app context is returned without being stored in either field.
        WifiP2pConnector retained = new WifiP2pConnector();
        retained.initContext(ImageBackupUtils.appContext);
        return retained;
    }

    /**
     * Null is ignored, so a previously retained connector is kept.
     */
    public static synchronized void retainConnection(WifiConnector wifiConnector) {
        if (wifiConnector == null) {
            return;
        }
        retainedConnection = wifiConnector;
        CommonHelpers.logDebug("retain Wi-Fi connection for next cleanup: type=" + wifiConnector.getClass().getSimpleName());
    }

    public static synchronized void clearRetainedConnection(WifiConnector wifiConnector) {
        // Identity check, so a cleanup finishing for an older connector cannot drop a newer
        // retained one.
        if (retainedConnection == wifiConnector) {
            retainedConnection = null;
            CommonHelpers.logVerbose("retained Wi-Fi connection cleanup completed");
        }
    }

    public static void setWifiConnectType(int type) {
        boolean staleSession;
        synchronized (NetworkBinder.class) {
            int previous = wifiConnectType;
            wifiConnectType = type;
            connection = null;
            // Type 2 invalidates even when unchanged; other types invalidate only on change. For
            // example, 1 to 1 keeps the session, while 0 to 1 invalidates it.
            staleSession = previous != type || type == 2;
            CommonHelpers.logVerbose("set wifi connect type = " + wifiConnectType);
        }
        if (staleSession) {
            SessionHolder.SESSION.invalidateSession();
        }
    }

    public static synchronized boolean supportsP2p() {
        CommonHelpers.logVerbose("saved wifi connect type = " + wifiConnectType);
        // Type 0 defers to the platform's Wi-Fi Direct feature flag, which needs the global app
        // context to be set already.
        if (wifiConnectType == 0) {
            return ImageBackupUtils.appContext.getPackageManager().hasSystemFeature("android.hardware.wifi.direct");
        }
        return wifiConnectType == 1;
    }

    /**
     * Returns a socket factory bound to the P2P network carrying the session's address, or null.
     * Only the results network_not_found, networks_unavailable and resolve_failed:* are retried,
     * up to three attempts in all. Any other reason, or a null reason (the session changed
     * mid-scan), ends the loop at once. Example: attempts 1 and 2 find no network and each is
     * followed by a 150 ms wait off the main thread; attempt 3 also fails, so the loop exits to
     * log the reason and candidates.
     */
    public static SocketConfig resolveSocketBinding(String debugTag) {
        BindingResult result;
        // An empty tag falls back to "P2P" in the log lines.
        String tag = debugTag.isEmpty() ? "P2P" : debugTag;
        int attempt = 1;
        while (true) {
            // A fresh snapshot is taken on each attempt, so a retry uses the generation and
            // address current at that moment.
            SessionSnapshot session = SessionHolder.SESSION.snapshotState();
            if (forceApMode) {
                result = BindingResult.withReason(session, "ap_mode");
            } else {
                Context context = ImageBackupUtils.appContext;
                if (context == null) {
                    result = BindingResult.withReason(session, "app_context_unavailable");
                } else {
                    boolean p2pMode;
                    synchronized (NetworkBinder.class) {
                        // Rechecks forceApMode under the class lock, in case it was set after the
                        // unlocked check above.
                        p2pMode = !forceApMode && supportsP2p();
                    }
                    if (!p2pMode) {
                        result = BindingResult.withReason(session, "non_p2p_mode");
                    } else if (!session.active) {
                        result = BindingResult.withReason(session, "session_inactive");
                    } else {
                        // The snapshot's payload is read as the local address that a candidate
                        // network must carry.
                        String localAddress = (String) session.payload;
                        if (localAddress != null && !localAddress.isEmpty()) {
                            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                            if (connectivityManager == null) {
                                result = BindingResult.withReason(session, "connectivity_manager_unavailable");
                            } else {
                                // logCandidate fills this for each network with link properties,
                                // up to the cap; it is logged only if the lookup fails.
                                ArrayList<String> samples = new ArrayList<>();
                                try {
                                    Network[] networks = connectivityManager.getAllNetworks();
                                    if (networks == null) {
                                        result = new BindingResult(null, "networks_unavailable", session, samples, 10);
                                    } else {
                                        result = null;
                                        for (Network network : networks) {
                                            if (network != null) {
                                                // A null-reason result means the session moved on;
                                                // the code after the loop returns null without
                                                // logging or retrying.
                                                if (!isSessionCurrent(session, tag)) {
                                                    result = new BindingResult(null, null, session, Collections.emptyList(), 10);
                                                    break;
                                                }
                                                LinkProperties properties = connectivityManager.getLinkProperties(network);
                                                if (properties != null) {
                                                    logCandidate(samples, properties, session);
                                                    String iface = properties.getInterfaceName();
                                                    ArrayList<String> addresses = collectLinkAddresses(properties);
                                                    // Both tests must pass: the interface name must
                                                    // start with p2p, and one of its link addresses must
                                                    // equal the local address as an exact string.
                                                    if (isP2pInterface(iface) && containsAddress(addresses, localAddress)) {
                                                        if (!isSessionCurrent(session, tag)) {
                                                            result = new BindingResult(null, null, session, Collections.emptyList(), 10);
                                                            break;
                                                        }
                                                        SocketFactory socketFactory = network.getSocketFactory();
                                                        // A network with a null socket factory is passed
                                                        // over and the scan continues.
                                                        if (socketFactory != null) {
                                                            // Checked once more just before the binding is
                                                            // built, so the binding is tied to the generation it
                                                            // was resolved for.
                                                            if (!isSessionCurrent(session, tag)) {
                                                                result = new BindingResult(null, null, session, Collections.emptyList(), 10);
                                                                break;
                                                            }
                                                            String networkName = network.toString();
                                                            String boundIface = properties.getInterfaceName();
                                                            String boundAddress = (String) session.payload;
                                                            int generation = session.generation;
                                                            SocketConfig binding = new SocketConfig(
                                                                    socketFactory,
                                                                    networkName,
                                                                    boundIface,
                                                                    boundAddress,
                                                                    generation);
                                                            CommonHelpers.logVerbose(tag + " network binding resolved: generation=" + generation
                                                                + ", iface=" + boundIface
                                                                + ", localAddress=" + boundAddress
                                                                + ", network=" + networkName);
                                                            // The binding carries the snapshot's generation, so
                                                            // users of it can compare it against later sessions.
                                                            result = new BindingResult(binding, null, session, Collections.emptyList(), 10);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // No network matched. A session change yields a silent
                                        // null; otherwise the reason is network_not_found, which
                                        // is retried.
                                        if (result == null) {
                                            if (!isSessionCurrent(session, tag)) {
                                                result = new BindingResult(null, null, session, Collections.emptyList(), 10);
                                            } else {
                                                result = new BindingResult(null, "network_not_found", session, samples, 10);
                                            }
                                        }
                                    }
                                } catch (RuntimeException e) {
                                    // Any runtime exception from the connectivity calls becomes a
                                    // retryable reason named after its class, e.g.
                                    // resolve_failed:SecurityException.
                                    result = new BindingResult(null, "resolve_failed:" + e.getClass().getSimpleName(), session, samples, 10);
                                }
                            }
                        } else {
                            result = BindingResult.withReason(session, "local_address_unavailable");
                        }
                    }
                }
            }
            if (result.binding != null) {
                return (SocketConfig) result.binding;
            }
            // The session-changed paths set a null reason; they return null without the failure
            // log.
            if (result.reason == null) {
                return null;
            }
            String reason = (String) result.reason;
            // attempt < 3 caps the loop at three attempts. Early-exit reasons such as ap_mode or
            // session_inactive are not in this list, so they never retry.
            boolean shouldRetry = attempt < 3 && (
                    "network_not_found".equals(reason)
                            || "networks_unavailable".equals(reason)
                            || reason.startsWith("resolve_failed:"));
            // A refused wait, on the main thread or after an interruption, also ends retrying.
            if (!shouldRetry || !waitBeforeBindingRetry(tag, attempt, result)) {
                break;
            }
            attempt++;
        }
        SessionSnapshot failedSession = (SessionSnapshot) result.session;
        CommonHelpers.logDebug(tag + " network binding unavailable: reason=" + result.reason
                + ", generation=" + failedSession.generation
                + ", active=" + failedSession.active
                + ", localAddress=" + failedSession.payload);
        // Each candidate entry shows one scanned interface, whether it looked like P2P and whether
        // its addresses matched, which explains why none was chosen.
        List<?> candidates = (List<?>) result.candidates;
        if (candidates != null && !candidates.isEmpty()) {
            CommonHelpers.logDebug(tag + " network binding candidates: " + candidates);
        }
        return null;
    }

    /**
     * Returns true only after a full 150 ms sleep. It refuses on the main thread rather than
     * block. It also refuses when interrupted, and if the sleep itself was interrupted it restores
     * the interrupt flag so callers further up still see it.
     */
    private static boolean waitBeforeBindingRetry(String debugTag, int attempt, BindingResult result) {
        if (Looper.getMainLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
            // 主线程上不等待重试。
            CommonHelpers.logVerbose(debugTag + " network binding retry skipped on main thread: attempt=" + attempt
                    + "/" + RESOLVE_BUSINESS_MAX_ATTEMPTS + ", reason=" + result.reason);
            return false;
        }
        // An already-interrupted thread would wake from sleep at once, so the retry is abandoned
        // instead.
        if (Thread.currentThread().isInterrupted()) {
            return false;
        }
        try {
            Thread.sleep(RESOLVE_BUSINESS_RETRY_DELAY_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        CommonHelpers.logVerbose(debugTag + " network binding retry: attempt=" + attempt
                + "/" + RESOLVE_BUSINESS_MAX_ATTEMPTS + ", reason=" + result.reason
                + ", generation=" + ((SessionSnapshot) result.session).generation);
        return true;
    }

    public static void logCandidate(ArrayList<String> out, LinkProperties lp, SessionSnapshot session) {
        if (out.size() >= MAX_CANDIDATE_LOG_COUNT) {
            return;
        }
        String iface = lp.getInterfaceName();
        ArrayList<String> addresses = collectLinkAddresses(lp);
        String addressLabel = addresses.toString();
        boolean addressMatched = containsAddress(addresses, (String) session.payload);
        out.add(iface + "(p2pIface=" + isP2pInterface(iface)
                + ", addrMatch=" + addressMatched
                + ", addrs=" + addressLabel + ")");
    }

    /**
     * True only when the live session is still active and has the same generation and payload as
     * the snapshot. Any start or invalidation bumps the generation, so a binding found for an
     * older session is dropped. Each rejection is logged.
     */
    public static boolean isSessionCurrent(SessionSnapshot session, String debugTag) {
        SessionSnapshot current = SessionHolder.SESSION.snapshotState();
        if (current.active && current.generation == session.generation
                && (session.payload == null ? current.payload == null : session.payload.equals(current.payload))) {
            return true;
        }
        CommonHelpers.logDebug(debugTag + " network binding ignored after session changed: generation=" + session.generation);
        return false;
    }

    /**
     * Returns the host-address string of each non-null link address, IPv6 included in the
     * platform's text form. A null list gives an empty result rather than an error.
     */
    public static ArrayList<String> collectLinkAddresses(LinkProperties lp) {
        ArrayList<String> addresses = new ArrayList<>();
        List<LinkAddress> linkAddresses = lp.getLinkAddresses();
        if (linkAddresses == null) {
            return addresses;
        }
        for (LinkAddress linkAddress : linkAddresses) {
            if (linkAddress == null) {
                continue;
            }
            InetAddress address = linkAddress.getAddress();
            if (address != null) {
                addresses.add(address.getHostAddress());
            }
        }
        return addresses;
    }

    /**
     * Plain string comparison, so two different spellings of one address do not match. A null or
     * empty target never matches.
     */
    public static boolean containsAddress(ArrayList<String> addresses, String target) {
        if (target == null || target.isEmpty()) {
            return false;
        }
        for (String address : addresses) {
            if (target.equals(address)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Enumerates interfaces directly rather than through ConnectivityManager. It keeps only
     * p2p-named interfaces and their IPv4 addresses, skipping loopback, wildcard and link-local
     * (169.254.x.x) ones.
     */
    public static ArrayList<InterfaceAddress> listLocalIpv4Addresses() {
        ArrayList<InterfaceAddress> out = new ArrayList<>();
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            if (networkInterfaces == null) {
                return out;
            }
            for (NetworkInterface iface : Collections.list(networkInterfaces)) {
                String name = iface.getName();
                if (!isP2pInterface(name)) {
                    continue;
                }
                Enumeration<InetAddress> addresses = iface.getInetAddresses();
                for (InetAddress address : Collections.list(addresses)) {
                    String host = address instanceof Inet4Address
                            && !address.isLoopbackAddress()
                            && !address.isAnyLocalAddress()
                            && !address.isLinkLocalAddress()
                            ? address.getHostAddress() : null;
                    if (host != null) {
                        out.add(new InterfaceAddress(name, host));
                    }
                }
            }
        } catch (SocketException | SecurityException e) {
            // A socket or permission error returns whatever was collected before it, possibly an
            // empty list.
            return out;
        }
        return out;
    }

    /**
     * Case-insensitive prefix test in a fixed locale: "p2p-wlan0-0" and "P2P0" match, "wlan0" does
     * not.
     */
    public static boolean isP2pInterface(String name) {
        return name != null && !name.isEmpty() && name.toLowerCase(Locale.US).startsWith("p2p");
    }

    public static boolean isIpv4(String address) {
        if (address != null && !address.isEmpty()) {
            String[] parts = address.split("\\.");
            if (parts.length != 4) {
                return false;
            }
            try {
                for (String part : parts) {
                    int value = Integer.parseInt(part);
                    if (value < 0 || value > 255) {
                        return false;
                    }
                }
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }

    public static String findSiblingAddress(ArrayList<InterfaceAddress> addresses, String preferredAddress) {
        if (!isIpv4(preferredAddress)) {
            return null;
        }
        String prefix = preferredAddress.substring(0, preferredAddress.lastIndexOf('.') + 1);
        for (InterfaceAddress item : addresses) {
            if (item == null || !isP2pInterface(item.name)) {
                continue;
            }
            String address = item.address;
            if (isIpv4(address) && address.startsWith(prefix) && !address.equals(preferredAddress)) {
                return address;
            }
        }
        return null;
    }
}
