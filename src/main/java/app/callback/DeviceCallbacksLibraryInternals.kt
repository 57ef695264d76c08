package app.callback

import android.bluetooth.BluetoothGattCharacteristic
import android.os.HandlerThread
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import app.translation2.Action
import app.binding.BleSessionHolder
import app.binding.DeviceCache
import app.device.bk.BkDeviceController
import logging.format.ThreadLocalFormatterCache
import com.google.protobuf.MiscHelpers
import com.dravelio.glasses.conn.protos.VersionInfo
import com.dravelio.glasses.home.media.stabilize.m_2
import com.google.android.gms.common.internal.Preconditions as Checks
import app.firmware.ota.TranslationCallbacks
import app.delegate.DelegateHolder
import app.binding2.ProgressCallback
import translation.dialogue.DeviceCallbackTask
import translation.dialogue.DialogueRequester
import app.net.DownloadListener
import firmware.FirmwareInfo
import app.live.VersionedLiveData
import app.log.AppLog
import logging.LogFormat
import ftp.download.DownloadSession
import ftp.download.MediaFileDownloader
import device.firmware.DeviceVersionCallback
import device.firmware.PendingRequest
import app.elvevo.OtaStepListener
import p2p.P2pManager
import app.p2p.RecoveryListener
import app.p2p.SessionHolder
import app.p2p.WifiConnector
import app.p2p.WifiP2pConnector
import app.prefs2.PrefsHolder
import app.livestream.LinkSpan
import app.task.DispatchTask
import translation2.TranslationRequester
import app.avi.util.CommonHelpers
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.NetworkInterface
import java.nio.charset.StandardCharsets
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.security.NoSuchAlgorithmException
import java.util.ArrayList
import java.util.Arrays
import java.util.Enumeration
import java.util.Locale
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Library code that R8 merged into [DeviceCallbacks]: Tink's PrfHmacJce (the HMAC constructor and
 * its tag computation) and a UI toolkit's focus-group search (next entry and next option through
 * child and parent groups). Those libraries serve them; nothing in the app calls them, so this file
 * stays out of the build (build/excluded.txt).
 */
class DeviceCallbacksLibraryInternals : r5.a_2 {
    @JvmField
    var state: Any? = null

    @JvmField
    var pending: Any? = null

    @JvmField
    var source: Any? = null

    @JvmField
    var generation: Int = 0

    /**
     * Builds an HMAC helper. It throws GeneralSecurityException unless MiscHelpers.isBoringCryptoAlgorithmCompatible(2) is true, rejects
     * keys shorter than 16 bytes, and keeps the full tag length of the named algorithm in
     * generation (for example, HMACSHA256 gives 32).
     */
    @Throws(GeneralSecurityException::class)
    constructor(
        context: String,
        key: SecretKeySpec
    ) {
        val threadLocalMac: ThreadLocal<*> = ThreadLocalFormatterCache(this, 1)
        state = threadLocalMac
        if (MiscHelpers.isBoringCryptoAlgorithmCompatible(2)) {
            pending = context
            this.source = key
            if (key.encoded.size < 16) {
                throw InvalidAlgorithmParameterException("key size too small, need at least 16 bytes")
            }
            val tagSize = when (context) {
                "HMACSHA1" -> 20
                "HMACSHA224" -> 28
                "HMACSHA256" -> 32
                "HMACSHA384" -> 48
                "HMACSHA512" -> 64
                else -> throw NoSuchAlgorithmException("unknown Hmac algorithm: $context")
            }
            this.generation = tagSize
            // Forces the thread-local Mac to be created once during construction.
            threadLocalMac.get()
            return
        }
        throw GeneralSecurityException("Can not use HMAC in FIPS-mode, as BoringCrypto module is not available.")
    }

    /**
     * Returns the first outputLength bytes of the tag. With HMACSHA256, 16 yields the first 16 of
     * 32 bytes and 33 throws. Each thread uses its own Mac from the thread-local, and doFinal
     * resets it for the next call.
     */
    @Throws(InvalidAlgorithmParameterException::class)
    override fun b(outputLength: Int, input: ByteArray): ByteArray {
        if (outputLength > generation) {
            throw InvalidAlgorithmParameterException("tag size too big")
        }
        val threadLocalMac = this.state as ThreadLocalFormatterCache
        (threadLocalMac.get() as Mac).update(input)
        return Arrays.copyOf((threadLocalMac.get() as Mac).doFinal(), outputLength)
    }

    /**
     * Looks in this group first, then in child groups other than exclude, then in the parent.
     * Passing owner as exclude stops the search from bouncing back. A given match is accepted only
     * if it is the same entry with the same c.
     */
    fun findNextEntry(
        categoryId: Int,
        exclude: z1.v_2?,
        match: z1.v_2?,
        searchChildren: Boolean
    ): z1.v_2? {
        val group = pending as r.k_2
        var entry = group.b(categoryId) as z1.v_2?
        if (match != null) {
            if (entry != null && entry == match && entry.c == match.c) {
                return entry
            }
            entry = null
        } else if (entry != null) {
            return entry
        }
        val owner: z1.v_2 = state as z1.w_2
        if (searchChildren) {
            entry = null
            for (current in wc.d_2.v(ec.e_2(group, 6))) {
                entry = if (current is z1.w_2 && current != exclude) {
                    current.g.findNextEntry(categoryId, owner, match, true)
                } else {
                    null
                }
                if (entry != null) {
                    break
                }
            }
        }
        if (entry == null) {
            val parent = owner.c
            if (parent != null && parent != exclude) {
                return owner.c!!.g.findNextEntry(categoryId, owner, match, searchChildren)
            }
            return null
        }
        return entry
    }

    /**
     * Children equal to lastVisited are skipped, and the parent is asked only when includeParent
     * is set and it is not lastVisited. The result is chosen by fc.f_2.g0 among the anchor, the
     * best child and the ancestor.
     */
    fun resolveNext(
        anchorOption: z1.u_2?,
        request: m_2,
        includeParent: Boolean,
        lastVisited: z1.v_2
    ): z1.u_2? {
        val candidates = ArrayList<z1.u_2>()
        val view = state as z1.w_2
        val iterator = view.iterator()
        while (iterator.hasNext()) {
            val nested = iterator.next() as z1.v_2
            val child = if (nested != lastVisited) nested.f(request) else null
            if (child != null) {
                candidates.add(child)
            }
        }
        val bestChild = fc.f_2.g0(candidates) as z1.u_2?
        val parent = view.c
        val bestAncestor = if (parent != null && includeParent && parent != lastVisited) {
            parent.q(request, view)
        } else {
            null
        }
        return fc.f_2.g0(kotlin.collections.c_2.S(arrayOf<z1.u_2?>(
            anchorOption, bestChild, bestAncestor
        ))) as z1.u_2?
    }
}
