/*
 * Stateless static helpers that map integer codes to enum-style names, check FIPS compatibility
 * through Tink and Conscrypt, and do small arithmetic, string-building and from-the-end list
 * lookups. Each function works only on its arguments, except the two FIPS checks, which read
 * Tink's global FIPS-only setting. Most name mappers return the string "null" for codes they don't
 * cover, while lowerCaseOrientationName throws instead.
 */
package com.google.protobuf

import com.dravelio.glasses.conn.protos.BleMessage
import com.google.crypto.tink.config.internal.TinkFipsUtil
import java.util.logging.Logger
import kotlin.Any
import kotlin.jvm.internal.Intrinsics
import message.MessageBuilder

object MiscHelpers {
    /**
     * Accepts only 3, 4 and 5, the codes ftpHostSourceName maps to OP_GET_WIFI_FTP_CONFIG,
     * OP_NOTIFY_FTP_CONFIG and DIRECT_CONFIG; NONE (1) and P2P_REMOTE_GROUP_OWNER (2) give false.
     */
    @JvmStatic
    fun isFtpConfigSource(value: Int): Boolean = value in 3..5

    /**
     * The value is ignored; only the FIPS-only setting decides.
     */
    @JvmStatic
    fun isNonFipsAlgorithmCompatible(value: Int): Boolean = !TinkFipsUtil.useOnlyFips()

    // True unless only FIPS algorithms are allowed and Conscrypt does not report a BoringSSL FIPS build.
    @JvmStatic
    fun isBoringCryptoAlgorithmCompatible(value: Int): Boolean {
        // Outside FIPS-only mode every algorithm is allowed, so Conscrypt is never looked up.
        if (!TinkFipsUtil.useOnlyFips()) {
            return true
        }
        return try {
            // Reflection avoids a compile-time dependency on Conscrypt; a missing class, a missing
            // method or a failed call all land in the catch.
            val constructor = Class.forName("org.conscrypt.Conscrypt")
            // The receiver is null because isBoringSslFIPSBuild is called as a static method.
            constructor.getMethod("isBoringSslFIPSBuild").invoke(null) as Boolean
        } catch (exception: Exception) {
            Logger.getLogger(TinkFipsUtil::class.java.name).info("Conscrypt is not available or does not support checking for FIPS build.")
            // In FIPS-only mode any lookup failure counts as not compatible.
            return false
        }
    }

    /**
     * Unlike orientationName, codes other than 1 and 2 throw NullPointerException instead of
     * returning "null".
     */
    @JvmStatic
    fun lowerCaseOrientationName(value: Int): String = when (value) {
        1 -> "landscape"
        2 -> "portrait"
        else -> throw NullPointerException()
    }

    /**
     * Int addition wraps: Int.MAX_VALUE, 1, 0, 0 gives Int.MIN_VALUE.
     */
    @JvmStatic
    fun sumOfFour(value: Int, a: Int, b: Int, c: Int): Int = value + a + b + c

    /**
     * Multiplies before adding: multiplyAdd(3, 4, 1, 2) is 15. Long overflow wraps with no error.
     */
    @JvmStatic
    fun multiplyAdd(value: Long, a: Long, b: Long, c: Long): Long = value * a + b + c

    /**
     * a is merged before b, into whatever builder.copy() returns.
     */
    @JvmStatic
    fun mergedCopy(builder: MessageBuilder, a: MessageBuilder, b: MessageBuilder): MessageBuilder = builder.copy().merge(a).merge(b)

    /**
     * value indexes the messageTypes list of BleMessage's descriptor; an index outside that list
     * throws.
     */
    @JvmStatic
    fun bleMessageType(value: Int): Any? = BleMessage.getDescriptor().messageTypes[value]

    /**
     * value counts back from the end: 1 gives the last element and list.size the first; 0 or a
     * value above the size throws IndexOutOfBoundsException.
     */
    @JvmStatic
    fun nthFromEndOfArrayList(value: Int, list: ArrayList<Any?>): Any? = list[list.size - value]

    @JvmStatic
    fun nthFromEndOfList(value: Int, list: List<Any?>): Any? = list[list.size - value]

    /**
     * The number goes after the text: appendInt(7, "v") gives "v7".
     */
    @JvmStatic
    fun appendInt(value: Int, string: String): String = StringBuilder(string).append(value).toString()

    /**
     * The caller's builder is changed, and its whole content is returned; canonicalName is null
     * for local and anonymous classes, so "null" is appended.
     */
    @JvmStatic
    fun appendCanonicalName(type: Class<*>, stringBuilder: StringBuilder): String {
        stringBuilder.append(type.canonicalName)
        return stringBuilder.toString()
    }

    /**
     * Appends into the builder, so text builds up across calls.
     */
    @JvmStatic
    fun appendThree(builder: StringBuilder, a: String, b: String, c: String): String {
        builder.append(a)
        builder.append(b)
        builder.append(c)
        return builder.toString()
    }

    @JvmStatic
    fun throwNullIfZero(value: Int) {
        // Every nonzero value returns normally.
        if (value == 0) {
            throw NullPointerException()
        }
    }

    // Throws the standard "parameter specified as non-null is null" exception for the given parameter name.
    @JvmStatic
    fun throwNullParameterIfZero(value: Int, message: String) {
        if (value == 0) {
            Intrinsics.checkNotNullParameter(null, message)
        }
    }

    /**
     * Unmapped codes, including 0 and negatives, give the four-letter string "null", not a null
     * reference.
     */
    @JvmStatic
    fun mediaScopeName(value: Int): String = when (value) {
        1 -> "HOME"
        2 -> "MEDIA"
        3 -> "AUDIO"
        else -> "null"
    }

    @JvmStatic
    fun mediaImportStageName(value: Int): String = when (value) {
        1 -> "HIDDEN"
        2 -> "FOUND"
        3 -> "CONNECTING"
        4 -> "DOWNLOADING"
        5 -> "PROCESSING"
        6 -> "SUCCESS"
        7 -> "FAILED"
        else -> "null"
    }

    @JvmStatic
    fun wifiStateName(value: Int): String = when (value) {
        1 -> "STATE_START_ENABLE"
        2 -> "STATE_ENABLE_SUCCESS"
        3 -> "STATE_START_CONNECT"
        4 -> "STATE_CONNECTED"
        5 -> "STATE_FAILED"
        else -> "null"
    }

    @JvmStatic
    fun navOriginName(value: Int): String = if (value == 1) {
        "APP"
    } else if (value == 2) {
        "GLASSES"
    } else {
        "null"
    }

    @JvmStatic
    fun gyroOrImageName(value: Int): String = if (value == 1) {
        "GYRO"
    } else if (value == 2) {
        "IMAGE"
    } else {
        "null"
    }

    @JvmStatic
    fun orientationName(value: Int): String = if (value == 1) {
        "LANDSCAPE"
    } else if (value == 2) {
        "PORTRAIT"
    } else {
        "null"
    }

    /**
     * Codes 3 to 5 here are exactly those isFtpConfigSource accepts.
     */
    @JvmStatic
    fun ftpHostSourceName(value: Int): String = when (value) {
        1 -> "NONE"
        2 -> "P2P_REMOTE_GROUP_OWNER"
        3 -> "OP_GET_WIFI_FTP_CONFIG"
        4 -> "OP_NOTIFY_FTP_CONFIG"
        5 -> "DIRECT_CONFIG"
        else -> "null"
    }

    @JvmStatic
    fun p2pRoleName(value: Int): String = when (value) {
        1 -> "UNKNOWN"
        2 -> "GROUP_OWNER"
        3 -> "CLIENT"
        else -> "null"
    }

    @JvmStatic
    fun p2pCleanupActionName(value: Int): String = when (value) {
        1 -> "NONE"
        2 -> "CANCEL_CONNECT"
        3 -> "REMOVE_GROUP"
        else -> "null"
    }
}
