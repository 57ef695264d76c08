/*
 * Gathers several small callback roles in one class whose kind is stored but not read by any
 * member here. It prints log lines to standard output, ignores lifecycle and event callbacks,
 * creates a SHA-256 hasher for each call and returns an empty response. It also slides a
 * TabLayout's selection indicator between two tabs, using indicatorRect to turn each tab into the
 * rectangle the indicator should cover. createViewModelProvider builds a provider that passes the
 * owner's default creation extras when the owner has them.
 */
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

/**
 * Library code that R8 merged into [CallbackHandler]: a java.util.logging sink, no-op lifecycle and
 * event listeners, a SHA-256 hasher factory and an empty response, material TabLayout's indicator
 * interpolation and lifecycle's ViewModelProvider with default extras (served by those libraries);
 * nothing in the app calls them, so this file stays out of the build (build/excluded.txt).
 */
class CallbackHandlerLibraryInternals internal constructor(private val kind: Int) : Observer, Receiver, Listener, Handler2, Sink {

    /**
     * Every level is printed the same way; nothing is filtered out.
     */
    override fun log(level: Level, message: String) {
        println("[$level] $message")
    }

    /**
     * The stack trace goes to standard output, the same stream as the message, so the two stay
     * together in order.
     */
    override fun logError(level: Level, message: String, throwable: Throwable) {
        println("[$level] $message")
        throwable.printStackTrace(System.out)
    }

    /**
     * The code and extra are ignored, and so are the start, stop and event callbacks below.
     */
    override fun onExtra(code: Int, extra: Serializable?) = Unit

    override fun onStart(): Unit = Unit

    /**
     * Each call makes a new MessageDigest, so callers never share one digest's state. The checked
     * NoSuchAlgorithmException is rethrown unchecked because the interface method cannot declare
     * it.
     */
    override fun createHasher(): Any {
        return try {
            DigestWrapper(MessageDigest.getInstance("SHA-256"))
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        }
    }

    override fun onStop(): Unit = Unit

    override fun onEvent(event: Event?): Unit = Unit

    /**
     * Both arguments are ignored, and each call returns a new EmptyResponse.
     */
    override fun createResult(accepted: Int, status: Int): Response {
        return EmptyResponse()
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
        // Example with fraction 0.25, a start left of 0 and an end left of 200: lerp gives 0 +
        // round(0.25 × 200) = 50.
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
            // Factories that read creation extras receive the owner's defaults only when the owner
            // offers them; any other owner passes CreationExtras.Empty.
            val extras = if (owner is HasDefaultViewModelProviderFactory) {
                owner.defaultViewModelCreationExtras
            } else {
                CreationExtras.Empty
            }
            return ViewModelProvider(owner.viewModelStore, factory, extras)
        }

        @JvmStatic
        fun indicatorRect(tabs: TabLayout, tabView: View?): RectF {
            // When tabs.D_3 is set, or the view is not a ContentView, the indicator covers the
            // tab's full bounds.
            if (tabView == null) return RectF()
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
            // Only the width is raised to the 24 dp minimum that StorageDirs.dpToPx converts; the
            // height stays the content height.
            val minWidth = StorageDirs.dpToPx(contentView.getContext(), 24f)
            val resolvedWidth = if (contentWidth < minWidth) minWidth else contentWidth
            // Integer halves can drop a pixel. Example: a tab spanning 100 to 300 gives centerX
            // 200, and a resolved width of 61 halves to 30, giving 170 to 230, which is 60 wide.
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
