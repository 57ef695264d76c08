package app.db.dao

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.internal.observers.LambdaObserver

import io.reactivex.rxjava3.schedulers.Schedulers

import app.util4.appContext

import androidx.databinding.InverseBindingListener
import app.audio.record.ActionDispatcher
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.databinding.WifiConnectBinding
import callbacks.CodeCallback
import com.google.android.material.behavior.SwipeDismissBehavior
import com.dravelio.base.db.AppDatabase_Impl
import com.dravelio.base.db.bean.Notification
import com.dravelio.glasses.conn.callback.CRPNotificationConfigCallback
import com.dravelio.glasses.conn.protos.MsgNotifyConfig
import com.dravelio.glasses.device.notification.ui.NotificationActivity
import com.dravelio.glasses.home.media.MediaImportSessionState
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils
import common.AppContextHolder
import device.DeviceState
import media.download.DownloadHolder
import download.MediaFileDownloader
import app.home.ActionTask
import app.home.BackgroundTask
import app.home.HomeViewModel
import app.live.VersionedLiveData
import app.log.AppLog
import logging.ExceptionLogger
import net.ResolvedAddress
import analytics.ResponseCallback
import ota.LocalAddressResult
import app.p2p.SessionHolder
import app.p2p.SessionSnapshot
import prefs.PrefUtils
import reactive.ArrayMapper
import app.net3.FileServeHandler
import app.net3.IpAddressUtil
import app.prefs2.PrefsHolder
import text.Strings
import app.avi.util.CommonHelpers
import java.io.File
import java.io.IOException
import java.lang.reflect.Type
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.coroutineContext
import org.json.JSONObject

// One class serving many callbacks: kind selects the behaviour, target holds the object that kind works on.
class TaggedDelegate : OnApplyWindowInsetsListener, Cc.e_2<Any?>, N2.q_2<Any?, Any?>, app.func.Mapper, bb.j_2, InverseBindingListener,
    CRPNotificationConfigCallback, df.e_2<Any?, Any?>, k.v_2, df.j_2<Any?, Any?>, com.google.android.gms.tasks.OnCompleteListener<Any?>, k.i_2,
    u3.a_2, Q.r_2 {

    @JvmField
    val kind: Int

    @JvmField
    var target: Any? = null

    /**
     * flag is ignored and target stays null.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    constructor(builder: com.bumptech.glide.h) {
        kind = 15
        // The map is copied before being wrapped, so later changes to builder.a are not seen.
        target = Collections.unmodifiableMap(HashMap(builder.a))
    }

    /**
     * Kind 14 gets live data, kind 22 a set; every other kind gets the private
     * "bk_avi_normalize_retry" preferences that removePending and isPendingValid cast target to.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            14 -> target = VersionedLiveData<Boolean>()
            22 -> target = LinkedHashSet<Any?>()
            else -> target = AppContextHolder.context.applicationContext
                .getSharedPreferences("bk_avi_normalize_retry", 0)
        }
    }

    constructor(holder: m6.l_2, adapter: m6.z_2<*>) {
        kind = 19
        target = adapter
    }

    constructor(database: AppDatabase_Impl) {
        kind = 0
        target = database
        DatabaseStatement(database, 12)
    }

    constructor(function: suspend Cc.f_2<Any?>.() -> Unit) {
        kind = 2
        target = function
    }

    private fun clearState() {}

    private fun onListsUpdated(list: ArrayList<*>?, otherList: ArrayList<*>?) {}

    override fun a(call: df.t_2<Any?>): Any? {
        // The future is returned before the call finishes; the callback completes it later.
        val future = df.g(call)
        call.c(ResponseCallback(future, 17))
        return future
    }

    override fun apply(obj: Any?): Any? {
        return ((target as Sb.b_2<*, *>).c as ArrayMapper).apply(arrayOf(obj))
    }

    override fun b(i: Int, i2: String?, i3: String?) {
        // Every element must be non-null; a null one throws on the cast before later callbacks
        // run.
        val targets = target as Array<u3.a_2?>
        for (callback in targets) {
            (callback as u3.a_2).b(i, i2, i3)
        }
    }

    fun removePending(file: File) {
        val editor = (target as SharedPreferences).edit()
        val canonicalPath = try {
            file.canonicalPath
        } catch (e: IOException) {
            file.absolutePath
        }
        editor.remove(prefixKey(canonicalPath)).apply()
    }

    override suspend fun collect(collector: Cc.f_2<Any?>) {
        val safeCollector = Dc.o(collector, coroutineContext)
        try {
            @Suppress("UNCHECKED_CAST")
            val block = target as suspend Cc.f_2<Any?>.() -> Unit
            safeCollector.block()
        } finally {
            // Released in finally so the collector is cleaned up even when the block throws.
            safeCollector.releaseIntercepted()
        }
    }

    override fun d(bkEventInfo: k.k_2, z: Boolean) {
        val listener = target as f.y_2
        listener.s(bkEventInfo)
    }

    override fun e() {
        when (kind) {
            11 -> {
                val viewModel = target as HomeViewModel
                val requirements = viewModel.requirements
                if (!requirements.wifiManager.isWifiEnabled) {
                    AppLog.logInfo("HomeVm", "event=download_requirement_failed,reason=wifi_disabled")
                    requirements.wifiDisabled.k(true)
                } else {
                    // Battery must be at least 30; low storage only warns and does not stop the
                    // import.
                    if (DeviceState.batteryLevel() >= 30) {
                        // 4194304000 bytes is 4000 MiB.
                        if (com.bumptech.glide.d_2.h(requirements.context, 4194304000L)) {
                            AppLog.logInfo("HomeVm", "event=download_requirement_warning,reason=low_storage")
                            requirements.lowStorage.k(true)
                        }
                        if (viewModel.deferUntilReady(5, ActionTask(viewModel, 11))) {
                            return
                        }
                        // Without an active import session for "HomeFragment" the import only
                        // starts when a download is pending.
                        if (!MediaImportSessionState.instance.isActiveFor("HomeFragment")) {
                            MediaFileDownloader.shared
                            if (!DownloadHolder.instance.hasPendingDownload()) {
                                return
                            }
                        }
                        viewModel.beginImport("import_started")
                        return
                    }
                    AppLog.logInfo("HomeVm", "event=download_requirement_failed,reason=low_battery")
                    requirements.lowBattery.k(true)
                }
                // Reached only after the wifi or battery check has failed.
                AppLog.logInfo("HomeFragment", "event=download_request_ignored,reason=requirement_not_met")
            }
            else -> CodeCallback.onGranted(target as NotificationActivity)
        }
    }

    override fun f(list: ArrayList<*>?, otherList: ArrayList<*>?) {
        when (kind) {
            11 -> {
            }
            else -> {
                val item = (target as NotificationActivity).pendingItem
                item?.setChecked(false)
            }
        }
    }

    override fun g(view: View): Boolean {
        val behavior = target as SwipeDismissBehavior<*>
        if (behavior.w(view)) {
            val layoutDirection = view.layoutDirection
            // sign is 1 only for right-to-left layout. The view moves left by its width when it is
            // a start swipe in RTL or a kind-1 swipe in LTR, otherwise right.
            val sign = if (layoutDirection == 1) 1 else 0
            val isStartSwipe = behavior.e == 0
            val swipeStart = (isStartSwipe && sign != 0) || (behavior.e == 1 && sign == 0)
            val offset = if (swipeStart) -view.width else view.width
            view.offsetLeftAndRight(offset)
            view.alpha = 0.0f
            val bridge = behavior.b
            bridge?.L(view)
            return true
        }
        return false
    }

    override fun h(factory: N2.v_2): N2.p_2<Any?, Any?> {
        @Suppress("UNCHECKED_CAST")
        return when (kind) {
            6 -> {
                val loader = N2.y_2.b
                val res = target as Resources
                N2.b_2(res, loader) as N2.p_2<Any?, Any?>
            }
            else -> {
                val context = target as Context
                N2.l_2(context, 1) as N2.p_2<Any?, Any?>
            }
        }
    }

    override fun i(responseBody: Any?): Any? {
        val body = responseBody as fd.H_2
        var charReader = body.a
        // The decoded reader is cached in body.a, so a second read reuses it; the charset falls
        // back to UTF-8 when the body names none.
        if (charReader == null) {
            val source = body.e()
            val charset = body.c()?.a(Charsets.UTF_8) ?: Charsets.UTF_8
            charReader = fd.F_2(source, charset)
            body.a = charReader
        }
        val reader = t6.a_2(charReader)
        reader.b = false
        try {
            val result = (target as m6.z_2<*>).a(reader)
            // Any reader state other than 10 after parsing is treated as trailing content and
            // fails the whole read; the body is closed either way.
            if (reader.Q() != 10) {
                throw m6.p_2("JSON document was not fully consumed.", 12)
            }
            return result
        } finally {
            body.close()
        }
    }

    override fun j(fragment: k.k_2): Boolean {
        val callback = ((target as f.y_2).l_3).callback
        callback?.onMenuOpened(108, fragment)
        return true
    }

    override fun k(): Type {
        return target as Type
    }

    override fun l(fragment: k.k_2, action: MenuItem): Boolean {
        (target as Toolbar).O
        return false
    }

    override fun m(fragment: k.k_2) {
        val toolbar = target as Toolbar
        val menuPresenter = toolbar.a.t
        // Listeners are told only when there is no menu presenter or j() returns false; O is told
        // in every case.
        if (menuPresenter == null || !menuPresenter.j()) {
            @Suppress("UNCHECKED_CAST")
            val listeners = toolbar.G.b as CopyOnWriteArrayList<P.p_2>
            for (listener in listeners) {
                (listener as androidx.fragment.app.X_2).a.s(fragment)
            }
        }
        toolbar.O?.m(fragment)
    }

    override fun n() {
        val binding = target as WifiConnectBinding
        val ssid = MediaStabilizeUtils.getText(binding.ssidInput)
        binding.viewModel?.subtitle?.g(ssid)
    }

    fun isPendingValid(file: File?): Boolean {
        if (file == null || !file.exists() || !file.isFile) {
            return false
        }
        val canonicalPath = try {
            file.canonicalPath
        } catch (e: IOException) {
            file.absolutePath
        }
        // The key must be built the same way as in removePending (canonical path, or absolute path
        // when that throws), or entries written for a file are never found or removed.
        val key = prefixKey(canonicalPath)
        val sp = target as SharedPreferences
        val raw = sp.getString(key, "") ?: ""
        if (TextUtils.isEmpty(raw)) {
            return false
        }
        return try {
            val json = JSONObject(raw)
            // All four fields must match: protocol exactly "BK", codec "mjpeg" in any case, and
            // length and modified time equal to the file's. A missing length or time reads as -1,
            // so it never matches.
            val matches = "BK".equals(json.optString("protocol")) &&
                "mjpeg".equals(json.optString("codec"), true) &&
                json.optLong("length", -1L) == file.length() &&
                json.optLong("modified", -1L) == file.lastModified()
            // A record that does not match, or cannot be parsed, is removed, so a stale entry is
            // reported invalid at most once.
            if (!matches) {
                sp.edit().remove(prefixKey(canonicalPath)).apply()
            }
            matches
        } catch (e: Exception) {
            sp.edit().remove(prefixKey(canonicalPath)).apply()
            ExceptionLogger.log(e, StringBuilder("read pending failed: "), "VideoNormalizeRetryStore")
            false
        }
    }

    override fun onApplyWindowInsets(view: View?, windowInsetsCompat: WindowInsetsCompat): WindowInsetsCompat {
        val layout = target as CoordinatorLayout
        // Work is done only when the insets differ; the view draws only when there is a top inset
        // or a background.
        if (layout.n != windowInsetsCompat) {
            layout.n = windowInsetsCompat
            val hasTopInset = windowInsetsCompat.d()
            val hasOverlay = hasTopInset > 0
            layout.o = hasOverlay
            layout.setWillNotDraw(!hasOverlay && layout.background == null)
            val consumed = windowInsetsCompat.a
            if (!consumed.m()) {
                val count = layout.childCount
                for (i in 0 until count) {
                    val child = layout.getChildAt(i)
                    if (child.fitsSystemWindows && (child.layoutParams as B.e_2).a != null && consumed.m()) {
                        break
                    }
                }
            }
            layout.requestLayout()
        }
        return windowInsetsCompat
    }

    override fun onComplete(task: com.google.android.gms.tasks.Task<Any?>) {
        // Successful tasks are ignored; a failed task must carry an exception, which is passed on.
        if (task.isSuccessful()) return
        val caught = task.getException()!!
        (target as com.google.android.gms.tasks.TaskCompletionSource<Any?>).trySetException(caught)
    }

    override fun onNotificationConfig(config: MsgNotifyConfig?) {
        AppLog.logMessage("onNotificationConfig: $config")
        // A null config throws here.
        val supportMsgBytes = config!!.getSupportMsg().toByteArray()

        val msgSwitchBytes = config.getMsgSwitch().toByteArray()
        val appIds = ArrayList<Notification>()
        for (i in supportMsgBytes.indices) {
            // Each app id is read unsigned (0..255). msgSwitch is indexed in step with supportMsg,
            // so it must be at least as long; its bytes are signed, so values 0x80 to 0xFF read as
            // negative and count as off.
            val appId = supportMsgBytes[i].toInt() and 0xFF
            val enabled = msgSwitchBytes[i] > 0
            appIds.add(Notification(appId, enabled))
        }
        val task = BackgroundTask(2, config, appIds)
        val obs = Observable.fromCallable(task)
        obs.subscribeOn(Schedulers.io())
            .subscribe(
                LambdaObserver<Any?>(
                    ActionDispatcher(4), ActionDispatcher(5), Functions.EMPTY_ACTION, Functions.emptyConsumer())
            )
        val msgMax = config.contentLen
        val titleMax = config.titleLen
        PrefUtils.maxLogLevel = titleMax
        PrefUtils.logLevelFilter = msgMax
        val prefs = PrefsHolder.prefs
        prefs.putInt(titleMax, "notification_title_length")
        prefs.putInt(msgMax, "notification_msg_length")
        DeviceState.saveMsgNotify(config, true)
        (target as VersionedLiveData<Boolean>).i(true)
    }

    override fun r() {
        when (kind) {
            11 -> {
            }
            else -> {
                val item = (target as NotificationActivity).pendingItem
                item?.setChecked(false)
            }
        }
    }

    /**
     * stopServer and startServer share this object's lock; startServer calls stopServer while
     * holding it, which is allowed because the lock is reentrant.
     */
    @Synchronized
    fun stopServer() {
        // Does nothing when no server is held.
        val handler = target as FileServeHandler?
        if (handler != null) {
            handler.stop()
            target = null
            CommonHelpers.logVerbose("Server stopped")
        }
    }

    @Synchronized
    fun startServer(file: File?): LocalAddressResult {
        if (file == null || !file.exists() || !file.isFile || !file.canRead()) {
            CommonHelpers.logError("Error starting server: OTA file is unavailable")
            // No address has been resolved yet, so the result carries generation 0 and an inactive
            // session.
            return LocalAddressResult(null, 3, 0, false)
        }
        val resolved = IpAddressUtil.resolveLocalAddress(appContext)
        val snapshot = resolved.snapshot as SessionSnapshot
        CommonHelpers.logVerbose(
            "HttpServer address check: role=" + com.google.protobuf.P4_2.w(snapshot.bindingMode) +
                ", generation=" + snapshot.generation +
                ", source=" + Strings.sourceName(resolved.source) +
                ", localAddress=" + (resolved.localAddress as String?)
        )
        if (TextUtils.isEmpty(resolved.localAddress as String?)) {
            CommonHelpers.logVerbose("HttpServer start deferred: local address is not ready")
            return createResult(2, null, resolved)
        }
        val snapshot2 = resolved.snapshot as SessionSnapshot
        // A session that is not active skips the generation check; an active one must still be on
        // its current generation or the start is deferred with status 2 and nothing is started.
        if (snapshot2.active && !SessionHolder.SESSION.isCurrentGeneration(snapshot2.generation)) {
            CommonHelpers.logVerbose("HttpServer start deferred: P2P generation changed before start")
            return createResult(2, null, resolved)
        }
        var handler: FileServeHandler? = null
        return try {
            // Any handler already held is stopped first, so at most one server is kept in target
            // at a time.
            stopServer()
            handler = FileServeHandler()
            handler.file = file
            handler.start()
            val snapshot3 = resolved.snapshot as SessionSnapshot
            // The generation is checked again after the handler starts, because the session can
            // move on while start() runs; a handler started for a stale generation is stopped and
            // never stored in target.
            if (snapshot3.active && !SessionHolder.SESSION.isCurrentGeneration(snapshot3.generation)) {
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
            // On IOException a partly started handler is stopped and target cleared, so stopServer
            // never acts on a failed server.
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

        /**
         * Status codes used here: 1 started with a URL, 2 deferred, 3 failed. The snapshot's
         * generation and active flag are copied so callers can tell which session the result
         * belongs to.
         */
        @JvmStatic
        fun createResult(
            statusCode: Int,
            fileName: String?,
            resolveResult: ResolvedAddress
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
