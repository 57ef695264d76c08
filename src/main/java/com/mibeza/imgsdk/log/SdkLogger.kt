/*
 * Filters messages by level and masks license values. Each message then goes to the custom handler
 * if one is set, or otherwise to the Android log with a tag and level prefix. level and handler
 * are mutable and read on every call, so changes apply to the next message.
 */
package com.mibeza.imgsdk.log

import android.util.Log
import com.mibeza.imgsdk.api.LogLevel

class SdkLogger(
    private val tag: String = "AcmeImgSdk",
    private val androidLog: (LogLevel, String) -> Unit = { logLevel, message ->
        val priority = when (logLevel) {
            LogLevel.DEBUG -> Log.DEBUG
            LogLevel.INFO -> Log.INFO
            LogLevel.ERROR -> Log.ERROR
            LogLevel.NONE -> Log.ASSERT
        }
        Log.println(priority, tag, message)
    },
    var handler: ((LogLevel, String) -> Unit)? = null
) {
    var level: LogLevel = LogLevel.DEBUG

    fun log(messageLevel: LogLevel, message: String) {
        // NONE turns logging off from either side: a NONE threshold silences everything, and a
        // NONE message is never emitted.
        if (messageLevel == LogLevel.NONE || level == LogLevel.NONE) return
        // Drops messages whose priority value is above the current threshold's.
        if (messageLevel.priority > level.priority) return

        // Example: "init license=abc123 ok" becomes "init license=<redacted> ok". \S+ stops at the
        // first whitespace.
        val safeMessage = message.replace(Regex("license=\\S+"), "license=<redacted>")
        // Copied to a local because a mutable property cannot be smart-cast after the null check.
        val callback = handler
        if (callback != null) {
            callback(messageLevel, safeMessage)
        } else {
            // A handler gets the bare message, while the default sink gets a "[tag][label]"
            // prefix.
            androidLog(messageLevel, "[$tag][${messageLevel.label}] $safeMessage")
        }
    }
}
