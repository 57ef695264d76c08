/*
 * Serves as one of many callbacks, with kind set by the constructor and target holding the one
 * object the chosen role works on. Each override casts target to what its role needs: a
 * CoordinatorLayout for window insets, a SwipeDismissBehavior for the dismiss step, a Toolbar for
 * menu events, a TaskCompletionSource for failed tasks, an adapter for response bodies, or an
 * array of callbacks to fan out to. Calling an override that belongs to a role other than the one
 * target was set for throws ClassCastException. Only h() branches on kind.
 */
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

/**
 * Library code that R8 merged into [TaggedDelegate]: Glide's model-loader factories and its
 * registry copy, Retrofit's future call adapter and Gson response-body converter, kotlinx.coroutines'
 * SafeFlow, appcompat's menu and Toolbar callbacks, material's SwipeDismissBehavior dismiss step,
 * CoordinatorLayout's window-insets listener, the Tasks API's failure forwarder, RxJava's array
 * function adapter and a composite callback. Those libraries serve them; nothing in the app calls
 * them, so this file stays out of the build (build/excluded.txt).
 */
class TaggedDelegateLibraryInternals : OnApplyWindowInsetsListener, Cc.e_2<Any?>, N2.q_2<Any?, Any?>, app.func.Mapper, bb.j_2,
    df.e_2<Any?, Any?>, k.v_2, df.j_2<Any?, Any?>, com.google.android.gms.tasks.OnCompleteListener<Any?>, k.i_2, u3.a_2 {

    /**
     * h() compares this with 6 to choose the Resources loader; the constructors shown set 15, 19
     * and 2.
     */
    @JvmField
    val kind: Int

    /**
     * Written once by each constructor, and read by the override matching that role.
     */
    @JvmField
    var target: Any? = null

    constructor(builder: com.bumptech.glide.h) {
        kind = 15
        // The builder's map is copied into a new HashMap and wrapped, so later changes to the
        // builder's map do not show here, and writes through this view throw
        // UnsupportedOperationException.
        target = Collections.unmodifiableMap(HashMap(builder.a))
    }

    constructor(holder: m6.l_2, adapter: m6.z_2<*>) {
        kind = 19
        // Only the adapter is kept; holder is not stored. i() uses the adapter to read each
        // response body.
        target = adapter
    }

    constructor(function: suspend Cc.f_2<Any?>.() -> Unit) {
        kind = 2
        // The stored block runs once per collect() call, against a new wrapped collector each
        // time.
        target = function
    }

    override fun a(call: df.t_2<Any?>): Any? {
        val future = df.g(call)
        // The object passed to the ResponseCallback is the same one returned below, so the caller
        // holds it while the call is still running.
        call.c(ResponseCallback(future, 17))
        return future
    }

    override fun apply(obj: Any?): Any? {
        // The single argument is put into a one-element array, because the mapper takes its inputs
        // as an array.
        return ((target as Sb.b_2<*, *>).c as ArrayMapper).apply(arrayOf(obj))
    }

    override fun b(i: Int, i2: String?, i3: String?) {
        // Forwards the three values to every element in array order. A null element throws when it
        // is cast, and the callbacks after it are not reached.
        val targets = target as Array<u3.a_2?>
        for (callback in targets) {
            (callback as u3.a_2).b(i, i2, i3)
        }
    }

    override suspend fun collect(collector: Cc.f_2<Any?>) {
        // The collector is wrapped with the caller's coroutine context before the block runs. The
        // finally step releases it even when the block throws or is cancelled.
        val safeCollector = Dc.o(collector, coroutineContext)
        try {
            @Suppress("UNCHECKED_CAST")
            val block = target as suspend Cc.f_2<Any?>.() -> Unit
            safeCollector.block()
        } finally {
            safeCollector.releaseIntercepted()
        }
    }

    override fun d(bkEventInfo: k.k_2, z: Boolean) {
        val listener = target as f.y_2
        // The boolean flag is not used, so the event reaches the listener whatever its value.
        listener.s(bkEventInfo)
    }

    override fun g(view: View): Boolean {
        val behavior = target as SwipeDismissBehavior<*>
        if (behavior.w(view)) {
            val layoutDirection = view.layoutDirection
            // Android's layout direction 1 is right-to-left, so sign is 1 only for RTL views.
            val sign = if (layoutDirection == 1) 1 else 0
            val isStartSwipe = behavior.e == 0
            // For example, behavior.e 0 on an RTL view, or 1 on an LTR view, makes swipeStart
            // true. A 300-pixel-wide view then moves by -300, and every other combination moves it
            // by +300. Alpha 0 then hides it.
            val swipeStart = (isStartSwipe && sign != 0) || (behavior.e == 1 && sign == 0)
            val offset = if (swipeStart) -view.width else view.width
            view.offsetLeftAndRight(offset)
            view.alpha = 0.0f
            val bridge = behavior.b
            // The bridge may be absent, and then only the move and fade happen.
            bridge?.L(view)
            return true
        }
        // Returns false and leaves the view untouched when the check fails.
        return false
    }

    override fun h(factory: N2.v_2): N2.p_2<Any?, Any?> {
        @Suppress("UNCHECKED_CAST")
        return when (kind) {
            // Kind 6 builds its loader from the Resources in target, and every other kind treats
            // target as a Context.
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
        // The reader is cached on the body, so a later read reuses it. Its charset is the one the
        // body reports, or UTF-8 when none is given.
        var charReader = body.a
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
            // Trailing content after the parsed value makes Q() return something other than 10,
            // and the conversion then throws instead of returning a partial result.
            if (reader.Q() != 10) {
                throw m6.p_2("JSON document was not fully consumed.", 12)
            }
            return result
        } finally {
            // The body is closed on both the success path and the throwing path.
            body.close()
        }
    }

    override fun j(fragment: k.k_2): Boolean {
        val callback = ((target as f.y_2).l_3).callback
        // The callback is optional, and the method reports true even when none is set.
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
        // The fragment listeners run only when there is no menu presenter or its j() returns
        // false. toolbar.O is told afterwards either way, when it is set.
        if (menuPresenter == null || !menuPresenter.j()) {
            @Suppress("UNCHECKED_CAST")
            val listeners = toolbar.G.b as CopyOnWriteArrayList<P.p_2>
            for (listener in listeners) {
                (listener as androidx.fragment.app.X_2).a.s(fragment)
            }
        }
        toolbar.O?.m(fragment)
    }

    override fun onApplyWindowInsets(view: View?, windowInsetsCompat: WindowInsetsCompat): WindowInsetsCompat {
        val layout = target as CoordinatorLayout
        // Insets equal to the stored ones change nothing and trigger no layout pass.
        if (layout.n != windowInsetsCompat) {
            layout.n = windowInsetsCompat
            val hasTopInset = windowInsetsCompat.d()
            val hasOverlay = hasTopInset > 0
            layout.o = hasOverlay
            // The layout is left to draw only when d() is positive or it has a background. For
            // example, d() of 0 with no background sets willNotDraw to true.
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
        // The insets are returned as given, whether or not they were stored.
        return windowInsetsCompat
    }

    override fun onComplete(task: com.google.android.gms.tasks.Task<Any?>) {
        // Only failures are forwarded. trySetException, unlike setException, does not throw when
        // the source is already completed.
        if (task.isSuccessful()) return
        val caught = task.getException()!!
        (target as com.google.android.gms.tasks.TaskCompletionSource<Any?>).trySetException(caught)
    }
}
