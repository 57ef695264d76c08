/*
 * Handles the outcome of a device profile-state query on behalf of a BtConnectionStateStore; the
 * kind field decides whether the callback argument is a failure Throwable (kind 0) or a
 * BtProfileState, which may be null. Both branches first ask the store whether the captured query
 * session, BLE session id and address still describe the current query, and drop stale results. A
 * current result clears the store's queryInFlight flag and closes any pair-failure confirmation
 * flow through finishQuery. It then records success and applies a profile result, or falls into
 * the reset, resume, retry or complete-pairing paths.
 */
package app.bluetooth.state;

import app.bt.BtProfileState;
import app.binding.BleSessionHolder;
import app.func.Callback;
import app.log.AppLog;
import app.reminder.StateNames;

import java.util.concurrent.TimeoutException;

/**
 * Every field is captured at construction, so the handler judges a result against the context in
 * which the query was issued, not against later store state.
 */
public final class QueryResultHandler implements Callback {
    public final String address;
    public final BtConnectionStateStore owner;
    public final BondSession flow;
    public final long bleSessionId;
    /**
     * Session counter of the query this handler answers, compared with the store's
     * currentQuerySession to tell a stale result from a live one.
     */
    public final int querySession;
    /**
     * Zero routes to the failure branch, where obj must be a Throwable; any other value routes to
     * the result branch, where obj must be a BtProfileState or null.
     */
    public final int kind;

    public QueryResultHandler(BtConnectionStateStore btConnectionStateStore, int querySession, long bleSessionId, String address, BondSession bondSession, int kind) {
        this.kind = kind;
        this.owner = btConnectionStateStore;
        this.querySession = querySession;
        this.bleSessionId = bleSessionId;
        this.address = address;
        this.flow = bondSession;
    }

    @Override
    public final void accept(Object obj) {
        switch (kind) {
            case 0: {
                BtConnectionStateStore btConnectionStateStore = owner;
                int querySession = this.querySession;
                long bleSessionId = this.bleSessionId;
                String address = this.address;
                BondSession pairFlowContext = flow;
                Throwable error = (Throwable) obj;
                // Stale failures are not logged or acted on.
                if (!btConnectionStateStore.isCurrentQuery(querySession, bleSessionId, address)) {
                    // The flag is cleared only while the session counter still matches; if a newer
                    // query has started, its in-flight flag is left set.
                    if (querySession == btConnectionStateStore.currentQuerySession) {
                        btConnectionStateStore.queryInFlight = false;
                        return;
                    }
                    return;
                }
                btConnectionStateStore.queryInFlight = false;
                AppLog.logWarn("BtConnectionStateStore", "query 0x02 1A failed: " + error);
                if (pairFlowContext != null) {
                    // TimeoutException gives TIMEOUT, and an IllegalStateException whose message
                    // contains "was not sent" gives NOT_SENT. Anything else gives ERROR, including
                    // an IllegalStateException with a null message.
                    String result = error instanceof TimeoutException ? "TIMEOUT" : (error instanceof java.lang.IllegalStateException && error.getMessage() != null && error.getMessage().contains("was not sent")) ? "NOT_SENT" : "ERROR";
                    AppLog.logWarn("BtConnectionStateStore", "pair failure confirmation query finish, flowId=" + ((String) pairFlowContext.characteristic) + ", result=" + result + ", error=" + error.getClass().getSimpleName());
                    btConnectionStateStore.finishQuery("query_failed");
                    return;
                }
                // Without a confirmation flow the failure resets pairing, so exactly one of
                // finishQuery or resetPairing runs for a current failure.
                btConnectionStateStore.resetPairing();
                return;
            }
            default: {
                BtConnectionStateStore btConnectionStateStore = owner;
                int querySession = this.querySession;
                long bleSessionId = this.bleSessionId;
                String address = this.address;
                BondSession pairFlowContext = flow;
                BtProfileState btProfileState = (BtProfileState) obj;
                // Stale results still clear the in-flight flag when the session counter matches,
                // then log both the query and current context for comparison.
                if (!btConnectionStateStore.isCurrentQuery(querySession, bleSessionId, address)) {
                    if (querySession == btConnectionStateStore.currentQuerySession) {
                        btConnectionStateStore.queryInFlight = false;
                    }
                    AppLog.logDebug("BtConnectionStateStore", "query 0x02 1A result ignored, reason=STALE_CONTEXT, querySession=" + querySession + ", queryBleSessionId=" + bleSessionId + ", currentBleSessionId=" + BleSessionHolder.manager.currentSessionId() + ", queryAddress=" + address + ", currentAddress=" + BtConnectionStateStore.getBoundDeviceBtMac());
                    return;
                }
                btConnectionStateStore.queryInFlight = false;
                if (pairFlowContext != null) {
                    // A null profile state counts as an incomplete answer, not as a failure.
                    if (btProfileState == null) {
                        String flowId = (String) pairFlowContext.characteristic;
                        AppLog.logWarn("BtConnectionStateStore", "pair failure confirmation query finish, flowId=" + flowId + ", result=INCOMPLETE");
                        btConnectionStateStore.finishQuery("query_incomplete");
                    } else {
                        String flowId = (String) pairFlowContext.characteristic;
                        AppLog.logDebug("BtConnectionStateStore", "pair failure confirmation query finish, flowId=" + flowId + ", result=COMPLETE, devicePaired=" + btProfileState.btPaired + ", hfpConnected=" + btProfileState.hfpConnected + ", a2dpConnected=" + btProfileState.a2dpConnected);
                        btConnectionStateStore.finishQuery("query_complete");
                    }
                }
                // Closing the confirmation flow above does not return, so success or incomplete
                // handling still runs for the same result.
                if (btProfileState != null) {
                    btConnectionStateStore.setState("QUERY_SUCCESS");
                    btConnectionStateStore.markQuerySucceeded();
                    AppLog.logDebug("BtConnectionStateStore", "query 0x02 1A success: " + btProfileState + ", boundDeviceBtMac=" + BtConnectionStateStore.getBoundDeviceBtMac());
                    // The generic profile update runs only when tryHandleQuery declines the
                    // success event.
                    if (!btConnectionStateStore.tryHandleQuery("QUERY_SUCCESS")) {
                        btConnectionStateStore.setPairStage(2);
                        // Each connected flag maps to 2 and each disconnected one to 0, so
                        // hfpConnected true with a2dpConnected false yields buildProfileResult(2,
                        // 0, btPaired, true).
                        btConnectionStateStore.applyProfileResult(btConnectionStateStore.buildProfileResult(!btProfileState.hfpConnected ? 0 : 2, !btProfileState.a2dpConnected ? 0 : 2, btProfileState.btPaired, true));
                    }
                } else {
                    AppLog.logWarn("BtConnectionStateStore", "query 0x02 1A incomplete, info=" + btProfileState);
                    if (!btConnectionStateStore.tryHandleQuery("QUERY_INCOMPLETE")) {
                        // Pending-profile activity is read from pendingProfileMask before setState
                        // is called.
                        boolean hasActiveProfiles = BtConnectionStateStore.hasActiveProfiles(btConnectionStateStore.pendingProfileMask);
                        btConnectionStateStore.setState("QUERY_INCOMPLETE");
                        ProfileState profileState = BtConnectionStateStore.getProfileState();
                        // Resuming pairing gets the first chance; only if it declines does the
                        // incomplete-profile handler decide whether to retry.
                        if (!btConnectionStateStore.tryResumePairing(BtConnectionStateStore.getBoundDeviceBtMac(), profileState, "incomplete")) {
                            boolean shouldRetry = btConnectionStateStore.handleDeviceProfileIncomplete(profileState, "device_profile_incomplete");
                            if (shouldRetry) {
                                btConnectionStateStore.retryProfileQuery(profileState, profileState.hfpState, profileState.a2dpState, "device profile query incomplete");
                            }
                            // Pairing is completed only when no profiles were pending and no retry
                            // was requested, for example hasActiveProfiles false and shouldRetry
                            // false.
                            if (!hasActiveProfiles && !shouldRetry) {
                                btConnectionStateStore.completePairing();
                            }
                        }
                    }
                }
                // With a confirmation flow and a stored snapshot, a resolution line is built and
                // passed with the last state value to StateNames.logIntWithBuilder.
                if (pairFlowContext != null) {
                    ProfileSnapshot connectionSnapshot = btConnectionStateStore.profileSnapshot;
                    if (connectionSnapshot != null) {
                        StringBuilder sb = new StringBuilder("pair failure confirmation resolved, flowId=");
                        sb.append((String) pairFlowContext.characteristic);
                        sb.append(", currentPhonePaired=");
                        sb.append(connectionSnapshot.currentPhonePaired);
                        sb.append(", pairedByOther=");
                        sb.append(connectionSnapshot.pairedByOtherPhone);
                        sb.append(", hfpState=");
                        sb.append(connectionSnapshot.hfpState);
                        sb.append(", a2dpState=");
                        StateNames.logIntWithBuilder(connectionSnapshot.a2dpState, "BtConnectionStateStore", sb);
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }
}
