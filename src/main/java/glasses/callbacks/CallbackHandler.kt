package glasses.callbacks

import app.avi.util.CommonHelpers
import app.command.Command
import app.parse.Commands
import app.parse.PayloadException
import app.parse.PayloadParser
import app.parse.ResponseHandler
import app.task.DispatchTask
import storage.StorageDirs
import app.binding2.BkDeviceStateManager
import app.binding2.CallbackRunner
import app.binding2.LanguageTask
import codec.ByteCodec
import receiver.Receiver
import observer.Observer
import digest.DigestWrapper
import output.EmptyResponse
import output.Event
import output.Listener
import output.Response
import handler.Handler2
import sink.Sink
import app.format.LogFormatter
import com.google.android.material.animation.AnimationUtils
import net.exchange.ContentView
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.android.mltcode.paycertification.call.VerificationListener
import com.google.android.material.tabs.TabLayout
import com.dravelio.glasses.conn.callback.CRPAudioVersionCallback
import com.dravelio.glasses.conn.callback.CRPCameraLedLevelCallback
import com.dravelio.glasses.conn.listener.CRPAllWinnerTemperatureChangeListener
import com.dravelio.glasses.conn.listener.CRPLanguageInfoCallback
import com.dravelio.glasses.conn.protocol.bk.payload.BkMediaParamPayload
import com.dravelio.glasses.conn.protocol.bk.payload.BkSystemInfoPayload
import com.dravelio.glasses.conn.protocol.bk.payload.BkWifiFtpConfigPayload
import com.dravelio.glasses.conn.protos.SetLanguageInfo
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.View
import java.io.Serializable
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.logging.Level

// kind picks the branch taken by handle() and parse().
class CallbackHandler internal constructor(private val kind: Int) : ByteCodec, VerificationListener,
    Observer, Receiver, Listener, ResponseHandler, PayloadParser, CRPAllWinnerTemperatureChangeListener,
    Handler2, Sink {

    /**
     * Returns the same array instance it received, unchanged.
     */
    override fun transform(data: ByteArray): ByteArray = data

    override fun log(level: Level, message: String) {
        println("[$level] $message")
    }

    override fun logError(level: Level, message: String, throwable: Throwable) {
        println("[$level] $message")
        throwable.printStackTrace(System.out)
    }

    override fun onExtra(code: Int, extra: Serializable?) = Unit

    /**
     * The status is passed through untouched; commandId and payload are ignored.
     */
    fun onPayload(commandId: Int, status: Int, payload: ByteArray?): Int = status

    override fun onStart(): Unit = Unit

    /**
     * Command 7 gets 6 attempts; every other command gets 3.
     */
    fun retryLimit(commandId: Int): Int = if (commandId == 7) 6 else 3

    override fun createHasher(): Any {
        return try {
            DigestWrapper(MessageDigest.getInstance("SHA-256"))
        } catch (e: NoSuchAlgorithmException) {
            // SHA-256 is a required algorithm on standard Java platforms. A missing provider
            // surfaces as an unchecked exception.
            throw RuntimeException(e)
        }
    }

    override fun init(): Unit = Unit

    override fun onError(code: Int) {
        CommonHelpers.logVerbose("PayCertificationApi onError: $code")
    }

    override fun onStop(): Unit = Unit

    override fun onEvent(event: Event?): Unit = Unit

    override fun onSuccess() {
        CommonHelpers.logVerbose("PayCertificationApi onSuccess")
    }

    override fun onTemperatureChange(temperature: Int) {
        LogFormatter.logValue(temperature, "allwinner temperature: ")
    }

    override fun onUnknown(code: Int) {
        CommonHelpers.logVerbose("PayCertificationApi onUnknown: $code")
    }

    override fun createResult(accepted: Int, status: Int): Response {
        // Both arguments are ignored; every call yields a fresh EmptyResponse.
        return EmptyResponse()
    }

    override fun handle(manager: BkDeviceStateManager, command: Command?, body: Any?) {
        when (kind) {
            10 -> {
                // A null payload still reaches the callback, as an empty version string.
                val payload = body as BkSystemInfoPayload?
                val callback = BkDeviceStateManager.resolveCallback(
                    command,
                    CRPAudioVersionCallback::class.java,
                    "audio version",
                ) as CRPAudioVersionCallback?
                if (callback != null) {
                    // Dispatch happens only when the command resolves to a callback of the
                    // expected type.
                    CallbackRunner.runSafely(
                        DispatchTask(23, callback, if (payload == null) "" else payload.audioVersion, false),
                        "bkAudioVersion",
                    )
                }
            }
            11 -> {
                val payload = body as BkWifiFtpConfigPayload?
                BkDeviceStateManager.applyFtpConfig(payload, 3)
                val resultCallback = command?.getResultCallback(
                    BkWifiFtpConfigPayload.ResultCallback::class.java,
                ) as BkWifiFtpConfigPayload.ResultCallback?
                resultCallback?.onResult(payload)
            }
            14 -> {
                // A null level is forwarded to the callback as is.
                val payload = body as Int?
                val callback = BkDeviceStateManager.resolveCallback(
                    command,
                    CRPCameraLedLevelCallback::class.java,
                    "camera LED level",
                ) as CRPCameraLedLevelCallback?
                if (callback != null) {
                    CallbackRunner.runSafely(
                        DispatchTask(27, payload, callback, false),
                        "bkCameraLedLevel",
                    )
                }
            }
            15 -> manager.onCameraOrientation(command, body as BkMediaParamPayload?)
            else -> {
                // Unlike the other branches, a null language payload returns before any callback
                // lookup. This branch also catches every kind not listed above.
                val payload = body as SetLanguageInfo? ?: return
                val callback = BkDeviceStateManager.resolveCallback(
                    command,
                    CRPLanguageInfoCallback::class.java,
                    "language",
                ) as CRPLanguageInfoCallback?
                if (callback != null) {
                    CallbackRunner.runSafely(
                        LanguageTask(callback, payload, 0),
                        "bkLanguage",
                    )
                }
            }
        }
    }

    override fun parse(payload: ByteArray?): Any? {
        return when (kind) {
            12 -> {
                // Null or empty means no result. Exactly one byte equal to 1 gives 1. Anything
                // else throws, e.g. [0] or [1, 1]. The mask reads the byte as unsigned.
                if (payload == null || payload.isEmpty()) {
                    null
                } else if (payload.size == 1 && (payload[0].toInt() and 255) == 1) {
                    1
                } else {
                    throw PayloadException("binding control response invalid")
                }
            }
            13 -> {
                val json = Commands.parseJsonPayload("voice wake up", payload)
                // A missing "kws" key gives null, which is distinct from false. A value of 0 gives
                // false; any other value gives true.
                if (!json.has("kws")) {
                    null
                } else if (json.optInt("kws", 0) != 0) {
                    true
                } else {
                    false
                }
            }
            16 -> Commands.parseDeviceState(payload)
            else -> Commands.parseSystemInfo(payload)
        }
    }

    fun applyIndicatorBounds(
        tabs: TabLayout,
        startTab: View?,
        endTab: View?,
        fraction: Float,
        indicator: Drawable,
    ) {
        // A missing tab gives an empty rect at the origin. The edges are truncated to Int before
        // AnimationUtils.lerp, and only left and right change, since top and bottom keep the indicator's
        // current bounds.
        val startRect = indicatorRect(tabs, startTab)
        val endRect = indicatorRect(tabs, endTab)
        indicator.setBounds(
            AnimationUtils.lerp(startRect.left.toInt(), endRect.left.toInt(), fraction),
            indicator.bounds.top,
            AnimationUtils.lerp(startRect.right.toInt(), endRect.right.toInt(), fraction),
            indicator.bounds.bottom,
        )
    }

    companion object {
        @JvmStatic
        fun createViewModelProvider(owner: ViewModelStoreOwner, factory: ViewModelProvider.Factory): ViewModelProvider {
            // Uses the owner's default creation extras when it has them; otherwise empty extras.
            val extras = if (owner is HasDefaultViewModelProviderFactory) {
                owner.defaultViewModelCreationExtras
            } else {
                CreationExtras.Empty
            }
            return ViewModelProvider(owner.viewModelStore, factory, extras)
        }

        @JvmStatic
        fun indicatorRect(tabs: TabLayout, tabView: View?): RectF {
            if (tabView == null) return RectF()
            // When tabs.D_3 is set, or the view is not a ContentView, the indicator spans the full
            // view bounds.
            if (tabs.D_3 || tabView !is ContentView) {
                return RectF(
                    tabView.left.toFloat(),
                    tabView.top.toFloat(),
                    tabView.right.toFloat(),
                    tabView.bottom.toFloat(),
                )
            }

            val contentView = tabView as ContentView
            val contentWidth = contentView.contentWidth
            val contentHeight = contentView.contentHeight
            // The indicator is at least 24 dp wide, even when the content is narrower.
            val minWidth = StorageDirs.dpToPx(contentView.getContext(), 24f)
            val resolvedWidth = if (contentWidth < minWidth) minWidth else contentWidth
            // Integer division. For example, left 100 and right 300 give centerX 200; a resolved
            // width of 49 halves to 24, so the rect spans 176 to 224, 48 wide.
            val centerX = (contentView.getLeft() + contentView.getRight()) / 2
            val centerY = (contentView.getTop() + contentView.getBottom()) / 2
            return RectF(
                (centerX - resolvedWidth / 2).toFloat(),
                (centerY - contentHeight / 2).toFloat(),
                (centerX + resolvedWidth / 2).toFloat(),
                (centerY + contentHeight / 2).toFloat(),
            )
        }
    }
}
