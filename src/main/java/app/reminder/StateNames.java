/*
 * Turns integer state and result codes into readable names for logs. Small helpers append one
 * value to a caller's StringBuilder and then return the text or log it. Each name mapper checks
 * codes starting at 1, so 0 is unknown everywhere. For an unknown code, all but two return the
 * text "null"; handleResultName and clientSideName throw a NullPointerException instead. None of
 * the methods keep state.
 */
package app.reminder;

import app.log.AppLog;

public abstract class StateNames {
    /** builder.append(long).append(suffix).toString() */
    public static String appendLongAndBuild(StringBuilder builder, long value, String suffix) {
        // The value and suffix stay in the caller's builder afterwards. For example, a builder
        // holding "id=" with 42 and "ms" returns "id=42ms".
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /** log(tag, builder.append(int).toString()) */
    public static void logIntWithBuilder(int value, String tag, StringBuilder builder) {
        // Logs at debug level, and the builder keeps the appended int after the call.
        builder.append(value);
        AppLog.logDebug(tag, builder.toString());
    }

    /** builder.append(e.getMessage()); log(tag, builder.toString()) */
    public static void logExceptionWithBuilder(Exception e, StringBuilder builder, String tag) {
        // A null message appends the text "null". The line is logged at error level.
        builder.append(e.getMessage());
        AppLog.logError(tag, builder.toString());
    }

    /** log(tag, builder.append(a,b,c,d).toString()) */
    public static void logFourPartsAndTag(String a, String b, String c, String d, String tag) {
        // Builds from a fresh StringBuilder, so no caller builder changes. For example, "a", "b",
        // "c", "d" logs "abcd".
        AppLog.logDebug(tag, new StringBuilder(a).append(b).append(c).append(d).toString());
    }

    /** builder.append(long) toString, log(tag, ...) */
    public static void logLongWithBuilder(StringBuilder builder, long value, String tag) {
        // Changes the caller's builder like the other helpers and logs at debug level.
        builder.append(value);
        AppLog.logDebug(tag, builder.toString());
    }

    /** log(tag, builder.append(str).toString()) */
    public static void logStringWithBuilder(StringBuilder builder, String value, String tag) {
        // A null value appends the text "null", as StringBuilder does.
        builder.append(value);
        AppLog.logDebug(tag, builder.toString());
    }

    /** builder.append(t.getMessage()); log(tag, builder.toString()) */
    public static void logThrowableWithBuilder(Throwable t, StringBuilder builder, String tag) {
        // Works like the exception helper but takes any Throwable, and logs at error level.
        builder.append(t.getMessage());
        AppLog.logError(tag, builder.toString());
    }

    /** Maps handle-result code to name. */
    public static String handleResultName(int result) {
        // Covers codes 1 to 7 only. Code 0 or any other value throws NullPointerException, so
        // callers must pass a known result.
        switch (result) {
            case 1: return "HANDLED_NOW";
            case 2: return "ALREADY_HANDLED";
            case 3: return "DUPLICATE_IN_PROGRESS";
            case 4: return "FALLBACK_DEVICE";
            case 5: return "NOT_FOUND";
            case 6: return "EXPIRED";
            case 7: return "CANNOT_HANDLE";
            default: throw null;
        }
    }

    /** Maps client-side constant (1=GLASSES, 2=PHONE). */
    public static String clientSideName(int side) {
        // deviceSideName maps the same two values, but here any other side throws
        // NullPointerException rather than returning "null".
        if (side == 1) return "GLASSES";
        if (side == 2) return "PHONE";
        throw null;
    }

    /** Maps bond-action constant. */
    public static String bondActionName(int action) {
        // For example, 3 gives "CLEAR_DEVICE_BOND_THEN_CREATE". The default returns the
        // four-letter text "null", not a null reference, so the result can always be concatenated
        // or compared with equals.
        switch (action) {
            case 1: return "NONE";
            case 2: return "CREATE_BOND";
            case 3: return "CLEAR_DEVICE_BOND_THEN_CREATE";
            case 4: return "CLEAR_LOCAL_BOND_THEN_CREATE";
            default: return "null";
        }
    }

    /** Maps wait-state constant. */
    public static String waitStateName(int state) {
        // Covers eight wait states, 1 to 8. Code 0 is not one of them and maps to "null".
        switch (state) {
            case 1: return "WAIT_DEVICE_STATE";
            case 2: return "WAIT_CLEAR_RESULT";
            case 3: return "WAIT_CLEAR_VERIFY";
            case 4: return "WAIT_LOCAL_BOND_NONE";
            case 5: return "WAIT_LOCAL_BOND_SETTLE";
            case 6: return "WAIT_LOCAL_BOND_RECONNECT";
            case 7: return "WAIT_BLE_RECONNECT";
            case 8: return "WAIT_DEVICE_BT_READY";
            default: return "null";
        }
    }

    /** Maps connection-status result constant. */
    public static String connectionStatusName(int status) {
        // Covers codes 1 to 5. Anything else, including 0 and negatives, yields "null".
        switch (status) {
            case 1: return "STARTED";
            case 2: return "ALREADY_ACTIVE";
            case 3: return "ALREADY_CONNECTED";
            case 4: return "NOT_BONDED";
            case 5: return "REJECTED";
            default: return "null";
        }
    }

    /** Maps bt-action constant. */
    public static String btActionName(int action) {
        // Here 6 means "NONE", whereas in bondActionName "NONE" is 1.
        switch (action) {
            case 1: return "CREATE_BT_BOND";
            case 2: return "RECOVER_BT_CONNECTION";
            case 3: return "CLEAR_DEVICE_BT_BOND";
            case 4: return "OPEN_BT_SETTINGS_GUIDE";
            case 5: return "OPEN_UNBIND_GUIDE";
            case 6: return "NONE";
            default: return "null";
        }
    }

    /** Maps visibility constant. */
    public static String visibilityName(int visibility) {
        // Covers codes 1 to 5. Code 1 is "HIDDEN", and the rest name a pairing or connection
        // condition.
        switch (visibility) {
            case 1: return "HIDDEN";
            case 2: return "BT_UNPAIRED";
            case 3: return "PAIRED_BY_OTHER_PHONE";
            case 4: return "CURRENT_PHONE_BT_DISCONNECTED";
            case 5: return "CURRENT_PHONE_PROFILE_DISCONNECTED";
            default: return "null";
        }
    }

    /** Maps wifi-session event constant. */
    public static String wifiSessionEventName(int event) {
        // The 33 event codes run in order: preparation is 1 to 7, session and Wi-Fi setup 8 to 16,
        // device network checks 17 to 21, upgrade, progress and reconnect 22 to 26, and recovery
        // 27 to 33.
        switch (event) {
            case 1: return "START_PREPARATION";
            case 2: return "PREPARE_WIFI_STOP_SUCCESS";
            case 3: return "PREPARE_WIFI_STOP_FAILURE";
            case 4: return "PREPARE_WIFI_STOP_TIMEOUT";
            case 5: return "PREPARE_P2P_TEARDOWN_SUCCESS";
            case 6: return "PREPARE_P2P_TEARDOWN_FAILURE";
            case 7: return "PREPARE_P2P_TEARDOWN_TIMEOUT";
            case 8: return "SESSION_DISCONNECTED";
            case 9: return "SESSION_READY";
            case 10: return "SET_SSID_SUCCESS";
            case 11: return "SET_SSID_FAILURE";
            case 12: return "ENABLE_WIFI_SUCCESS";
            case 13: return "ENABLE_WIFI_FAILURE";
            case 14: return "P2P_CONNECT_SUCCESS";
            case 15: return "P2P_CONNECT_FAILURE";
            case 16: return "P2P_LINK_LOST";
            case 17: return "DEVICE_NETWORK_SIGNAL";
            case 18: return "DEVICE_NETWORK_VERIFY_SUCCESS";
            case 19: return "DEVICE_NETWORK_VERIFY_FAILURE";
            case 20: return "DEVICE_NETWORK_VERIFY_RETRY";
            case 21: return "DEVICE_NETWORK_READY_TIMEOUT";
            case 22: return "HTTP_UPGRADE_SUCCESS";
            case 23: return "HTTP_UPGRADE_FAILURE";
            case 24: return "PROGRESS_MESSAGE";
            case 25: return "PROGRESS_TIMEOUT";
            case 26: return "RECONNECT_TIMEOUT";
            case 27: return "RECOVERY_WIFI_STOP_SUCCESS";
            case 28: return "RECOVERY_WIFI_STOP_FAILURE";
            case 29: return "RECOVERY_WIFI_STOP_TIMEOUT";
            case 30: return "RECOVERY_P2P_TEARDOWN_SUCCESS";
            case 31: return "RECOVERY_P2P_TEARDOWN_FAILURE";
            case 32: return "RECOVERY_P2P_TEARDOWN_TIMEOUT";
            case 33: return "RECOVERY_DEBOUNCE_COMPLETE";
            default: return "null";
        }
    }

    /** Maps audio-focus state constant. */
    public static String audioFocusName(int state) {
        // Three states checked with chained ifs; unknown codes fall back to "null".
        if (state == 1) return "NONE";
        if (state == 2) return "DUCK";
        if (state == 3) return "INTERRUPT";
        return "null";
    }

    /** Maps upgrade state constant. */
    public static String upgradeStateName(int state) {
        // Covers codes 1 to 4. For example, 3 gives "UPGRADING".
        switch (state) {
            case 1: return "IDLE";
            case 2: return "WAITING_REALTIME_PROGRESS";
            case 3: return "UPGRADING";
            case 4: return "TERMINATING";
            default: return "null";
        }
    }

    /** Maps ota-phase constant. */
    public static String otaPhaseName(int phase) {
        // Thirteen phases, from 1 ("IDLE") to 13 ("RECOVERING"). "UPGRADING" is 8 here but 3 in
        // upgradeStateName, so codes are not shared across mappers.
        switch (phase) {
            case 1: return "IDLE";
            case 2: return "PREPARING";
            case 3: return "WIFI_SETUP";
            case 4: return "P2P_CONNECTING";
            case 5: return "WAITING_DEVICE_NETWORK";
            case 6: return "VERIFYING_DEVICE_NETWORK";
            case 7: return "HTTP_SERVING";
            case 8: return "UPGRADING";
            case 9: return "WAITING_RECONNECT";
            case 10: return "COMPLETED";
            case 11: return "ERROR";
            case 12: return "ABORTED";
            case 13: return "RECOVERING";
            default: return "null";
        }
    }

    /** Maps unpair-reason constant. */
    public static String unpairReasonName(int reason) {
        // Covers codes 1 to 8. The name for 8 is also btActionName code 3 and pairStageName code
        // 4.
        switch (reason) {
            case 1: return "AUTO_PAIR";
            case 2: return "AUTO_PROFILE_RECOVERY";
            case 3: return "MANUAL_PAIR";
            case 4: return "USER_REMOVE";
            case 5: return "BIND_PAGE_BACK";
            case 6: return "DEVICE_PUSH_REMOVE";
            case 7: return "SYSTEM_CLEANUP";
            case 8: return "CLEAR_DEVICE_BT_BOND";
            default: return "null";
        }
    }

    /** Maps pair-stage constant. */
    public static String pairStageName(int stage) {
        // Four stages checked with chained ifs. Anything outside 1 to 4 yields "null".
        if (stage == 1) return "PAIR_PREPARATION";
        if (stage == 2) return "PAIR";
        if (stage == 3) return "BT_CLEANUP";
        if (stage == 4) return "CLEAR_DEVICE_BT_BOND";
        return "null";
    }

    /** Maps switch-reason constant. */
    public static String switchReasonName(int reason) {
        // Covers codes 1 to 3, where 1 is "NONE".
        switch (reason) {
            case 1: return "NONE";
            case 2: return "GLASSES_SWITCH";
            case 3: return "PHONE_RESTART";
            default: return "null";
        }
    }

    /** Maps device-side constant (1=GLASSES, 2=PHONE). */
    public static String deviceSideName(int side) {
        if (side == 1) return "GLASSES";
        if (side == 2) return "PHONE";
        return "null";
    }

    /** Maps wifi-failure constant. */
    public static String wifiFailureName(int failureType) {
        // Covers codes 1 to 3. For example, 2 gives "WIFI_TIMEOUT".
        switch (failureType) {
            case 1: return "NONE";
            case 2: return "WIFI_TIMEOUT";
            case 3: return "CONNECTION_FAILED";
            default: return "null";
        }
    }

    /** Maps p2p-state constant. */
    public static String p2pStateName(int state) {
        // Nine states, from 1 ("IDLE") to 9 ("DOWNLOADING"). The numbering differs from
        // otaPhaseName, where 2 is "PREPARING" rather than "WIFI_SETUP".
        switch (state) {
            case 1: return "IDLE";
            case 2: return "WIFI_SETUP";
            case 3: return "WIFI_READY";
            case 4: return "PEER_DISCOVERY";
            case 5: return "P2P_TEARDOWN";
            case 6: return "P2P_READY";
            case 7: return "CLEANING";
            case 8: return "FTP_HOST_WAIT";
            case 9: return "DOWNLOADING";
            default: return "null";
        }
    }
}
