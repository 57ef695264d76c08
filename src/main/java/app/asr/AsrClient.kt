/*
 * Manages one WebSocket speech-recognition connection. connect loads credentials, increments a
 * generation counter and starts authentication in the background, passing that generation to the
 * callbacks so that results from older attempts can be told apart. sendAudio sends a copy of the
 * audio bytes over the socket and also writes them to an optional dump stream, and it marks the
 * link down when a send fails. Errors, lost sessions and reconnect requests are checked against
 * the current generation before they report, reconnect or retry, and reconnects are posted to the
 * main thread 300 ms later.
 */
package app.asr

import android.os.Handler
import android.os.Looper
import app.avi.util.CommonHelpers
import app.task.AsrConnectionCallback
import app.task.AsrSessionManager
import app.task.CallbackAdapter
import app.task.DispatchTask2
import auth.AuthRequest
import auth.SharedHolder
import okio.ByteString.Companion.toByteString
import okhttp3.WebSocket
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger

class AsrClient {
    @JvmField var engine: WebSocket? = null
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Its target is an AtomicInteger. Each connect increments it, and each callback compares the
     * value it captured with the current one.
     */
    @JvmField val requestIds = CallbackAdapter(1)

    @Volatile @JvmField var session: AuthRequest? = null
    @Volatile @JvmField var state = 0
    @JvmField var connected = false
    @JvmField var lastText: String? = null
    @JvmField var listener: AsrConnectionCallback? = null

    /**
     * connect is synchronized on the same monitor as onSessionLost. That lock is reentrant, so
     * onSessionLost can call connect while already holding it.
     */
    @Synchronized
    fun connect(isReconnect: Boolean) {
        val engine = this.engine
        if (engine != null && connected) {
            CommonHelpers.logVerbose("ASR\u5df2\u7ecf\u8fde\u63a5")
        } else {
            // A socket that exists but is not connected is cleared and cancelled before a new
            // attempt starts.
            if (engine != null) {
                this.engine = null
                engine.cancel()
            }
            connected = false
            // A reconnect keeps lastText, state and the session, so the same credentials are tried
            // again. A fresh connect resets them and loads new credentials.
            if (!isReconnect) {
                lastText = null
                state = 0
                session = SharedHolder.instance.getCredentials()
            }
            // For example, a counter at 4 becomes 5, so a later callback carrying 4 is stale.
            val generation = (requestIds.target as AtomicInteger).incrementAndGet()
            val currentSession = session
            SharedHolder.instance.authenticateAsync(
                currentSession, null, AuthResultCallback(this, generation, currentSession, 0)
            )
        }
    }

    fun setConnected(connected: Boolean) {
        this.connected = connected
        if (listener != null) {
            listener!!.onConnectionStateChanged(connected)
        }
    }

    fun onError(errorMsg: String) {
        val connectionCallback = listener
        if (connectionCallback != null) {
            val manager = connectionCallback.manager
            val generation = connectionCallback.generation
            if (!manager.isCurrentGeneration(generation)) {
                CommonHelpers.logVerbose("ignore stale ASR error: generation=$generation")
                return
            }
            CommonHelpers.logError("ASR onError: $errorMsg")
            manager.asrSessionManager.cancelTimeoutForGeneration(generation, "ASR error")
            val currentNetworkState = AsrSessionManager.currentNetworkState()
            // The network counts as unavailable unless all three flags are true.
            val networkUnavailable = !(currentNetworkState.hasNetwork && currentNetworkState.hasInternet && currentNetworkState.validated)
            CommonHelpers.logVerbose("ASR error network state: " + currentNetworkState.describe())
            manager.dispatcher.post(DispatchTask2(connectionCallback, 0, networkUnavailable))
        }
    }

    @Synchronized
    fun onSessionLost(generation: Int, failedSession: AuthRequest?) {
        // Only the current generation with a session that is still valid triggers a reconnect.
        if (requestIds.matchesCurrentValue(generation) && failedSession != null && failedSession.valid.get()) {
            connect(true)
        }
    }

    fun scheduleReconnect(generation: Int, failedSession: AuthRequest?) {
        if (requestIds.matchesCurrentValue(generation)) {
            CommonHelpers.logVerbose("ASR reconnect scheduled: requestId=$generation, delayMs=300")
            mainHandler.postDelayed(
                AuthSuccessTask(this, generation, failedSession, 1), 300L
            )
        }
    }

    fun sendAudio(audioBytes: ByteArray, verbose: Boolean): Boolean {
        val engine = this.engine
        if (engine == null || !connected) {
            return false
        }
        if (verbose) {
            CommonHelpers.logVerbose("asr send bytes size: " + audioBytes.size)
        }
        // A copy of the bytes is sent. If send returns false, the link is marked down, which also
        // notifies the listener.
        if (!engine.send(audioBytes.copyOf().toByteString())) {
            setConnected(false)
            return false
        }
        val audioWriter = com.bumptech.glide.MediaExportHelpers.pcmDumpStream
        if (audioWriter == null) {
            return true
        }
        try {
            audioWriter.write(audioBytes)
            return true
        } catch (e: IOException) {
            e.printStackTrace()
            return true
        }
    }
}
