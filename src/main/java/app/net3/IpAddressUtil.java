/*
 * Collects this device's usable IPv4 addresses and picks the one to report as the local address
 * for the current P2P session state. resolveLocalAddress reads a snapshot of the shared session
 * and tries several sources in turn: the session's own payload, then an address found from the
 * pending value, then a subnet match against the session's live URL or its stored local address.
 * The early steps are gated by the snapshot's active flag and generation, so a session that has
 * moved on is not updated. Candidate addresses come from getLocalAddresses, filtered through
 * addIpv4Address, and getSubnetPrefix supplies the dotted prefix used for matching. Each outcome
 * is logged and wrapped by buildAddressResult with a numeric source code from 1 to 5.
 */
package app.net3;

import app.p2p.InterfaceAddress;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.text.TextUtils;
import android.util.Log;

import app.avi.util.CommonHelpers;

import app.db.dao.TaggedDelegate;

import app.p2p.NetworkBinder;
import app.p2p.P2pAddressSession;
import app.p2p.SessionHolder;
import app.p2p.SessionSnapshot;

import app.state.BtConnectionStateStore;

import app.util.Strings;

import com.google.protobuf.MiscHelpers;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

public abstract class IpAddressUtil {
    public static final TaggedDelegate lock = new TaggedDelegate(27, false);

    public static void addIpv4Address(ArrayList arrayList, String tag, InetAddress inetAddress) {
        if (!(inetAddress instanceof Inet4Address) || inetAddress.isLoopbackAddress() || inetAddress.isAnyLocalAddress() || inetAddress.isLinkLocalAddress()) {
            return;
        }
        arrayList.add(new InterfaceAddress(tag, inetAddress.getHostAddress()));
    }

    /**
     * First adds addresses from every network whose capabilities report transport 1 (Wi-Fi), then
     * every address of every network interface. The same address can therefore appear twice, once
     * per pass. A null context skips the first pass.
     */
    public static ArrayList getLocalAddresses(Context context) throws SocketException {
        ConnectivityManager connectivityManager;
        ArrayList arrayList = new ArrayList();
        if (context == null) {
            connectivityManager = null;
        } else {
            connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        }
        if (connectivityManager != null) {
            for (Network network : connectivityManager.getAllNetworks()) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                if (networkCapabilities != null && networkCapabilities.hasTransport(1)) {
                    LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
                    if (linkProperties != null) {
                        for (LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
                            addIpv4Address(arrayList, linkProperties.getInterfaceName(), linkAddress.getAddress());
                        }
                    }
                }
            }
        }
        Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
        if (networkInterfaces != null) {
            ArrayList list = Collections.list(networkInterfaces);
            int size = list.size();
            int i = 0;
            while (i < size) {
                Object obj = list.get(i);
                i++;
                NetworkInterface networkInterface = (NetworkInterface) obj;
                Iterator it = Collections.list(networkInterface.getInetAddresses()).iterator();
                while (it.hasNext()) {
                    addIpv4Address(arrayList, networkInterface.getName(), (InetAddress) it.next());
                }
            }
        }
        return arrayList;
    }

    public static boolean isValidIpv4(String str) {
        String[] split = TextUtils.isEmpty(str) ? new String[0] : str.split("\\.");
        if (split.length != 4) {
            return false;
        }
        try {
            for (String str2 : split) {
                int parseInt = Integer.parseInt(str2);
                if (parseInt < 0 || parseInt > 255) {
                    return false;
                }
            }
            return true;
        } catch (NumberFormatException unused) {
            return false;
        }
    }

    /**
     * Returns the first source that yields an address: 1 session payload, 2 address found from the
     * pending value, 3 match against liveUrl, 4 neighbour of the session's local address, or 5
     * with a null address. Once liveUrl is non-empty the method returns from that branch even when
     * nothing matched, so source 4 is not tried.
     */
    public static BtConnectionStateStore resolveLocalAddress(Context context) {
        P2pAddressSession p2pAddressSession = SessionHolder.SESSION;
        SessionSnapshot sessionSnapshotSnapshotState = p2pAddressSession.snapshotState();
        String str = null;
        // An active P2P session supplies the address itself or through a matching local interface
        if (sessionSnapshotSnapshotState.active) {
            // The payload is used as it stands only if it parses as IPv4 and its generation is
            // still the active one.
            if (isValidIpv4((String) sessionSnapshotSnapshotState.payload) && p2pAddressSession.isActiveGeneration(sessionSnapshotSnapshotState.generation)) {
                return buildAddressResult((String) sessionSnapshotSnapshotState.payload, 1, sessionSnapshotSnapshotState);
            }
            String str2 = (String) sessionSnapshotSnapshotState.pendingSsid;
            ArrayList arrayListListLocalIpv4Addresses = NetworkBinder.listLocalIpv4Addresses();
            // findSiblingAddress receives the current local IPv4 list and the snapshot's
            // pendingSsid value.
            String strFindSiblingAddress = NetworkBinder.findSiblingAddress(arrayListListLocalIpv4Addresses, str2);
            if (isValidIpv4(strFindSiblingAddress)) {
                int i = sessionSnapshotSnapshotState.generation;
                boolean updated;
                // The active flag and generation are checked again under the session lock, because
                // the session may have changed since the snapshot. Only a still-matching session
                // gets the address and state 3.
                synchronized (p2pAddressSession) {
                    if (!p2pAddressSession.active || i != p2pAddressSession.generation) {
                        CommonHelpers.logVerbose("Ignore stale P2P interface address update: generation=" + i + ", currentGeneration=" + p2pAddressSession.generation + ", active=" + p2pAddressSession.active);
                        updated = false;
                    } else {
                        p2pAddressSession.pendingPassword = strFindSiblingAddress;
                        p2pAddressSession.state = strFindSiblingAddress != null ? 3 : 1;
                        updated = true;
                    }
                }
                if (updated) {
                    // A fresh snapshot must show the same generation with the found address as its
                    // payload before source 2 is reported. Otherwise the method continues with the
                    // subnet checks.
                    SessionSnapshot sessionSnapshotSnapshotState2 = p2pAddressSession.snapshotState();
                    if (sessionSnapshotSnapshotState2.active && sessionSnapshotSnapshotState2.generation == sessionSnapshotSnapshotState.generation && strFindSiblingAddress.equals((String) sessionSnapshotSnapshotState2.payload)) {
                        return buildAddressResult(strFindSiblingAddress, 2, sessionSnapshotSnapshotState2);
                    }
                }
            }
            // Re-reading the snapshot means the later results carry the session state after any
            // update above.
            sessionSnapshotSnapshotState = p2pAddressSession.snapshotState();
        }
        try {
            ArrayList localAddresses = getLocalAddresses(context);
            String str3 = p2pAddressSession.liveUrl;
            if (!TextUtils.isEmpty(str3)) {
                boolean z = sessionSnapshotSnapshotState.active;
                int size = localAddresses.size();
                int i2 = 0;
                while (true) {
                    if (i2 < size) {
                        Object obj = localAddresses.get(i2);
                        i2++;
                        InterfaceAddress eventTask = (InterfaceAddress) obj;
                        String subnetPrefix = getSubnetPrefix(eventTask.address);
                        if ((!z || NetworkBinder.isP2pInterface(eventTask.name)) && subnetPrefix != null && str3.contains(subnetPrefix)) {
                            str = eventTask.address;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                return buildAddressResult(str, str == null ? 5 : 3, sessionSnapshotSnapshotState);
            }
            String localAddress = p2pAddressSession.getLocalAddress();
            boolean z2 = sessionSnapshotSnapshotState.active;
            String subnetPrefix2 = getSubnetPrefix(localAddress);
            if (subnetPrefix2 != null) {
                int size2 = localAddresses.size();
                int i3 = 0;
                while (i3 < size2) {
                    Object obj2 = localAddresses.get(i3);
                    i3++;
                    InterfaceAddress eventTask2 = (InterfaceAddress) obj2;
                    if ((!z2 || NetworkBinder.isP2pInterface(eventTask2.name)) && eventTask2.address.startsWith(subnetPrefix2) && !eventTask2.address.equals(localAddress)) {
                        str = eventTask2.address;
                        break;
                    }
                }
            }
            if (str != null) {
                return buildAddressResult(str, 4, sessionSnapshotSnapshotState);
            }
        } catch (Exception e) {
            Log.e("IpUtil", "resolveLocalAddress failed", e);
        }
        return buildAddressResult(null, 5, sessionSnapshotSnapshotState);
    }

    public static BtConnectionStateStore buildAddressResult(String str, int i, SessionSnapshot sessionSnapshot) {
        // Logs role, generation, source and address before wrapping them with the snapshot.
        CommonHelpers.logVerbose("local address resolved: role=" + MiscHelpers.p2pRoleName(sessionSnapshot.bindingMode) + ", generation=" + sessionSnapshot.generation + ", source=" + Strings.addressSourceName(i) + ", address=" + str);
        return new BtConnectionStateStore(str, i, sessionSnapshot, 18);
    }

    public static String getSubnetPrefix(String str) {
        int iLastIndexOf;
        if (TextUtils.isEmpty(str) || (iLastIndexOf = str.lastIndexOf(46)) <= 0 || iLastIndexOf >= str.length() - 1) {
            return null;
        }
        return str.substring(0, iLastIndexOf + 1);
    }
}
