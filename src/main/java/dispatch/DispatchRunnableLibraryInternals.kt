/*
 * A Runnable that runs one of several unrelated steps on target, chosen by kind in run; target is
 * cast to the type each kind expects, so a target of the wrong type fails with a cast error when
 * run. Kinds 18, 19 and 22 have constructors that fix the kind, and those for 19 and 22 reject a
 * null target at once. Kind 13 drains a task queue, handing itself to an executor when a task
 * throws. Kind 21 records a move to the background, may send a queued call and may schedule a
 * batch upload.
 */
package dispatch

import F0.i_2
import Y1.h
import app.binding3.ViewDataBinding
import app.binding3.WeakListener
import app.task.AiSessionController
import app.task.AiSessionReleaseGate
import android.content.ComponentName
import android.content.Context
import android.os.Handler
import android.os.SystemClock
import android.text.TextUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.widget.SearchView.SearchAutoComplete
import androidx.appcompat.widget.Toolbar
import app.databinding.VideoPreviewBinding
import com.bumptech.glide.n_2
import com.google.android.gms.internal.measurement.K1_2
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterActivity
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterEditActivity
import com.dravelio.glasses.home.media.TranslationStartTask
import com.dravelio.glasses.home.media.videobuilder.VideoBuilderTemplateActivity
import com.dravelio.glasses.home.setting.SettingDebugActivity
import app.avi.util.CommonHelpers
import debug.DebugTaskHolder
import f.G_2
import id.d_2
import java.util.Objects
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Level
import k.k_2
import l.o0_2
import language.LanguageUtils
import app.log.AppLog
import logutil.LogConcat
import p2p.ConnectRetryTask
import p2p.LinkReconnectTask
import p2p.LinkRetryTask
import p2p.P2pCompletedTask
import p2p.P2pConnectionListener
import p2p.P2pLink
import analytics.D0_2
import analytics.E1_2
import analytics.F_2
import r4.Y_2
import analytics.a0_2
import analytics.c_2
import analytics.d1_2
import analytics.e0
import analytics.g1_2
import analytics.h1_2
import analytics.k1
import analytics.m_2
import analytics.n0_2
import analytics.n1_2
import analytics.o1_2
import analytics.t1_2
import zalvalix.PrompterPlayback
import timer.DurationTicker

/**
 * Library runnables that R8 merged into [DispatchRunnable]: ViewPager's end-scroll populate,
 * data binding's rebind, Glide's RequestManager lifecycle registration, appcompat's
 * ToolbarActionBar menu invalidator, a drawable-state refresh, SearchView's soft-input request and
 * Toolbar's overflow step, OkHttp's TaskRunner loop, and play-services-measurement's service,
 * upload-controller, trigger and background steps. Those libraries serve them; nothing in the app
 * creates these kinds, so this file stays out of the build (build/excluded.txt).
 */
class DispatchRunnableLibraryInternals(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {

    /**
     * The flag is not stored; only the target and kind 18 are kept.
     */
    constructor(service: a0_2?, flag: Boolean) : this(service, 18)

    /**
     * requireNonNull throws on a null connection here, so kind 19 never runs with a null target.
     */
    constructor(connection: h1_2?) : this(Objects.requireNonNull(connection), 19)

    /**
     * The second argument is ignored; only the controller is kept, with kind 22.
     */
    constructor(controller: E1_2?, unused: i_2?) : this(Objects.requireNonNull(controller), 22)

    override fun run() {
        val it = target
        // The when has no else branch, so a kind not listed here makes run do nothing.
        when(kind) {
            0 -> {
                (it as h).apply {
                    // The scroll state is set to 0 before p() runs.
                    setScrollState(0)
                    p()
                }
            }
            2 -> {
                // The pending-rebind flag is cleared under this runnable's own monitor, before the
                // reference queue is drained and the bindings run.
                synchronized(this) { (it as ViewDataBinding).mPendingRebind = false }
                while (true) {
                    // The queue is drained until poll returns null; entries that are not WeakListener are
                    // dropped without action.
                    val ref = ViewDataBinding.sReferenceQueue.poll() ?: break
                    if (ref is WeakListener<*>) ref.unregister()
                }
                (it as ViewDataBinding).let { binding ->
                    if (!binding.mRoot.isAttachedToWindow) {
                        binding.mRoot.removeOnAttachStateChangeListener(ViewDataBinding.ROOT_REATTACHED_LISTENER)
                        binding.mRoot.addOnAttachStateChangeListener(ViewDataBinding.ROOT_REATTACHED_LISTENER)
                    } else {
                        binding.executePendingBindings()
                    }
                }
            }
            5 -> (it as n_2).let { it.c.c(it) }
            12 -> {
                (it as G_2).let { handler ->
                    val cb = handler.b
                    val menu = handler.q()
                    val builder = menu as? k_2
                    // w() and v() bracket the rebuild, and v() sits in finally, so each w() is
                    // matched by a v() even when a callback throws.
                    builder?.w()
                    try {
                        menu.clear()
                        // If onCreatePanelMenu returns false, onPreparePanel is not called; either
                        // returning false leaves the menu empty.
                        if (!cb.onCreatePanelMenu(0, menu) || !cb.onPreparePanel(0, null, menu)) {
                            menu.clear()
                        }
                    } finally {
                        builder?.v()
                    }
                }
            }
            13 -> processQueue(it as d_2)
            14 -> {
                (it as o0_2).let {
                    // l_3 is nulled before drawableStateChanged runs.
                    it.l_3 = null
                    it.drawableStateChanged()
                }
            }
            15 -> {
                (it as SearchAutoComplete).apply {
                    // The soft keyboard is requested only while f is true, and f is then cleared,
                    // so a second run without a new request shows nothing.
                    if (f) {
                        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                            .showSoftInput(this, 0)
                        f = false
                    }
                }
            }
            16 -> (it as Toolbar).v()
            18 -> (it as a0_2).a.L()
            19 -> (it as h1_2).let { conn ->
                val c = conn.c
                // The component is the measurement service class inside the package held in the
                // connection's context.
                app.intent.R(ComponentName((c.b as n0_2).a, "com.google.android.gms.measurement.AppMeasurementService"))
            }
            20 -> ((it as com.google.common.util.concurrent.A_2).c as h1_2).c.let { c ->
                val scheduler = (c.b as n0_2).g
                n0_2.j(scheduler)
                // n0_2.j is called on the scheduler before P is called on it.
                scheduler.P(g1_2(c, 0))
            }
            21 -> processBackgroundedTimeout(it as A7.o)
            22 -> (it as E1_2).let { ctrl ->
                ctrl.b().G()
                ctrl.k = e0(ctrl)
                ctrl.c = m_2(ctrl).apply { I() }
                ctrl.b0().apply {
                    val a = ctrl.a
                    W3.A_2.h(a)
                    e = a
                }
                ctrl.i = k1(ctrl).apply { I() }
                ctrl.f = c_2(ctrl).apply { I() }
                ctrl.h_2 = Y_2(ctrl, 1).apply { I() }
                ctrl.e = t1_2(ctrl).apply { I() }
                ctrl.d = a0_2(ctrl)
                // A mismatch between r and s is only logged; initialization still goes on and m is
                // set to true.
                if (ctrl.r != ctrl.s) {
                    ctrl.a().g.i(ctrl.r, "Not all upload components initialized", ctrl.s)
                }
                ctrl.m.set(true)
                ctrl.a().o.g("UploadController is now fully initialized")
                ctrl.b().G()
                val first = ctrl.c
                E1_2.R(first)
                first.Q()
                val prim = ctrl.c
                E1_2.R(prim)
                prim.G()
                prim.H()
                if (prim.n0()) {
                    val v0 = F_2.v0
                    // A setting of 0 turns the cleanup off. Otherwise rows whose timestamp lies
                    // further from now than the setting are deleted: with 3600000, a row two hours
                    // old goes and one thirty minutes old stays.
                    if ((v0.a(null) as Long) != 0L) {
                        val db = prim.v0()
                        val n = prim.b as n0_2
                        val count = db.delete("trigger_uris", "abs(timestamp_millis - ?) > cast(? as integer)",
                            arrayOf(System.currentTimeMillis().toString(), v0.a(null).toString()))
                        if (count > 0) {
                            val log = n.f
                            n0_2.j(log)
                            log.o.h(count, "Deleted stale trigger uris. rowsDeleted")
                        }
                    }
                }
                // The time in ctrl.i.i is set to now only while it is still 0.
                if (ctrl.i.i.l() == 0L) {
                    ctrl.i.i.m(System.currentTimeMillis())
                }
                ctrl.L()
            }
            23 -> ((it as C0.g).b as n0_2).let { n ->
                n0_2.g(n.u)
                // n0_2.g is called on u before K is given the configured value.
                n.u.K(F_2.D.a(null) as Long)
            }
            24 -> (it as n0_2).let { n ->
                val util = n.i
                n0_2.h(util)
                util.G()
                // The new thread starts only when b0() returns 1; any other value only logs that
                // the app is not eligible.
                if (util.b0() == 1L) {
                    val s = n.m
                    n0_2.i(s)
                    s.G()
                    s.m?.c()
                    n0_2.i(s)
                    Thread(D0_2(s, 3)).start()
                } else {
                    val log = n.f
                    n0_2.j(log)
                    log.j.g("registerTrigger called but app not eligible")
                }
            }
        }
    }

    private fun processQueue(runner: d_2) {
        while (true) {
            // Each task is taken under the runner's lock; when c() returns null the loop and the
            // run end.
            val task = synchronized(runner) { runner.c() } ?: return
            val queue = task.c!!
            val fine = d_2.j.isLoggable(Level.FINE)
            // start is only read when FINE logging is on, so -1 is never used in a timing.
            val start: Long = if (fine) {
                val now = System.nanoTime()
                Fa.a_2.a(task, queue, "starting")
                now
            } else -1L
            var completed = false
            try {
                try {
                    d_2.a(runner, task)
                } catch (e: Throwable) {
                    // hand the loop to another thread before the failure propagates
                    (runner.a.b as ThreadPoolExecutor).execute(this)
                    throw e
                }
                completed = true
            } finally {
                if (fine) {
                    val took = Fa.a_2.v(System.nanoTime() - start)
                    // completed stays false when the task threw, so the log reads failed instead
                    // of finished.
                    if (completed) {
                        Fa.a_2.a(task, queue, "finished run in " + took)
                    } else {
                        Fa.a_2.a(task, queue, "failed a run in " + took)
                    }
                }
            }
        }
    }

    private fun processBackgroundedTimeout(task: A7.o) {
        val session = (task.d as mb.a_2).b as o1_2
        session.G()
        val service = session.b as n0_2
        val log = service.f
        n0_2.j(log)
        log.n.g("Application going to the background")
        val prefs = service.e
        n0_2.h(prefs)
        // The preference and the session's e flag are both set before the background time is
        // logged.
        prefs.t.b(true)
        session.G()
        session.e = true
        val config = service.d
        // The tracker step runs only when U() returns false.
        if (!config.U()) {
            val tracker = session.g
            tracker.a(task.c, false, false)
            (tracker.d as n1_2).c()
        }
        val log2 = service.f
        n0_2.j(log2)
        log2.m.h(task.b, "Application backgrounded at: timestamp_millis")
        val sink = service.m
        n0_2.i(sink)
        sink.G()
        sink.H()
        val owner = sink.b as n0_2
        val client = owner.m()
        client.G()
        client.H()
        // skipped when the connected service reports a version below 242600
        var skip = false
        // The call is skipped only when N() is true and m0() is below 242600: 242599 skips it,
        // 242600 sends it, and when N() is false it is always sent.
        if (client.N()) {
            val util = (client.b as n0_2).i
            n0_2.h(util)
            if (util.m0() < 242600) {
                skip = true
            }
        }
        if (!skip) {
            val current = owner.m()
            current.G()
            current.H()
            current.U(d1_2(current, current.W(true), 2))
        }
        if (config.Q(null, F_2.N0)) {
            val util = service.i
            n0_2.h(util)
            val context = service.a
            // The latency stays at 1000 ms when g0 returns true; otherwise it is read from config
            // for this package.
            var latency = 1000L
            if (!util.g0(context.packageName, config.d)) {
                latency = config.N(context.packageName, F_2.E)
            }
            n0_2.j(log2)
            log2.o.h(latency, "[sgtm] Scheduling batch upload with minimum latency in millis")
            n0_2.g(service.u)
            service.u.K(latency)
        }
    }
}
