/*
 * Runs one translation WebSocket session. connect and connectDirect store the callback, config and
 * credentials under the instance lock, move to state 2, then ensureConnected authenticates
 * asynchronously and posts a RetryTask to the main thread. A generation counter ties every
 * callback to the connect or teardown that started it, and runIfCurrent and notifyListener drop
 * work from older generations. State changes happen under the lock, while listener dispatch,
 * socket closing and error callbacks run outside it. A manual disconnect blocks later
 * authentication, auth-error handling and reconnects until the next connect.
 */
package app.translation

import android.os.Handler
import android.os.Looper
import app.avi.util.CommonHelpers
import okio.ByteString.Companion.toByteString
import app.callback.DelayedCallback
import app.format.LogFormatter
import app.asr.RetryTask
import app.net.HttpClientHolder
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.WebSocket
import app.task.AiRuntime
import auth.AuthRequest
import auth.SharedHolder
import auth.StateListener
import com.dravelio.glasses.ai.translation.TranslationErrorResponse
import com.dravelio.glasses.home.media.utils.MediaFileHelper
import java.util.concurrent.atomic.AtomicInteger

class TranslationClient {

	@Volatile
	@JvmField
	var webSocket: WebSocket? = null

	@Volatile
	@JvmField
	var session: AuthRequest? = null

	lateinit var config: TranslationConfig

	@JvmField
	var extraHeaders: TranslationCallback? = null

	@JvmField
	var listener: SessionSlot? = null

	@JvmField
	var reconnectTask: DelayedCallback? = null

	@Volatile
	@JvmField
	var reconnectGuard: AvailabilityChecker? = null

	/**
	 * Bumped by connect, connectDirect, disconnectWithReason and closeWithAuthError; a callback
	 * compares the value it captured with this one through isCurrentGeneration.
	 */
	@JvmField
	val generation = AtomicInteger()
	@JvmField
	val pending = Gson()

	// 1 disconnected, 2 connecting, 3 ready, 4 reconnecting, 5 authentication unavailable
	@Volatile
	@JvmField
	var state = 1
	@JvmField
	val backoff = MediaFileHelper(7)
	/**
	 * Reset to 0 on each connect; scheduleReconnect refuses once it has reached 5.
	 */
	@JvmField
	var reconnectAttempts = 0
	@JvmField
	val mainHandler = Handler(Looper.getMainLooper())

	@Volatile
	@JvmField
	var manualDisconnect = false

	@Volatile
	@JvmField
	var disconnectReason = "none"

	@JvmField
	val scope: OkHttpClient = HttpClientHolder.client

	/**
	 * Returns the listener only on a real transition and null when the state is unchanged, so
	 * callers notify only on actual changes. It takes no lock itself, and every caller here holds
	 * the instance monitor.
	 */
	fun setState(newState: Int): SessionSlot? {
		if (state == newState) return null
		state = newState
		CommonHelpers.logVerboseTagged("sdk_translation", "连接状态变更为: ${LogFormatter.stateName(newState)}")
		return listener
	}

	fun connect(cfg: TranslationConfig, callback: TranslationCallback, slot: SessionSlot) {
		val gen: Int
		val slotNow: SessionSlot?
		synchronized(this) {
			listener = slot
			extraHeaders = callback
			config = TranslationConfig(cfg)
			reconnectAttempts = 0
			session = SharedHolder.instance.getCredentials()
			manualDisconnect = false
			disconnectReason = "none"
			cancelReconnect()
			gen = generation.incrementAndGet()
			slotNow = beginConnecting(gen)
		}
		// Notifying outside the lock keeps listener code off the monitor; if a disconnect slips in
		// first, notifyListener sees a newer generation or another state and dispatches nothing.
		notifyListener(gen, slotNow, 2)
		ensureConnected(gen)
	}

	fun connectDirect(sourceLanguage: String, targetLanguage: String, callback: TranslationCallback) {
		val gen: Int
		val slotNow: SessionSlot?
		synchronized(this) {
			extraHeaders = callback
			// With no listener, state transitions from this session are never dispatched; only the
			// callback hears errors.
			listener = null
			val cfg = TranslationConfig()
			cfg.sourceLanguage = sourceLanguage
			cfg.targetLanguage = targetLanguage
			config = TranslationConfig(cfg)
			reconnectAttempts = 0
			session = SharedHolder.instance.getCredentials()
			manualDisconnect = false
			disconnectReason = "none"
			cancelReconnect()
			gen = generation.incrementAndGet()
			slotNow = beginConnecting(gen)
		}
		notifyListener(gen, slotNow, 2)
		ensureConnected(gen)
	}

	fun ensureConnected(gen: Int) {
		val activeSession: AuthRequest?
		val wsUrl: String?
		synchronized(this) {
			if (!isCurrentGeneration(gen)) return
			if (manualDisconnect) return
			activeSession = session
			wsUrl = config.url
		}
		val sess = activeSession
		// Authentication runs only with a valid session that accepts the config URL; otherwise the
		// session ends in state 5.
		if (sess != null && sess.valid.get() && sess.supportsUrl(wsUrl)) {
			SharedHolder.instance.authenticateAsync(sess, null, StateListener { success -> mainHandler.post(RetryTask(this, gen, sess, success)) })
		} else {
			closeWithAuthError(gen)
		}
	}

	fun closeWithAuthError(gen: Int) {
		val socketToClose: WebSocket?
		val newGen: Int
		val slotNow: SessionSlot?
		val errorCallback: TranslationCallback?
		synchronized(this) {
			// Acts only while connecting (2) or reconnecting (4); an auth failure arriving in
			// state 1 or 3 is ignored.
			if (!isCurrentGeneration(gen) || manualDisconnect || state != 2 && state != 4) return
			cancelReconnect()
			// The new generation invalidates the pending RetryTask and reconnect timer; the error
			// callback also runs under it, so a connect made before it runs suppresses the error.
			newGen = generation.incrementAndGet()
			socketToClose = webSocket
			webSocket = null
			slotNow = setState(5)
			errorCallback = extraHeaders
		}
		socketToClose?.cancel()
		notifyListener(newGen, slotNow, 5)
		if (errorCallback != null) {
			val errorResponse = TranslationErrorResponse()
			errorResponse.markAsTranslationError()
			errorResponse.errorCode = "AUTH_UNAVAILABLE"
			errorResponse.errorMessage = "Authentication unavailable or target not allowed"
			runIfCurrent(newGen, CallbackDispatcher(errorCallback, errorResponse, 1))
		}
	}

	fun disconnect() {
		disconnectWithReason("客户端断开连接")
	}

	fun disconnectWithReason(reason: String?) {
		// Blank or null reasons fall back to the default text, and others are trimmed, so "  bye "
		// becomes "bye".
		val r = if (reason != null && reason.trim { it <= ' ' }.isNotEmpty()) reason.trim { it <= ' ' } else "客户端断开连接"
		var gen = 0
		var slotNow: SessionSlot? = null
		var socket: WebSocket? = null
		synchronized(this) {
			manualDisconnect = true
			disconnectReason = r
			gen = generation.incrementAndGet()
			slotNow = setState(1)
			cancelReconnect()
			socket = webSocket
			webSocket = null
		}
		notifyListener(gen, slotNow, 1)
		val closing = socket
		// OkHttp's close returns false when a graceful close with code 1000 cannot start, for
		// example on an already closing socket, so the socket is cancelled instead.
		if (closing != null && !closing.close(1000, r)) {
			closing.cancel()
		}
		CommonHelpers.logVerboseTagged("sdk_translation", "WebSocket manual disconnect: generation=$gen, reason=$r")
	}

	fun sendAudio(audioData: ByteArray) {
		val socket = webSocket
		// Audio goes out only in state 3; the bytes are copied first, so the caller may reuse its
		// buffer after this returns.
		if (socket != null && state == 3) {
			val bytesCopy = audioData.copyOf()
			socket!!.send(bytesCopy.toByteString())
			CommonHelpers.logVerboseTagged("sdk_translation", "发送音频数据: ${audioData.size} bytes")
		} else {
			CommonHelpers.logDebugTagged("sdk_translation", "WebSocket未连接，无法发送音频数据。状态: ${LogFormatter.stateName(state)}")
		}
	}

	fun sendInitConfig(cfg: TranslationConfig, handle: WebSocket): Boolean {
		try {
			val json = JsonObject()
			val authorization = SharedHolder.instance.getAuthHeader(session)
			// Without an authorization header or with a URL the session does not support, nothing
			// is sent and the method returns false; any exception also ends in false.
			if (authorization != null && session!!.supportsUrl(cfg.url)) {
				json.addProperty("client_info", cfg.userAgent)
				json.addProperty("language", cfg.sourceLanguage)
				json.addProperty("target_lang", cfg.targetLanguage)
				json.addProperty("authorization", authorization)
				json.add("auto_language", JsonPrimitive(false))
				json.add("energy_threshold", JsonPrimitive(AiRuntime.controller.config.limit))
				json.add("mutual_translation", JsonPrimitive(cfg.enabled))
				val payload = json.toString()
				// Only a copy with the authorization masked is logged
				val masked = json.deepCopy()
				masked.addProperty("authorization", "***")
				CommonHelpers.logVerboseTagged("sdk_translation", "发送初始化配置信息: $masked")
				// Returns OkHttp's send result, which is false when the socket is closing or its
				// outgoing queue is full.
				return handle.send(payload)
			}
		} catch (e: Exception) {
			CommonHelpers.logErrorTagged("sdk_translation", "发送初始化配置信息失败")
		}
		return false
	}

	fun beginConnecting(gen: Int): SessionSlot? {
		if (!isCurrentGeneration(gen)) return null
		// A socket that is still connecting or ready is dropped and closed. Setting state to 1
		// first makes setState(2) count as a change, so the listener is returned even when the
		// client was already connecting.
		if (state == 2 || state == 3) {
			val existingWebSocket = webSocket
			webSocket = null
			state = 1
			if (existingWebSocket != null && !existingWebSocket.close(1000, "客户端替换连接")) {
				existingWebSocket.cancel()
			}
		}
		return setState(2)
	}

	fun scheduleReconnect(gen: Int): Int {
		val result: Int
		var attempt = 0
		var guardSlot: SessionSlot? = null
		var callbackSlot: SessionSlot? = null
		var delay = 0L
		val task: DelayedCallback
		synchronized(this) {
			val current = isCurrentGeneration(gen)
			val disconnected = manualDisconnect
			val allowedByOwner = reconnectGuard?.isAvailable() != false
			val hasAuth = session?.valid?.get() == true
			val attempts = reconnectAttempts
			// 1 scheduled, 2 not allowed for the current connection, 3 stale or manually disconnected
			result = if (current && !disconnected && allowedByOwner && hasAuth && attempts < 5) {
				1
			} else if (current && !disconnected) {
				2
			} else {
				3
			}
			CommonHelpers.logVerboseTagged(
				"sdk_translation",
				"WebSocket reconnect decision: generation=$gen, current=$current, manualDisconnect=$disconnected, disconnectReason=$disconnectReason, ownerAllowsReconnect=$allowedByOwner, enabled=$hasAuth, attempts=$reconnectAttempts/5, decision=${LogFormatter.decisionName(result)}"
			)
			if (result != 1) return result
			reconnectAttempts++
			attempt = reconnectAttempts
			guardSlot = setState(4)
			callbackSlot = listener
			var backoffDelay = 1000L
			// The delay doubles per attempt: attempt 1 waits 1000 ms and attempt 3 waits 4000 ms.
			// With at most 5 attempts the longest wait is 16000 ms, so the 30000 ms cap is not
			// reached.
			for (i in 1 until reconnectAttempts) backoffDelay = (backoffDelay * 2.0).toLong()
			delay = minOf(backoffDelay, 30000L)
			CommonHelpers.logVerboseTagged("sdk_translation", "WebSocket reconnect scheduled: generation=$gen, attempt=$attempt/5, delay=${delay}ms")
			task = DelayedCallback(gen, 4, this)
			reconnectTask = task
		}
		notifyListener(gen, guardSlot, 4)
		callbackSlot?.let { runIfCurrent(gen, DelayedCallback(attempt, 5, it)) }
		synchronized(this) {
			// Rechecked after the lock was released: a disconnect, a new connect or a cancelled
			// task in between means nothing is posted and 3 is returned.
			if (!isCurrentGeneration(gen) || manualDisconnect || reconnectTask !== task) return 3
			mainHandler.postDelayed(task, delay)
		}
		return result
	}

	fun cancelReconnect() {
		// Removes the pending main-thread post; callers here hold the lock, so this cannot race
		// with the posting in scheduleReconnect.
		reconnectTask?.let {
			mainHandler.removeCallbacks(it)
			reconnectTask = null
		}
	}

	fun isCurrentGeneration(gen: Int): Boolean {
		return generation.get() == gen
	}

	fun runIfCurrent(gen: Int, action: Runnable) {
		val isCurrent: Boolean
		// The check happens under the lock so it is ordered with generation changes made there,
		// while the action itself runs outside the lock.
		synchronized(this) { isCurrent = isCurrentGeneration(gen) }
		if (isCurrent) action.run()
	}

	fun logStaleCallback(gen: Int, callback: String) {
		CommonHelpers.logVerboseTagged("sdk_translation", "ignored stale WebSocket callback: callback=$callback, callbackGeneration=$gen, currentGeneration=${generation.get()}")
	}

	fun notifyListener(gen: Int, slot: SessionSlot?, newState: Int) {
		val shouldNotify: Boolean
		// Dispatch happens only if the generation is unchanged and the state still equals
		// newState, so a transition that a later one has already replaced is not reported.
		synchronized(this) { shouldNotify = slot != null && isCurrentGeneration(gen) && state == newState }
		if (shouldNotify) slot?.dispatch(newState)
	}

	companion object {
		@JvmStatic
		fun describe(throwable: Throwable): String {
			val message = throwable.message
			return throwable.javaClass.name + if (message == null) "" else ": $message"
		}
	}
}
