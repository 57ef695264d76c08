@file:JvmName("P4_2")

package com.google.protobuf

import com.dravelio.glasses.conn.protos.BleMessage
import com.google.crypto.tink.config.internal.TinkFipsUtil
import java.util.logging.Logger
import kotlin.Any
import kotlin.jvm.internal.Intrinsics
import message.MessageBuilder

fun Int.a(): Boolean = this in 3..5

/**
 * The receiver is ignored; only the FIPS-only setting decides.
 */
fun Int.b(): Boolean = !TinkFipsUtil.useOnlyFips()

// True unless only FIPS algorithms are allowed and Conscrypt does not report a BoringSSL FIPS build.
fun Int.c(): Boolean {
    if (!TinkFipsUtil.useOnlyFips()) {
        return true
    }
    return try {
        val constructor = Class.forName("org.conscrypt.Conscrypt")
        // A null or non-Boolean result throws inside the try, so it also yields false.
        constructor.getMethod("isBoringSslFIPSBuild").invoke(null) as Boolean
    } catch (exception: Exception) {
        Logger.getLogger(TinkFipsUtil::class.java.name).info("Conscrypt is not available or does not support checking for FIPS build.")
        return false
    }
}

/**
 * Unknown codes throw here, unlike the mappers below.
 */
fun Int.d(): String = when (this) {
    1 -> "landscape"
    2 -> "portrait"
    else -> throw NullPointerException()
}

fun Int.e(a: Int, b: Int, c: Int): Int = this + a + b + c

/**
 * Multiplies before adding: 3.f(4, 1, 2) is 15. Long overflow wraps with no error.
 */
fun Long.f(a: Long, b: Long, c: Long): Long = this * a + b + c

fun MessageBuilder.g(a: MessageBuilder, b: MessageBuilder): MessageBuilder = copy().merge(a).merge(b)

fun Int.h(): Any? = BleMessage.getDescriptor().messageTypes[this]

/**
 * Counts from the end: 1 is the last element. With size 5, 2 reads index 3; 0 or a value above the
 * size throws.
 */
fun Int.i(list: ArrayList<Any?>): Any? = list[list.size - this]

fun Int.j(list: List<Any?>): Any? = list[list.size - this]

fun Int.k(string: String): String = StringBuilder(string).append(this).toString()

fun Class<*>.l(stringBuilder: StringBuilder): String {
    stringBuilder.append(this.canonicalName)
    return stringBuilder.toString()
}

/**
 * Appends into the receiver, so text builds up across calls.
 */
fun StringBuilder.m(a: String, b: String, c: String): String {
    this.append(a)
    this.append(b)
    this.append(c)
    return this.toString()
}

fun Int.n() {
    if (this == 0) {
        throw NullPointerException()
    }
}

// Throws the standard "parameter specified as non-null is null" exception for the given parameter name.
fun Int.o(message: String) {
    if (this == 0) {
        Intrinsics.checkNotNullParameter(null, message)
    }
}

/**
 * Unknown codes give the text "null", not a null reference, as in the mappers below.
 */
fun Int.p(): String = when (this) {
    1 -> "HOME"
    2 -> "MEDIA"
    3 -> "AUDIO"
    else -> "null"
}

fun Int.q(): String = when (this) {
    1 -> "HIDDEN"
    2 -> "FOUND"
    3 -> "CONNECTING"
    4 -> "DOWNLOADING"
    5 -> "PROCESSING"
    6 -> "SUCCESS"
    7 -> "FAILED"
    else -> "null"
}

fun Int.r(): String = when (this) {
    1 -> "STATE_START_ENABLE"
    2 -> "STATE_ENABLE_SUCCESS"
    3 -> "STATE_START_CONNECT"
    4 -> "STATE_CONNECTED"
    5 -> "STATE_FAILED"
    else -> "null"
}

fun Int.s(): String = if (this == 1) {
    "APP"
} else if (this == 2) {
    "GLASSES"
} else {
    "null"
}

fun Int.t(): String = if (this == 1) {
    "GYRO"
} else if (this == 2) {
    "IMAGE"
} else {
    "null"
}

fun Int.u(): String = if (this == 1) {
    "LANDSCAPE"
} else if (this == 2) {
    "PORTRAIT"
} else {
    "null"
}

fun Int.v(): String = when (this) {
    1 -> "NONE"
    2 -> "P2P_REMOTE_GROUP_OWNER"
    3 -> "OP_GET_WIFI_FTP_CONFIG"
    4 -> "OP_NOTIFY_FTP_CONFIG"
    5 -> "DIRECT_CONFIG"
    else -> "null"
}

fun Int.w(): String = when (this) {
    1 -> "UNKNOWN"
    2 -> "GROUP_OWNER"
    3 -> "CLIENT"
    else -> "null"
}

fun Int.x(): String = when (this) {
    1 -> "NONE"
    2 -> "CANCEL_CONNECT"
    3 -> "REMOVE_GROUP"
    else -> "null"
}
