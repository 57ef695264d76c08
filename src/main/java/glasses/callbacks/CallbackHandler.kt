/*
 * Decodes device response payloads into typed values and routes parsed bodies to the matching
 * device callbacks, with the same class also acting as a byte codec, a verification listener and a
 * temperature listener. parse() turns raw bytes into a value, and handle() takes such a body and
 * hands it to a callback obtained from BkDeviceStateManager.resolveCallback or from the command,
 * usually wrapped in a task run through CallbackRunner.runSafely. The listener methods only log,
 * and transform, onPayload and init pass input through or do nothing.
 */
package glasses.callbacks

import app.avi.util.CommonHelpers
import app.command.Command
import app.parse.Commands
import app.parse.PayloadException
import app.parse.PayloadParser
import app.parse.ResponseHandler
import app.task.DispatchTask
import app.binding2.BkDeviceStateManager
import app.binding2.CallbackRunner
import app.binding2.LanguageTask
import codec.ByteCodec
import app.format.LogFormatter
import com.android.mltcode.paycertification.call.VerificationListener
import com.dravelio.glasses.conn.callback.CRPAudioVersionCallback
import com.dravelio.glasses.conn.callback.CRPCameraLedLevelCallback
import com.dravelio.glasses.conn.listener.CRPAllWinnerTemperatureChangeListener
import com.dravelio.glasses.conn.listener.CRPLanguageInfoCallback
import com.dravelio.glasses.conn.protocol.bk.payload.BkMediaParamPayload
import com.dravelio.glasses.conn.protocol.bk.payload.BkSystemInfoPayload
import com.dravelio.glasses.conn.protocol.bk.payload.BkWifiFtpConfigPayload
import com.dravelio.glasses.conn.protos.SetLanguageInfo

// kind picks the branch taken by handle() and parse().
class CallbackHandler internal constructor(private val kind: Int) : ByteCodec, VerificationListener,
    ResponseHandler, PayloadParser, CRPAllWinnerTemperatureChangeListener {

    /**
     * Returns the very array it was given, not a copy, so changes by the caller show through.
     */
    override fun transform(data: ByteArray): ByteArray = data

    /**
     * Ignores commandId and payload and returns the status it was given.
     */
    fun onPayload(commandId: Int, status: Int, payload: ByteArray?): Int = status

    /**
     * Command id 7 is allowed 6 retries, and every other id, for example 3 or 12, is allowed 3.
     */
    fun retryLimit(commandId: Int): Int = if (commandId == 7) 6 else 3

    override fun init(): Unit = Unit

    /**
     * The verification and temperature callbacks below only write a log line and change no state.
     */
    override fun onError(code: Int) {
        CommonHelpers.logVerbose("PayCertificationApi onError: $code")
    }

    override fun onSuccess() {
        CommonHelpers.logVerbose("PayCertificationApi onSuccess")
    }

    override fun onTemperatureChange(temperature: Int) {
        LogFormatter.logValue(temperature, "allwinner temperature: ")
    }

    override fun onUnknown(code: Int) {
        CommonHelpers.logVerbose("PayCertificationApi onUnknown: $code")
    }

    /**
     * Any kind other than 10, 11, 14 or 15 takes the language branch, including 12, 13 and 16, so
     * for those kinds body must be a SetLanguageInfo or null.
     */
    override fun handle(manager: BkDeviceStateManager, command: Command?, body: Any?) {
        when (kind) {
            10 -> {
                // The cast accepts null, but a body of any other type throws ClassCastException.
                val payload = body as BkSystemInfoPayload?
                val callback = BkDeviceStateManager.resolveCallback(
                    command,
                    CRPAudioVersionCallback::class.java,
                    "audio version",
                ) as CRPAudioVersionCallback?
                if (callback != null) {
                    // A null payload is still dispatched, as an empty audio version string,
                    // instead of being skipped.
                    CallbackRunner.runSafely(
                        DispatchTask(23, callback, if (payload == null) "" else payload.audioVersion, false),
                        "bkAudioVersion",
                    )
                }
            }
            11 -> {
                // applyFtpConfig receives the payload even when it is null.
                val payload = body as BkWifiFtpConfigPayload?
                BkDeviceStateManager.applyFtpConfig(payload, 3)
                // The result callback comes from the command itself rather than from
                // resolveCallback, so a null command or a missing callback skips onResult.
                val resultCallback = command?.getResultCallback(
                    BkWifiFtpConfigPayload.ResultCallback::class.java,
                ) as BkWifiFtpConfigPayload.ResultCallback?
                resultCallback?.onResult(payload)
            }
            14 -> {
                // The LED level may be null and is passed to task 27 unchanged.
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
            // The only branch that uses the manager instance, and it gets the command together
            // with the media payload.
            15 -> manager.onCameraOrientation(command, body as BkMediaParamPayload?)
            else -> {
                // A null body returns before any callback is looked up, unlike the audio and LED
                // branches, which dispatch null onward.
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

    /**
     * Kinds other than 12, 13 and 16 fall through to system-info parsing.
     */
    override fun parse(payload: ByteArray?): Any? {
        return when (kind) {
            12 -> {
                // A null or empty payload means no value and returns null rather than failing.
                if (payload == null || payload.isEmpty()) {
                    null
                } else if (payload.size == 1 && (payload[0].toInt() and 255) == 1) {
                    1
                } else {
                    throw PayloadException("binding control response invalid")
                }
            }
            13 -> {
                // The label names the payload for the parser's own handling of bad input.
                val json = Commands.parseJsonPayload("voice wake up", payload)
                // Gives three outcomes: a missing "kws" key gives null, {"kws":2} gives true and
                // {"kws":0} gives false.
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

}
