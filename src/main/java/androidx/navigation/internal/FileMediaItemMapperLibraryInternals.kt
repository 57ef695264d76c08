package androidx.navigation.internal

import android.content.Context

import androidx.cardview.widget.CardView

import analytics.ConfigFlags
import analytics.CreateBondFallback
import app.func.Mapper
import buffer.Buffer2
import card.CardViewHolder
import com.google.android.gms.internal.measurement.O3_2
import com.google.android.gms.internal.measurement.P3_2
import com.google.android.gms.internal.measurement.Q3_2
import com.google.android.gms.internal.measurement.R3
import com.google.android.gms.internal.measurement.T3_2
import com.google.android.gms.internal.measurement.U3_2
import com.google.android.gms.internal.measurement.W3_2
import com.google.android.gms.internal.measurement.g4_2
import com.google.android.gms.internal.measurement.h3_2
import com.google.android.gms.internal.measurement.h4_2
import com.google.android.gms.internal.measurement.i4_2
import com.google.android.gms.internal.measurement.j3_2
import com.google.android.gms.internal.measurement.n3
import com.google.android.gms.internal.measurement.o3
import com.google.android.gms.internal.measurement.p3
import com.dravelio.glasses.bean.MediaItem
import com.dravelio.glasses.home.media.stabilize.StabilizeManager
import filename.FileNames
import files.FileStats
import format.Formats
import ftp.download.HostSourceProvider
import ftp.host.HostSource
import okhttp3.Protocol
import media.MediaFiles
import module.ModuleInstance
import pool.Resetter
import reflect.ObjectFactory
import remote.ModuleFactory
import remote.ModuleLoader
import shape.RoundedDrawable
import shape.ShadowPaddings

import java.io.EOFException
import java.io.File
import java.util.ArrayList
import java.util.concurrent.ConcurrentSkipListMap

/**
 * Library code that R8 merged into [FileMediaItemMapper]: OkHttp's ALPN protocol lists and Dalvik check,
 * play-services' dynamite module selection, a null host source, Glide's list resetter, CardView's
 * shadow padding update, a sorted-map factory and play-services-measurement's flag suppliers (served by
 * those libraries); nothing in the app uses them, so this file stays out of the build
 * (build/excluded.txt).
 *
 * The tag in a chooses which branch of get() runs. The other overrides ignore it, so instances
 * with different tags differ only in get().
 */
class FileMediaItemMapperLibraryInternals(@JvmField val a: Int) :
    Mapper,
    Resetter,
    ModuleFactory,
    HostSourceProvider,
    ObjectFactory,
    CreateBondFallback {
    companion object {
        /**
         * Tags 13 to 28 each match a branch in get(). Tag 29 and any other value fall through to
         * its final branch.
         */
        @JvmField val b: FileMediaItemMapper = FileMediaItemMapper(13)
        @JvmField val c: FileMediaItemMapper = FileMediaItemMapper(14)
        @JvmField val d: FileMediaItemMapper = FileMediaItemMapper(15)
        @JvmField val e: FileMediaItemMapper = FileMediaItemMapper(16)
        @JvmField val f: FileMediaItemMapper = FileMediaItemMapper(17)
        @JvmField val g: FileMediaItemMapper = FileMediaItemMapper(18)
        @JvmField val h: FileMediaItemMapper = FileMediaItemMapper(19)
        @JvmField val i: FileMediaItemMapper = FileMediaItemMapper(20)
        @JvmField val j: FileMediaItemMapper = FileMediaItemMapper(21)
        @JvmField val k: FileMediaItemMapper = FileMediaItemMapper(22)
        @JvmField val l: FileMediaItemMapper = FileMediaItemMapper(23)
        @JvmField val m: FileMediaItemMapper = FileMediaItemMapper(24)
        @JvmField val n: FileMediaItemMapper = FileMediaItemMapper(25)
        @JvmField val o: FileMediaItemMapper = FileMediaItemMapper(26)
        @JvmField val p: FileMediaItemMapper = FileMediaItemMapper(27)
        @JvmField val q_3: FileMediaItemMapper = FileMediaItemMapper(28)
        @JvmField val r: FileMediaItemMapper = FileMediaItemMapper(29)

        // Names of the given protocols, leaving out HTTP/1.0.
        @JvmStatic
        fun a(protocols: List<Protocol>): ArrayList<String> {
            // HTTP/1.0 is dropped before sizing, so the list capacity matches the names kept.
            val filtered = protocols.filter { it != Protocol.HTTP_1_0 }
            return filtered.mapTo(ArrayList(filtered.size)) { it.protocol }
        }

        // Each protocol name prefixed by its length.
        @JvmStatic
        @Throws(EOFException::class)
        fun d(protocols: List<Protocol>): ByteArray {
            val buffer = Buffer2()
            for (name in a(protocols)) {
                // Each name is written as one length byte followed by its characters. A
                // 2-character name therefore takes 3 bytes.
                buffer.writeByte(name.length)
                buffer.writeString(name)
            }
            // Reading the full size drains the buffer, so the returned array holds every prefixed
            // name in input order. An empty or all-HTTP/1.0 list gives an empty array.
            return buffer.readByteArray(buffer.size)
        }

        @JvmStatic
        fun e(): Boolean {
            // Android runtimes report this VM name, so this is true on device and false on a
            // desktop JVM.
            return "Dalvik" == System.getProperty("java.vm.name")
        }
    }

    override fun getHostSource(): HostSource? = null

    // Selection is 1 when a remote version exists, otherwise -1 when a local one does.
    override fun createModule(context: Context, moduleId: String, loader: ModuleLoader): ModuleInstance {
        // The remote version takes priority, and a nonzero one returns before the local version is
        // queried. If both are 0, selection keeps the ModuleInstance default and only the remote
        // version is recorded.
        val result = ModuleInstance()
        result.remoteVersion = loader.getRemoteVersion(context, moduleId, true)
        if (result.remoteVersion != 0) {
            result.selection = 1
            return result
        }
        result.localVersion = loader.getLocalVersion(context, moduleId)
        if (result.localVersion != 0) {
            result.selection = -1
        }
        return result
    }

    /**
     * The list is cleared in place so the same instance can be reused. Any value that is not a
     * MutableList throws ClassCastException.
     */
    override fun reset(value: Any?) {
        (value as MutableList<*>).clear()
    }

    fun g(holder: CardViewHolder, padding: Float) {
        val drawable = holder.background as RoundedDrawable
        val cardView = holder.cardView as CardView
        val useCompatPadding = cardView.useCompatPadding
        val preventCornerOverlap = cardView.preventCornerOverlap
        // Bounds are recomputed and the drawable redrawn only when padding or either card flag
        // changed, which avoids invalidating on every call.
        if (padding != drawable.padding || drawable.useCompatPadding != useCompatPadding || drawable.preventCornerOverlap != preventCornerOverlap) {
            drawable.padding = padding
            drawable.useCompatPadding = useCompatPadding
            drawable.preventCornerOverlap = preventCornerOverlap
            drawable.updateBounds(null)
            drawable.invalidateSelf()
        }
        // Without compat padding the card reserves no shadow space, so all four insets are zero.
        if (!cardView.useCompatPadding) {
            holder.setShadowPadding(0, 0, 0, 0)
            return
        }
        // The background is read again after the update above so the padding and radius reflect
        // the new values.
        val current = holder.background as RoundedDrawable
        val currentPadding = current.padding
        val radius = current.radius
        // Padding is rounded up to whole pixels so the shadow is never clipped, for example 3.2
        // becomes 4. Horizontal and vertical values are applied symmetrically.
        val horizontal = Math.ceil(ShadowPaddings.calculateHorizontalPadding(currentPadding, radius, cardView.preventCornerOverlap).toDouble()).toInt()
        val vertical = Math.ceil(ShadowPaddings.calculateVerticalPadding(currentPadding, radius, cardView.preventCornerOverlap).toDouble()).toInt()
        holder.setShadowPadding(horizontal, vertical, horizontal, vertical)
    }

    /**
     * Each call returns a new, empty sorted concurrent map.
     */
    override fun create(): Any? = ConcurrentSkipListMap<Any?, Any?>()

    // Reads the measurement flag selected by [a].
    override fun get(): Any? {
        // Each cast throws ClassCastException if the flag holds another type.
        when (this.a) {
            13 -> {
                val provider = n3.b.a.a as o3
                val booleanValue = p3.a.b() as Boolean
                return booleanValue
            }
            14 -> {
                val flags = ConfigFlags.flags
                U3_2.b.get()
                return W3_2.c.b() as Boolean
            }
            15 -> {
                val flags = ConfigFlags.flags
                h3_2.b.get()
                // Tags 15, 23 and 24 narrow a Long to Int by truncation, so values outside the Int
                // range wrap.
                return (j3_2.l0.b() as Long).toInt()
            }
            16 -> {
                val flags = ConfigFlags.flags
                h3_2.b.get()
                return j3_2.n.b() as String?
            }
            17 -> {
                val flags = ConfigFlags.flags
                h3_2.b.get()
                return j3_2.J.b() as Long
            }
            18 -> {
                val flags = ConfigFlags.flags
                h3_2.b.get()
                return j3_2.R.b() as Long
            }
            19 -> {
                val flags = ConfigFlags.flags
                h3_2.b.get()
                return j3_2.h0.b() as Long
            }
            20 -> {
                val flags = ConfigFlags.flags
                h3_2.b.get()
                return j3_2.F.b() as Long
            }
            21 -> {
                val flags = ConfigFlags.flags
                h3_2.b.get()
                return j3_2.m.b() as Long
            }
            22 -> {
                val flags = ConfigFlags.flags
                R3.b.get()
                return T3_2.f.b() as String?
            }
            23 -> {
                val flags = ConfigFlags.flags
                h3_2.b.get()
                return (j3_2.s.b() as Long).toInt()
            }
            24 -> {
                val flags = ConfigFlags.flags
                h3_2.b.get()
                return (j3_2.j0.b() as Long).toInt()
            }
            25 -> {
                val flags = ConfigFlags.flags
                h3_2.b.get()
                return j3_2.j.b() as Long
            }
            26 -> {
                val flags = ConfigFlags.flags
                h3_2.b.get()
                return j3_2.Z.b() as Long
            }
            27 -> {
                val flags = ConfigFlags.flags
                h3_2.b.get()
                return j3_2.C.b() as Boolean
            }
            28 -> {
                val flags = ConfigFlags.flags
                val provider = O3_2.b.a.a as P3_2
                return Q3_2.a.b() as Boolean
            }
            else -> {
                val flags = ConfigFlags.flags
                val provider = g4_2.b.a.a as h4_2
                return i4_2.a.b() as Boolean
            }
        }
    }
}
