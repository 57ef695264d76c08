/*
 * Keeps the phone-side state for a peer-to-peer Wi-Fi link to paired glasses. It derives an SSID
 * and password from the cached device name and address, and stores a backup Wi-Fi pair, a local
 * address with a TTL, and a live-stream URL. A generation counter and an invalidation count
 * version each session: startSession and invalidateSession advance the generation, and
 * setActive(false) or clearLiveUrl advance the count. createBindingKey captures these values, and
 * updateLiveUrl accepts a URL as the session's own only when that key still matches. Listeners
 * hear of a new URL after the lock is released.
 */
package app.p2p;

import app.binding.DeviceCache;

import android.os.SystemClock;

import com.dravelio.glasses.conn.listener.CRPWifiChangeListener;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Objects;

import app.avi.util.CommonHelpers;
import app.command.DeviceManager;
import app.command.DeviceSession;
import app.model.types.SourceType;
import text.StringUtils;
import app.util4.ImageCropUtil;

public final class P2pAddressSession {
    private static final int TTL_SECONDS = 21;

    private static final int MODE_P2P = 1;

    public String ssid;
    public String wifiPassword;
    public String backupSsid;
    public String backupPassword;
    public boolean active;
    public int bindingMode;
    /**
     * Session version, returned as a token by startSession and invalidateSession; after
     * Integer.MAX_VALUE it wraps to 1, so it never becomes zero or negative.
     */
    public int generation;
    /**
     * Advanced whenever the session is dropped, so a BindingKey taken earlier stops matching even
     * if the generation is the same again.
     */
    public long invalidationCount;
    /**
     * Device connection, device address and generation recorded when updateLiveUrl accepted a URL;
     * isSessionCurrent compares all three with the present values.
     */
    public DeviceSession session;
    public String sessionDeviceName;
    public int sessionGeneration;
    /**
     * Name and address last used to build the SSID; refreshWifiInfo returns early while both are
     * unchanged.
     */
    public String lastSsidBase;
    public String lastDeviceAddress;

    public String pendingSsid;
    public String pendingPassword;
    public String localAddress;
    /**
     * Lifetime of localAddress; hasLocalAddress is false once this is zero or less.
     */
    public int ttl;
    public String pendingAddress;
    public String pendingName;
    public int mode;
    /**
     * liveUrl takes every non-blank URL, while pendingLiveUrl, liveUrlUpdatedAt and the session
     * fields change only for a matching key.
     */
    public String liveUrl;
    public String pendingLiveUrl;
    public long liveUrlUpdatedAt;

    public int state;

    /** The glasses' FTP server port and login, from their Wi-Fi FTP config; the host is localAddress. */
    public int ftpPort;
    public String ftpUserName;
    public String ftpUserPassword;

    public static boolean isBlank(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Not synchronized itself; ensureGenerated and getSsid call it while holding the lock.
     */
    public void refreshWifiInfo() {
        String addr = DeviceCache.getPref("device_address");
        String name = DeviceCache.getPref("device_name");
        if (isBlank(name)) {
            name = "glasses";
        }
        // Objects.equals lets a null address compare equal to a null cached address, so a missing
        // address does not force a rebuild each call.
        if (Objects.equals(addr, lastDeviceAddress) && name.equals(lastSsidBase)) {
            return;
        }
        lastDeviceAddress = addr;
        lastSsidBase = name;

        // 取 MAC 最后三个字节作为后缀
        String validAddr = null;
        if (addr != null && addr.matches("(?i)([0-9a-f]{2}:){5}[0-9a-f]{2}")) {
            validAddr = addr.toUpperCase(Locale.US);
        }
        String fiveBytes;
        if (validAddr != null) {
            // In the uppercased form, index 9 starts the last three bytes, so "AA:BB:CC:DD:EE:FF"
            // gives "DD:EE:FF".
            fiveBytes = validAddr.substring(9);
        } else {
            CommonHelpers.logDebug("WifiInfoProvider invalid device address, use default SSID suffix");
            fiveBytes = "00:00:00";
        }

        String validName = name;
        if (isBlank(name)) {
            validName = "glasses";
        }

        int charLen = validName.length();
        // Steps back one code point at a time until the name fits in 23 UTF-8 bytes, so a
        // multi-byte character is never split. For example, a 30-letter ASCII name is cut to 23
        // characters.
        while (validName.substring(0, charLen).getBytes(StandardCharsets.UTF_8).length > 23) {
            charLen = validName.offsetByCodePoints(charLen, -1);
        }
        ssid = StringUtils.join(validName.substring(0, charLen), "_", fiveBytes);

        // 完整 MAC 作为密码
        if (addr != null && addr.matches("(?i)([0-9a-f]{2}:){5}[0-9a-f]{2}")) {
            validAddr = addr.toUpperCase(Locale.US);
        } else {
            validAddr = null;
        }

        if (validAddr == null) {
            CommonHelpers.logDebug("WifiInfoProvider invalid device address, use default Wi-Fi password");
            validAddr = "00:00:00:00:00:00";
        }
        // The password is the full uppercased address, or a fixed fallback when the address is
        // missing or malformed.
        wifiPassword = validAddr;
        CommonHelpers.logVerbose("WifiInfoProvider: " + ssid);
    }


    /** Forgets the generated SSID, so the next refresh makes it again. */
    public synchronized void clearSsid() {
        ssid = null;
        lastSsidBase = null;
    }

    /** Forgets the generated password, so the next refresh makes it again. */
    public synchronized void clearPassword() {
        wifiPassword = null;
        lastDeviceAddress = null;
        lastSsidBase = null;
    }

    /** Makes the SSID and password for the stored device when they are not current. */
    public synchronized void ensureGenerated() {
        refreshWifiInfo();
    }

    public synchronized String getSsid() {
        refreshWifiInfo();
        return ssid;
    }

    public synchronized int invalidateSession() {
        // Advancing the generation makes every earlier token stale for clearSession and
        // isActiveGeneration.
        final int nextGen = generation != Integer.MAX_VALUE ? generation + 1 : 1;
        generation = nextGen;
        setActive(false);

        CommonHelpers.logVerbose("P2P local address session invalidated: generation=" + generation);

        return generation;
    }

    public synchronized int startSession() {
        // Checked before the generation changes: if a recorded live-URL session is still current
        // while inactive, its generation is moved forward with the new one so it stays current.
        final boolean protectCurrentSession = !active && isSessionCurrent();

        final int nextGen = generation != Integer.MAX_VALUE ? generation + 1 : 1;

        generation = nextGen;

        if (protectCurrentSession) {
            sessionGeneration = nextGen;
        }

        setActive(true);

        CommonHelpers.logVerbose("P2P local address session started: generation=" + generation);

        return generation;
    }

    public synchronized void clearSession(int token) {
        // A token from an older start is ignored. For example, if starts return 3 and then 4,
        // clear(3) does nothing.
        if (token != generation) {
            CommonHelpers.logVerbose("Ignore stale P2P local address clear: generation=" + token + ", currentGeneration=" + generation);

            return;
        }

        setActive(false);

        CommonHelpers.logVerbose("P2P local address cleared: generation=" + token);
    }

    /**
     * Callers hold the lock, except where this is called directly. Every call resets the binding
     * mode, the pending Wi-Fi pair and state, whether it activates or deactivates.
     */
    public void setActive(boolean active) {
        if (!active) {
            session = null;
            invalidationCount++;
        }

        this.active = active;
        bindingMode = MODE_P2P;
        pendingSsid = null;
        pendingPassword = null;
        state = MODE_P2P;
    }

    public synchronized String getLocalAddress() {
        return localAddress;
    }

    public synchronized int getMode() {
        return mode;
    }

    public synchronized boolean hasLocalAddress() {
        // Needs both a non-blank address and a TTL that has not run out.
        return !isBlank(localAddress) && ttl > 0;
    }

    public synchronized void resetLocalState() {
        localAddress = null;
        ttl = TTL_SECONDS;
        pendingAddress = null;
        pendingName = null;
        mode = 1;
    }

    public synchronized void clearLiveUrl() {
        liveUrl = null;
        pendingLiveUrl = null;
        session = null;
        // The count is advanced here as well, so keys taken before the URL was cleared no longer
        // match.
        invalidationCount++;
    }

    /**
     * Returns the backup pair stored by setBackupWifiConfig, not the generated SSID and password.
     */
    public synchronized String getWifiPassword() {
        return backupPassword;
    }

    public synchronized String getWifiSsid() {
        return backupSsid;
    }

    public synchronized void setBackupWifiConfig(String ssid, String password) {
        backupSsid = ssid;
        backupPassword = password;

        CommonHelpers.logInfo("bk wifi config: " + ssid);
    }

    public synchronized void clearWifiConfig() {
        backupSsid = null;
        backupPassword = null;
        resetLocalState();
    }

    public void updateLiveUrl(String url, BindingKey key) {
        String normalized = url;

        if (isBlank(normalized)) {
            return;
        }

        // Ensures one trailing slash, so "abc" becomes "abc/" and "abc/" is left as it is.
        if (!normalized.endsWith("/")) {
            normalized = normalized + "/";
        }

        // The monotonic clock is read before taking the lock, so the stored time marks when the
        // URL arrived.
        final long timeMillis = SystemClock.elapsedRealtime();

        final String normalizedUrl = normalized;

        synchronized (this) {
            liveUrl = normalizedUrl;
            // 键来自上一代非活跃会话时，也接受紧随其后的新会话
            boolean previousGenerationMatches = false;
            // A key taken while inactive still matches after exactly one startSession if nothing
            // was invalidated meanwhile and the connection and address are unchanged. For example,
            // a key at generation 7 matches when the generation is now 8.
            if (key != null && !key.active && active) {
                final int keyGeneration = key.generation;
                final int nextGen = keyGeneration == Integer.MAX_VALUE ? 1 : keyGeneration + 1;
                if (nextGen == generation && key.invalidationCount == invalidationCount) {
                    final DeviceSession keySession = key.session;
                    if (keySession != null && keySession == DeviceManager.getInstance().getSession()) {
                        final String keyAddress = key.deviceAddress;
                        final String currentAddress = DeviceCache.getPref("device_address");
                        if (keyAddress == null ? currentAddress == null : keyAddress.equals(currentAddress)) {
                            previousGenerationMatches = true;
                        }
                    }
                }
            }

            if (matchesKey(key) || previousGenerationMatches) {
                pendingLiveUrl = normalizedUrl;
                liveUrlUpdatedAt = timeMillis;
                // key is non-null here, because both conditions return false for a null key.
                session = key.session;
                sessionDeviceName = key.deviceAddress;
                sessionGeneration = generation;
            }
        }

        // 通知监听器
        NetworkBinder.getConnection().notifyReady();
        final CRPWifiChangeListener listener = (CRPWifiChangeListener) NetworkBinder.liveUrlHolder.primary;
        final SourceType sourceType = (SourceType) NetworkBinder.liveUrlHolder.secondary;

        final boolean isLive = sourceType == SourceType.LIVE;
        // Listeners are told only when the held source type is LIVE.
        if (listener != null && isLive) {
            listener.onLiveUrlChanged(normalizedUrl);
        }
    }

    /**
     * 检查会话是否活跃且代次与给定值一致。
     */
    public synchronized boolean isActiveGeneration(int generation) {
        return active && generation == this.generation;
    }

    /**
     * 检查记录的直播地址会话是否仍属于当前连接、设备与代次。
     */
    public boolean isSessionCurrent() {
        // Not synchronized; startSession calls it while holding the lock. Connections are compared
        // by identity, not by equality.
        if (session == null) {
            return false;
        }

        final boolean sameSession = session == DeviceManager.getInstance().getSession();
        if (sameSession) {
            final String backupName = sessionDeviceName;
            final String ssidBase = DeviceCache.getPref("device_address");
            final boolean sameDevice = backupName == null ? ssidBase == null : backupName.equals(ssidBase);

            if (sameDevice && sessionGeneration == generation) {
                return true;
            }
        }

        return false;
    }

    /**
     * Captures the values that matchesKey later compares, so a caller can check that the session
     * has not changed while it worked.
     */
    public synchronized BindingKey createBindingKey() {
        return new BindingKey(
                DeviceManager.getInstance().getSession(),
                DeviceCache.getPref("device_address"),
                generation,
                invalidationCount,
                active
        );
    }

    /**
     * Reads the pending pair, generation, active flag and binding mode under one lock, so they are
     * consistent with each other.
     */
    public synchronized SessionSnapshot snapshotState() {
        return new SessionSnapshot(
                pendingSsid,
                pendingPassword,
                generation,
                active,
                bindingMode
        );
    }

    public synchronized boolean matchesKey(BindingKey key) {
        boolean result;

        if (key != null && key.session != null) {
            final boolean sessionMatch = key.session == DeviceManager.getInstance().getSession();

            if (sessionMatch) {
                final String ssidBase = key.deviceAddress;
                final String backupName = DeviceCache.getPref("device_address");
                final boolean addressMatch = ssidBase == null ? backupName == null : ssidBase.equals(backupName);

                if (addressMatch) {
                    final boolean generationMatch = key.generation == generation;
                    if (generationMatch) {
                        final boolean keyValid = key.invalidationCount == invalidationCount;
                        // A key taken while inactive matches whether the session is active now or
                        // not, but a key taken while active matches only while it is still active.
                        if (keyValid && (!key.active || active)) {
                            result = true;
                            return result;
                        }
                    }
                }
            }
        }

        result = false;
        return result;
    }
}
