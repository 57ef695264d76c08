/*
 * Gathers several unrelated callback roles in one class, where only the integer a, fixed per
 * shared companion instance, changes behavior. Its configuration getter picks one flag by a and
 * casts it to that branch's type, after touching holder objects the read relies on. The location
 * path tries two feature-gated one-way binder calls before falling back to a blocking one. A
 * subtitle table maps nine MIME types to support, decoders and a small integer, and the companion
 * adds view-swapping and main-thread helpers.
 */
package app.avi.util

import android.location.Location
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.google.android.gms.internal.measurement.F3_2
import com.google.android.gms.internal.measurement.G3_2
import com.google.android.gms.internal.measurement.H3_2
import com.google.android.gms.internal.measurement.R3
import com.google.android.gms.internal.measurement.T3_2
import com.google.android.gms.internal.measurement.U3_2
import com.google.android.gms.internal.measurement.W3_2
import com.google.android.gms.internal.measurement.h3_2
import com.google.android.gms.internal.measurement.j3_2
import com.google.android.gms.internal.measurement.w3_2
import com.google.android.gms.internal.measurement.x3_2
import remote.BinderProxy
import com.google.android.gms.internal.measurement.y3_2

import app.parcel2.B_2
import analytics.F_2
import analytics.v_2
import t0.p_2
import w0.q_2

class c_2(
    @JvmField val a: Int,
) : d3.c_2, e2.b_2, f.b_2, V3.j_2, l1.h, o6.m_2, v_2 {
    /**
     * Returns a new object on each call: an empty ArrayDeque when a is 10, otherwise o6.l_2(true).
     */
    override fun u(): Any = when (a) {
        10 -> java.util.ArrayDeque<Any?>()
        else -> o6.l_2(true)
    }

    /**
     * The result type follows a: Boolean for 13, 28 and the else branch, String for 14, 24 and 25,
     * and Long or Int for the rest; each cast throws ClassCastException if the flag holds another
     * type.
     */
    override fun zza(): Any = when (a) {
        13 -> {
            F3_2.b.a.a as G3_2
            H3_2.a.b() as Boolean
        }
        14 -> {
            // Read for its class-initialization side effect.
            F_2.a
            // The get() result is discarded; it runs before every j3_2 read, just as R3 is read
            // before T3_2 in branch 22.
            h3_2.b.get()
            j3_2.l.b() as String
        }
        // For a of 15 the Long is narrowed with toInt, which keeps its low 32 bits, so 4294967297
        // would come back as 1.
        15 -> {
            F_2.a
            h3_2.b.get()
            (j3_2.r.b() as Long).toInt()
        }
        16 -> {
            F_2.a
            h3_2.b.get()
            j3_2.A.b() as Long
        }
        17 -> {
            F_2.a
            h3_2.b.get()
            (j3_2.O.b() as Long).toInt()
        }
        18 -> {
            F_2.a
            h3_2.b.get()
            j3_2.f0.b() as Long
        }
        19 -> {
            F_2.a
            h3_2.b.get()
            j3_2.y.b() as Long
        }
        20 -> {
            F_2.a
            h3_2.b.get()
            (j3_2.s0.b() as Long).toInt()
        }
        21 -> {
            F_2.a
            h3_2.b.get()
            j3_2.H.b() as Long
        }
        22 -> {
            F_2.a
            R3.b.get()
            (T3_2.d.b() as Long).toInt()
        }
        23 -> {
            F_2.a
            h3_2.b.get()
            j3_2.d0.b() as Long
        }
        24 -> {
            F_2.a
            h3_2.b.get()
            j3_2.Y.b() as String
        }
        25 -> {
            F_2.a
            h3_2.b.get()
            j3_2.b0.b() as String
        }
        26 -> {
            F_2.a
            h3_2.b.get()
            (j3_2.v.b() as Long).toInt()
        }
        27 -> {
            F_2.a
            h3_2.b.get()
            (j3_2.i0.b() as Long).toInt()
        }
        28 -> {
            F_2.a
            w3_2.b.a.a as x3_2
            y3_2.a.b() as Boolean
        }
        else -> {
            F_2.a
            U3_2.b.get()
            W3_2.a.b() as Boolean
        }
    }

    companion object {
        @JvmField val b = c_2(6)
        @JvmField val c = c_2(13)
        @JvmField val d = c_2(14)
        @JvmField val e = c_2(15)
        @JvmField val f = c_2(16)
        @JvmField val g = c_2(17)
        @JvmField val h = c_2(18)
        @JvmField val i = c_2(19)
        @JvmField val j = c_2(20)
        @JvmField val k = c_2(21)
        @JvmField val l = c_2(22)
        @JvmField val m = c_2(23)
        @JvmField val n = c_2(24)
        @JvmField val o = c_2(25)
        @JvmField val p = c_2(26)
        @JvmField val q = c_2(27)
        @JvmField val r = c_2(28)
        @JvmField val s = c_2(29)

        /** Makes [view] the only child of [group]; a null view just clears the group. */
        @JvmStatic
        fun j(group: ViewGroup, view: View?, resizeContainer: Boolean) {
            // Read for its class-initialization side effect.
            h3.c_2.b
            if (view == null) {
                group.removeAllViews()
                return
            }
            // A view that is already the sole child is left alone, and the container is not
            // resized even if resizeContainer is true.
            if (group.childCount == 1 && group.getChildAt(0) == view) {
                return
            }
            // A view can have only one parent and addView throws otherwise, so the view is
            // detached from any other ViewGroup first.
            val parent = view.parent
            if (parent is ViewGroup) {
                parent.removeView(view)
            }
            // Only views lacking params get centered wrap-content FrameLayout params; existing
            // params are kept whatever their class.
            if (view.layoutParams == null) {
                val params = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                )
                params.gravity = Gravity.CENTER
                view.layoutParams = params
            }
            // Copies the view's width and height onto the container, which must already have
            // layout params or the read throws.
            if (resizeContainer) {
                val layoutParams = group.layoutParams
                layoutParams.height = view.layoutParams.height
                layoutParams.width = view.layoutParams.width
                group.layoutParams = layoutParams
            }
            group.removeAllViews()
            group.addView(view)
        }

        /**
         * myLooper returns null on a thread without a looper, so such threads yield false.
         */
        @JvmStatic
        fun k(): Boolean = Looper.myLooper() == Looper.getMainLooper()
    }

    override fun a(number: Float): Boolean = throw IllegalStateException("not implemented")

    /**
     * These answers ignore a and the argument: c is always false, h is 1.0f, i is 0.0f and isEmpty
     * is always true.
     */
    override fun c(number: Float): Boolean = false

    override fun h(): Float = 1.0f

    override fun i(): Float = 0.0f

    override fun isEmpty(): Boolean = true

    override fun accept(client: Any?, callback: Any?) {
        val resultCallback = callback as com.google.android.gms.tasks.TaskCompletionSource<Any?>
        val service: W3.e_2 = client as i4.j_2
        val creator = l4.c_2(Long.MAX_VALUE, 0, false, null)
        // Features are tried in order, so location_updates_with_callback with e() of at least 1
        // wins even when get_last_location_with_request is also listed; a null list moves on to
        // the next check.
        val features = service.k()
        if (features != null) {
            val feature = features.firstOrNull { "location_updates_with_callback" == it.a }
            if (feature != null && feature.e() >= 1L) {
                val proxy: BinderProxy = service.t() as B_2
                val callbackProxy = i4.f_2(resultCallback)
                val request = i4.m_2(4, null, callbackProxy, null, null)
                val callbackData = proxy.obtainData()
                i4.b_2.b(callbackData, creator)
                i4.b_2.b(callbackData, request)
                // The one-way call does not wait for a reply; the result reaches resultCallback
                // later through callbackProxy, so nothing completes it here.
                proxy.transactOneway(callbackData, 90)
                return
            }
        }

        val fallbackFeatures = service.k()
        if (fallbackFeatures != null) {
            val feature = fallbackFeatures.firstOrNull { "get_last_location_with_request" == it.a }
            if (feature != null && feature.e() >= 1L) {
                val proxy: BinderProxy = service.t() as B_2
                val callbackProxy = i4.f_2(resultCallback)
                val callbackData = proxy.obtainData()
                i4.b_2.b(callbackData, creator)
                callbackData.writeStrongBinder(callbackProxy)
                proxy.transactOneway(callbackData, 82)
                return
            }
        }

        val proxy: BinderProxy = service.t() as B_2
        // With neither feature available, a blocking transaction sends an empty request and reads
        // the reply at once; a reply without a location passes null to resultCallback.
        val response = proxy.transact(proxy.obtainData(), 7)
        val lastLocation = i4.b_2.a(response, Location.CREATOR) as Location?
        response.recycle()
        resultCallback.a(lastLocation)
    }

    override fun b(): o2.a_2 {
        throw IllegalStateException("not implemented")
    }

    /**
     * A null MIME type is not in the set, so it gives false instead of throwing; d and e accept
     * exactly these nine types.
     */
    override fun g(format: p_2): Boolean = format.n in setOf(
        "text/x-ssa",
        "text/vtt",
        "application/x-mp4-vtt",
        "application/x-subrip",
        "application/x-quicktime-tx3g",
        "application/pgs",
        "application/vobsub",
        "application/dvbsubs",
        "application/ttml+xml",
    )

    /**
     * Builds a new decoder on each call, passing format.q to the types that take it; a null or
     * unlisted type reaches the exception.
     */
    override fun d(format: p_2): l1.j_2 {
        val mimeType = format.n
        if (mimeType != null) {
            val initData = format.q
            when (mimeType) {
                "application/dvbsubs" -> return n1.h(initData)
                "application/pgs" -> return o1.b_2()
                "application/x-mp4-vtt" -> return k2.d_2(27)
                "text/vtt" -> {
                    val parser = mb.a_2()
                    parser.a = q_2()
                    parser.b = u1.a_2()
                    return parser
                }
                "application/x-quicktime-tx3g" -> return s1.a_2(initData)
                "text/x-ssa" -> return p1.a_2(initData)
                "application/vobsub" -> return o1.b_2(initData)
                "application/x-subrip" -> return q1.a_2()
                "application/ttml+xml" -> return r1.d_2()
            }
        }
        throw IllegalArgumentException("Unsupported MIME type: $mimeType")
    }

    /**
     * Maps each supported type to 1 or 2, for example text/vtt gives 1 and application/pgs gives
     * 2; other types throw as in d.
     */
    override fun e(format: p_2): Int {
        val mimeType = format.n
        if (mimeType != null) {
            when (mimeType) {
                "application/dvbsubs",
                "application/pgs",
                "application/x-mp4-vtt" -> return 2
                "text/vtt" -> return 1
                "application/x-quicktime-tx3g" -> return 2
                "text/x-ssa" -> return 1
                "application/vobsub" -> return 2
                "application/x-subrip",
                "application/ttml+xml" -> return 1
            }
        }
        throw IllegalArgumentException("Unsupported MIME type: $mimeType")
    }

    override fun f(value: Any?) {
    }
}
