/*
 * Serves as one multipurpose task whose meaning depends on kind, with state and target holding
 * different objects per kind: permission request and chain task for kind 3, two rectangles for
 * kind 9, and a reusable LottieFrameInfo otherwise. As a Retrofit callback it expects a
 * VerificationListener in state and a VerificationSession in target. Transport errors, non-success
 * HTTP codes and null bodies fail the session with 4305. A successful body is SM2-decrypted,
 * parsed to JsonData, copied into the session, and then sent as a time packet of type 7 followed
 * by the payload of type 3.
 */
package app.parcel2

import analytics.KeyHolder
import android.graphics.Rect
import com.android.mltcode.paycertification.call.VerificationListener
import com.android.mltcode.paycertification.entitys.JsonData
import com.android.mltcode.paycertification.entitys.ServerResponse
import com.android.mltcode.paycertification.sm2.SM2Util
import org.bouncycastle.crypto.engines.SM2Engine
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import log.Logger
import com.permissionx.guolindev.request.ChainTask
import com.permissionx.guolindev.request.PermissionBuilder
import app.util.AppUtils
import json.JsonUtils
import app.device.net.VerificationSession
import com.airbnb.lottie.value.LottieFrameInfo
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fields are public JVM fields, so other code can read kind, state and target directly, and state
 * can be replaced.
 */
open class TriggerTask : Callback<Any?> {
    @JvmField val kind: Int
    @JvmField var state: Any?
    @JvmField val target: Any?

    constructor(kind: Int, state: Any?, target: Any?) {
        this.kind = kind
        this.state = state
        this.target = target
    }

    /**
     * Takes target before state, the reverse order of the three-argument constructor, so callers
     * must pass the arguments in that order.
     */
    constructor(kind: Int, target: Any?, state: Any?, flag: Boolean) {
        this.kind = kind
        this.target = target
        this.state = state
    }

    /**
     * Fixes kind at 3, storing the permission builder in state and the chain task in target.
     */
    constructor(request: PermissionBuilder, chainTask: ChainTask) {
        this.kind = 3
        this.state = request
        this.target = chainTask
    }

    constructor(kind: Int) {
        this.kind = kind
        // Kind 9 keeps two rectangles; every other kind passed here gets a fresh LottieFrameInfo and
        // no target.
        if (kind == 9) {
            state = Rect()
            target = Rect()
        } else {
            state = LottieFrameInfo<Any?>()
            target = null
        }
    }

    /**
     * Kind 4 keeps the given config in target, so buildResult and fillAndBuild return that config.
     */
    constructor(stabilizeConfig: Any) {
        kind = 4
        state = LottieFrameInfo<Any?>()
        target = stabilizeConfig
    }

    fun buildResult(t: LottieFrameInfo<Any?>): Any? {
        // Returns the value held in target; t is not read.
        return target
    }

    fun fillAndBuild(a1: Float, b: Float, f: Any?, g1: Any?, c1: Float, d: Float, e: Float): Any? {
        // Overwrites the single LottieFrameInfo in place, so every call replaces the previous values
        // rather than creating a new object.
        val b1 = state as LottieFrameInfo<Any?>
        b1.set(a1, b, f, g1, c1, d, e)
        return buildResult(b1)
    }

    /**
     * Cast to VerificationSession throws ClassCastException unless this task was built with a
     * session as target.
     */
    override fun onFailure(call: Call<Any?>, ise: Throwable) {
        Logger.error("错误信息 -> " + ise.message)
        val listener = state as VerificationListener?
        (target as VerificationSession).fail(listener, 4305)
    }

    override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
        val httpResponse = response.raw()
        val isResponseSuccess = httpResponse.isSuccessful
        val builder = StringBuilder("onResponse: post -> ").append(isResponseSuccess).append(", httpCode -> ")
        val httpCode = httpResponse.code
        Logger.error(builder.append(httpCode).toString())
        // A null state passes through as a null listener, but target must be a
        // VerificationSession.
        val listener = state as VerificationListener?
        val session = target as VerificationSession
        if (isResponseSuccess) {
            val serverResponse = response.body() as ServerResponse?
            Logger.debug("onResponse: 请求数据返回 = ${JsonUtils.toJson(serverResponse)}")
            Logger.error("onResponse: post -> tag 01")
            // An empty or unparsable body is reported with the same 4305 code as a transport
            // failure.
            if (serverResponse == null) {
                Logger.debug("onResponse: 解析数据失败， serverResponse == null")
                session.fail(listener, 4305)
                return
            }
            Logger.error("onResponse: post -> tag 02")
            var dataModel: JsonData? = null
            try {
                // data 数据解密
                val mode = SM2Engine.Mode.C1C2C3
                // Creates the shared KeyHolder on first use so privateKey has an instance to read
                // from.
                if (KeyHolder.instance == null) {
                    KeyHolder.instance = KeyHolder(5)
                }
                // Decodes the response data with AppUtils.decode, then decrypts it with SM2 using
                // the C1C2C3 ciphertext layout.
                val decryptedData = SM2Util.decrypt(mode, KeyHolder.privateKey(), AppUtils.decode(serverResponse.data))
                val json: String? = if (decryptedData == null) {
                    null
                } else {
                    try {
                        String(decryptedData, charset(if (AppUtils.isBlank("") || !Charset.isSupported("")) "UTF-8" else ""))
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                        String(decryptedData, Charset.defaultCharset())
                    }
                }
                dataModel = JsonUtils.fromJson(JsonData::class.java, json) as JsonData?
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                Logger.error("onResponse: post -> tag Exception 02")
            }
            Logger.debug("onResponse: serverResponse = ${JsonUtils.toJson(serverResponse)}")
            if (dataModel == null) {
                Logger.debug("onResponse: dataModel == null， error Code = 3000")
                session.fail(listener, 3000)
            } else {
                Logger.error("onResponse: post -> tag 03")
                // Updates the session from the server fields before any packet is sent.
                session.nextRequestTime = dataModel.nextReqTime
                session.errorCode = dataModel.errCode

                Logger.debug("onResponse: dataModel errCode = ${dataModel.errCode}, nextReqTime = ${dataModel.nextReqTime}")

                // Converts the millisecond timestamp to whole seconds, so 5000123 becomes 5000;
                // this time packet is sent before the payload.
                session.send(VerificationSession.timePacket((serverResponse.timestamp / 1000L).toInt(), session.channel), 7.toByte())

                session.offlineVoiceKey = dataModel.offlineVoiceKey
                val decoded = AppUtils.decode(dataModel.data)
                val length = decoded.size
                var result = ByteArray(length)
                val length1 = decoded.size
                if (length1 > length) {
                    val temp = ByteArray(length1 - length + length)
                    System.arraycopy(result, 0, temp, 0, length)
                    result = temp
                }
                // Copies the decoded bytes into result and ignores any copy error, after which the
                // array is sent as type 3.
                try {
                    System.arraycopy(decoded, 0, result, 0, length1)
                } catch (ignored: java.lang.Exception) {
                }
                session.send(result, 3)
                Logger.error("onResponse: post -> tag 04")
            }
        } else {
            // On a non-2xx reply the HTTP code becomes the session's errorCode, while the listener
            // still gets 4305.
            session.errorCode = httpCode
            Logger.debug("onResponse: 请求失败, 错误码 = ${session.errorCode}")
            session.fail(listener, 4305)
        }
    }
}
