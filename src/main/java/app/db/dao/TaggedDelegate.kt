/*
 * Bundles several callback interfaces and helper routines into one object: kind picks the branch
 * in shared callbacks such as onComplete2, onPartial and onEmpty, and target holds whatever each
 * role acts on, such as a SharedPreferences file, a fragment, an activity, a binding, live data or
 * a running file server. The pending-record helpers key each entry by "source:" plus the file's
 * canonical path, falling back to the absolute path when canonicalisation fails. startServer and
 * stopServer keep one FileServeHandler in target, checking the P2P session generation before and
 * after starting so a stale handler is thrown away. Each method casts target to its own type, so
 * an instance must be built with the constructor that matches the methods later called on it.
 */
package app.db.dao

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.internal.observers.LambdaObserver

import io.reactivex.rxjava3.schedulers.Schedulers

import app.util4.appContext

import androidx.databinding.InverseBindingListener
import app.audio.record.ActionDispatcher
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import app.databinding.WifiConnectBinding
import callbacks.CodeCallback
import com.dravelio.base.db.AppDatabase_Impl
import com.dravelio.base.db.bean.Notification
import app.config.ConfigQueryCallback
import com.dravelio.glasses.conn.protos.BrightScreenInfo
import com.dravelio.glasses.conn.protos.MsgNotifyConfig
import com.dravelio.glasses.device.notification.ui.NotificationActivity
import com.dravelio.glasses.home.media.MediaImportSessionState
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils
import app.binding.DeviceCache
import media.download.DownloadHolder
import app.home.ActionTask
import app.home.BackgroundTask
import app.home.HomeClickListener
import app.home.HomeFragment
import app.util4.logAnalyticsEvent
import mediadownload.OnMediaImportClickListener
import app.keepalive.ListResultListener
import app.live.VersionedLiveData
import app.log.AppLog
import logging.LogHelper
import app.state.BtConnectionStateStore
import ota.LocalAddressResult
import app.p2p.SessionHolder
import app.p2p.SessionSnapshot
import app.util3.AppUtils
import app.net3.FileServeHandler
import app.net3.IpAddressUtil
import app.prefs2.PrefsHolder
import text.Strings
import app.avi.util.CommonHelpers
import java.io.File
import java.io.IOException
import org.json.JSONObject

// One class serving many callbacks: kind selects the behaviour, target holds the object that kind works on.
class TaggedDelegate : InverseBindingListener, ConfigQueryCallback, ListResultListener,
    OnMediaImportClickListener {

    /**
     * Fixed at construction; read by the kind switches in the callbacks and by the one-argument
     * constructor to decide what target becomes.
     */
    @JvmField
    val kind: Int

    /**
     * Mutable because startServer and stopServer swap a handler in and out, so its type can change
     * over the instance's life.
     */
    @JvmField
    var target: Any? = null

    /**
     * The flag is ignored and target starts null, which stopServer reads as no server running.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    constructor(kind: Int) {
        this.kind = kind
        // Kind 14 gives the live data that onNotificationConfig posts to; kind 22 gives an
        // insertion-ordered set; any other kind opens the preferences file read by isPendingValid
        // and removePending.
        when (kind) {
            14 -> target = VersionedLiveData<Any?>()
            22 -> target = LinkedHashSet<Any?>()
            else -> target = appContext.applicationContext
                .getSharedPreferences("bk_avi_normalize_retry", Context.MODE_PRIVATE)
        }
    }

    /**
     * The database becomes target and kind is 0.
     */
    constructor(database: AppDatabase_Impl) {
        kind = 0
        target = database
        RecordInsertAdapter(database, 12)
    }

    private fun clearState() {}

    private fun onListsUpdated(list: ArrayList<*>?, otherList: ArrayList<*>?) {}

    /**
     * Builds the same key as isPendingValid, so the record stored for this file is dropped;
     * apply() writes asynchronously.
     */
    fun removePending(file: File) {
        val editor = (target as SharedPreferences).edit()
        val canonicalPath = try {
            file.canonicalPath
        } catch (e: IOException) {
            file.absolutePath
        }
        editor.remove(prefixKey(canonicalPath)).apply()
    }

    /**
     * Kind 11 gates a media download on the home screen; every other kind hands target, as a
     * NotificationActivity, to CodeCallback.onGranted.
     */
    override fun onComplete2() {
        when (kind) {
            11 -> {
                // Kind 11 runs on the home screen: its media view model holds the Wi-Fi manager.
                val fragment = target as HomeFragment
                val requirements = fragment.mediaViewModel
                // With Wi-Fi off, the click handler runs and control falls through to the
                // requirement_not_met log at the end of the branch.
                if (!requirements.wifiManager.isWifiEnabled) {
                    AppLog.logInfo("HomeVm", "event=download_requirement_failed,reason=wifi_disabled")
                    HomeClickListener(fragment, 0).onClick()
                } else {
                    // The threshold is inclusive: 30 passes, while 29 shows the low-battery tip
                    // and then logs the ignored request.
                    if (DeviceCache.getDeviceBattery() >= 30) {
                        // Low storage only logs a warning; the download still goes ahead.
                        if (com.bumptech.glide.MediaStorageHelpers.isStorageLow(fragment.requireContext(), 4194304000L)) {
                            AppLog.logInfo("HomeVm", "event=download_requirement_warning,reason=low_storage")
                        }
                        // When this returns true, the request is left to the permission flow, with
                        // ActionTask(fragment, 11) passed along, and nothing more happens here.
                        if (fragment.requestPermissionOrSkip(5, ActionTask(fragment, 11))) {
                            return
                        }
                        // Media is marked pending when a new download starts or a session is
                        // already active; if neither holds, the method returns quietly.
                        if (!MediaImportSessionState.instance.tryStartDownload("HomeFragment")) {
                            if (!DownloadHolder.session.hasActiveSession()) {
                                return
                            }
                        }
                        fragment.markLocalMediaPending("import_started")
                        return
                    }
                    AppLog.logInfo("HomeVm", "event=download_requirement_failed,reason=low_battery")
                    MediaStabilizeUtils.showLowBatteryTip(fragment.requireContext())
                }
                // Reached only when Wi-Fi is off or the battery is below 30.
                AppLog.logInfo("HomeFragment", "event=download_request_ignored,reason=requirement_not_met")
            }
            else -> CodeCallback.onGranted(target as NotificationActivity)
        }
    }

    /**
     * Kind 11 ignores the result; other kinds disable the activity's selected item, if one is set.
     */
    override fun onPartial(list: ArrayList<*>?, otherList: ArrayList<*>?) {
        when (kind) {
            11 -> {
            }
            else -> {
                val item = (target as NotificationActivity).selectedItem
                item?.setEnable(false)
            }
        }
    }

    /**
     * Copies the SSID field's current text into the item model's subtitle; a null item model or
     * subtitle leaves nothing changed.
     */
    override fun onChange() {
        val binding = target as WifiConnectBinding
        val ssid = MediaStabilizeUtils.getText(binding.ssidInput)
        binding.itemModel?.subtitle?.set(ssid)
    }

    /**
     * Returns true only for an existing regular file whose stored JSON names protocol "BK"
     * exactly, codec "mjpeg" in any case, and the file's current length and modified time; a
     * missing field reads as -1, which never equals either value.
     */
    fun isPendingValid(file: File?): Boolean {
        if (file == null || !file.exists() || !file.isFile) {
            return false
        }
        val canonicalPath = try {
            file.canonicalPath
        } catch (e: IOException) {
            file.absolutePath
        }
        val key = prefixKey(canonicalPath)
        val sp = target as SharedPreferences
        val raw = sp.getString(key, "") ?: ""
        if (TextUtils.isEmpty(raw)) {
            return false
        }
        return try {
            val json = JSONObject(raw)
            val matches = "BK".equals(json.optString("protocol")) &&
                "mjpeg".equals(json.optString("codec"), true) &&
                json.optLong("length", -1L) == file.length() &&
                json.optLong("modified", -1L) == file.lastModified()
            // A mismatch, for example a file rewritten to a new length, deletes the record so it
            // is not checked again.
            if (!matches) {
                sp.edit().remove(prefixKey(canonicalPath)).apply()
            }
            matches
        } catch (e: Exception) {
            sp.edit().remove(prefixKey(canonicalPath)).apply()
            LogHelper.logError(e, StringBuilder("read pending failed: "), "VideoNormalizeRetryStore")
            false
        }
    }

    /**
     * A null config throws at the !!; msgSwitch must be at least as long as supportMsg, since both
     * are indexed together.
     */
    override fun onNotificationConfig(config: MsgNotifyConfig?) {
        AppLog.logMessage("onNotificationConfig: $config")
        val supportMsgBytes = config!!.getSupportMsg().toByteArray()

        val msgSwitchBytes = config.getMsgSwitch().toByteArray()
        val appIds = ArrayList<Notification>()
        for (i in supportMsgBytes.indices) {
            // Each support byte is read unsigned as an id from 0 to 255, while the switch byte is
            // compared signed, so values 0x80 to 0xFF count as disabled.
            val appId = supportMsgBytes[i].toInt() and 0xFF
            val enabled = msgSwitchBytes[i] > 0
            appIds.add(Notification(appId, enabled))
        }
        // Builds the per-app list on the io scheduler, with the two dispatchers as success and
        // error handlers.
        val task = BackgroundTask(2, config, appIds)
        val obs = Observable.fromCallable(task)
        obs.subscribeOn(Schedulers.io())
            .subscribe(
                LambdaObserver<Any?>(
                    ActionDispatcher(4), ActionDispatcher(5), Functions.EMPTY_ACTION, Functions.emptyConsumer())
            )
        // Content length and title length go into both the AppUtils fields and preferences, with
        // putInt taking the value before the key.
        val msgMax = config.contentLen
        val titleMax = config.titleLen
        AppUtils.maxLogLevel = titleMax
        AppUtils.logLevelFilter = msgMax
        val prefs = PrefsHolder.prefs
        prefs.putInt(titleMax, "notification_title_length")
        prefs.putInt(msgMax, "notification_msg_length")
        // Caches the config, then posts true, which needs target to be the live data made for kind
        // 14.
        DeviceCache.saveMsgNotify(config, true)
        (target as VersionedLiveData<Any?>).postValue(true)
    }

    /** The glasses' screen config, as they report it. */
    override fun onScreenConfig(config: BrightScreenInfo) {
        DeviceCache.saveBrightScreen(config, true)
    }

    /** Kind 12: the home screen's import tap starts the import of the glasses' media. */
    override fun onImport() {
        logAnalyticsEvent(null, "home_import")
        (target as HomeFragment).startImport()
    }

    /**
     * Same handling as onPartial: kind 11 does nothing, other kinds disable the selected item.
     */
    override fun onEmpty() {
        when (kind) {
            11 -> {
            }
            else -> {
                val item = (target as NotificationActivity).selectedItem
                item?.setEnable(false)
            }
        }
    }

    /**
     * Shares the instance monitor with startServer, which can call it while holding the lock;
     * calling it with no server is a no-op.
     */
    @Synchronized
    fun stopServer() {
        // target must be null or a handler here; anything else fails the cast.
        val handler = target as FileServeHandler?
        if (handler != null) {
            handler.stop()
            target = null
            CommonHelpers.logVerbose("Server stopped")
        }
    }

    /**
     * Status codes: 1 started with a URL, 2 deferred because the address or session generation is
     * not ready, 3 for an unusable file or an I/O failure.
     */
    @Synchronized
    fun startServer(file: File?): LocalAddressResult {
        if (file == null || !file.exists() || !file.isFile || !file.canRead()) {
            CommonHelpers.logError("Error starting server: OTA file is unavailable")
            // No address has been resolved yet, so generation 0 and inactive are reported.
            return LocalAddressResult(null, 3, 0, false)
        }
        val resolved = IpAddressUtil.resolveLocalAddress(appContext)
        val snapshot = resolved.snapshot as SessionSnapshot
        CommonHelpers.logVerbose(
            "HttpServer address check: role=" + com.google.protobuf.MiscHelpers.p2pRoleName(snapshot.bindingMode) +
                ", generation=" + snapshot.generation +
                ", source=" + app.util.Strings.addressSourceName(resolved.source) +
                ", localAddress=" + (resolved.localAddress as String?)
        )
        if (TextUtils.isEmpty(resolved.localAddress as String?)) {
            CommonHelpers.logVerbose("HttpServer start deferred: local address is not ready")
            return createResult(2, null, resolved)
        }
        val snapshot2 = resolved.snapshot as SessionSnapshot
        // Only an active session is checked against the current generation; an inactive snapshot
        // skips this test.
        if (snapshot2.active && !SessionHolder.SESSION.isActiveGeneration(snapshot2.generation)) {
            CommonHelpers.logVerbose("HttpServer start deferred: P2P generation changed before start")
            return createResult(2, null, resolved)
        }
        var handler: FileServeHandler? = null
        return try {
            // Stops any previous handler first, so only one server runs per instance.
            stopServer()
            handler = FileServeHandler()
            handler.file = file
            handler.start()
            val snapshot3 = resolved.snapshot as SessionSnapshot
            // The generation is checked again after the handler starts, because the session can
            // move on while start() runs; a handler started for a stale generation is stopped and
            // never stored in target.
            if (snapshot3.active && !SessionHolder.SESSION.isActiveGeneration(snapshot3.generation)) {
                handler.stop()
                CommonHelpers.logVerbose("HttpServer start discarded: P2P generation changed during start")
                return createResult(2, null, resolved)
            }
            target = handler
            val fileName = file.name
            val url = "http://" + (resolved.localAddress as String?) + ":8182/" + fileName
            CommonHelpers.logVerbose("Server started on port 8182, url=$url")
            createResult(1, url, resolved)
        } catch (e: IOException) {
            // The old server was already stopped, so a failed start leaves none running and target
            // null.
            handler?.stop()
            target = null
            CommonHelpers.logVerbose("Error starting server: ${e.message}")
            createResult(3, null, resolved)
        }
    }

    companion object {
        @JvmStatic
        fun prefixKey(canonicalPath: String): String {
            return Strings.concat("source:", canonicalPath)
        }

        @JvmStatic
        fun createResult(
            statusCode: Int,
            fileName: String?,
            resolveResult: BtConnectionStateStore
        ): LocalAddressResult {
            val snapshot = resolveResult.snapshot as SessionSnapshot
            return LocalAddressResult(
                fileName, statusCode,
                snapshot.generation,
                snapshot.active
            )
        }
    }
}
