/*
 * Tracks at most one Bluetooth bond flow at a time in primary: pair preparation, pair, cleanup or
 * clear-bond. The active flow is published through the store live data, and each ending result
 * goes through extra, with the last result also kept in secondary. startPair and startCleanup are
 * the entry points: they normalize the address, then reject the request or cancel the active flow
 * according to its type, and only then call startBondFlow. Callbacks end a flow through finishFlow
 * or failFlow, which check isCurrentFlow first, so events for a replaced flow are only logged as
 * stale. The lifecycle methods need an instance built with mode 4, or their casts of the slots
 * throw.
 */
package app.db.dao

import android.text.TextUtils
import app.translation.config.BindingStatus
import app.translation.config.TranslationSettings
import navigation.MapProviderOverride
import com.dravelio.glasses.BaseApplication
import prompter.KeyParserDispatcher
import app.navigation.callback.DispatchingHandler
import java.util.Locale
import java.util.UUID
import app.live.VersionedLiveData
import app.log.AppLog
import app.navigation2.MapProvider
import app.reminder.StateNames
import text.Strings
import text.StringUtils

/**
 * The four untyped slots change meaning with the constructor: bond-flow state (mode 4), the
 * navigation provider registry, or the translation session DAO. Each method casts the slots to the
 * types it expects, so calling a method meant for another role throws ClassCastException. The
 * library roles R8 merged in here stand in [BondFlowLibraryInternals].
 */
class BondFlowManager {
    /**
     * The active BindingStatus, or null when idle; every lifecycle method reads it by casting.
     */
    @JvmField var primary: Any? = null
    /**
     * The last result built by failFlow, finishFlow or a cleanup cancel; nothing here resets it to
     * null.
     */
    @JvmField var secondary: Any? = null
    /**
     * In mode 4, live data carrying the active flow, or null once it ends.
     */
    @JvmField var store: Any? = null
    /**
     * In mode 4, live data carrying each flow result as it is produced.
     */
    @JvmField var extra: Any? = null

    /**
     * Only mode 4 fills the slots; any other mode leaves all four null, as the no-argument
     * constructor does.
     */
    constructor(mode: Int) {
        when (mode) {
            4 -> {
                val flowState = VersionedLiveData<Any?>()
                flowState.pending = true
                store = flowState
                extra = VersionedLiveData<Any?>()
            }
        }
    }

    constructor()

    /**
     * Returns the stored override when there is one. Otherwise it returns AMAP when the default
     * locale's country is CN (compared ignoring case) and GOOGLE elsewhere, falling back to GOOGLE
     * if the AMAP key literal is empty. The casts of extra and store throw unless those slots hold
     * the cast types.
     */
    fun getPreferredMapProvider(): MapProvider {
        extra as KeyParserDispatcher
        val stored = MapProviderOverride.get()
        if (stored != null) {
            return stored
        }
        store as DispatchingHandler
        val defaultValue = BaseApplication.defaultValue
        val equalsIgnoreCase = "CN".equals(Locale.getDefault().country, ignoreCase = true)
        val google = MapProvider.GOOGLE
        val amap = MapProvider.AMAP
        val preferred = if (equalsIgnoreCase) amap else google
        if (preferred == amap && TextUtils.isEmpty("YOUR_AMAP_API_KEY")) {
            return google
        }
        return preferred
    }

    /**
     * Builds the flow id from the type name and a random UUID, so type 2 yields "PAIR-" followed
     * by a UUID. It then stores the flow in primary and posts it. It does not look at an existing
     * flow: startPair and startCleanup cancel or reject first, and a direct call simply overwrites
     * primary without producing a result for the old flow. Types outside 1 to 4 throw
     * NullPointerException before any state changes.
     */
    fun startBondFlow(
        type: Int,
        source: Int,
        bleSessionId: Long,
        address: String,
        normalizedAddress: String
    ): BindingStatus {
        val builder = StringBuilder()
        val typeName =
                    when (type) {
                        1 -> "PAIR_PREPARATION"
                        2 -> "PAIR"
                        3 -> "BT_CLEANUP"
                        4 -> "CLEAR_DEVICE_BT_BOND"
                        else -> throw NullPointerException()
                    }
        val flowId = builder.append(typeName).append("-").append(UUID.randomUUID()).toString()
        val currentTimeMillis = System.currentTimeMillis()
        val flow = BindingStatus(
            flowId,
            address,
            normalizedAddress,
            type,
            source,
            currentTimeMillis,
            bleSessionId
        )

        primary = flow
        (store as VersionedLiveData<Any?>).postValue(flow)
        AppLog.logMessage(
            "BtBondFlow start flowId=" + flowId +
                    " type=" + StateNames.pairStageName(type) +
                    " source=" + StateNames.unpairReasonName(source) +
                    " address=" + address +
                    " bleSessionId=" + bleSessionId
        )
        return flow
    }

    /**
     * Requires an active flow, because primary is cast to a non-null type and calling this while
     * idle throws. Only a cleanup flow (type 3) publishes a failed result, with a message built
     * from "cancelled:" and the reason. Other types just clear primary and post null, so
     * cancelFlow("bt_cleanup_requested") on a pair flow emits nothing on extra.
     */
    fun cancelFlow(reason: String) {
        val current = primary as BindingStatus
        AppLog.logMessage("BtBondFlow cancel flowId=" + current.flowId +
                    " type=" + StateNames.pairStageName(current.type) +
                    " source=" + StateNames.unpairReasonName(current.source) +
                    " address=" + current.address +
                    " reason=" + reason)

        val flow = primary as BindingStatus
        if (flow.type == 3) {
            val result = TranslationSettings(flow, false, Strings.concat("cancelled:", reason))
            secondary = result
            (extra as VersionedLiveData<Any?>).postValue(result)
        }
        primary = null
        (store as VersionedLiveData<Any?>).postValue(null)
    }

    /**
     * Returns true only when an active cleanup flow targets the same normalized address and was
     * not started by source 4; that flow is then cancelled with "same_address_rebind:" plus
     * pairReason. For example, the address "aa:bb" matches a flow whose normalized address is
     * "AABB". A user-remove cleanup is kept, and every other case returns false without changes.
     */
    @Synchronized
    fun rebindFlow(address: String?, pairReason: String): Boolean {
        val normalized = normalizeAddress(address)
        val flow = primary as BindingStatus?
        if (flow != null) {
            if (flow.type != 3 || !TextUtils.equals(flow.normalizedAddress, normalized)) {
                return false
            }
            if (isUserRemoveCleanup()) {
                AppLog.logMessage("BtBondFlow keep user remove cleanup flowId=" + flow.flowId +
                            " address=" + flow.address +
                            " pairReason=" + pairReason)

                return false
            }
            cancelFlow("same_address_rebind:" + pairReason)
            return true
        }
        return false
    }

    /**
     * Cancels only an active pair flow (type 2) and leaves idle state and other types alone.
     * Because it goes through cancelFlow, no result is posted for the pair.
     */
    @Synchronized
    fun failPairFlow(reason: String) {
        val flow = primary as BindingStatus?
        if (flow != null) {
            if (flow.type != 2) return
            cancelFlow(reason)
        }
    }

    /**
     * A null flow, or one that no longer matches primary because it was replaced or has already
     * ended, is only logged as stale. This keeps a late callback from ending a newer flow.
     * Otherwise it logs the elapsed time since startMillis, publishes a failed result and returns
     * to idle.
     */
    @Synchronized
    fun failFlow(flow: BindingStatus?, reason: String) {
        if (flow == null || !isCurrentFlow(flow)) {
            logStaleEvent(flow, "fail:" + reason)
            return
        }
        AppLog.logWarnDefault("BtBondFlow fail flowId=" + flow.flowId +
                    " type=" + StateNames.pairStageName(flow.type) +
                    " source=" + StateNames.unpairReasonName(flow.source) +
                    " address=" + flow.address +
                    " reason=" + reason +
                    " elapsedMs=" + (System.currentTimeMillis() - flow.startMillis))


        val result = TranslationSettings(flow, false, reason)
        secondary = result
        (extra as VersionedLiveData<Any?>).postValue(result)
        primary = null
        (store as VersionedLiveData<Any?>).postValue(null)
    }

    /**
     * Uses the same stale guard as failFlow, but publishes a successful result carrying the
     * outcome text before clearing primary.
     */
    @Synchronized
    fun finishFlow(flow: BindingStatus?, outcome: String) {
        if (flow == null || !isCurrentFlow(flow)) {
            logStaleEvent(flow, "finish:" + outcome)
            return
        }
        AppLog.logMessage("BtBondFlow finish flowId=" + flow.flowId +
                    " type=" + StateNames.pairStageName(flow.type) +
                    " source=" + StateNames.unpairReasonName(flow.source) +
                    " address=" + flow.address +
                    " result=" + outcome +
                    " elapsedMs=" + (System.currentTimeMillis() - flow.startMillis))


        val result = TranslationSettings(flow, true, outcome)
        secondary = result
        (extra as VersionedLiveData<Any?>).postValue(result)
        primary = null
        (store as VersionedLiveData<Any?>).postValue(null)
    }

    @Synchronized
    fun getCurrentFlow(): BindingStatus? {
        return primary as BindingStatus?
    }

    /**
     * Normalizes the argument before comparing, so "aa-bb" matches an active pair flow whose
     * normalized address is "AABB".
     */
    @Synchronized
    fun isPairingTo(address: String?): Boolean {
        val flow = primary as BindingStatus?
        return flow != null && flow.type == 2 && TextUtils.equals(flow.normalizedAddress, normalizeAddress(address))
    }

    /**
     * A cleanup from source 4 counts as a user-removal cleanup, which startPair and rebindFlow
     * refuse to cancel. This method is not synchronized and reads primary directly.
     */
    fun isUserRemoveCleanup(): Boolean {
        val flow = primary as BindingStatus?
        return flow != null && flow.type == 3 && flow.source == 4
    }

    /**
     * A match requires the same flowId, type and normalized address as primary. A null argument or
     * an idle manager gives false.
     */
    @Synchronized
    fun isCurrentFlow(flow: BindingStatus?): Boolean {
        var matches = false
        if (flow != null) {
            val current = primary as BindingStatus?
            if (current != null) {
                if (TextUtils.equals(current.flowId, flow.flowId)) {
                    val active = primary as BindingStatus
                    if (active.type == flow.type && TextUtils.equals(active.normalizedAddress, flow.normalizedAddress)) {
                        matches = true
                    }
                }
                return matches
            }
        }
        return false
    }

    @Synchronized
    fun logStaleEvent(flow: BindingStatus?, event: String) {
        // Prints "null" for a missing flow so the stale line can still be logged.
        val flowId = if (flow == null) "null" else flow.flowId
        val current = primary as BindingStatus?
        AppLog.logMessage("BtBondFlow ignore stale flowId=" + flowId +
                    " event=" + event +
                    " currentFlowId=" + (if (current == null) "null" else current.flowId))

    }

    /**
     * Logs the rejected request's type, source, address and reason together with the current flow
     * id, or "null" when idle; the message is finished by the StringUtils helpers.
     */
    fun logReject(type: Int, address: String, source: Int, reason: String) {
        val flow = primary as BindingStatus?
        val currentFlowId = if (flow == null) "null" else flow.flowId
        val builder = StringBuilder("BtBondFlow reject type=")
        builder.append(StateNames.pairStageName(type))
        builder.append(" source=")
        builder.append(StateNames.unpairReasonName(source))
        builder.append(" address=")
        StringUtils.appendAll(builder, address, " reason=", reason, " currentFlowId=")
        StringUtils.appendAndLog(builder, currentFlowId)
    }

    @Synchronized
    fun startCleanup(source: Int, bleSessionId: Long, address: String?): BindingStatus? {
        // Trimming drops every character up to space, and a null address becomes empty, so blank
        // input is rejected with EMPTY_ADDRESS.
        val trimmed = address?.trim { it <= ' ' } ?: ""
        val normalized = normalizeAddress(trimmed)
        if (TextUtils.isEmpty(normalized)) {
            logReject(3, trimmed, source, "EMPTY_ADDRESS")
            return null
        }
        val flow = primary as BindingStatus?
        if (flow != null) {
            val type = flow.type
            // A second cleanup is rejected rather than replacing the first. Pair preparation, pair
            // and clear-bond flows are cancelled, none of them posting a result, before the
            // cleanup starts with the given BLE session id.
            if (type == 3) {
                logReject(3, trimmed, source, "BT_CLEANUP_ALREADY_ACTIVE")
                return null
            } else if (type == 2 || type == 1) {
                cancelFlow("bt_cleanup_requested")
            } else if (type == 4) {
                cancelFlow("bt_cleanup_requested")
            }
        }
        return startBondFlow(3, source, bleSessionId, trimmed, normalized)
    }

    /**
     * Trims and normalizes like startCleanup. A pair preparation for the same address and source
     * is promoted: it is cancelled and replaced, while a preparation for anything else blocks. A
     * cleanup is cancelled unless it is a user-remove cleanup. Clear-bond and existing pair flows
     * reject the request. Pair flows are always started with bleSessionId 0.
     */
    @Synchronized
    fun startPair(source: Int, address: String?): BindingStatus? {
        val trimmed = address?.trim { it <= ' ' } ?: ""
        val normalized = normalizeAddress(trimmed)
        if (TextUtils.isEmpty(normalized)) {
            logReject(2, trimmed, source, "EMPTY_ADDRESS")
            return null
        }
        val flow = primary as BindingStatus?
        if (flow != null) {
            val type = flow.type
            if (type == 1) {
                if (TextUtils.equals(flow.normalizedAddress, normalized) && (primary as BindingStatus).source == source) {
                    cancelFlow("pair_preparation_promoted")
                } else {
                    logReject(2, trimmed, source, "BLOCKED_BY_PAIR_PREPARATION")
                    return null
                }
            } else if (type == 3) {
                if (isUserRemoveCleanup()) {
                    logReject(2, trimmed, source, "BLOCKED_BY_USER_REMOVE_CLEANUP")
                    return null
                }
                cancelFlow(if (TextUtils.equals((primary as BindingStatus).normalizedAddress, normalized)) "same_address_pair_requested" else "different_address_pair_requested")
            } else if (type == 4) {
                logReject(2, trimmed, source, "BLOCKED_BY_CLEAR_DEVICE_BT_BOND")
                return null
            } else if (type == 2) {
                logReject(2, trimmed, source, "PAIR_ALREADY_ACTIVE")
                return null
            }
        }
        return startBondFlow(2, source, 0L, trimmed, normalized)
    }

    companion object {
        @JvmStatic
        fun normalizeAddress(address: String?): String {
            if (TextUtils.isEmpty(address)) return ""
            return address!!.replace(":", "").replace("-", "").trim { it <= ' ' }.uppercase(Locale.US)
        }
    }
}
